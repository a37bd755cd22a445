/*
 * Holds stencil test settings (function, reference, mask) and three flags for enabling and color
 * or depth writing. A new instance starts from reset(); copy() and sameAs cover all six fields, so
 * StateUpdater can pool equal stencils and drop those equal to the factory default.
 */
package com.lannonia.fixed.state;

import com.app.entity.Entity;
import com.b.e.n.scene.NodeFactory;
import com.core.util.Relational;

public class StencilState extends Entity
	implements Relational {
	protected int func;

	protected int ref;
	protected int mask;
	protected boolean enabled;
	protected boolean colorWrite;
	protected boolean depthWrite;

	protected StencilState(StencilState other) {
		super(other);
		func = other.func;
		ref = other.ref;
		mask = other.mask;
		enabled = other.enabled;
		colorWrite = other.colorWrite;
		depthWrite = other.depthWrite;
	}

	protected StencilState(NodeFactory globalState) {
		// Type code 410 matches the one StateSource uses to create its default stencil.
		super(globalState, 410);
		reset();
	}

	@Override
	public int compareTo(Object other) {
		// Returns 0 for an equal StencilState and -1 otherwise, so it is an equality test, not an
		// ordering.
		return ((other instanceof StencilState)) && (sameAs((StencilState)other)) ? 0 : -1;
	}

	public void setColorWrite(boolean colorWrite) { this.colorWrite = colorWrite; }

	public boolean sameAs(StencilState other) {
		return (func == other.func) && (ref == other.ref) && (mask == other.mask) &&
			(enabled == other.enabled) && (colorWrite == other.colorWrite) &&
			(depthWrite == other.depthWrite);
	}

	public void setDepthWrite(boolean depthWrite) { this.depthWrite = depthWrite; }

	public void reset() {
		// Defaults are function 0, mask 1, reference 0 and all three flags off.
		setFunc(0);
		setMask(1);
		setRef(0);
		setEnabled(false);
		setColorWrite(false);
		setDepthWrite(false);
	}

	public void setFunc(int func) { this.func = func; }

	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public void setMask(int mask) { this.mask = mask; }

	public void setRef(int ref) { this.ref = ref; }

	@Override
	public Object copy() { return new StencilState(this); }
}
