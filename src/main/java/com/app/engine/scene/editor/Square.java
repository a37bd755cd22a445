/*
 * Point marker node: a root node with one outline rectangle child, which drawSquare resizes to a
 * square centred on the node's origin. It returns 1 from matchesAny and true from matchesAll.
 */
package com.app.engine.scene.editor;

import com.b.e.q.geom.BoundingBox;
import com.b.e.view.SceneRenderer;
import com.zaldarel.draw.OutlineSprite;
import com.b.e.scene.RootNode;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.Matcher;

public class Square extends RootNode implements Matcher {
	public Square(Square quad) {
		super(quad);
	}
	public Square(SceneRenderer renderer, int settings, int sceneId) {
		super(renderer, settings, sceneId);
		addFlags(65536);
		setLayerFlags(2, 640);
		initChildren(1, false);
		getLayerAt(2).setStateFlags(944);
		OutlineSprite polygon = renderer.getRectRoot();
		polygon.setColor(0, 0xFF0000FF);
		addRootChild(polygon);
	}
	@Override
	public int matchesAny(SceneNode node, int ascending) {
		return 1;
	}
	public void drawSquare(float width) {
		SceneNode node = getTarget();
		BoundingBox box = BoundingBox.obtainPooled();
		// Example: width 6 gives a box from (-3,-3) to (3,3).
		float x = -(width / 2);
		float y = x;
		box.setRect(x, y, -x, -y);
		node.attachShape(box);
		BoundingBox.clearPool();
	}
	@Override
	public boolean matchesAll(int recursion) {
		return true;
	}
	@Override
	public Object copy() {
		return new Square(this);
	}
}
