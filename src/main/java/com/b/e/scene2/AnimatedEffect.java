package com.b.e.scene2;

import com.b.e.n.text.TextBase;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.NodeSelection;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextSequence;

/**
 * 管理动画效果子节点的容器
 */
public abstract class AnimatedEffect extends SceneNode implements ChildContainer {
	/** 效果的层级 */
	private int layer;
	/** 效果的缩放 */
	private float scale;
	/** 枢轴位置的节点 */
	private TextBase pivot;
	/** 缓冲区 */
	protected final NodeSelection buffer;

	/**
	 * 
	 * @param type
	 *            类型
	 * @param subType
	 *            子类型
	 * @param layer
	 *            层级
	 * @param scale
	 *            缩放
	 */
	protected AnimatedEffect(SceneBase p, int type, int subType, int layer, float scale) {
		// Always passes 506 as this node's type and the given type as its subtype; subType goes
		// only to the selection buffer.
		super(p, 506, type);
		this.layer = layer;
		this.scale = scale;
		final int size = 8;
		// Children and the selection buffer start with the same sizes, and every add and remove
		// goes through both so their indexes stay aligned.
		createChildren(0, size, size);
		this.buffer = new NodeSelection(subType, size, size);
	}

	/**
	 * 子节点数量
	 */
	@Override
	public final int size() {
		return getChildCount();
	}

	/**
	 * 按方向创建动画，并将其添加到孩子列表中
	 *
	 * @param direction
	 *            方向
	 * @param parent
	 *            所属节点
	 * @return {@link SceneNode} 生成的动画
	 */
	public final SceneNode createAt(int direction, SceneBase2 parent) {
		Sequence seq = getStage().createDirectionItem(direction);
		SceneNode entity = createWith(seq, parent);
		addChild(entity);
		return entity;
	}

	/**
	 * 目标动画
	 * 
	 * @param seq
	 *            动画源
	 * @param parent
	 * @return SceneNode
	 */
	protected SceneNode createWith(Sequence seq, SceneBase2 parent) {
		// Every created node uses the current pivot; changing the pivot affects only nodes created
		// later.
		SceneNode node = getStage().addTargetItem(0, seq, this.pivot);
		if (parent != null) {
			node.addBehavior(parent);
		}
		return node;
	}

	/**
	 * 按名称创建动画结点，不加入子节点
	 * 
	 * @param name
	 * @return SceneNode
	 */
	public SceneNode create(String name) {
		TextSequence seq = getStage().createNamedItem(name);
		// The node is created but not added to children or the buffer, so size() does not count
		// it.
		return getStage().addTargetItem(0, seq, this.pivot);
	}

	/**
	 * 按名称创建动画并加入子节点
	 * 
	 * 
	 * @param name
	 * @param parent
	 * @return SceneNode
	 */
	public final SceneNode createNamed(String name, SceneBase2 parent) {
		SceneNode node = createWith(getStage().createNamedItem(name), parent);
		addChild(node);
		return node;
	}

	/**
	 * 设置枢轴点
	 * 
	 * @param node
	 *            枢轴节点
	 */
	protected void setPivot(TextBase node) {
		this.pivot = node;
	}

	/**
	 * 清理所有子节点
	 */
	public void removeAll() {
		// Removes from the end so the remaining indexes stay valid in both the children list and
		// the buffer.
		for (int i = this.getChildCount() - 1; i >= 0; --i) {
			removeAt(i);
		}
	}

	/**
	 * 移除index子节点
	 * 
	 * @param index
	 */
	public void removeAt(int index) {
		removeChildAt(index);
		this.buffer.removeItem(index);
	}

	/**
	 * 添加子节点
	 */
	@Override
	public void addChild(SceneNode p) {
		super.addChild(p);
		this.buffer.addItem(p);
		int type = this.buffer.getMaxSelection();
		// SelectableItem children are flagged only when the buffer's max selection is 1 or 2.
		if (p instanceof SelectableItem
				&& (type == 2 || type == 1)) {
			p.addFlags(0x400000);
		}
		this.invalidate2();
	}

	/**
	 * 在子节点中删除节点
	 * 
	 * 
	 * @param child
	 */
	@Override
	public void removeChild(SceneNode child) {
		int index = this.indexOf(child);
		// A node that is not a child is ignored.
		if (index != -1) {
			removeAt(index);
		}
	}

	/** 所属场景 */
	protected final SceneBase getStage() {
		return (SceneBase) getRoot();
	}

	public final int getLayerIndex() {
		return layer;
	}

	/** 缩放 */
	public final float getScale() {
		return scale;
	}

	/** 枢轴节点 */
	public final TextBase getPivot() {
		return pivot;
	}

	/**
	 * index子对象,没有递归
	 * 
	 * @param index
	 * @return SceneNode
	 */
	public SceneNode childAt(int index) {
		return SentityHelper.findChild(this, index, false);
	}

	/**
	 * index子节点
	 */
	@Override
	public final SceneNode getChild(int index) {
		return getChildAt(index);
	}

	// Names other parts of the engine use for existing members.
	public SceneNode createLabel(String name) {
		return create(name);
	}

	public SceneNode addButton(String name, SceneBase2 parent) {
		return createNamed(name, parent);
	}

	public SceneNode addButton(int direction, SceneBase2 parent) {
		return createAt(direction, parent);
	}

	public final TextBase getFrame() {
		return getPivot();
	}

	public final SceneBase getLayout() {
		return getStage();
	}
}
