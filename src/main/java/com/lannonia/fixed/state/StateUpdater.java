/*
 * Visits EffectState nodes and makes equal substates share one instance. Each kind of state has
 * its own pool; a light or stencil equal to the factory's default is replaced by null, while
 * materials and transforms have no default and are only pooled. The pools survive across visits
 * until reset() clears them, so deduplication spans every node visited in between.
 */
package com.lannonia.fixed.state;

import com.util.array.ObjectList;
import com.app.entity.Entity;
import com.b.e.n.scene.ChildrenNode;
import com.b.e.n.scene.NodeVisitor;
import com.core.util.ObjectComparisons;
import com.core.util.Relational;

public class StateUpdater
	extends NodeVisitor {
	private final LightState lightSource;
	private final StencilState stencilSource;
	private ObjectList lightPool;
	private ObjectList materialPool;
	private ObjectList transformPool;
	private ObjectList stencilPool;

	public StateUpdater(StateSource pipeline) {
		super(pipeline);
		lightSource = pipeline.getLight();
		stencilSource = pipeline.getStencil();
		lightPool = new ObjectList(16, 16);
		materialPool = new ObjectList(16, 16);
		transformPool = new ObjectList(16, 16);
		stencilPool = new ObjectList(16, 16);
	}

	// Returns null for a state equal to the default, otherwise the pooled equal instance.
	private static Relational cacheState(ObjectList target, Relational item, Relational defaultValue) {
		if ((defaultValue != null) && (item.compareTo(defaultValue) == 0)) {
			return null;
		}
		// findOrAdd yields an equal pooled entry or adds this item; when the item itself becomes
		// the pooled one it is marked with flag 8.
		Relational cached = ObjectComparisons.findOrAdd(target, item);
		if (cached == item) {
			((Entity)item).addFlag(8);
		}
		return cached;
	}

	@Override
	public void reset() {
		// Clearing the pools means nodes visited after a reset are never matched to instances
		// pooled before it.
		super.reset();
		lightPool.clear();
		materialPool.clear();
		transformPool.clear();
		stencilPool.clear();
	}

	@Override
	public void visit(ChildrenNode node) {
		super.visit(node);
		EffectState state = (EffectState)node;
		if (state.light != null) {
			LightState light = (LightState)cacheState(lightPool, state.light, lightSource);
			// The setter runs only when the instance changes, so a node already holding the pooled
			// object is not reassigned; for example, two nodes with equal lights A and B leave A
			// pooled and flagged, and the second node is switched from B to A.
			if (light != state.light) {
				state.setLight(light);
			}
		}
		if (state.material != null) {
			// Passing null as the default means a material is never dropped, only shared.
			MaterialState material = (MaterialState)cacheState(materialPool, state.material, null);
			if (material != state.material) {
				state.setMaterial(material);
			}
		}
		if (state.transform != null) {
			TransformState transform = (TransformState)cacheState(transformPool, state.transform, null);
			if (transform != state.transform) {
				state.setTransform(transform);
			}
		}
		if (state.stencil != null) {
			StencilState stencil = (StencilState)cacheState(stencilPool, state.stencil, stencilSource);
			if (stencil != state.stencil) {
				state.setStencil(stencil);
			}
		}
	}
}
