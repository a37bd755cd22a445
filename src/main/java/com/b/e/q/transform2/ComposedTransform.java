/*
 * Holds a translation, a per-axis scale, optional rotation values and an optional parent matrix,
 * and builds one Matrix4 from them on demand. Most setters here store their part, OR a bit into
 * dirtyFlags (1 translation, 2 scale, 4 rotation) and increment version. getModifier rebuilds the
 * composed matrix only when version differs from cachedVersion, picks a Matrix4 setter from those
 * bits and then folds in the parent. Point, vector, matrix and bounding-sphere queries delegate to
 * that composed matrix, while subclasses fix the rotation format through allocateValues,
 * getValueSize and the rotation setters.
 */
package com.b.e.q.transform2;

import com.util.array.PrimitiveArrays;
import com.b.e.q.geom.Sphere3D;
import com.game.engine.math.vector.Vector3;

public abstract class ComposedTransform extends SimpleTransform
{
    /**
     * Shared by every instance; subclasses use it as a scratch matrix when converting rotations,
     * so its contents depend on the last such call.
     */
    protected static final Matrix4 identity = new Matrix4();
    private static final Vector3 scratch = new Vector3();
    
    private float tx;
    private float ty;
    private float tz;
    private float sx;
    private float sy;
    private float sz;
    
    /**
     * Rotation values, null until allocateValues runs; their length and meaning come from the
     * subclass (four quaternion floats in Matrix4Transform, three angles in TranslationTransform).
     */
    float[] values;
    /**
     * Set by setRotation; when present, getModifier folds it into the result, and reset only
     * resets it rather than dropping it.
     */
    protected Matrix4 parent;
    /**
     * Cache filled by getModifier; callers get this same object back, so a later rebuild changes
     * what they hold.
     */
    Matrix4 composed;
	
	short version;
	private short cachedVersion;

    public ComposedTransform(int typeMask) {
		// Bit 0x20 is added to the caller's mask; scale starts at 1 so an untouched instance does
		// not scale.
		super(typeMask | 0x20);
		sx = 1.0f;
		sy = 1.0f;
		sz = 1.0f;
        composed = new Matrix4();
		version = 0;
		// -1 differs from the starting version 0, so the first getModifier always rebuilds.
		cachedVersion = -1;
    }
    
    public ComposedTransform(ComposedTransform input) {
        super(input);
        copyFields(input);
    }
    
    private void copyFields(ComposedTransform input)
    {
        // In the copy constructor composed, parent and values are still null when these helpers
        // run.
        composed = (Matrix4) assign(composed, input.composed);
        tx = input.tx;
        ty = input.ty;
        tz = input.tz;
        sx = input.sx;
        sy = input.sy;
        sz = input.sz;
        values = (float[]) PrimitiveArrays.cloneFloatsInto(input.values, values);
        parent = (Matrix4) assign(parent, input.parent);
		// A new copy starts with version and cachedVersion both 0, so this increment makes its
		// first getModifier rebuild; on copyFrom it marks the cache stale.
		version++;
    }


    protected abstract int getValueSize();


    public static int stride()
    {
        return 4;
    }


    // Flags used when a parent matrix is set: 1 translation, 2 scale, 4 rotation values.
    private int computeFlags()
    {
        int flags = 0;
        // Flag 1 is set when the translation is non-zero; flags is assigned
        // here, so any earlier bits are dropped.
        if(!Vector3.isZero(tx, ty, tz)) flags = 1;
        if(sx != 1.0f || sy != 1.0f || sz != 1.0f) flags |= 2;
        // Bit 4 depends only on whether values is allocated, not on whether the angles differ from
        // identity.
        if(values != null) flags |= 4;
        return flags;
    }

    
    protected abstract void allocateValues();

    
    /**
     * Returns getValueSize so the caller can tell the rotation format (0 from Matrix4Transform, 1
     * from TranslationTransform).
     */
    @Override
    public final int decompose(Vector3 scale, float[] rotation, Vector3 translation) {
        scale.x = sx;
        scale.y = sy;
        scale.z = sz;
        // Copies the stored rotation values, when there are any, into the rotation argument.
        if(values != null) System.arraycopy(values, 0, rotation, 0, Math.min(rotation.length, values.length));
        translation.x = tx;
        translation.y = ty;
        translation.z = tz;
        return getValueSize();
    }
    



    /**
     * Input 1 copies the composed matrix, rebuilding it first if stale; any other value copies
     * this whole transform.
     */
    @Override
    public Transform copy(int input) {
        return (input == 1) ? getModifier().copy(1): (Transform)copy();
    }
    
    @Override
    public final void setX(float x) {
        tx = x;
        dirtyFlags |= 1;
		version++;
    }
    
	@Override
	public void setTranslation(float x, float y, float z) {
		tx = x;
        ty = y;
        tz = z;
        dirtyFlags |= 1;
		version++;
	}
    
    /**
     * Without bit 4 in flags, a current rotation is dropped through invalidate. Otherwise values
     * are taken in this class's own format when length equals getValueSize (this.values must
     * already be allocated), or as a direction and angle through setComponents4 when length is 2;
     * any other length leaves them alone. dirtyFlags only gains bits here, so bit 2 stays set even
     * when scale (1, 1, 1) is passed.
     */
    @Override
    public void setFromDecomposed(float sx, float sy, float sz, float[] values, int length, float tx, float ty, float tz, int flags) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
        if((flags & 4) == 0) {
            if((dirtyFlags & 4) != 0) {
                invalidate();
            }
        } else if(length == getValueSize()) {
            System.arraycopy(values, 0, this.values, 0, this.values.length);
        } else if(length == 2) {
            setComponents4(values[0], values[1], values[2], values[3]);
        }
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        dirtyFlags |= (flags & 7);
		version++;
    }
    
    /**
     * Index 1 is y and 2 is z; any other index, negative or too large, writes x, and getComponent
     * reads with the same mapping.
     */
    @Override
    public final void setComponent(int component, float value) {
        dirtyFlags |= 1;
		version++;
        switch(component) {
        case 1:  ty = value; break;
        case 2:  tz = value; break;
        default: tx = value; break;
        }
    }
    
    /**
     * Adds the deltas through setTranslation, which sets bit 1 and bumps version.
     */
    @Override
    public void translateBy(int type, float x, float y, float z)
    {
		setTranslation(tx + x, ty + y, tz + z);
    }
    
    @Override
    public final void addTo(Sphere3D sphere)
    {
        getModifier().addTo(sphere);
    }
    
    protected void copyFrom(ComposedTransform input) {
        dirtyFlags = input.dirtyFlags;
        copyFields(input);
    }
    
    @Override
    public final void transformVector(Vector3 result, int type)
    {
        getModifier().transformVector(result, type);
    }
    

    @Override
    public final void toMatrix(float[] matrix, int type) {
        getModifier().toMatrix(matrix, type);
    }
    
    @Override
    public final void transformPoints(float[] points, int position, int count, int stride)
    {
        getModifier().transformPoints(points, position, count, stride);
    }

    @Override
    public void transformPointsStrided(float[] points, int position, int count, int stride, int size)
    {
        getModifier().transformPointsStrided(points, position, count, stride, size);
    }

    @Override
    public float getComponent(int component) {
        switch(component) {
        case 1: return this.ty;
        case 2: return this.tz;
        default: return this.tx;
        }
    }


    @Override
    public void setScale(float x, float y, float z) {
        sx = x;
        sy = y;
        sz = z;
        dirtyFlags |= 2;
		version++;
    }
    
    @Override
    public void setScaleComponent(int component, float value) {
        dirtyFlags |= 2;
		version++;
        switch(component) {
        case 1:  this.sy = value; break;
        case 2:  this.sz = value; break;
        default: this.sx = value; break;
        }
    }
    
    @Override
    public void scaleBy(int type, float x, float y, float z)
    {
        setScale(sx * x, sy * y, sz * z);
    }


    @Override
    public void readVector(Vector3 vector) {
		vector.x = tx;
		vector.y = ty;
		vector.z = tz;
    }

    @Override
    public void getScale(float[] scale) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }


    @Override
    public void getTranslationAt(float[] destination, int position) {
        destination[position + 0] = tx;
        destination[position + 1] = ty;
        destination[position + 2] = tz;
    }


    @Override
    public final void scalePoints(float[] points, int position, int count, int type, int stride)
    {
        getModifier().scalePoints(points, position, count, type, stride);
    }

    /**
     * Unlike getComponent, index 0 is x and any unknown index falls to z.
     */
    @Override
    public float getScaleComponent(int component) {
        switch(component) {
        case 0: return this.sx;
        case 1: return this.sy;
        default: return this.sz;
        }
    }


    /**
     * component must be below the array length, 4 in Matrix4Transform and 3 in
     * TranslationTransform.
     */
    @Override
    public final void setAngleComponent(int component, float value) {
        if(values == null) allocateValues();
        this.values[component] = value;
        dirtyFlags |= 4;
		version++;
    }
    
    @Override
    public void getScaleVector(Vector3 scale) {
        scale.x = sx;
        scale.y = sy;
        scale.z = sz;
    }
    
    /**
     * Sets the parent matrix from the given array; a null array or type 0 resets it
     * and clears the flags of the parts that are empty.
     */
    public void setRotation(float[] angleMatrix, int type) {
        // Clearing drops each dirty bit only for a part that is empty; scale counts as empty when
        // all three factors are one.
        if(angleMatrix == null || type == 0)  {
            if(parent != null) parent.reset();
            if(values == null)  dirtyFlags &= ~4;
            if(sx == 1.0f  &&  sy == 1.0f  &&  sz == 1.0f) dirtyFlags &= ~2;
            if(tx == 0.0f  &&  ty == 0.0f  &&  tz == 0.0f) dirtyFlags &= ~1;
        } else {
            // Created once and reused; later calls overwrite it in place.
            if(parent == null) parent = new Matrix4();
            parent.setFromArray(angleMatrix, type);
            // The type itself is OR'd into dirtyFlags, so its low bits act as part flags; type 5
            // marks translation and rotation.
            dirtyFlags |= (short)type;
        }
		version++;
    }
    
    @Override
    public final float getAngle(int component) {
        // Every component reads 0 until values is allocated.
        return values == null ? 0.0f : values[component];
    }


    @Override
    public final void scaleVector(Vector3 input) {
         getModifier().scaleVector(input);
    }


    /**
     * Category 1 is passed to composed.obtain(0); any other category returns null here.
     */
    @Override
    public Transform obtain(int category) {
        return category == 1 ? composed.obtain(0) : null; 
    }
    

    /**
     * Values are left to the subclasses, which reset them after this call.
     */
    @Override
    public void reset() {
        dirtyFlags = 0;
        tx = 0.0f;
        ty = 0.0f;
        tz = 0.0f;
        sx = 1.0f;
        sy = 1.0f;
        sz = 1.0f;
        if(parent != null) parent.reset();
		version++;
    }


    /**
     * Mirrors obtain: only category 1 releases anything.
     */
    @Override
    public void release(int category) {
        if(category == 1)composed.release(0);
    }

    @Override
    public final float component(int type) {
        return getModifier().component(type);
    }
    
    
    // Rebuilds the composed matrix only when the version has changed since the last call.
    @Override
    protected final Matrix4 getModifier() {
		if(version != cachedVersion) {
			cachedVersion = version;
			// With a parent, dirtyFlags also holds the bits OR'd in by setRotation, so the own
			// parts are re-derived from the stored values.
			final int flags = parent == null ? dirtyFlags : computeFlags();
			switch(flags)  {
			// With a parent and no own parts, composed is not reset because it is overwritten with
			// a copy of the parent below.
			case 0: if(parent == null) composed.reset(); break;
			case 1: composed.setTranslationReset(tx, ty, tz); break;
			case 2: composed.setScaleReset(sx, sy, sz); break;
			case 3: composed.setScaleTranslation(sx, sy, sz, tx, ty, tz); break;
			// Flags 4 to 7 include rotation; 4 and 5 set rotation with translation, 6 and 7 also
			// need scale and use the full decomposed setter.
			default:
				if((flags & 2) == 0) {
					composed.setFromArrayAndTranslation(values, getValueSize(), tx, ty, tz);  
				} else {
					composed.setFromDecomposed(sx, sy, sz, values, getValueSize(), tx, ty, tz, dirtyFlags);
				}
				break;
			}
			if(parent != null)  {
				// Flags 0 means this transform adds nothing, so the result is the parent alone;
				// otherwise the product of composed and parent is written back into composed.
				if(flags == 0) composed.copyFrom(parent); 
				else Matrix4.multiply(composed, parent, composed);
			}
		}
        return composed;
    }


    /**
     * Same as setRotation(null, 0): resets the parent and clears the bits of empty parts.
     */
    public void clearMatrix() {
        setRotation(null, 0);
    }
    
    /**
     * Bit 1 survives when the parent's own bit 1 is set; the stored translation is zeroed either
     * way.
     */
    @Override
    public void clearTranslation() {
        if(parent == null || (parent.dirtyFlags & 1) == 0) {
            dirtyFlags &= ~1;
        } 
        tx = 0.0f;
        ty = 0.0f;
        tz = 0.0f;
   		version++;
    }

    /**
     * Scale (2, 2, 2) with bit 2 set gives 2, (1, 2, 1) gives Float.MAX_VALUE, and a clear bit 2
     * gives 1 whatever the factors.
     */
    @Override
    public final float getScaleLimit() {
        return (dirtyFlags & 2) == 0 ? 1.0f :
                ((sx == sy && sy == sz) ? sx : Float.MAX_VALUE);
    }


    @Override
    public final float getMaxScale() {
        return Math.max(sx,  Math.max(sy, sz));
    }


    @Override
    public final float getMaxAxisScale() {
        // Only x and y are compared, as in the other transforms.
        return Math.max(sx, sy);
    }

    /**
     * Clears bit 4 under the same parent check as clearTranslation; subclasses then restore their
     * default angles.
     */
    @Override
    public void invalidate() {
        if(parent == null || (parent.dirtyFlags & 1) == 0) {
            dirtyFlags &= ~4;
        }    
		version++;
    }
    

    public final Matrix4 getParent() {
        return parent;
    }

    public final int getParentFlags() {
        return parent == null ? 0 : parent.dirtyFlags;
    }
}
