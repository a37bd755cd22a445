/*
 * Stores flat lighting and blending settings (lit and smooth-shade flags, fog, visibility, two
 * blend factors, shininess, alpha and a 2D offset) as plain fields. A new instance starts from
 * reset(), and copy() clones all ten fields. compareTo and sameAs give exact field equality, which
 * StateUpdater uses to pool equal lights and drop ones that match the factory default.
 */
package com.lannonia.fixed.state;

import com.app.entity.Entity;
import com.b.e.n.scene.NodeFactory;
import com.core.util.Relational;

public class LightState extends Entity
	implements Relational {
	protected boolean lit;
	protected boolean smoothShade;
	protected boolean fogEnabled;
	protected boolean visible;
	protected int srcFactor;
	protected int dstFactor;
	protected int shininess;
	protected float alpha;
	protected float offsetX;
	protected float offsetY;

	protected LightState(LightState other) {
		super(other);
		lit = other.lit;
		smoothShade = other.smoothShade;
		fogEnabled = other.fogEnabled;
		visible = other.visible;
		srcFactor = other.srcFactor;
		dstFactor = other.dstFactor;
		shininess = other.shininess;
		alpha = other.alpha;
		offsetX = other.offsetX;
		offsetY = other.offsetY;
	}

	protected LightState(NodeFactory globalState) {
		// Registers with type code 409, the code EffectState.getLight and StateSource use to
		// create lights.
		super(globalState, 409);
		reset();
	}

	@Override
	public int compareTo(Object other) {
		// Returns 0 only for an equal LightState and -1 for anything else, never a positive value,
		// so it tests equality rather than ordering.
		return ((other instanceof LightState)) && (sameAs((LightState)other)) ? 0 : -1;
	}

	public void setAlpha(float alpha) { this.alpha = alpha; }

	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

	public void configure(int mode, float alpha, boolean light) {
		// The flag only chooses the source factor, 1 when true and 4 when false; the destination
		// factor is always 5.
		setFactors(light ? 1 : 4, 5);
		setShininess(mode);
		setAlpha(alpha);
	}

	public void setFactors(int src, int dst) {
		srcFactor = src;
		dstFactor = dst;
	}

	public void setVisible(boolean visible) { this.visible = visible; }

	public boolean sameAs(LightState other) {
		// Floats are compared with ==, so alpha or offsets that differ by any rounding make the
		// states unequal.
		return (lit == other.lit) &&
			(smoothShade == other.smoothShade) &&
			(fogEnabled == other.fogEnabled) && (visible == other.visible) &&
			(srcFactor == other.srcFactor) && (dstFactor == other.dstFactor) &&
			(shininess == other.shininess) && (alpha == other.alpha) &&
			(offsetX == other.offsetX) && (offsetY == other.offsetY);
	}

	public void setFogEnabled(boolean fogEnabled) { this.fogEnabled = fogEnabled; }

	public void reset() {
		// These defaults give factors (1, 0), shininess 7, alpha 0, zero offset and every flag
		// true.
		setFactors(1, 0);
		setShininess(7);
		setAlpha(0.0F);
		setOffset(0.0F, 0.0F);
		setLit(true);
		setSmoothShade(true);
		setFogEnabled(true);
		setVisible(true);
	}

	public void setShininess(int shininess) { this.shininess = shininess; }

	public void setLit(boolean lit) { this.lit = lit; }

	public void setSmoothShade(boolean smoothShade) { this.smoothShade = smoothShade; }

	/**
	 * Matches reset's shininess 7 and alpha 0 but sets the destination factor to 5; for example
	 * configureDefault(false) gives factors (4, 5).
	 */
	public final void configureDefault(boolean light) { configure(7, 0.0F, light); }

	public final int getShininess() { return shininess; }

	public final float getAlpha() { return alpha; }

	public final boolean isVisible() { return visible; }

	/**
	 * Fog and visibility are left as they are.
	 */
	public void disableShading() {
		setLit(false);
		setSmoothShade(false);
	}

	@Override
	public Object copy() { return new LightState(this); }
}
