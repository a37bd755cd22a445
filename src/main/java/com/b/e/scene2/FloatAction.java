package com.b.e.scene2;

import com.b.e.n.text.TextBase;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;

/**
 * 持有一个浮点值的容器节点
 * 
 */
public abstract class FloatAction extends SceneNode implements ChildContainer {
	/** 缓存对象 */
	private float value;

	/**
	 * Holds one float and reports no children: size() is 0 and getChild always returns null,
	 * whatever addChild stores.
	 */
	public FloatAction(Scene scene, int type, int subType) {
		super(scene, type, subType);
	}

	/** 始终返回0 */
	@Override
	public int size() {
		return 0;
	}

	/**
	 * {@link #setValueAt}时需要调用
	 * 
	 * 
	 * @param value float
	 */
	public abstract void setValue(float value);

	/**
	 * 
	 * @param coordType
	 * @param node
	 */
	public void setValueAt(int coordType, TextBase node) {
		// The value set is the node's text height for the given coordinate type.
		float temp = node.getTextHeight(coordType);
		value = temp;
		setValue(temp);
	}

	/** 清除结点数据 */
	public void resetState() {
		// none
	}

	/**
	 * 添加子结点
	 * 
	 * @param node
	 */
	public void bind(SceneNode node) {
		// The child is added before onChanged, so subclasses see the new node when notified.
		addChild(node);
		onChanged();
	}

	/**
	 * 添加子结点
	 * 
	 * @param node
	 */
	@Override
	public abstract void addChild(SceneNode node);

	/** 不做处理 */
	@Override
	public void removeChild(SceneNode node) {
		// none
	}

	/** 开始绑定 */
	public abstract void onChanged();

	/**
	 * @return the value
	 */
	public final float getFloatValue() {
		return value;
	}

	/** 始终返回null */
	@Override
	public SceneNode getChild(int val) {
		return null;
	}

	// Names other parts of the engine use for existing members.
	public void addItem(SceneNode node) {
		bind(node);
	}

	public void scrollTo(float value) {
		this.value = value;
		setValue(value);
	}

	public final Scene getScene() {
		return getRoot();
	}
}
