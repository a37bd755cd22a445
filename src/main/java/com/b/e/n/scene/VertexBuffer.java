/*
 * A renderable holding vertex attribute arrays grouped by componentCount, optional extra and
 * per-texture-unit aux UniformScale data, a packed color, and a chain of BufferLink objects.
 * Attribute slots change hands through RefCounter.replace, and setAttributeAt records a bit per
 * slot in flag word 1. Most changes call markChanged, which bumps version. addLink hangs a new
 * link after the first active link and moves the active flag onto it. removeLink unlinks a link
 * and hands its active flag back to its predecessor.
 */
package com.b.e.n.scene;

import com.app.log.Preconditions;
import com.b.e.q.transform2.Transform;
import com.b.e.q.transform2.UniformScale;
import com.gfx.engine.refs.RefCounter;
import com.b.e.view.ColorMath;
import com.core.util.CloneUtil;

public class VertexBuffer extends AbstractRenderable {

	protected VertexAttributeArray[] attributes;
	protected short extraCount;
	protected UniformScale extraData;
	protected UniformScale[] auxData;
	private BufferLink firstLink;
	protected int color;
	protected int count2;
	short version;

	protected VertexBuffer(NodeFactory nodeFactory, int count) {
		super(nodeFactory, 406);
		this.attributes = allocAttributes(0);
		// Starts with no attribute slots, and color -1 has every bit set.
		addFlags(count | 0x20);
		this.color = -1;
	}

	/**
	 * Each slot is released through RefCounter.replace with null before the array is replaced by
	 * an empty one.
	 */
	protected void clearAttributes() {
		for (int i = 0; i < this.attributes.length; i++) {
			this.attributes[i] = (VertexAttributeArray) RefCounter.replace(this, null, this.attributes[i]);
		}
		this.attributes = allocAttributes(0);
	}

	public void setColor(int value) {
		this.color = value;

		markChanged();
	}

	public final int addCount(int i) {
		return this.count2 += i;
	}

	protected boolean isBuffered() {
		return false;
	}

	public void applyTransform(Transform transformMatrix) {
		// Only attributes with componentCount 1 or 2 receive the transform; extraData, when
		// present, receives it too.
		for (int i = 0; i < this.attributes.length; i++) {
			VertexAttributeArray vbAttr = this.attributes[i];
			if ((vbAttr.componentCount == 1) || (vbAttr.componentCount == 2)) {
				vbAttr.upload(transformMatrix);
			}
		}
		if (this.extraData != null) {
			this.extraData.applyTransform(1, transformMatrix);
		}
	}

	protected VertexBuffer(VertexBuffer buffer) {
		super(buffer);
		// Slots take the source's attribute objects through RefCounter.replace, not copies;
		// duplicate later swaps in clones through resetAttributes. Extra and aux data are cloned
		// here.
		this.attributes = allocAttributes(buffer.attributes.length);
		for (int i = 0; i < this.attributes.length; i++) {
			this.attributes[i] = (VertexAttributeArray) RefCounter.replace(this, buffer.attributes[i], this.attributes[i]);
		}
		this.extraData = (UniformScale) CloneUtil.cloneOf(buffer.extraData);
		if (buffer.auxData != null) {
			allocAuxData();
			for (int i = 0; i < this.auxData.length; i++) {
				this.auxData[i] = (UniformScale) CloneUtil.cloneOf(buffer.auxData[i]);
			}
		}
		this.extraCount = buffer.extraCount;
		this.color = buffer.color;
		markChanged();
		this.count2 = buffer.count2;
	}

	static VertexBuffer copyWithFirstType(VertexBuffer source, int type) {
		// Copies source and retypes its first attribute to type, keeping element size and vertex
		// count, unless that attribute's data type is already type or is 4.
		VertexBuffer copy = copyOf(source, true);
		VertexAttributeArray first = copy.getFirstAttribute();
		short firstType = (short) first.getDataType();
		if (firstType != 4 && firstType != type) {
			first.setLayoutIfChanged(type, first.getElementSize(), first.getVertexCount());
		}
		return copy;
	}

	public static VertexBuffer copyOf(VertexBuffer source, boolean deep) {
		if (source == null) {
			return null;
		}
		return source.duplicate(deep);
	}

	protected final VertexBuffer duplicate(boolean deep) {
		VertexBuffer copy = (VertexBuffer) copy();
		copy.resetAttributes();
		return copy;
	}

	protected int getNodeType() {
		return 2;
	}

	public void setInterleavedUnsupported() {
		Preconditions.throwIllegalStateWithMessage("VtxBuffer", "setInterleaved",
				"Direct vertex buffer setting is not supported on this platform.");
	}

	/**
	 * setAttributeAt passes this result to setBitInWord on word 1, with an element index as
	 * componentCount; for type 5 the value is 64 shifted left by it, so index 1 gives 128.
	 */
	public static int computeStride(int componentType, int componentCount) {
		switch (componentType) {
		case 1:
			return 1;
		case 4:
			return 32;
		case 5:
			return 64 << componentCount;
		case 6:
			return 8;
		case 7:
			return 16;
		case 3:
			return 4;
		case 2:
			return 2;
		default:
			return 1;
		}
	}

	public void setAuxData(int index, UniformScale floatData) {
		if (this.auxData == null) {
			allocAuxData();
		}
		// extraCount counts aux entries that are not identity. The old entry is uncounted before
		// merging and the merged entry is counted after, so replacing an identity with a real
		// scale adds exactly one. index must be below getAuxCount.
		if ((this.auxData[index] != null) && (!this.auxData[index].isIdentity())) {
			this.extraCount = (short) (this.extraCount - 1);
		}

		this.auxData[index] = mergeExtra(this.auxData[index], floatData);
		if ((this.auxData[index] != null) && (!this.auxData[index].isIdentity())) {
			this.extraCount = (short) (this.extraCount + 1);
		}
		markChanged();
	}

	private void allocAuxData() {
		// A fresh array holds no entries, so the count restarts at 0.
		this.auxData = new UniformScale[getAuxCount()];
		this.extraCount = 0;
	}

	public void removeLink(BufferLink vbLink) {
		// Only links already in the chain are touched. If the link was active, its predecessor
		// becomes active, and the removed link ends with a null next.
		if (containsLink(vbLink)) {
			BufferLink prevLink = findPreviousLink(vbLink);
			if (vbLink.isActive()) {
				vbLink.setActive(false);
				if (prevLink != null) {
					prevLink.setActive(true);
				}
			}
			if (prevLink == null) {
				this.firstLink = vbLink.getNext();
			} else {
				prevLink.setNext(vbLink.getNext());
			}
			vbLink.setNext(null);
		}
	}

	public void setExtraData(UniformScale floatData) {
		this.extraData = mergeExtra(this.extraData, floatData);
		markChanged();
	}

	@Override
	public boolean applyValues(int fieldId, float[] values) {
		boolean handled = super.applyValues(fieldId, values);
		if (!handled) {
			switch (fieldId) {
			case 18:
				// & binds before |, so the pixel read from values is ORed with only the current
				// alpha byte.
				setColor(ColorMath.readFloatPixel(0, values, 0) | 0xFF000000 & this.color);
				handled = true;
				break;
			case 19:
				// Field 19 sets the alpha byte from values[0] scaled to 0..255 and keeps the RGB
				// bits; values outside 0..1 wrap within the alpha byte.
				setColor(((int) (255.0F * values[0]) << 24) | 0xFFFFFF & this.color);
				handled = true;
				break;
			}
		}
		return handled;
	}

	public float[] getFloatData(int type) {
		// Returns null when no attribute has componentCount type at index 0. Type 1 is read
		// through extraData, type 2 with 0 for the invert flag, and other types with no extra data
		// and 1.
		VertexAttributeArray vbAttr = getAttributeAt(type);
		if (vbAttr != null) {
			UniformScale innerData = null;
			int applyYInvert = 1;
			if (type == 1) {
				innerData = this.extraData;
			} else if (type == 2) {
				applyYInvert = 0;
			}
			return vbAttr.readAsFloats(innerData, applyYInvert);
		}
		return null;
	}

	public BufferLink findPreviousLink(BufferLink link) {
		BufferLink curLink = this.firstLink;
		// Returns null both for the head and for a link not in the chain, which is why removeLink
		// checks containsLink first.
		if (link != curLink) {
			while (curLink != null) {
				BufferLink nextLink = curLink.getNext();
				if (nextLink == link) {
					return curLink;
				}
				curLink = nextLink;
			}
		}
		return null;
	}

	/**
	 * The number of links in the chain.
	 */
	public final int getLinkCount() {
		int count = 0;
		for (BufferLink link = this.firstLink; link != null; link = link.getNext()) {
			count++;
		}
		return count;
	}

	private boolean containsLink(BufferLink vbLink) {
		BufferLink tmp = this.firstLink;
		while (tmp != null) {
			if (tmp == vbLink) {
				return true;
			}
			tmp = tmp.getNext();
		}
		return false;
	}

	@Override
	public Object copy() {
		return new VertexBuffer(this);
	}

	public final int getCount2() {
		return this.count2;
	}

	protected VertexAttributeArray[] allocAttributes(int size) {
		return new VertexAttributeArray[size];
	}

	private void resetAttributes() {
		for (int i = 0; i < this.attributes.length; i++) {
			VertexAttributeArray vbAttr = this.attributes[i];
			vbAttr = (VertexAttributeArray) CloneUtil.cloneOf(vbAttr);
			this.attributes[i] = ((VertexAttributeArray) RefCounter.replace(this,
					vbAttr, this.attributes[i]));
		}
	}

	public final int checkCapacity(int additionalSize) {
		// The request fits when count2 plus the addition stays within the vertex count of slot 0;
		// for example, count2 10, additionalSize 5 and 12 vertices give -1.
		if (this.count2 + additionalSize <= getAttributeCount()) {
			return getDataSize();
		}
		return -1;
	}

	public void setFloatData(int whichComponent, float[] data, int vertexCount, int floatCount) {
		Preconditions.throwIllegalStateWithMessage("VtxBuffer", "setData",
				"Direct data setting is not supported by this VtxBuffer.");
	}

	public boolean isEmpty() {
		return false;
	}

	/**
	 * currentCount counts consecutive entries sharing the same componentCount and resets when it
	 * changes, so pIndex is the position within that type's run.
	 */
	public final int indexOfAttribute(int pType, int pIndex) {
		int currentCount = 0;
		int prevType = -1;
		int i = 0;
		while (i < this.attributes.length) {
			int i2 = this.attributes[i].componentCount;
			if (i2 == prevType) {
				currentCount++;
			} else {
				currentCount = 0;
			}
			prevType = i2;
			// With componentCounts 1, 2, 2, 3, asking for type 2 at index 1 returns slot 2.
			if ((i2 == pType) && (currentCount == pIndex)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public final VertexAttributeArray getAttributeAt(int i) {
		return getAttribute(i, 0);
	}

	public void releaseAll() {
		clearAttributes();
		if (this.extraData != null) {
			setExtraData(null);
		}
		if (this.auxData != null) {
			for (int i = 0; i < this.auxData.length; i++) {
				if (this.auxData[i] != null) {
					setAuxData(i, null);
				}
			}
		}
	}

	protected final int getAuxCount() {
		// One aux slot is provided for each texture unit of the context.
		return getContext().getTextureUnitCount();
	}

	public final VertexAttributeArray getFirstAttribute() {
		VertexAttributeArray vbAttr = null;
		if (this.attributes.length > 0) {
			vbAttr = this.attributes[0];
			// Only a first slot with componentCount 1 counts.
			if ((vbAttr == null) || (vbAttr.componentCount != 1)) {
				vbAttr = null;
			}
		}
		return vbAttr;
	}

	protected void refreshAttribute(int attrType) {
		VertexAttributeArray vbAttr = getAttributeAt(attrType);
		if (vbAttr != null) {
			// Data type 4 reloads the floats through setFloatData; other types get a new buffer
			// object built from them.
			float[] attrData = getFloatData(attrType);
			if (vbAttr.getDataType() == 4) {
				setFloatData(0, attrData, 0, getAttributeCount());
			} else {
				VertexAttributeArray vb = getNodeFactory().createBufferObjectFromData(attrType, attrData,
						vbAttr.getElementSize(), vbAttr.getLocale());
				setAttribute(attrType, vb);
			}
		}
	}

	public final int getAttributeCount() {
		if ((this.attributes.length > 0) && (this.attributes[0] != null)) {
			return this.attributes[0].getVertexCount();
		}
		return 0;
	}

	public final UniformScale getExtraData() {
		return this.extraData;
	}

	public void releaseExtraData() {
		if (this.extraData != null) {
			// Both attributes are refreshed while extraData is still set, so type 1 data is read
			// through it before setExtraData(null) resets it.
			refreshAttribute(1);
			refreshAttribute(2);
			setExtraData(null);
			this.extraData = null;
		}
	}

	// Attributes stay ordered by component type; a null attribute removes the matching entry.
	public final void setAttributeAt(int componentCount, int elementIndex, VertexAttributeArray vbAttr) {
		if (vbAttr != null) {
			vbAttr.setComponentType(componentCount);
		}
		markChanged();

		// Scans runs of equal componentCount; currentCount is the position within the current run.
		short prevTotalSize = -1;
		int currentCount = 0;
		for (int i = 0; i < this.attributes.length; i++) {
			VertexAttributeArray tmpAttr = this.attributes[i];
			short tmpTotalSize = tmpAttr.componentCount;
			if (tmpTotalSize == prevTotalSize) {
				currentCount++;
			} else {
				// The first run with a larger componentCount marks where a missing type goes, so a
				// new attribute is inserted before it; counts 1, 3 plus a new 2 become 1, 2, 3.
				if (tmpTotalSize > componentCount) {
					if (vbAttr != null) {
						VertexAttributeArray[] vbs = allocAttributes(this.attributes.length + 1);
						System.arraycopy(this.attributes, 0, vbs, 0, i);
						System.arraycopy(this.attributes, i, vbs, i + 1,
								this.attributes.length - i);
						vbs[i] = ((VertexAttributeArray) RefCounter.replace(this, vbAttr, null));
						this.attributes = vbs;
					}
					if (elementIndex == -1) {
						elementIndex = currentCount;
					}
					setBitInWord(
							1,
							computeStride(
									componentCount,
									elementIndex), (vbAttr != null));
					return;
				}
				currentCount = 0;
			}
			// An exact match is replaced, or removed from the array when vbAttr is null; an
			// elementIndex of -1 uses the array position for the bit.
			if ((tmpTotalSize == componentCount) && (currentCount == elementIndex)) {
				if (vbAttr != null) {
					if (vbAttr != this.attributes[i]) {
						this.attributes[i] = ((VertexAttributeArray) RefCounter.replace(this,
								vbAttr, this.attributes[i]));
					}
				} else {
					VertexAttributeArray[] vbs = allocAttributes(this.attributes.length - 1);
					System.arraycopy(this.attributes, 0, vbs, 0, i);
					System.arraycopy(this.attributes, i + 1, vbs, i,
							this.attributes.length - i - 1);
					RefCounter.replace(this, null, this.attributes[i]);
					this.attributes = vbs;
				}
				int index = elementIndex;
				if (elementIndex == -1) {
					index = i;
				}
				setBitInWord(1,
						computeStride(componentCount,
								index), (vbAttr != null));
				return;
			}
			prevTotalSize = tmpTotalSize;
		}
		// No larger type was found, so a new attribute is appended unless it is already the last
		// slot; a null vbAttr with no match changes only the version.
		if ((vbAttr != null) && ((this.attributes.length == 0) || (this.attributes[(this.attributes.length - 1)] != vbAttr))) {
			int length = this.attributes.length;
			VertexAttributeArray[] vbs = allocAttributes(length + 1);
			if (length > 0) {
				System.arraycopy(this.attributes, 0, vbs, 0, length);
			}
			vbs[length] = ((VertexAttributeArray) RefCounter.replace(this, vbAttr, null));
			this.attributes = vbs;
			if (elementIndex == -1) {
				elementIndex = 0;
			}
			setBitInWord(
					1,
					computeStride(
							componentCount,
							elementIndex), (vbAttr != null));
		}
	}

	/** Word 1 holds a bit per attribute slot (see setAttributeAt). */
	@Override
	protected int defaultSize() {
		return 2;
	}

	public int getDataSize() {
		// Multiplies count2 by the summed direct sizes of all attributes, so with no attributes
		// the result is 0.
		return this.count2 * sumAttributeSizes(true);
	}

	public int sumAttributeSizes(boolean isDirect) {
		int size = 0;
		for (int i = 0; i < this.attributes.length; i++) {
			size += this.attributes[i].getSize(isDirect);
		}
		return size;
	}

	public final void markChanged() {
		// version is a short and wraps past 32767.
		this.version = (short) (this.version + 1);
	}

	public final VertexAttributeArray getAttribute(int componentCount, int elementIndex) {
		int index = indexOfAttribute(componentCount, elementIndex);
		if (index == -1) {
			return null;
		}
		return this.attributes[index];
	}

	public final void setAttribute(int componentCount, VertexAttributeArray vbAttr) {
		setAttributeAt(componentCount, 0, vbAttr);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		clearAttributes();
	}

	private static UniformScale mergeExtra(UniformScale old, UniformScale src) {
		// A null or identity src resets old in place and keeps that object. Otherwise src is
		// copied into old, which is created on demand. Two nulls return null.
		if ((src == null) || (src.isIdentity())) {
			if (old != null) {
				old.reset();
			}
		} else {
			if (old == null) {
				old = new UniformScale();
			}
			old.set(src);
		}
		return old;
	}

	public void noop() {
	}

	private BufferLink findActiveLink() {
		BufferLink tmp = this.firstLink;
		while (tmp != null) {
			if (tmp.isActive()) {
				return tmp;
			}
			tmp = tmp.getNext();
		}
		return null;
	}

	/**
	 * Links already in the chain are ignored. The new link goes after the first active link, which
	 * is then deactivated, or becomes the head when no link is active. It always ends active with
	 * a null next.
	 */
	public void addLink(BufferLink vbLink, boolean isActive) {
		if (!containsLink(vbLink)) {
			BufferLink firstActiveLink = findActiveLink();
			if (firstActiveLink == null) {
				this.firstLink = vbLink;
			} else {
				firstActiveLink.setNext(vbLink);
				firstActiveLink.setActive(false);
			}
			vbLink.setNext(null);
			vbLink.setActive(true);
		}
	}

}
