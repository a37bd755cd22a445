package com.app.engine.link;

/**
 * A node that stays linked to another node or data source while it is shown (a button frame
 * that follows something outside its button). The button that shows it breaks the link when it
 * stops, before the node is released (ControlWidget.onStop).
 */
public interface LinkedNode
{
	void unlink();
}
