/*
 * A node of a singly linked chain that carries an active flag; VertexBuffer keeps its links in
 * such a chain.
 */
package com.b.e.n.scene;

public interface BufferLink {

	void setNext(BufferLink link);

	void setActive(boolean active);

	BufferLink getNext();

	boolean isActive();

}
