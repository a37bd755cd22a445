package com.app.core.queue;

/**
 * Hands out the indexes 0 to capacity - 1 and queues them while taken; poll takes back the oldest
 * one (fifo) or the newest one, and frees it for reuse.
 */
public class IndexQueue {

	private final int[] free;
	private final int[] taken;
	private int freeCount;
	private int head;
	private int count;
	private boolean fifo;

	public IndexQueue(int capacity) {
		free = new int[capacity];
		taken = new int[capacity];
		clear();
	}

	public void setFifo(boolean fifo) {
		this.fifo = fifo;
	}

	/**
	 * Number of indexes taken and not yet polled.
	 */
	public int size() {
		return count;
	}

	/**
	 * Returns a free index and queues it, or -1 when every index is taken.
	 */
	public int acquire() {
		if (freeCount == 0)
			return -1;
		final int index = free[--freeCount];
		taken[(head + count) % taken.length] = index;
		count++;
		return index;
	}

	/**
	 * Removes a taken index from the queue and frees it; -1 when none is taken.
	 */
	public int poll() {
		if (count == 0)
			return -1;
		final int index;
		if (fifo) {
			index = taken[head];
			head = (head + 1) % taken.length;
		} else {
			index = taken[(head + count - 1) % taken.length];
		}
		count--;
		free[freeCount++] = index;
		return index;
	}

	/**
	 * Frees every index; the lowest is handed out first again.
	 */
	public void clear() {
		final int capacity = free.length;
		for (int i = 0; i < capacity; i++)
			free[i] = capacity - 1 - i;
		freeCount = capacity;
		head = 0;
		count = 0;
	}
}
