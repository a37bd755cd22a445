package com.ui.sprite.anim;

import com.b.e.view.ColorLayer;
import com.b.e.view.SceneRenderer;
import com.app.core.pairs.RuleSet;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;

/**
 * SpriteEffect binds keyframe sets to a scene node and an animation node through a mapper.
 */
public class SpriteEffect extends RuleSet {

	/** Channel id of the created channels. */
	private int channel = -1;

	/** Key map of the created mappers. */
	private int[] indices;

	public SpriteEffect(int qualifierId, int ruleId, int flags, String name, int channel, int[] indices) {
		super(qualifierId, ruleId, flags, name);
		this.channel = channel;
		setIndices(indices);
	}

	/** Creates a mapper for the target and registers it with the target and the animation node. */
	private AnimMapperState bindEffect(SceneNode target, ColorLayer anim, Keyframes[] curves, int[] drawList, int channel) {
		final Channel animFrame = ChannelFactory.createChannel(channel);

		// The target's shape must be a Scene that creates the mapper.
		final Scene scene = (Scene) target.getShape();
		final AnimMapperState mapper = scene.createHandler(target, anim, animFrame);

		mapper.setCurves(curves);
		mapper.setKeyMap(drawList);

		// Registered with both nodes so that state changes on either one reach the mapper.
		anim.addStateListener(mapper);
		target.addBehavior(mapper);

		return mapper;
	}

	/** Return the channel used for the effect. */
	public final int getChannel() {
		return channel;
	}

	/** Returns the animation node at the index for channel 10 or 11, else null. */
	public AnimSprite findTarget(SceneRenderer nodes, int index, int id) {
		AnimSprite result = null;

		// Every other channel id returns null.
		switch (id) {
		case 10:
		case 11:
			result = nodes.getAnimNode(index);
			break;
		}

		return result;
	}

	protected void setIndices(int[] indices) {
		this.indices = indices;
	}

	public boolean applyEffect(SceneNode target, ColorLayer anim) {
		final Keyframes[] curves = copyCurves();

		// copyCurves never returns null; a null first value throws there instead.
		if (curves != null) {
			return applyWithCurves(target, anim, curves);
		}

		return false;
	}

	public boolean applyWithCurves(SceneNode target, ColorLayer anim, Keyframes[] curves) {
		final int[] keyMap = getIndices();

		if (keyMap != null) {
			bindEffect(target, anim, curves, keyMap, channel);
			return true;
		} else {
			return false;
		}
	}

	public final int[] getIndices() {
		return indices;
	}

	/** Returns a copy of the keyframe set array. */
	public Keyframes[] copyCurves() {
		final Keyframes[] curves = (Keyframes[]) firstValue();
		final Keyframes[] clones = new Keyframes[curves.length];

		// Shallow copy: the array is new but the keyframe sets are shared.
		System.arraycopy(curves, 0, clones, 0, curves.length);

		return clones;
	}
}
