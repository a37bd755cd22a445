package com.ui.sprite.anim;

import com.b.e.scene.Scene;
import com.b.e.view.ColorLayer;

/**
 * AnimSprite: base class for animated nodes.
 */
public abstract class AnimSprite extends ColorLayer {
	public AnimSprite(Scene context, int id, int type, int flags) {
		super(context, id, type, flags);
		// Every animated sprite sets bits 2 and 4.
		setBits( 2, 4 );
	}
}
