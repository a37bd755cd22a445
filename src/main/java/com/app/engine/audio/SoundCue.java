package com.app.engine.audio;

import com.b.e.behavior.Behavior;
import com.b.e.behavior.Component;
import com.dalravik.bank.AudioMixer;
import com.dalravik.bank.Renderer;

/**
 * The sound an item plays when it is pressed (state 3, the state ANIM_PRESSED runs on): one
 * binding of the named sound under /Audio/ on the given track, added to the item as a behaviour.
 */
public class SoundCue extends Renderer implements Behavior
{
	private final int track;
	private final String sound;

	public SoundCue(AudioMixer mixer, String sound, int track)
	{
		super(mixer, "/Audio/");
		this.track = track;
		this.sound = sound;
		init();
	}

	@Override
	protected void onUpdate()
	{
		super.onUpdate();
		createNamedBinding(track, 0, sound);
	}

	@Override
	public boolean canTransition(Component component, int oldState, int newState)
	{
		return true;
	}

	@Override
	public void onTransition(Component component, int oldState, int newState)
	{
		if(newState == 3)
		{
			clearElement(0);
		}
	}
}
