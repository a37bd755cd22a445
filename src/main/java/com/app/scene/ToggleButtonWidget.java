/*
 * Two-frame button tied to a social button model, acting on a subtype read from the model's
 * config. For the sign-in subtype, a phase 2 layout moves the model to done or ready and shows
 * frame 1 while toggled. Button events 0 to 2 and onStarted resync the frame with whether the
 * model is active. For the home subtype it opens the model's resolved URI. It registers with the
 * model's manager in setModel and unregisters on release.
 */
package com.app.scene;

import com.b.e.props.PropertyBag;
import com.b.e.scene.SceneNode;
import com.b.e.social.ButtonEvent;
import com.b.e.social.ButtonEventListener;
import com.b.e.social.SocialButtonBase;
import com.b.e.scene2.TargetQuery;

public class ToggleButtonWidget extends ControlWidget implements
        ButtonEventListener {
    private boolean toggled;
    private SocialButtonBase model;

    public ToggleButtonWidget(SplashScene scene, int layer, int type,
            TargetQuery targetQuery, SocialButtonBase official) {
        super(scene, layer, type, targetQuery);
        setModel(official);
    }

    public void updateToggle() {
        // The toggle flips only when the cached value differs from the model, so repeated events
        // cause no extra frame changes.
        if (isSignInSubtype() && toggled != model.isActive()) {
            setToggled(!toggled);
        }
    }

    protected final boolean isSignInSubtype() {
        return (getValue() == model.getConfig().getIntValue(
                "BUTTON_SUBTYPE_SIGNIN"));
    }

    @Override
    protected void onLayout(int id, int action) {
        if (action == 2 && model != null) {
            PropertyBag config = model.getConfig();
            if (isSignInSubtype()) {
                boolean nextState;
                // An active model is marked done and shown off, and an idle one is marked ready
                // and shown on. In any other state the method returns without changing the frame.
                if (model.isActive()) {
                    model.markDone();

                    nextState = false;
                } else if (model.isIdle()) {
                    model.markReady();

                    nextState = true;
                } else {
                    return;
                }

                setToggled(nextState);
            } else if (getValue() == config.getIntValue("BUTTON_SUBTYPE_HOME")) {
                model.openResolvedUri();
            }
        }
    }

    public void setModel(SocialButtonBase model) {
        this.model = model;
        // A null model registers no listener.
        if (model != null) {
            model.getManager().addListener(this);
        }
    }

    @Override
    public void onButtonEvent(ButtonEvent event) {
        if (isSignInSubtype()
                && (event.index == 0 || event.index == 1 || event.index == 2)) {
            updateToggle();
        }
    }

    @Override
    protected void onStarted() {
        super.onStarted();
        updateToggle();
    }

    protected void setToggled(boolean toggled) {
        this.toggled = toggled;
        setFrameIndex(toggled ? 1 : 0);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        model.getManager().removeListener(this);
    }
}
