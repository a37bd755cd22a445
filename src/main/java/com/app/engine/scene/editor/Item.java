package com.app.engine.scene.editor;

/**
 * Marks an editor window that opens on top of the active window when that one is a Callback:
 * EntityEditor.switchWindow then leaves the active window open instead of finishing it.
 */
public interface Item {
}
