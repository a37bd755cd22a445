package com.b.e.view;

/**
 * 滚动 物理马达
 * 
 */
public class ScrollPhysics {

	private float position; // 位置 px.
	private float velocity; // 速度 px/s
	private float friction; // 摩擦力 px/s/s
	private float minValue; // 滚动位置 min px.
	private float maxValue; //滚动位置 max px.
	private float viewSize; //窗口大小 px.
	private float contentSize; //内容大小 px.
	private float extent; //最大速度 px/s.
	private float snapTarget;//Snap 目标锁定
	private float span; //跨度

	/**
	 * @return the contentSize
	 */
	public final float getContentSize() {
		return contentSize;
	}

	/**
	 * 立即设置位置  position 新位置 px.
	 */
	public void setPosition(float position) {
		this.position = position;
		this.velocity = 0.0f;
		this.friction = 0.0f;
		// NEGATIVE_INFINITY means there is no snap target, so advance heads for a range end
		// instead.
		this.snapTarget = Float.NEGATIVE_INFINITY;
	}

	/**
	 * 设置目标速度 velocity 目标速度 px/s friction 摩擦力 px/s/s
	 */
	public void setVelocityAndFriction(float newVelocity,
                                       float newFriction) {
		// Clamps the velocity to plus or minus extent. An extent of 0 forces the velocity to 0.
		if (newVelocity < 0) {
			if (newVelocity < -extent)
				newVelocity = -extent;
		} else if (newVelocity > 0) {
			if (newVelocity > extent)
				newVelocity = extent;
		}
		velocity = newVelocity;
		friction = newFriction;
	}

	/**
	 * 设置范围 最小值 minValue,最大值 maxValue and 限制速率 maxExtent.
	 */
	public void setRange(float minValue, float maxValue, float maxExtent) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.snapTarget = Float.NEGATIVE_INFINITY;
		this.extent = maxExtent;
		this.span = maxValue - minValue;
		// Position and velocity are reset, but friction is kept.
		position = velocity = 0;
	}

	/**
	 * 前进 timeDelta 毫秒；越过目标后停在目标处，否则按摩擦力减速
	 */
	public void advance(int timeDelta) {
		if (velocity != 0.0f) {
			// timeDelta is in milliseconds. Example: 500 px/s over 16 ms moves 8 px.
			position = position + velocity * timeDelta / 1000.0f;
			float targetVal = snapTarget, dt = timeDelta;
			if (targetVal == Float.NEGATIVE_INFINITY) {
				// Without a snap target, the range end in the direction of motion is used, taking
				// the sign of span into account.
				targetVal = (velocity < 0 && span < 0)
						|| (velocity > 0 && span > 0) ? maxValue : minValue;
			}
			boolean changed = isPastTarget(targetVal, position, velocity);
			if (changed) {
				// setPosition also stops motion and clears the snap target before onSettled runs.
				this.setPosition(targetVal);
				onSettled();
			} else {
				// 逐渐降低速度.
				float delta = friction * dt / 1000;
				// Example: 400 px/s² over 16 ms removes 6.4 px/s. Once a step would overshoot
				// zero, motion stops.
				if (delta > Math.abs(velocity)) {
					setVelocityAndFriction(0.0f, 0.0f);
				} else {
					setVelocityAndFriction(velocity > 0 ? velocity - delta
							: velocity + delta, friction);
				}
			}
		}
	}

	/** @return the viewSize
	 */
	public final float getViewSize() {
		return viewSize;
	}

	/**
	 * 设置内容与窗口大小
	 *  content 内容大小 px.
	 *  viewSize 窗口大小 px.
	 *  msPerChar 最大速度 px/s.
	 * 内容不小于窗口时，不可滚动，返回差值的一半作为偏置
	 * 否则设置滚动范围，偏置为0
	 */
	public float updateSizes(float content, float viewSize, float msPerChar) {
		this.contentSize = content;
		this.viewSize = viewSize;
		float viewOffsetDim = 0;
		float dim = content - viewSize;
		// Content at least as large as the view leaves an empty range and returns the non-negative
		// half-difference. Otherwise the range runs from 0 to a negative dim.
		if (content >= viewSize) {
			setRange(0, 0, 0);
			viewOffsetDim = dim / 2;
		} else {
			setRange(0, dim, msPerChar);
		}
		return viewOffsetDim;
	}

	/**
	 * 快速投滑动 
    targetVal 目标值
    speed 目标速率 px/s
	 */
	public void flingTo(float targetVal, float speed) {
		if (targetVal != position) {
			snapTarget = targetVal;
			setVelocityAndFriction(targetVal < position ? -speed : speed, 0.0f);
		} else {
			snapTarget = Float.NEGATIVE_INFINITY;
		}
	}

	/** @return the velocity
	 */
	public final float getVelocity() {
		return velocity;
	}

	/**
	 * Scroll 滚到目标
	 * target 目标滚动位移 px.
	 * friction 目标速率 px/s.
	 * 如果view尺寸 不大于 内容尺寸 说明没地方了
	 * 否则，继续flingTo,其目标位置
	 */
	public void scrollTo(float target, float friction) {
		// Scrolls back to 0 when the view is no larger than the content. Otherwise the target is
		// clamped, shifted by half the content size and negated.
		if (viewSize <= contentSize) {
			flingTo(0, 0);
		} else {
			float scrollX = target;
			if (scrollX < contentSize / 2) {
				scrollX = 0;
			} else if (scrollX >= viewSize - contentSize / 2) {
				scrollX = viewSize - contentSize;
			} else {
				scrollX = scrollX - contentSize / 2;
			}
			scrollX = -scrollX;
			flingTo(scrollX, friction);
		}
	}

	/**
	 * Indicates whether target position is past.
	 * pos target position
	 * position position px
	 * vel velocity px/s
	 */
	protected boolean isPastTarget(float pos, float position, float vel) {
		if (vel < 0 ) {
			if (position <= pos)
				return true;
		} else if (vel > 0) {
			if (position >= pos)
				return true;
		}
		return false;
	}

	/**
	 * @return the friction
	 */
	public final float getFriction() {
		return friction;
	}

	/**
	 * 开始滑动
	 * minPos 最小值位移 px. maxPos 最大值位移 px. velocity 初始速度 px/s.
	 * 之后，设置其速度和摩擦力
	 */
	public void startFling(float minPos, float maxPos, float velocity) {
		// minPos and maxPos are ignored, and friction is fixed at 400 px/s².
		setVelocityAndFriction(velocity, 400);
	}

	protected void onSettled() {
	}

	/** @return the minValue
	 */
	public final float getMinValue() {
		return minValue;
	}

	/**
	 * @return the maxValue
	 */
	public final float getMaxValue() {
		return maxValue;
	}

	/**
	 * @return the position
	 */
	public final float getPosition() {
		return position;
	}

	/**
	 * @return the extent
	 */
	public final float getExtent() {
		return extent;
	}

	/**
	 * 当前是否正在滚动
	 */
	public final boolean isMoving() {
		return velocity != 0.0f;
	}

	/**
	 * 当前 是否有范围设置
	 * @return boolean
	 */
	public final boolean hasRange() {
		return minValue != maxValue;
	}
}
