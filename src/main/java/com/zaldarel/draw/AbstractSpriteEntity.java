/*
 * Abstract sprite node built on TiledNode. It passes the scene and sprite id to the TiledNode
 * constructor and sets fixed bits. Frames are drawn through drawTileRegion, and subclasses supply
 * the triangle output.
 */
package com.zaldarel.draw;

import com.b.e.view.SceneContainer;

public abstract class AbstractSpriteEntity extends TiledNode implements QuadSink {
	private int index;
	
	public AbstractSpriteEntity(AbstractSpriteEntity other) {
		super(other);
	}

	public AbstractSpriteEntity(SceneContainer scene, int spritId) {
		super(scene, 117, 0, spritId);
		setBits(2, 4);
	}

	@Override
	public void setFrame(int frameIdx) {
		// Draws the given frame of the current tile across the full bounds rectangle, from
		// minX/minY to maxX/maxY.
		drawTileRegion(frameIdx, tileIndex, bounds.minX, bounds.minY, bounds.maxX, bounds.maxY, 0f, 0f);
	}
	
	public void setSource(Bitmap2 imageResource, int w, int h) {
		setImage(imageResource);
	}

	public void setIndex(int i) { index = i; }

	/**
	 * Adds a textured triangle: three corners, each a position followed by a texture position.
	 */
	public abstract void addSegment(int x0, int y0, float u0, float v0, float x1, float y1, float u1, float v1, float x2, float y2, float u2, float v2);
	
	public void reset() { }
}
