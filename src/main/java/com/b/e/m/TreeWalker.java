package com.b.e.m;

import com.util.array.ObjectList;
import com.core.util.Sink;

/**
 * Depth-first search over a Stack that is moved with push and pop.
 */
public class TreeWalker {
	static private int counter;

	final static private ObjectList buffer = new ObjectList(32, 32);

	/**
	 * Walk the tree recursively, depth first, and return the first non-zero value.
	 * <p>
	 * 
	 * @param node
	 *            - stack positioned at the current node.
	 * @return first non-zero value found, or 0 if there is none.
	 */
	protected static int walk(Stack node) 
	{
		// The node's value is handed to the context; a non-zero answer ends the whole search.
		int value = node.getValue();

		if (value != 0) // this is the node we are looking for?
		{
			// yes, break the recursion, return value;
			return value;
		}

		final int count = node.count();

		if (count > 0) {
			// The loop also stops as soon as one child returns non-zero, so later siblings are
			// never visited.
			for (int index= 0;index<count && value == 0; //
			index++ // move to next index
			) 
			{
				node.push(index); // descend into the child.
					value = walk(node); // recursion.
				// Every push is paired with a pop, so the stack is back at this node when the loop
				// ends or exits early.
				node.pop(); // back to the parent.
			}
		}

		return value; // return value to parent.
	}

	/**
	 * Bind the context and the node to the stack, walk it and
	 * return what the context has collected.
	 * 
	 * @param stack
	 *            - stack used for walking.
	 * @return contents of the context.
	 */
	public static Object evaluate(Sink context,Stack stack,Object node) 
	{
		// The context must be bound before the value, because getValue in walk reads it.
		stack.setContext(context);
		stack.setValue(node);

		walk(stack);
		
		// Drops the stack's reference to the node once the walk is done; the context keeps the
		// result.
		stack.storeValue(null);

		// return resolved node data from context.
		return context.getContents();
	}

	/**
	 * Check if bit 1 of the code is set.
	 * 
	 * @param code
	 *            - stack flag
	 * @return true if bit 1 is set.
	 */
	public final static boolean hasBitOne(int code) {
		// Tests the lowest bit, mask 1.
		return ((code & 1) != 0);
	}

	/**
	 * Check if bit 2 of the code is set.
	 * 
	 * @param code
	 *            - stack flag
	 * @return true if bit 2 is set.
	 */
	public final static boolean hasBitTwo(int code) {
		// Tests the second bit, mask 2, not the value 2 as a bit position.
		return ((code & 2) != 0);
	}

};
