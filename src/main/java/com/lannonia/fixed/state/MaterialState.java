/*
 * Holds a material's color, shininess, ambient and diffuse terms and a mask, and accepts parameter
 * updates through applyValues after the superclass has had first chance at them. Equality is exact
 * across all five fields, which lets StateUpdater pool equal materials.
 */
package com.lannonia.fixed.state;

import com.b.e.view.ColorMath;
import com.b.e.n.scene.AbstractRenderable;
import com.b.e.n.scene.NodeFactory;
import com.core.util.Relational;

public class MaterialState extends AbstractRenderable
	implements Relational {
	protected int color;
	protected float shininess;
	protected float ambient;
	protected float diffuse;
	protected int mask;

	protected MaterialState(MaterialState other) {
		super(other);
		color = other.color;
		shininess = other.shininess;
		ambient = other.ambient;
		diffuse = other.diffuse;
		mask = other.mask;
	}

	protected MaterialState(NodeFactory globalState) {
		super(globalState, 408);
		// No reset() here, so a new material starts with every field at zero, not reset's
		// shininess 1 and diffuse 1.
		addFlag(32);
	}

	@Override
	public int compareTo(Object other) {
		return ((other instanceof MaterialState)) && (sameAs((MaterialState)other)) ? 0 : -1;
	}

	public void setShininess(float shininess) { this.shininess = shininess; }

	public void setAmbientDiffuse(float ambient, float diffuse) {
		this.ambient = ambient;
		this.diffuse = diffuse;
	}

	@Override
	public boolean applyValues(int param, float[] value) {
		// Parameters the superclass handles are not processed here again.
		boolean handled = super.applyValues(param, value);
		if (!handled) {
			switch (param) {
				case 18:
					// keeps the top byte of the mask, replaces the lower 24 bits
					setMask(mask & 0xFF000000 | ColorMath.readFloatPixel(0, value, 0));
					// Since & binds tighter than |, the top byte of the old mask is combined with
					// the decoded pixel value.
					break;
				case 108:
					// Ambient and diffuse are set together, so each case passes the current value
					// of the term it leaves alone.
					setAmbientDiffuse(value[0], diffuse);
					break;
				case 104:
					setAmbientDiffuse(ambient, value[0]);
					break;
				case 101:
					setShininess(value[0]);
					break;
				default:
					// Unknown codes return false so the caller can tell the value was not applied.
					return handled;
			}
			handled = true;
		}
		return handled;
	}

	public boolean sameAs(MaterialState other) {
		return (color == other.color) && (shininess == other.shininess) &&
			(ambient == other.ambient) && (diffuse == other.diffuse) &&
			(mask == other.mask);
	}

	public void reset() {
		setColor(0);
		setShininess(1.0F);
		setAmbientDiffuse(0.0F, 1.0F);
		setMask(0);
	}

	public void setMask(int mask) {
		this.mask = mask;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public final int getColor() { return color; }

	@Override
	public Object copy() { return new MaterialState(this); }
}
