/*
 * Overlay that lists named scene nodes as rows of three toggles. Picking a name saves that node's
 * mode index, sets the editor label and calls finishScene. The second toggle switches the node
 * itself, and the third switches its input layer or children. setNodes must run before onStarted,
 * which builds the rows and three slot arrays indexed like nodeNames. Nodes are looked up by name
 * in the world on every access, and refreshToggles syncs toggles and nodes in either direction.
 */
package com.app.engine.scene.editor;

import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;
import com.b.e.n.text.TextBase;
import com.b.e.tag.StringTable;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.scene.SentityWorld;
import com.app.engine.scene.layout.Container;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextArraySequence;
import com.b.e.text.sequence.TextSequence;
import com.b.e.al.visitors.InputNode;
import com.b.e.al.visitors.NodeUtils;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectableItem;
import com.app.scene.SplashScene;

public class NodeGroup extends ModelPart {
	private String[] nodeNames;
	private SelectableItem[] hoverSlots;
	private SelectableItem[] pressSlots;
	private SelectableItem[] releaseSlots;
	private SentityWorld sceneRoot;
	private boolean enabled = true;
	/**
	 * True after onStarted builds the toggles, so the first refresh copies node states into them
	 * instead of pushing toggle defaults onto the nodes.
	 */
	private boolean dirty;
	public NodeGroup(SplashScene avatar, int x, int y, NodeHolder info) {
		super(avatar, x, y, info);
	}
	public void setNodes(SentityWorld sceneRoot, String[] nodeNames) {
		this.sceneRoot = sceneRoot;
		this.nodeNames = nodeNames;
	}
	private SceneNode findNode(String name) {
		return SentityHelper.findByName(sceneRoot, name);
	}
	/**
	 * Applies the toggle states to the nodes, or shows the node states in the
	 * toggles right after they were built.
	 */
	public void refreshToggles() {
		if (hoverSlots != null) {
			// Example: on the onEnter right after onStarted, dirty is true, so apply is false and
			// the toggles mirror the nodes; dirty is then cleared, and later refreshes apply the
			// toggles to the nodes.
			boolean apply = enabled && !dirty;
			for (int ii = 0, jj = nodeNames.length; ii < jj; ii++) {
				SceneNode node = nodeAt(ii);
				int nodeState = isNodeEnabled(node) ? 1 : 0;
				int layerState = isNodeLayerEnabled(node) ? 1 : 0;
				if (apply) {
					setNodeEnabled(node, pressSlots[ii].isOn());
					setNodeLayerEnabled(node, releaseSlots[ii].isOn());
				} else {
					// Selected index 1 stands for enabled and 0 for disabled.
					pressSlots[ii].setSelectedIndex(nodeState);
					releaseSlots[ii].setSelectedIndex(layerState);
				}
			}
			dirty = false;
		}
	}
	private void setNodeEnabled(SceneNode node, boolean handled) {
		node.setEnabled(handled);
	}
	private void setNodeLayerEnabled(SceneNode node, boolean handled) {
		InputNode target = node.getLayer();
		// A node with its own input layer is switched directly; otherwise all its children are
		// switched, and a node with neither is left unchanged.
		if (target != null) {
			target.setEnabled(handled);
		} else {
			ObjectList children = node.getChildren();
			if (children != null) {
				NodeUtils.setAllEnabled(children, handled);
			}
		}
	}
	private boolean isNodeEnabled(SceneNode node) {
		return node.hasFlag(1024);
	}
	private boolean isNodeLayerEnabled(SceneNode node) {
		InputNode target = node.getLayer();
		boolean hosted;
		if (target != null) {
			hosted = target.hasFlag(1024);
		} else if (node.getChildCount() == 0) {
			hosted = true;
		} else {
			target = node.getNthChild(0).getLayer();
			hosted = target != null ? target
					.hasFlag(1024) : false;
		}
		return hosted;
	}
	@Override
	protected boolean acceptsElement(SceneNode node) {
		// Only elements the base class left unhandled are looked up, by reference, first among the
		// name toggles, then the node toggles, then the layer toggles.
		boolean changed = super.acceptsElement(node);
		if (!changed) {
			int selection = PrimitiveArrays.indexOfRef(hoverSlots, node);
			if (selection != -1) {
				SelectableItem hover = (SelectableItem) node;
				nodeAt(selection);
				String label = nameAt(selection);
				EntityEditor model = getModel();
				// ModelBinding.onUpdate applies this saved index as the editor's mode once the
				// stack depth is zero.
				int index = model.getIndexByName(label);
				setSavedIndex(index);
				model.setLabel(label);
				finishScene();
			} else {
				selection = PrimitiveArrays.indexOfRef(pressSlots, node);
				if (selection != -1) {
					SelectableItem hover = (SelectableItem) node;
					setNodeEnabled(nodeAt(selection), hover.isOn());
				} else {
					selection = PrimitiveArrays.indexOfRef(releaseSlots, node);
					if (selection != -1) {
						SelectableItem hover = (SelectableItem) node;
						setNodeLayerEnabled(nodeAt(selection), hover.isOn());
					}
				}
			}
		}
		return changed;
	}
	private SceneNode nodeAt(int selection) {
		return findNode(nameAt(selection));
	}
	protected final String nameAt(int selection) {
		return nodeNames[selection];
	}
	@Override
	protected void onEnter() {
		super.onEnter();
		refreshToggles();
	}
	@Override
	public void onStarted() {
		super.onStarted();
		SceneBase avatar = getGameContext();
		setTitle(avatar.createDirectionItem(1735552353));
		int count = nodeNames.length;
		hoverSlots = new SelectableItem[count];
		pressSlots = new SelectableItem[count];
		releaseSlots = new SelectableItem[count];
		StringTable table = avatar.getStringTable();
		Sequence leftRight = new TextArraySequence(new String[]{
				table.get(1768846963), table.get(1986622313) });
		Sequence select = new TextArraySequence(
			new String[]{ table.get(1819239275), table.get(1970170991) });
		for (int ii = 0; ii < count; ii++) {
			String nodeName = nodeNames[ii];
			SelectableItem item = createToggle(new TextSequence(nodeName));
			SelectableItem leftItem = createToggle(leftRight);
			SelectableItem ruleItem = createToggle(select);
			Container container = (Container) avatar
				.createTyped(23);
			TextBase child = leftItem.getText();
			container.initColumns(3, false);
			// The first of the three columns is sized from half the toggle text's line height.
			container.setColumn(0, child.getLineHeight() / 2.0F, 36);
			container.addItem(item);
			container.addItem(leftItem);
			container.addItem(ruleItem);
			addChild(container);
			hoverSlots[ii] = item;
			pressSlots[ii] = leftItem;
			releaseSlots[ii] = ruleItem;
			dirty = true;
		}
	}
}
