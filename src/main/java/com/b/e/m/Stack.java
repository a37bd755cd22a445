/*
 * Accessor that moves between nodes: push descends, pop returns, count gives children.
 */
package com.b.e.m;

public interface Stack extends Accessor{
	public void push(int index);
	public void pop();
	public int count();
}
