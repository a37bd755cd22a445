/*
 * Holds parallel arrays of template nodes and entity names and applies them to an editor. Each
 * applied name gets a copy of its template, which chooseTarget may replace or drop. Every placed
 * copy gets the same fresh nextTempName value through setLanguage.
 */
package com.app.engine.scene.editor;

import com.b.e.scene.SceneNode;

class PropertyApplier {
	public final SceneNode[] nodes;
	public final String[] names;

	public PropertyApplier(SceneNode[] sceneNodeArray, String[] labels) {
		nodes = sceneNodeArray;
		names = labels;
	}

	public void apply(EntityEditor editor) {
		String id = editor.nextTempName();
		String label = editor.getLabel();
		SceneNode labelNode = null;
		int locked = -1;
		if (label != null) {
			labelNode = editor.findEntityByName(label);
			locked = editor.getIndexByName(label);
		}
		for (int ii = 0; ii < nodes.length; ii++) {
			String name = names[ii];
			if (label == null) {
				// With no label every name is applied.
			} else if (editor.getIndexByName(name) != locked) {
				continue;
			}
			SceneNode existing = editor.findEntityByName(name);
			SceneNode replacing = labelNode != null ? labelNode : existing;
			SceneNode newNode = (SceneNode) nodes[ii].copy();
			newNode = editor.chooseTarget(existing, replacing, newNode);
			if (newNode != null) {
				newNode.setLanguage(id);
				editor.replaceEntity(replacing, newNode);
			}
		}
		if (label != null) {
			editor.setLabel(null);
		}
	}
}
