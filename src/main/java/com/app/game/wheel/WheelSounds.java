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
    // Sound slots 0 to 5 under group 2 are indexed by number elsewhere; slots 0 and 1 are the lose
    // and win results used by playResultSound.
    addSound(2, 0, null,
        loadSound("RoundResult_Lose"));
    addSound(2, 1, null,
        loadSound("RoundResult_Win"));
    addSound(2, 2, null,
        loadSound("Select_Miss"));
    addSound(2, 3, null,
        loadSound("Select_Hit"));
    addSound(2, 4, null,
        loadSound("Intro_Tick"));
    addSound(2, 5, null, loadSound(
        "Intro_Go"));
  }
}
