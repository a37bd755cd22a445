package com.b.e.c.game;

import com.app.engine.audio.AudioContext;
import com.b.e.text.sequence.Sequence;

/**
 * Maps UI sound events for button path 508 to press, progress and reward sounds, with the press
 * sound as the default for any path.
 */
public class SoundBank extends com.app.engine.audio.SoundSet {

    protected Sequence pressSound;
    protected Sequence progressSound;
    protected Sequence rewardSound;
    protected Sequence defaultSound;
    private com.app.engine.ids.IdPath buttonPath = new com.app.engine.ids.IdPath(new int[]{508, -2});

    public SoundBank(AudioContext context) {
        super(context, "/Audio/");
        pressSound = createSpec("UIButton_Press");
        progressSound = createSpec("UIUserProgress_Small");
        rewardSound = createSpec("UIUserReward_Small");
        defaultSound = pressSound;
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        // The bindings are rebuilt on every update after the base update. Index 3 uses a null
        // path, so it acts as the catch-all.
        bind(0, 0, buttonPath, pressSound);
        bind(0, 1, buttonPath, progressSound);
        bind(0, 2, buttonPath, rewardSound);
        bind(0, 3, null, defaultSound);
    }
}
