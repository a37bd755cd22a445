/*
 * Control widget whose enabled state tracks whether the social manager has any feature matching
 * filter 1. On a phase 2 layout it resumes the first such feature.
 */
package com.app.scene;

import com.util.array.ObjectList;
import com.b.e.social.SocialFeature;
import com.b.e.social.SocialManager;
import com.b.e.scene2.TargetQuery;

public class SignalWidget extends ControlWidget {
    private final SocialManager socialManager;
    /**
     * Scratch list reused by countByFilter; it is cleared before each use so earlier results do
     * not carry over.
     */
    private ObjectList list = new ObjectList(2, 4);

    public SignalWidget(SplashScene scene, int type, int subType,
            TargetQuery targetQuery) {
        super(scene, type, subType, targetQuery);
        socialManager = scene.getContext().getSocialManager();
    }

    @Override
    protected void onLayout(int type, int phase) {
        if (phase == 2) {
            list.clear();
            if (socialManager.countByFilter(list, 1) > 0) {
                SocialFeature feature = (SocialFeature) list.get(0);
                feature.onResume();
            }
        }
    }

    @Override
    protected void onEvent(int eventType) {
        super.onEvent(eventType);
        list.clear();
        boolean enabled = socialManager.countByFilter(list, 1) > 0;
        // setEnabled runs only on a change, that is, when flag 1024 differs from the wanted state.
        if (hasFlag(1024) != enabled) {
            setEnabled(enabled);
        }
    }
}
