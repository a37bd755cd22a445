/*
 * Editable polyline node: child 1 holds one square marker per point, and child 0 holds one line
 * sprite per segment. Each segment joins consecutive markers, and when the line is closed the last
 * segment wraps back to marker 0. moveTo adds a marker, syncNodes grows or shrinks the sprite list
 * to adjustCount's segment count, and updateSegment stretches a sprite between its two markers;
 * applyClip reruns both for every segment. Pointer events record a position that the 'A' key turns
 * into a new local point, while 'L' toggles closing. Points and the closed flag persist as the
 * positions2D and closed properties.
 */
package com.app.engine.scene.editor;

import com.app.pool.Poolable;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.b.e.props.PropertyReader;
import com.b.e.props.PropertyUtil;
import com.b.e.props.PropertyWriter;
import com.b.e.view.SceneRenderer;
import com.zaldarel.draw.PolygonSprite;
import com.b.e.scene.SceneNode;
import com.b.e.al.input.Pointer;
import com.b.e.al.input.PointerEvent;
import com.b.e.al.b.frames.Frame;
import com.b.e.al.visitors.InputNode;
import com.b.e.al.visitors.NodeUtils;
import com.b.e.scene2.Matcher;
import com.app.core.util.ArrayTypes;

public class Polyline extends SceneNode implements Matcher {
	private static final Vector3 scratch = new Vector3();
	
	private boolean closed;
	private float scale = 1;
	/**
	 * Last device-mapped pointer position, recorded in setSequence and used by the 'A' key.
	 */
	private float originX, originY;

	public Polyline(Polyline line) {
		super(line);
		scale = line.scale;
		originX = line.originX;
		originY = line.originY;
		closed = line.closed;
	}
	public Polyline(SceneRenderer renderer, int settings, int sceneId) {
		super(renderer, settings, sceneId);
		addFlags(65536);
		setLayerFlags(2, 128);
		initChildren(2, false);
		// Every method relies on these positions: child 0 for segment sprites, child 1 for point
		// markers.
		SceneNode node = renderer.createNodeAt(0, 7, true);
		node.addFlags(16);
		node.setLayerFlags(2, 128);
		setChild(0, node);
		node = renderer.createNodeAt(0, 8, true);
		node.addFlags(16);
		node.setLayerFlags(2, 128);
		setChild(1, node);
	}
	private void updateSegment(int index) {
		SceneNode nodes = getChildAt(1);
		int linkCount = com.b.e.q.geom.Polyline.adjustCount(getPointCount(), closed);
		// Segment index joins marker index and index+1, except the last segment of a closed line,
		// which joins back to marker 0.
		int next = (closed && index == linkCount - 1) ? 0 : index + 1;
		Transform start = nodes.getChildAt(index).getLocalTransform();
		Transform end = nodes.getChildAt(next).getLocalTransform();
		PolygonSprite sprite = (PolygonSprite) getChildAt(0).getChildAt(index);
		sprite.setRect(start.getComponent(0), start.getComponent(1), end.getComponent(0), end.getComponent(1));
	}
	/**
	 * Keeps one line sprite in the first child for each segment between the
	 * points held in the second child.
	 */
	private void syncNodes() {
		SceneRenderer renderer = (SceneRenderer) getRoot();
		SceneNode link = getChildAt(0);
		int depth = link.getChildCount();
		int linkCount = getPointCount();
		int segmentCount = com.b.e.q.geom.Polyline.adjustCount(linkCount, closed);
		// Missing sprites are appended and positioned at once; extra ones are removed from the end
		// backward so the remaining indices stay valid.
		for (int ii = depth; ii < segmentCount; ii++) {
			PolygonSprite sprite = renderer.getLineNode(576);
			sprite.setLineWidth(6);
			link.addChild(sprite);
			updateSegment(ii);
		}
		for (int ii = depth - 1; ii >= segmentCount; ii--) {
			link.removeChildAt(ii);
		}
	}
	@Override
	public int matchesAny(SceneNode node, int ascending) {
		// Mode 1 enables all point markers and mode 2 disables them; any other mode changes
		// nothing, and the result is always 1.
		switch (ascending) {
		case 1:
			NodeUtils.setAllEnabled(getChildAt(1).getChildren(), true);
			break;
		case 2:
			NodeUtils.setAllEnabled(getChildAt(1).getChildren(), false);
			break;
		}
		return 1;
	}
	/**
	 * Adds a point marker at the given position and rebuilds the segments.
	 */
	public void moveTo(float x, float y, float z) {
		Square square = (Square) ((SceneRenderer) getRoot()).createTyped(118);
		InputNode layer = getLayer();
		if (layer != null) {
			layer.reset();
		}
		// A new marker takes input only while this node has an active layer.
		if (layer == null || !layer.isActive()) {
			square.getLayer().setEnabled(false);
		}
		square.drawSquare(scale);
		square.getTransformForUpdate().setTranslation(x, y, z);
		getChildAt(1).addChild(square);
		syncNodes();
	}
	@Override
	public void setSequence(Poolable event) {
		super.setSequence(event);
		// Events whose type falls in this mask are treated as pointer events.
		if ((event.index & 0x1bf0) != 0) {
			Pointer pointer = ((PointerEvent) event).getPointer();
			Vector3 point = scratch;
			pointer.applyDevice(point);
			originX = point.x;
			originY = point.y;
		}
		// Keys other than 'A' and 'L' are left unconsumed.
		if (!event.pooled && getLayer().isActive()) {
			switch (event.index) {
			case 1: {
				Frame keyEvent = (Frame) event;
				if (keyEvent.kind == 'A') {
					Transform worldTransform = getWorldTransform();
					// The inverse of the world transform maps the recorded position into this
					// node's local space before the point is added.
					Transform invTransform = worldTransform.obtain(1);
					invTransform.setTransform(worldTransform);
					invTransform.negate();
					Vector3 point = scratch;
					point.x = originX;
					point.y = originY;
					point.z = 0;
					invTransform.transformVector(point, 1);
					moveTo(point.x, point.y, 0);
					worldTransform.release(1);
				} else if (keyEvent.kind == 'L') {
					setClosed(!closed);
					syncNodes();
				} else {
					break;
				}
				event.acquire(this);
				break;
			}
			}
		}
	}
	@Override
	protected void applyClip(BoundingBox box) {
		syncNodes();
		int linkCount = getChildAt(0).getChildCount();
		for (int ii = 0; ii < linkCount; ii++) {
			updateSegment(ii);
		}
	}
	

	@Override
	public void readProperties(PropertyReader df) {
		super.readProperties(df);
		String positions = PropertyUtil.getStringValue(df, "positions2D");
		if (positions != null) {
			float[] positionArray = ArrayTypes.parseFloats(positions, 0, ',');
			// Loaded points replace the existing ones and are read as x,y pairs, so an odd
			// trailing value is ignored.
			clearPoints();
			setPoints(positionArray, positionArray.length / 2, 2);
		}
		// Any value under closed, even FALSE, closes the line; an absent key leaves it unchanged.
		if (PropertyUtil.getStringValue(df, "closed") != null) {
			setClosed(true);
		}
	}
	@Override
	public void writeProperties(PropertyWriter df) {
		super.writeProperties(df);
		com.b.e.q.geom.Polyline buildPositions = buildPositions(2);
		// With no points nothing is written, not even the closed flag.
		if (buildPositions != null) {
			int linkCount = buildPositions.getCount();
			PropertyUtil.putString(df, "positions2D", ArrayTypes.join(
				buildPositions.getPoints(), 0, linkCount * 2, ','));
			if (closed) {
				PropertyUtil.putString(df, "closed", "TRUE");
			}
		}
	}
	public void setPoints(float[] points, int n, int valuesPerElement) {
		Vector3 point = new Vector3();
		// With 2 values per element z is never assigned, so every point gets the z the new vector
		// started with.
		for (int ii = 0, jj = 0; ii < n; ii++) {
			point.x = points[jj++];
			point.y = points[jj++];
			if (valuesPerElement == 3) {
				point.z = points[jj++];
			}
			moveTo(point.x, point.y, point.z);
		}
	}
	@Override
	public InputNode getFirstLayer() {
		InputNode layer = getLayerAt(2);
		layer.reset();
		layer.setGroup(2);
		layer.setStateFlags(7167);
		layer.setStatusFlags(-2147483646);
		return layer;
	}
	public void setClosed(boolean closed) {
		this.closed = closed;
		invalidate();
	}
	public final int getPointCount() {
		return getChildAt(1).getChildCount();
	}
	public com.b.e.q.geom.Polyline buildPositions(int valuesPerElement) {
		com.b.e.q.geom.Polyline buildPositions;
		SceneNode nodes = getChildAt(1);
		int linkCount = nodes.getChildCount();
		// Returns null for an empty line; otherwise markers at (1,2) and (3,4) give [1,2,3,4] with
		// 2 values per element.
		if (linkCount > 0) {
			float[] points = new float[linkCount * valuesPerElement];
			Transform local;
			Vector3 translation = new Vector3();
			for (int ii = 0, jj = 0; ii < linkCount; ii++) {
				local = nodes.getChildAt(ii).getLocalTransform();
				local.readVector(translation);
				points[jj++] = translation.x; points[jj++] = translation.y;
				if (valuesPerElement == 3) {
					points[jj++] = translation.z;
				}
			}
			buildPositions = new com.b.e.q.geom.Polyline(points, valuesPerElement);
			buildPositions.setFlag(closed);
		} else {
			buildPositions = null;
		}
		return buildPositions;
	}
	@Override
	public boolean matchesAll(int recursion) {
		return true;
	}
	public void clearPoints() {
		getChildAt(1).removeAllChildren();
	}
	@Override
	public Object copy() {
		return new Polyline(this);
	}

	@Override
	public void activate() {
		super.activate();
		// A freshly activated empty line gets one point at the origin.
		if (getPointCount() == 0) {
			moveTo(0, 0, 0);
		}
	}
}
