package com.ui.sprite.anim;

import com.app.engine.render.AnimNode;
import com.app.engine.render.RenderContext;

/**
 * AnimSprite: base class for animated nodes.
 */
public abstract class AnimSprite extends AnimNode {
	public AnimSprite(RenderContext context, int id, int type, int flags) {
		super(context, id, type, flags);
		// Every animated sprite sets bits 2 and 4.
		setBits( 2, 4 );
	}
}
