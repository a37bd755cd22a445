/*
 * Groups child scene nodes in an ordered list and passes start, stop, reset, setup, process,
 * encode, draw and update calls down through the children that are themselves ActionGroups. Two
 * flags hold the run state. 2097152 is set at construction and cleared by the first start().
 * 1048576 is set while the group runs and cleared by stop(). start() always stops first, then
 * resets and starts the children before firing onStarted, so subclasses hook onStarted/onStopped
 * rather than overriding start/stop. Children come from the root scene's addWidget.
 */
package com.b.e.scene2;

import com.app.core.pairs.PairSet;
import com.b.e.resource.ResourceBank;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.util.array.ObjectList;

/**
 * 组合动画结点，主要用于管理{SceneBase2}和其他{ActionGroup}继承节点
 *
 */
public class ActionGroup extends SceneNode {
	/**
	 * 子节点
	 */
	private final ObjectList children2 = new ObjectList(4, 8);

	public ActionGroup(Scene ent, int type, int subType) {
		super(ent, type, subType);
		
		// 表示需要开机的标志
		addFlags(2097152);
	}

	/**
	 * 启动list中的所有动画
	 * 
	 * @param list 所有动画集合
	 */
	public static void startAll(ObjectList list) {
		// Only ActionGroup entries are started and others are skipped, but every entry must be a
		// SceneNode or the cast throws.
		int count = list.size();
		SceneNode entity;
		for (int i = 0; i < count; ++i) {
			entity = (SceneNode) list.get(i);
			if (entity instanceof ActionGroup) {
				((ActionGroup) entity).start();
			}
		}
	}

	/**
	 * 停止list中的所有动画
	 * 
	 * @param list 所有动画集合
	 */
	public static void stopAll(ObjectList list) {
		// Mirrors startAll: only ActionGroup entries are stopped, and each entry must be a
		// SceneNode.
		int count = list.size();
		SceneNode entity;
		for (int i = 0; i < count; ++i) {
			entity = (SceneNode) list.get(i);
			if (entity instanceof ActionGroup) {
				((ActionGroup) entity).stop();
			}
		}
	}

	/**
	 * index索引子结点
	 * 
	 * @param index
	 * @return SceneNode 子结点
	 */
	protected final SceneNode childAt(int index) {
		return (SceneNode) this.children2.get(index);
	}
	
	/**
	 * 开始
	 */
	public void start() {
		// Runs while flag 2097152 is still set or the group is not running. Once a first start
		// clears 2097152, a second start() on a running group does nothing. The stop() inside ends
		// a running instance before restarting, so starts never nest.
		if (this.hasFlag(2097152) ||
				!this.hasFlag(1048576)) {
			stop();
			onStart();
			this.addFlags(1048576);
			this.removeFlag(2097152);
		}
	}

	/**
	 * 由start调用：重置并启动子节点，然后触发{@link #onStarted()}
	 * 
	 */
	protected void onStart() {
		// Children are reset before they are started, and onStarted fires only after every child
		// has started.
		resetAll();
		startChildren();
		onStarted();
	}

	/**
	 * 当活动开启时触发的事件
	 */
	protected void onStarted() {
	}

	/**
	 * 当结点停止
	 */
	public void stop() {
		// Only a running group reaches onStop, so stop() on a stopped or never-started group does
		// nothing. The flag is cleared first, so a stop() made from within onStop returns at once.
		if (this.hasFlag(1048576)) {
			removeFlag(1048576);
			onStop();
		}
	}

	/**
	 * 当结点停止时触发事件
	 * 
	 */
	protected void onStop() {
		detachAll();
	    onStopped();
	}

	/**
	 * 停止时触发的事件
	 */
	protected void onStopped() {
	}

	/**
	 * 创建一个{SceneBase2}，create为false
	 * 
	 * 
	 * @param type int Entity type.
	 * @param subType int EntitySubType.
	 * @return SceneBase2
	 */
	public final SceneBase2 createChild(int type, int subType, Style attr) {
		return createChild(type, subType, attr, false);
	}

	/**
	 * 创建一个{SceneBase2}
	 * 
	 * @param type int Entity type.
	 * @param subType int EntitySubType.
	 * @param create boolean
	 * @return SceneBase2
	 */
	public SceneBase2 createChild(int type, int subType, Style attr, boolean create) {
		// The root must be a SceneBase or the cast throws. A null widget is returned as is and is
		// not added to the child list.
		SceneBase2 entity = ((SceneBase) getRoot()).addWidget(type,
				subType, attr, create);
		if (entity != null) {
			addChild2(entity);
		}
		return entity;
	}

	/**
	 * 添加子节点
	 * 
	 * @param entity SceneNode
	 */
	protected void addChild2(SceneNode entity) {
		this.children2.add(entity);
	}

	/**
	 * 对所有{ActionGroup}子节点递归调用
	 * 
	 * @param loadEffect 资源
	 */
	public void process(ResourceBank loadEffect) {
		ActionGroup scene;
		// Only ActionGroup children receive process. Other child nodes are passed over, and nested
		// groups recurse further.
		int count = childCount();
		for (int i = 0; i < count; ++i) {
			SceneNode entity = childAt(i);
			if (entity instanceof ActionGroup) {
				scene = (ActionGroup) entity;
				scene.process(loadEffect);
			}
		}
	}

	/**
	 * 对子节点递归结束处理：isStart为true时更新状态，否则结束不属于本节点的子节点
	 * 
	 * @param isStart
	 * @param skip 当
	 *            不为null时，跳过该对象
	 */
	protected void finishChildren(boolean isStart, SceneBase2 skip) {
		ActionGroup scene;
		// Walks children from last to first. Each ActionGroup child first recurses with no skip,
		// so skip applies only at this level. Then a SceneBase2 child other than skip is updated
		// when isStart is true. Otherwise it is finished, but only if it is not stopped or idle
		// and is not a descendant of this group.
		for (int i = childCount() - 1; i >= 0; --i) {
			SceneNode entity = childAt(i);
			if (entity instanceof ActionGroup) {
				scene = (ActionGroup) entity;
				scene.finishChildren(isStart, null);
				if (entity instanceof SceneBase2) {
					SceneBase2 entity2 = (SceneBase2) entity;
					if (entity2 != skip) {
						if (isStart) {
							entity2.updateState();
						} else {
							if (!entity2.isStoppedOrIdle()) {
								if (!SentityHelper.isDescendant(entity2, this)) {
									entity2.finishScene();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 返回子节点的的个数
	 * 
	 * @return int
	 */
	protected final int childCount() {
		return this.children2.size();
	}

	/**
	 * 获取子结点集合
	 * 
	 * @return ObjectList
	 */
	protected final ObjectList getChildren2() {
		return this.children2;
	}

	/**
	 * 子结点开启。目前在{#onStart}中调用
	 */
	protected void startChildren() {
		startAll(getChildren2());
	}

	/**
	 * 将非{SceneBase2}子节点从其父节点中移除，然后停止所有子节点
	 */
	protected void detachAll() {
		int count = childCount();
		SceneNode entity, parent;
		for (int i = 0; i < count; i++) {
			entity = childAt(i);
			parent = entity.getParent();
			if (parent != null) {
			    if (!(entity instanceof SceneBase2)) {
					// Clears the slot in the parent instead of removing it, so the parent's other
					// child indexes stay the same. SceneBase2 children keep their parent link.
					parent.setChild(parent.indexOf(entity), null);
				}
			}
		}
		// Detaching happens before stopping, so stop callbacks run on children already out of
		// their parents.
		stopAll(getChildren2());
	}

	/**
	 * 重置全部
	 * 
	 */
	protected void resetAll() {
		ActionGroup seg;
		int count = childCount();
		for (int i = 0; i < count; ++i) {
			SceneNode entity = childAt(i);
			if (entity instanceof ActionGroup) {
				seg = (ActionGroup) entity;
				seg.resetAll();
			}
		}
	}

	/**
	 * 对所有{ActionGroup}子节点递归执行初始化
	 * 
	 */
	public void setup(ResourceBank loadEffect) {
		ActionGroup scene;
		int count = childCount();
		for (int i = 0; i < count; ++i) {
			SceneNode entity = childAt(i);
			if (entity instanceof ActionGroup) {
				scene = (ActionGroup) entity;
				scene.setup(loadEffect);
			}
		}
	}

	/**
	 * 检测获取所有对象类型和子类型
	 * 
	 * @param pairSet PairSet
	 */
	public final void encode(PairSet pairSet) {
		// Resets the subtree, adds this node's own pair, then the children's pairs, so the set
		// covers the whole subtree.
		resetAll();
		measure(pairSet);
	    encodeChildren(pairSet);
	}

	/**
	 * 当调用{#encode(PairSet)}时触发该方法,目前放入该类的{#getKey()}与{#getSubType()}
	 * 
	 * 
	 * @param pairSet PairSet
	 */
	protected void measure(PairSet pairSet) {
		pairSet.addPair(getKey(), getSubType());
	}

	/**
	 * 检测获取所有子结点的对象类型和子类型
	 * 
	 * @param pairSet
	 */
	protected final void encodeChildren(PairSet pairSet) {
		int count = childCount();
		// One scratch set takes each child's pairs, is merged into the caller's set and then
		// cleared, so one child's pairs do not carry into the next.
		PairSet group = new PairSet(32, 64);
		ActionGroup seg;
		for (int i = 0; i < count; ++i) {
			SceneNode entity = childAt(i);
			if (entity instanceof ActionGroup) {
				seg = (ActionGroup) entity;
				seg.encode(group);
				pairSet.unionWith(group);
				group.clear();
			}
		}
	}

	/**
	 * 对所有{ActionGroup}子节点递归调用draw
	 * 
	 * @param bind PairSet
	 */
	public void draw(PairSet bind) {
		ActionGroup scene;
		int count = childCount();
		for (int i = 0; i < count; ++i) {
			SceneNode entity = childAt(i);
			if (entity instanceof ActionGroup) {
				scene = (ActionGroup) entity;
				scene.draw(bind);
			}
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onRelease() {
		super.onRelease();
		// Runs after the base release, applying refreshAll to the child list.
		refreshAll(children2);
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		int size = children2.size();
		SceneNode entity = null;
		// Nested groups update before their own render is scheduled. Every child, group or not,
		// gets scheduleRender.
		for (int i = 0; i < size; i++) {
			entity = childAt(i);
			if (entity instanceof ActionGroup) {
				((ActionGroup) entity).onUpdate();
			}
			SentityHelper.scheduleRender(entity);
		}
	}

}
