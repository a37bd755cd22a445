package com.ui.sprite.anim;

import com.core.util.Copyable;
import com.app.log.Preconditions;
import com.b.e.view.ColorLayer;
import com.b.e.scene.SceneNode;
import com.b.e.behavior.Behavior;
import com.b.e.behavior.Component;
import com.b.e.al.visitors.InputNode;

/**
 * Maps state keys of a source to keyframe sets played on an animation node.
 *
 * The key map holds pairs of a key and an index into the keyframe sets.
 */
public class AnimMapperState implements Behavior, Copyable {

	/** Channel */
	private Channel track;

	/** Curve. */
	private LinearCurve curve;

	/** Keyframe sets selectable through the key map. */
	private Keyframes[] curves;

	/** Pairs of key and keyframe set index. */
	private int[] keyMap;

	/** Animation node. */
	private ColorLayer animation;

	/** Owner entity. */
	private final SceneNode entity;

	public AnimMapperState(SceneNode entity, ColorLayer animation, Channel track) {
		this.entity = entity;
		this.animation = animation;
		this.track = track;

		// Every mapper gets its own curve, which the track then samples through.
		curve = new LinearCurve();
		track.setCurve(curve);

		final FrameSet fs = new FrameSet();
		fs.addFrame(track);

		this.animation.setController(fs);
	}

	/** Returns the keyframe set index for the key, or 589505315 when the key is not mapped. */
	public int mapValue(Component source, int key) {
		final int[] keys = keyMap;

		if (null != keys) {
		    // keyMap is read as pairs, so an odd length can read past the end when the last key
		    // matches.
		    for (int i = 0; i < keys.length; i++) {
                if (keys[i] == key) {
                	// Returns the value that follows the matching key; the loop's own ++i together
                	// with the one below steps by two.
                	return keys[++i];
				}

                ++i;
			}
		}

		return 589505315;
	}

	/** Plays the keyframe set mapped to the key; a focused widget sets the key's high bit. */
	@Override
	public void onTransition(Component source, int state, int key) {
		if (source instanceof SceneNode) {
			final SceneNode node = (SceneNode) source;
			final InputNode widget = node.getLayer();

			if (widget != null && widget.isAttached()) {
				// A focused widget switches to a separate set of keys with the sign bit set.
				key |= 0x80000000;
			}
		}

		final int index = mapValue( source, key );

		// An unmapped key passes 589505315, which ArrayAccess.get must handle.
		final Keyframes keyframes = (index >= 0 && index < curves.length) ? curves[index] : null;

		animation.onChildrenChanged(keyframes, 0);
	}

	public void setKeyMap(int[] keys) {
		keyMap = keys;
	}

	public void setCurves(Keyframes[] js) {
		curves = js;
	}

	public SceneNode getEntity() {
		return entity;
	}

	@Override
	public boolean canTransition(Component source, int state, int modifier) {
		return true;
	}

	@Override
	public Object copy() {
        Preconditions.throwUnimplemented( "AnimMapperState", "createCopy" );
		return null;
	}


}
