package com.b.e.scene2;

import com.dalravik.bank.Renderer;
import com.b.e.behavior.Behavior;
import com.b.e.behavior.Component;
import com.core.util.Copyable;
import com.core.util.IntTarget;

/**
 * 监听{SceneBase2}状态
 */
public class StateListener implements Behavior, Copyable, IntTarget {
	private SceneBase2 target;
	/** 记录的下标 */
	private int index = -1;

	public StateListener() {
	}

	/**
	 * 复制构造方法
	 *
	 * @param src
	 *            指向你想复制的一个源
	 */
	public StateListener(StateListener src) {
	}

	/**
	 * 目标发出的data为3时，若记录了下标则调用{@link #fireIndex(int)}
	 */
	@Override
	public void onTransition(Component emitter, int param, int data) {
		// Events from any other emitter are ignored, though accept() lets every event through.
		if (emitter == this.target) {
			if (data == 3) {
				// An index of -1 means none is recorded, so nothing is cleared.
				if (this.index != -1) {
					fireIndex(index);
				}
			}
		}
	}

	/**
	 * 监听target状态
	 *
	 * @param target
	 *            一般是{@link SceneBase2}
	 */
	protected void bind(SceneBase2 target) {
		this.target = target;
		target.addBehavior(this);
	}

	/**
	 * 状态为3时将目标状态设为2，状态为4时调用{@link SceneBase2#onLeave()}
	 *
	 * @param target
	 *            要处理的对象
	 * @param state
	 *            目标的状态
	 * @param type
	 *            {@link #onValue(int)}传入的值
	 */
	protected void handle(SceneBase2 target, int state, int type) {
		if (state == 3) {
			// State 3 moves straight to 2 and state 4 leaves immediately; TimedAction overrides
			// this to animate first.
			target.setState(2);
		} else if (state == 4) {
			target.onLeave();
		}
	}

	/**
	 * 目标处于状态3或4时调用{@link #handle(SceneBase2, int, int)}
	 *
	 * @param val 传给handle的值
	 */
	@Override
	public void onValue(int val) {
		// target must be bound first, or this call fails.
		int state = this.target.getState();
		if ((state == 3 || state == 4)) {
			handle(this.target, state, val);
		}
	}

	/**
	 * 通过目标的Renderer清除index对应的元素，子类可重写
	 */
	protected void fireIndex(int index) {
		Renderer extra = this.target.getSceneStore().getRenderer();
		if (extra != null) {
			extra.clearElement(index);
		}
	}

	/**
	 * 接收所有
	 */
	@Override
	public boolean canTransition(Component emitter, int param, int data) {
		return true;
	}

	/**
	 * 复制一个对象
	 *
	 * @return <code>new StateListener(this)</code>
	 */
	@Override
	public Object copy() {
		return new StateListener(this);
	}
}
