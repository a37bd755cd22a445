package com.app.engine.scene.editor;

import com.b.e.scene.SceneNode;

/**
 * Receives the node an EntityEditor picks next; the editor drops the listener after one call.
 */
public interface Listener {
	void handleNode(SceneNode node);
}
