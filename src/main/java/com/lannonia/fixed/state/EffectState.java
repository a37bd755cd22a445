/*
 * Holds the light, material, transform and stencil states of a scene node and manages each
 * reference through RefCounter.assign, which gets the owner, the new value and the value it
 * replaces. The constructor that takes a factory fills the static defaults only once, so the first
 * StateSource used supplies them for every later instance. The transform and light are created on
 * demand by their getters, so reading the color or enabled flag can add a transform. On release,
 * every held state is set back to null through the same setters.
 */
package com.lannonia.fixed.state;

import com.gfx.engine.refs.RefCounter;
import com.b.e.n.scene.ChildrenNode;
import com.core.util.ObjectComparisons;

public abstract class EffectState extends ChildrenNode {
	
	/**
	 * Read and replaced directly by StateUpdater, which is in the same package.
	 */
	protected MaterialState material;
	protected static LightState defaultLight;
	protected static StencilState defaultStencil;
	protected LightState light;
	protected StencilState stencil;
	protected TransformState transform;

	protected EffectState(EffectState other) {
		super(other);
		// The copy constructor passes null as the replaced value because a new node holds nothing
		// yet; the copy shares the other node's state objects rather than cloning them.
		light = (LightState)RefCounter.assign(this, other.light, null);
		material = (MaterialState)RefCounter.assign(this, other.material, null);
		transform = (TransformState)RefCounter.assign(this, other.transform, null);
		stencil = (StencilState)RefCounter.assign(this, other.stencil, null);
	}

	protected EffectState(StateSource stateFactory) {
		super(stateFactory);
		// The null check keeps the first factory's light and stencil even when later nodes come
		// from another factory.
		if (defaultLight == null) {
			defaultLight = stateFactory.getLight();
			defaultStencil = stateFactory.getStencil();
		}
	}

	private void ensureTransform() {
		if (transform == null) {
			// Type code 411 is the one TransformState passes to its superclass, so the cast
			// matches what the factory builds for that code.
			setTransform((TransformState)getNodeFactory().createTyped(411));
		}
	}

	@Override
	public boolean hasAppearance() {
		if (super.hasAppearance()) {
			return true;
		}
		// Light and stencil never make a node count as having an appearance; only the base node,
		// material or transform can.
		if ((material != null) && (material.hasAppearance())) {
			return true;
		}
		return (transform != null) && (transform.hasAppearance());
	}

	public void setColor(int column, int color) {
		ensureTransform();
		transform.setColor(column, color);
	}

	public void setLight(LightState light) { this.light = (LightState)RefCounter.assign(this, light, this.light); }
	public void setMaterial(MaterialState material) { this.material = (MaterialState)RefCounter.assign(this, material, this.material); }
	public void setTransform(TransformState transform) { this.transform = (TransformState)RefCounter.assign(this, transform, this.transform); }
	public void setStencil(StencilState stencil) { this.stencil = (StencilState)RefCounter.assign(this, stencil, this.stencil); }

	@Override
	public boolean equivalentTo(ChildrenNode relative) {
		// The cast below assumes the base check has already rejected relatives that are not
		// EffectState.
		if (!super.equivalentTo(relative)) {
			return false;
		}

		EffectState other = (EffectState)relative;
		if (!ObjectComparisons.areEqual(light, other.light)) return false;
		if (!ObjectComparisons.areEqual(material, other.material)) return false;
		if (!ObjectComparisons.areEqual(transform, other.transform)) return false;
		if (!ObjectComparisons.areEqual(stencil, other.stencil)) return false;

		return true;
	}

	public final int getColor(int column) {
		ensureTransform();
		return transform.getColor(column);
	}

	@Override
	public int computeDistance(int mode) {
		// The result is the smallest of the base, transform and material values, skipping null
		// parts; for example base 5, transform 3 and material 4 give 3.
		int result = super.computeDistance(mode);
		if (transform != null) {
			int transformMode = transform.computeDistance(mode);
			if (transformMode < result) {
				result = transformMode;
			}
		}
		if (material != null) {
			int materialMode = material.computeDistance(mode);
			if (materialMode < result) {
				result = materialMode;
			}
		}
		return result;
	}

	@Override
	protected void onRelease() {
		// Each setter call with null hands the old reference to RefCounter.assign, so the node
		// drops every state it held.
		super.onRelease();
		if (light != null) setLight(null);
		if (material != null) setMaterial(null);
		if (transform != null) setTransform(null);
		if (stencil != null) setStencil(null);
	}

	// Replaces the shared transform with a private copy.
	public final void detachTransform() { if (transform == null) { ensureTransform(); } else { setTransform((TransformState)transform.copy()); } }

	public final boolean isTransformEnabled() {
		// Creates a default transform first when none exists, so this query can change the node.
		ensureTransform();
		return transform.isEnabled();
	}

	// ChildrenNode's names for the color and transform hooks above

	@Override
	public final void resize(int column, int color) { setColor(column, color); }

	@Override
	public final int computeSize(int column) { return getColor(column); }

	@Override
	public final void refresh() { detachTransform(); }

	@Override
	public final boolean isReady() { return isTransformEnabled(); }

	public final LightState getLight() {
		if (light == null) {
			// Uses getShape() as the factory, not getNodeFactory() as ensureTransform does; type
			// 409 is the LightState code.
			setLight((LightState)getShape().createTyped(409));
		}
		return light;
	}

	/**
	 * Unlike getLight, this never creates a material and can return null.
	 */
	public final MaterialState getMaterial() { return material; }
}
