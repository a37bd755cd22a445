/*
 * Builds frame layout parameters that pin a wrap-content view to the top-left. The view is offset
 * by the first two components of a scene node's local transform.
 */
package com.game.platform.android.layout;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.b.e.q.transform2.Transform;
import com.b.e.scene.SceneNode;

public class LayoutParamsFactory {
	
	public static ViewGroup.LayoutParams createLayoutParams(SceneNode node) {
		Transform trans = node.getLocalTransform();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// The casts truncate toward zero, so a component of 12.7 gives a margin of 12.
		params.leftMargin = (int)trans.getComponent(0);
		params.topMargin = (int)trans.getComponent(1);
		return params;
	}
	
}
