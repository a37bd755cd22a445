/*
 * Slides a SceneBase2 toward its own place from an offset based on its pick box. State 3 eases the
 * progress with sineEaseIn and state 4 with sineEaseOut, and any other state is ignored.
 */
package com.b.e.scene2;

import com.b.e.q.geom.BoundingBox;
import com.b.e.numeric.MathUtils;
import com.b.e.q.transform2.Transform;

/**
 * {@link SceneBase2}在状态3时滑入、状态4时滑出的平移动画
 */
public class SlideAction extends TimedAction {
	private int direction;

	public SlideAction() {
		// Direction 1 offsets along y by maxY. 0 and 2 use -maxX and maxX, and 3 uses -maxY.
		this.direction = 1;
	}

	@Override
	protected void applyProgress(SceneBase2 target, int state, float percents) {
		if (state == 3) {
			percents = MathUtils.sineEaseIn(0, 1, percents);
		}else if (state == 4) {
			percents = MathUtils.sineEaseOut(0, 1, percents);
		}else {
			return;
		}

		applySlide(target, state, percents);
	}

	protected void applySlide(SceneBase2 target, int state, float percents) {
		BoundingBox bounds = target.getPickShape();
		Transform transform = target.getTransformForUpdate();
		Transform current = transform.obtain(1);

		// 按方向确定起始偏移，未知方向不偏移
		float x = 0, y = 0;
		switch (direction) {
		case 0:
			x = -bounds.maxX;
			break;
		case 1:
			y = bounds.maxY;
			break;
		case 2:
			x = bounds.maxX;
			break;
		case 3:
			y = -bounds.maxY;
			break;
		}

		current.reset();
		// The offset shrinks by 1 minus progress. With direction 0, maxX 200 and eased progress
		// 0.25, x is -150, and at 1 the node sits unmoved.
		current.translateBy(1, x * (1-percents), y * (1-percents), 0);
		transform.setTransform(current);
		transform.release(1);
	}

	public SlideAction setDirection(int direction) {
		this.direction = direction;
		return this;
	}
}
