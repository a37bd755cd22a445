/*
 * Scales a SceneBase2 about its pick box origin as TimedAction progress grows. Entering passes the
 * progress through, and leaving passes 1 minus the progress, so both use the same curve in
 * opposite directions.
 */
package com.b.e.scene2;

import com.b.e.q.geom.BoundingBox;
import com.b.e.numeric.MathUtils;
import com.b.e.q.transform2.Transform;

/**
 * {@link SceneBase2}在状态3时放大进入、状态4时缩小退出的缩放动画
 */
public class ScaleAction extends TimedAction {
	public ScaleAction() {
	}

	/**
	 * 复制构造方法
	 *
	 * @param src
	 *            指向你想复制的一个源
	 */
	public ScaleAction(ScaleAction src) {
		super(src);
	}

	@Override
	public void applyProgress(SceneBase2 target, int state, float percents) {
		if (state == 3) {
			applyScale(target, state, percents);
		} else if (state == 4) {
			applyScale(target, state, 1.0f - percents);
		}
	}

	protected void applyScale(SceneBase2 target, int state, float percents) {
		BoundingBox bounds = target.getPickShape();
		Transform transform = target.getTransformForUpdate();
		Transform current = transform.obtain(1);

		// The scale comes from remapCurve with arguments 0, 1, 1.1 and 0.35 at the progress. The
		// 0.001 floor keeps it above zero so the node never collapses or flips.
		float scale = MathUtils.remapCurve(0, 1, 1.1f, 0.35f, percents);
		scale = Math.max(scale, 0.001f);

		// 以包围盒原点为中心缩放
		current.reset();
		// Moves to the box origin, scales, then moves back, so scaling happens about that point.
		// The transform obtained with 1 is released with 1 after it is set.
		current.translateBy(1, -bounds.getX(), -bounds.getY(), 0);
		current.scaleBy(1, scale, scale, 1.0f);
		current.translateBy(1, bounds.getX(), bounds.getY(), 0);
		transform.setTransform(current);
		transform.release(1);
	}

	/**
	 * 复制一个对象
	 *
	 * @return <code>new ScaleAction(this)</code>
	 */
	@Override
	public Object copy() {
		return new ScaleAction(this);
	}
}
