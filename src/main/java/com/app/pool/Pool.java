/*
 * Fixed-capacity store of Poolable objects whose slots are handed out by an IndexQueue set to FIFO
 * order. Queue and slot access is guarded by locking on that queue. store places a resource in a
 * free slot and marks it not pooled. flush either resets everything or hands each queued resource
 * to a RecycleListener before resetting it.
 */
package com.app.pool;

import com.app.core.queue.IndexQueue;

public class Pool {

	private final IndexQueue indexPool;
	private final Poolable[] slots;
	private RecycleListener listener;
	
	public Pool(int capacity) {
		this.indexPool = new IndexQueue(capacity);
		this.indexPool.setFifo(true);
		this.slots = new Poolable[capacity];
	}
	
	public void releaseAll() {
		synchronized (indexPool) {
			indexPool.clear();
			Recycler.recycleAll(slots);
		}
	}
	
	public void setListener(RecycleListener listener) {
		this.listener = listener;
	}

	public boolean store(Poolable resource) {
		int index;
		synchronized (indexPool) {
			index = indexPool.acquire();
			// An index of -1 means no slot is free; store then returns false and does not keep the
			// resource.
			if (index != -1) {
				resource.pooled = false;
				slots[index] = resource;
			}
		}
		return index != -1;
	}

	public void flush() {
		if (listener == null) {
			releaseAll();
		} 
		else {
			final IndexQueue indexPool = this.indexPool;
			final Poolable[] slots = this.slots;
			int count = 0;
			synchronized (indexPool) {
				count = indexPool.size();
			}
			while (count > 0) {
				Poolable resource;
				synchronized (indexPool) {
					int index = indexPool.poll();
					resource = slots[index];
					slots[index] = null;
					count = indexPool.size();
				}
				// The listener and reset run outside the lock. count is refreshed under the lock
				// on each round, so entries stored in the meantime are drained as well.
				listener.onRecycle(resource);
				resource.reset();
			}
		}
	}

}
