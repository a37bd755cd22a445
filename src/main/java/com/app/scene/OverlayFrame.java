/*
 * A root node of kind 501 with bits 32 set in group 2 and flag 1 cleared.
 */
package com.app.scene;

import com.b.e.scene.RootNode;
import com.b.e.scene2.SceneBase;

public class OverlayFrame extends RootNode
{

	public OverlayFrame(SceneBase scene)
	{
		super(scene, 501, 0);
		setBits(2, 32);
		setFlag(1, false);
	}
}
