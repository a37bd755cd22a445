/*
 * Sound bank bound to an audio mixer; it adds nothing to its parent.
 */
package com.seltetix.scene;

import com.b.e.c.game.SoundBank;
import com.dalravik.bank.AudioMixer;

public class GameRenderer extends SoundBank
{
    public GameRenderer(AudioMixer device)
    {
        super(device);
    }
}
