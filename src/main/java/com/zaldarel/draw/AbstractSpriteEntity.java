package com.zaldarel.draw;

import com.b.e.view.SceneContainer;

public abstract class AbstractSpriteEntity extends TiledNode implements QuadSink {
	private int index;
	
	/**
	 * Copy constructor; index is not copied and starts at 0.
	 */
	public AbstractSpriteEntity(AbstractSpriteEntity other) {
		super(other);
	}

	public AbstractSpriteEntity(SceneContainer scene, int spritId) {
		// The data type 117 is passed to the superclass, and the default flag bit is 4 in group 2.
		super(scene, 117, 0, spritId);
		setFlags(2, 4);
	}

	@Override
	public void setFrame(int frameIdx) {
		// The current tile index and bounds are kept; only the frame changes.
		setFrameRegion(frameIdx, tileIndex, bounds.x, bounds.y, bounds.width, bounds.height, 0f, 0f);
	}
	
	public void setSource(Bitmap2 imageResource, int w, int h) {
		// w and h are ignored.
		setImage(imageResource);
	}

	public void setIndex(int i) { index = i; }
	
	public void reset() { }
}
