/*
 * A sound renderer rooted at /Audio/ that loads three UI sounds and binds them on each update.
 * Slots 0 to 2 use the button path for the press, progress and reward sounds. Slot 3 binds the
 * press sound as the default, with no path.
 */
package com.b.e.c.game;

import com.app.core.pairs.PairSet;
import com.dalravik.bank.AudioMixer;
import com.dalravik.bank.Renderer;
import com.b.e.text.sequence.Sequence;

public class SoundBank extends Renderer {

    protected Sequence pressSound;
    protected Sequence progressSound;
    protected Sequence rewardSound;
    protected Sequence defaultSound;
    private PairSet buttonPath = new PairSet(new int[]{508, -2});

    public SoundBank(AudioMixer context) {
        super(context, "/Audio/");
        pressSound = createSpec("UIButton_Press");
        progressSound = createSpec("UIUserProgress_Small");
        rewardSound = createSpec("UIUserReward_Small");
        defaultSound = pressSound;
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        createBinding(0, 0, buttonPath, pressSound);
        createBinding(0, 1, buttonPath, progressSound);
        createBinding(0, 2, buttonPath, rewardSound);
        createBinding(0, 3, null, defaultSound);
    }
}
