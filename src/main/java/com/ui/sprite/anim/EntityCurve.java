package com.ui.sprite.anim;

import com.b.e.scene.SceneNode;

/**
 * EntityCurve: a keyframe curve with an entity.
 */
public class EntityCurve extends KeyframeCurve {

	/**
	 * Not set within this class, so getEntity returns null unless set elsewhere.
	 */
	private SceneNode entity;

	/** return our Entity. */
	public final SceneNode getEntity() {
		return entity;
	}

}
