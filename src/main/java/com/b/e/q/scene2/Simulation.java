package com.b.e.q.scene2;

import com.util.array.ObjectList;
import com.core.util.Disposable;
import com.core.util.IntTarget;

/**
 * Similar to a 'scene.' Steps a set of scene nodes over time and keeps counts of their modes.
 */
public abstract class Simulation implements Disposable, IntTarget {
	private ObjectList pending;
	private ObjectList links, deferred;
	private int boundsA, boundsB;
	private int elapsed;

	/**
	 * Connects the queued node pairs whose nodes both still belong to a simulation, then clears the queue.
	 */
	private void relinkPairs() {
		ObjectList affected = links;
		// links holds nodes in pairs, so its size must be even or the second get reads past the
		// end.
		for(int i = 0, l = affected.size(); i < l;) {
			SceneNode a = (SceneNode) affected.get(i++);
			SceneNode b = (SceneNode) affected.get(i++);

			// A pair is skipped if either node has left its simulation, then dropped with the rest
			// by the clear.
			if(a.getSimulation() != null && b.getSimulation() != null) connect(a, b);
		}

		affected.clear();
	}

	private void flushDeferred() {
		ObjectList node =  deferred;
		for(int i = 0, l = node.size(); i < l;) {
			SceneNode sb = (SceneNode) node.get(i++);
			// Nodes with no simulation are skipped but still removed from the queue.
			if(sb.getSimulation() != null) sb.applyScratch();
		}

		node.clear();
	}

	protected void setCounts(int fullCount, int useCount) {
		boundsA = fullCount;
		boundsB = useCount;
	}

	private void countFlags(ObjectList list) {
		// counts nodes whose mode has bit 2 set, and among those the ones with bit 4 set
		Object[] items = list.toArray();
		int fullCount = 0, useCount = 0, c = list.size();

		for(int i = 0; i < c; i++) {
			SceneNode node = (SceneNode) items[i];

			int flag = node.computeMode();

			// Mode 6 counts as both full and use, mode 2 only as full, and mode 0 as neither.
			if((flag & 2) != 0) {
				fullCount++;
				if((flag & 4) != 0) useCount++;
			}
		}

		setCounts(fullCount, useCount);
	}

	protected abstract void processList(ObjectList pending);
	protected abstract void step(int delta);

	/**
	 * Advances the simulation by delta, resolves queued pairs and deferred nodes, then recounts the pending nodes.
	 */
	@Override
	public void onValue(int delta) {
		// The step runs first so that relinking and deferred work see its results before the
		// pending list is rebuilt.
		step(delta);

		relinkPairs();
		flushDeferred();

		// Cleared before processList refills it, so counts reflect only this step's nodes.
		pending.clear();
		processList(pending);
		countFlags(pending);

		elapsed += delta;
	}

	public abstract void connect(SceneNode a, SceneNode b);

	@Override
	public void dispose() {
	}
}
