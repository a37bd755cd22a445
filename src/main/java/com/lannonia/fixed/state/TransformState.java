/*
 * Base for transform states that map parameter codes and packed int colors onto four columns and a
 * scale. Subclasses store the columns and provide setColumn, setScale and getColor. This class
 * keeps only the base scale and enabled flag. setColor unpacks the color into a shared static
 * buffer and passes it to loadColumn, whose element 0 becomes the scale for column 1 only.
 */
package com.lannonia.fixed.state;

import com.b.e.view.ColorMath;
import com.b.e.view.ColorSource;
import com.b.e.n.scene.AbstractRenderable;
import com.b.e.n.scene.NodeFactory;
import com.core.util.Relational;

public abstract class TransformState extends AbstractRenderable
	implements ColorSource, Relational {
	protected float baseScale;
	protected boolean enabled;
	/**
	 * Scratch buffer that setColor fills and loadColumn reads; it holds no lasting state.
	 */
	protected static final float[] identity = ColorMath.newFloatBuffer(1);

	protected TransformState(TransformState other) {
		super(other);
		baseScale = other.baseScale;
		enabled = other.enabled;
	}

	protected TransformState(NodeFactory globalState) {
		super(globalState, 411);
		// Type code 411 is the one EffectState passes to createTyped when it needs a transform.
		addFlag(32);
	}

	@Override
	public int compareTo(Object other) {
		return ((other instanceof TransformState)) && (sameAs((TransformState)other)) ? 0 : -1;
	}

	public abstract void setScale(float paramFloat);

	public abstract void setColumn(int paramInt, float paramFloat1, float paramFloat2, float paramFloat3);

	public final void setColor(int column, int color) {
		// The packed color is written at offset 0; loadColumn then takes elements 1 to 3 as the
		// column and element 0 as the scale.
		ColorMath.writeFloatPixel(color, 1, identity, 0);
		loadColumn(column, identity);
	}

	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	@Override
	public boolean applyValues(int param, float[] value) {
		// Column codes are 100, 102, 110 and 103 for columns 0 to 3; these read value[0] to
		// value[2], while the two scale codes read only value[0].
		boolean handled = super.applyValues(param, value);
		if (!handled) {
			switch (param) {
				case 100:
					setColumn(0, value[0], value[1], value[2]);
					break;
				case 102:
					setColumn(1, value[0], value[1], value[2]);
					break;
				case 110:
					setColumn(2, value[0], value[1], value[2]);
					break;
				case 103:
					setColumn(3, value[0], value[1], value[2]);
					break;
				case 19:
					setScale(value[0]);
					break;
				case 109:
					setBaseScale(value[0]);
					break;
				default:
					return handled;
			}
			handled = true;
		}
		return handled;
	}

	public boolean sameAs(TransformState other) {
		// Compares only the fields kept here; subclasses add their own data, as MatrixTransform
		// does with its array.
		return (baseScale == other.baseScale) && (enabled == other.enabled);
	}

	@Override
	public abstract int getColor(int paramInt);

	// value[0] is used as the scale only for column 1
	public final void loadColumn(int column, float[] value) {
		setColumn(column, value[1], value[2], value[3]);
		if (column == 1) {
			setScale(value[0]);
		}
	}

	/**
	 * Not called by this class's constructor; MatrixTransform calls it. Setting column 1 also sets
	 * the scale, since setColor goes through loadColumn.
	 */
	public void reset() {
		setEnabled(false);
		setBaseScale(0.0F);
		setColor(0, 3355443);
		setColor(1, -3355444);
		setColor(3, 0);
		setColor(2, 0);
	}

	public void setBaseScale(float baseScale) { this.baseScale = baseScale; }

	public final boolean isEnabled() { return enabled; }
}
