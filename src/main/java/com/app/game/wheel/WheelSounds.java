/*
 * Binds six named clips under /Audio/ to ids 0 to 5, all under the first key 2, each time the
 * holder updates, after the base update: the lose and win results, the miss and hit selections,
 * and two intro cues.
 */
package com.app.game.wheel;

import com.dalravik.bank.AudioMixer;
import com.game.level.LevelHolder;

public class WheelSounds extends LevelHolder {
  public WheelSounds(AudioMixer mixer, WheelMatch model) {
    super(mixer, "/Audio/", model);
  }

  @Override
  protected void onUpdate() {
    super.onUpdate();
    createBinding(2, 0, null,
        createSpec("RoundResult_Lose"));
    createBinding(2, 1, null,
        createSpec("RoundResult_Win"));
    createBinding(2, 2, null,
        createSpec("Select_Miss"));
    createBinding(2, 3, null,
        createSpec("Select_Hit"));
    createBinding(2, 4, null,
        createSpec("Intro_Tick"));
    createBinding(2, 5, null, createSpec(
        "Intro_Go"));
  }
}
