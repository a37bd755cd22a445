package com.b.e.q.transform2;

import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.Sphere3D;
import com.b.e.q.pool.Recyclable;
import com.game.engine.math.vector.Vector3;
import com.core.util.Copyable;

/**
 * The base matrix representation for 3D space, supporting higher-optimized forms of the basic
 * transformations (translation, rotate about an axis, and scale along an axis)
 */
public abstract class Transform implements Copyable {
    /**
     * Shared static value; every subclass sees the same object, so it must not be mutated per
     * instance.
     */
    protected static final Recyclable DEFAULT_VALUE = MathUtils.defaultOrder;

    /**
     * Fixed at construction and never reassigned; set() compares it between transforms to choose a
     * direct copy, a modifier chain or a decompose-and-rebuild.
     */
    protected final short typeMask;
    /**
     * Set components: 1 = translation, 2 = scale, 4 = rotation.
     */
    protected short dirtyFlags;

    /**
     * Scratch storage shared by all instances and threads; methods here fill and consume it in one
     * call, so no reentrant or concurrent use is allowed.
     */
    private static final Vector3 tempVec = new Vector3();
    private static final Vector3 tempVec2 = new Vector3();
    /**
     * Holds an angle followed by an axis X, Y and Z, the layout getRotation and addAngle use.
     */
    private static final float[] tempArray = new float[4];

    /**
     * Creates a new Transform instance with the given type.
     * @param type The type of this transform.
     */
    public Transform(int type) {
        // Narrowed to short, so type bits above bit 15 are lost.
        this.typeMask = (short)type;
    }

    /**
     * Creates a copy of the input transform.
     * @param rhs The right-hand side to copy.
     */
    public Transform(Transform rhs) {
        this.typeMask = rhs.typeMask;
        // Copies the set-component flags together with the type so the copy reports the same
        // identity state.
        this.dirtyFlags = rhs.dirtyFlags;
    }

    /**
     * The pool argument is ignored; this always allocates a fresh copy.
     */
    public Transform copy(int pool) {
        return (Transform)this.copy();
    }

    public abstract Transform obtain(int pool);

    public final Transform acquireTemp(int pool) {
        return obtain(pool);
    }

    public abstract void release(int pool);

    /**
     * The internal method for setting the values of this matrix from another.
     * @param rhs The matrix to set values from.
     */
    protected abstract void setFrom(Transform rhs);

    /**
     * Copies and assigns parameters from the source matrix with consideration of the
     * destination matrix.
     * @param dst The destination matrix.  This may be {@code null}.
     * @param src The source matrix.  If {@code null}, the result is {@code null}.
     * @return The resulting matrix.
     */
    protected static Transform assign(Transform dst, Transform src) {
        // A null source yields null even when a destination is given; the destination is left
        // untouched.
        if (src == null) {
            return null;
        } else if (dst == null) {
            // Copy into a new matrix.
            return (Transform)src.copy();
        }

        // Assign values to the destination.
        dst.setFrom(src);
        // Returns the same destination instance that was passed in, so callers can keep their
        // reference.
        return dst;
    }

    /**
     * Splits this transform into scale, rotation and translation.
     * @param scale Receives the scale.
     * @param rotation Receives the rotation.
     * @param translation Receives the translation.
     * @return The format of the values written to <code>rotation</code>.
     */
    public abstract int decompose(Vector3 scale, float[] rotation, Vector3 translation);

    /**
     * Sets the X translation.
     * @param x The new X translation.
     */
    public abstract void setX(float x);

    /**
     * Sets the translation of this transform from the given vector.
     * @param src The translation to copy from.  This should contain X, Y, and Z values.
     */
    public final void applyVector(Vector3 src) {
        // Reads x, y and z of src; a null src throws.
        this.setTranslation(src.x, src.y, src.z);
    }

    /**
     * Sets the translation of this transform.
     * @param sx The local X position.
     * @param sy The local Y position.
     * @param sz The local Z position.
     */
    public abstract void setTranslation(float sx, float sy, float sz);

    /**
     * Applies the components that are set in <code>value</code> to this transform.
     * @param pool The order in which the components are applied.
     * @param value The transform to apply.  Assumes it is non-null.
     */
    public void applyTransform(int pool, Transform value) {
        // An identity value has no flags set, so nothing is applied and the scratch buffers are
        // not touched.
        if ((value.dirtyFlags != 0)) {
            // The static scratch buffers are reused; the getters below overwrite them before each
            // use.
            final Vector3 vTemp = tempVec;
            final Vector3 sTemp = tempVec2;
            final float[] rotationTemp = tempArray;

            // Order matters because scale, rotation and translation do not commute: scaling first
            // and translating after leaves the translation unscaled, while translating first lets
            // a later scale with index 0 scale it.
            switch (pool) {
                // Components are applied with index 1.
                case 1:
                    // Apply in order: Scale, rotate, shift.
                    if ((value.dirtyFlags & 2) != 0) {
                        value.getScaleVector(sTemp);
                        scaleBy(1, sTemp.x, sTemp.y, sTemp.z);
                    }
                    if ((value.dirtyFlags & 4) != 0) {
                        value.getRotation(rotationTemp);
                        addAngle(1, rotationTemp[0], rotationTemp[1], rotationTemp[2],
                            rotationTemp[3]);
                    }
                    if ((value.dirtyFlags & 1) != 0) {
                        value.readVector(vTemp);
                        translateBy(1, vTemp.x, vTemp.y, vTemp.z);
                    }
                    break;
                // Same index 1 as case 1, but with the opposite order of components.
                case 2:
                    // Apply in order: shift, rotate, scale.
                    if ((value.dirtyFlags & 1) != 0) {
                        value.readVector(vTemp);
                        translateBy(1, vTemp.x, vTemp.y, vTemp.z);
                    }
                    if ((value.dirtyFlags & 4) != 0) {
                        value.getRotation(rotationTemp);
                        addAngle(1, rotationTemp[0], rotationTemp[1], rotationTemp[2],
                            rotationTemp[3]);
                    }
                    if ((value.dirtyFlags & 2) != 0) {
                        value.getScaleVector(sTemp);
                        scaleBy(1, sTemp.x, sTemp.y, sTemp.z);
                    }
                    break;
                // Any other order value lands here and uses index 0 throughout.
                default:
                    // Apply in order: translate first, then rotate, lastly scale.
                    if ((value.dirtyFlags & 1) != 0) {
                        value.readVector(vTemp);
                        translateBy(0, vTemp.x, vTemp.y, vTemp.z);
                    }
                    if ((value.dirtyFlags & 4) != 0) {
                        value.getRotation(rotationTemp);
                        addAngle(0, rotationTemp[0], rotationTemp[1], rotationTemp[2],
                            rotationTemp[3]);
                    }
                    if ((value.dirtyFlags & 2) != 0) {
                        value.getScaleVector(sTemp);
                        scaleBy(0, sTemp.x, sTemp.y, sTemp.z);
                    }
            }
        }
    }

    /**
     * Decomposes value once up front, then applies only the components whose flags are set.
     */
    protected void applyModifier(int pool, Matrix4 value) {
        final Vector3 sTemp = tempVec2;
        final float[] rotationTemp = tempArray;
        final Vector3 vTemp = tempVec;
        // Fills the shared scratch buffers; decompose must not itself use them, or its output
        // would be overwritten.
        value.decompose(sTemp, rotationTemp, vTemp);
        switch (pool) {
            case 1:
                // Apply in order: Scale, rotate, shift.
                if ((value.dirtyFlags & 2) != 0) {
                    scaleBy(1, sTemp.x, sTemp.y, sTemp.z);
                }
                if ((value.dirtyFlags & 4) != 0) {
                    addAngle(1, rotationTemp[0], rotationTemp[1],
                        rotationTemp[2], rotationTemp[3]);
                }
                if ((value.dirtyFlags & 1) != 0) {
                    translateBy(1, vTemp.x, vTemp.y, vTemp.z);
                }
                break;
            // Same index 1 as case 1, but with the opposite order of components.
            case 2:
                // Apply in order: shift, rotate, scale.
                if ((value.dirtyFlags & 1) != 0) {
                    translateBy(1, vTemp.x, vTemp.y, vTemp.z);
                }
                if ((value.dirtyFlags & 4) != 0) {
                    addAngle(1, rotationTemp[0], rotationTemp[1],
                        rotationTemp[2], rotationTemp[3]);
                }
                if ((value.dirtyFlags & 2) != 0) {
                    scaleBy(1, sTemp.x, sTemp.y, sTemp.z);
                }
                break;
            default:
                // Apply in order: translate first, then rotate, lastly scale.
                if ((value.dirtyFlags & 1) != 0) {
                    translateBy(0, vTemp.x, vTemp.y, vTemp.z);
                }
                if ((value.dirtyFlags & 4) != 0) {
                    addAngle(0, rotationTemp[0], rotationTemp[1],
                        rotationTemp[2], rotationTemp[3]);
                }
                if ((value.dirtyFlags & 2) != 0) {
                    scaleBy(0, sTemp.x, sTemp.y, sTemp.z);
                }
        }
    }

    /**
     * Moves this transform by the given translation vector.
     * @param index Controls the way the transformation is applied.
     * @param v The translation.
     */
    public void translateBy(int index, Vector3 v) {
        this.translateBy(index, v.x, v.y, v.z);
    }

    /**
     * Moves this transform by the given translation.
     * @param index Controls the way the transformation is applied.
     * @param sx The translation along the X-axis.
     * @param sy The translation along the Y-axis.
     * @param sz The translation along the Z-axis.
     */
    public abstract void translateBy(int index, float sx, float sy, float sz);

    /**
     * Adds the offset to the translation as it is (pre-multiplied, not scaled by this transform).
     */
    public void translate(float x, float y, float z) {
        translateBy(1, x, y, z);
    }

    /**
     * Applies the rotation about an axis to this matrix in a manner determined by <code>index</code>.
     * @param index Controls the way the transformation is applied.
     * @param angle The rotation angle (in radians).
     * @param ax The axis X component.
     * @param ay The axis Y component.
     * @param az The axis Z component.
     */
    public abstract void addAngle(int index, float angle, float ax, float ay, float az);

    /**
     * Scales the entire transformation according to the given scale values.
     * @param index Controls the way the transformation is applied.
     * @param sx The X scale parameter.
     * @param sy The Y scale parameter.
     * @param sz The Z scale parameter.
     */
    public abstract void scaleBy(int index, float sx, float sy, float sz);

    /**
     * Scales the given extents by this transform, where supported.
     * @param value The vector to scale.
     */
    public void scaleVector(Vector3 value) {
    }

    /**
     * Sets two vectors of this transform.  Does nothing by default.
     * @param col1 The value to store in the first vector component.
     * @param col2 The value to store in the second vector component.
     */
    public void setTwoVectors(Vector3 col1, Vector3 col2) {
    }

    /**
     * Sets three vectors of this transform.  Does nothing by default.
     * @param col0 The value to store in the first vector component.
     * @param col1 The value to store in the second vector component.
     * @param col2 The value to store in the third vector component.
     */
    public void setThreeVectors(Vector3 col0, Vector3 col1, Vector3 col2) {
    }

    /**
     * Transforms the given vector using the given type of transformation.
     * @param src The point to transform.
     * @param type The type of transformation.
     */
    public abstract void transformVector(Vector3 src, int type);

    /**
     * Sets the transform data from a decomposed transform.
     * @param sx The new X scale.
     * @param sy The new Y scale.
     * @param sz The new Z scale.
     * @param rotation The new rotation.
     * @param type Specifies the type of data stored in the <code>rotation</code> array.
     * @param tx The new X translation.
     * @param ty The new Y translation.
     * @param tz The new Z translation.
     * @param flags Flags that specify which components are being set.
     */
    public abstract void setFromDecomposed(float sx, float sy, float sz, float[] rotation, int type,
        float tx, float ty, float tz, int flags);

    /**
     * Sets one component of this transform.
     * @param index The index to set.
     * @param component The value of the new component.
     */
    public abstract void setComponent(int index, float component);

    /**
     * Returns one component of this transform.
     * @param index The index of the component of this transform to return.
     * @return The component of this transform.
     */
    public abstract float getComponent(int index);

    /**
     * Sets the X and Y scale to the given value and the Z scale to one.
     * @param value The new value of the scaling parameter.
     */
    public final void setScale2(float value) {
        this.setScale(value, value, 1.0f);
    }

    /**
     * Sets the scale parameter of this transform.  Does nothing if scaling isn't supported by this
     * transform type.
     * @param sx The new X scale.
     * @param sy The new Y scale.
     * @param sz The new Z scale.
     */
    public void setScale(float sx, float sy, float sz) {
    }

    /**
     * Sets the rotation from an angle and an axis.  Does nothing by default.
     * @param sx The angle.
     * @param sy The axis X component.
     * @param sz The axis Y component.
     * @param sw The axis Z component.
     */
    public void setComponents4(float sx, float sy, float sz, float sw) {
    }

    /**
     * Sets the rotation from a quaternion.  Does nothing by default.
     * @param ax The X component.
     * @param ay The Y component.
     * @param az The Z component.
     * @param angle The W component.
     */
    public void setScale4(float ax, float ay, float az, float angle) {
    }

    /**
     * Sets this transform from another one, converting between transform types if needed.
     * @param src The transform to copy from.
     */
    public final void set(Transform src) {
        // An identity source only needs a reset, and only when this transform holds something.
        if (src.dirtyFlags == 0) {
            if (this.dirtyFlags != 0) {
                reset();
            }
        } else {
            short type = this.typeMask;
            short srcType = src.typeMask;
            // Equal types share a layout, so subclasses can cast in setFrom.
            if (type == srcType) {
                setFrom(src);
            } else if ((type & srcType & 0x10) != 0) {
                applyChain(src.getModifier());
            } else {
                final Vector3 scale3 = tempVec2;
                final float[] rotation = tempArray;
                final Vector3 translation = tempVec;
                // Fallback between differing layouts: the rotation format returned by decompose
                // tells setFromDecomposed how to read the array.
                int rotationType = src.decompose(scale3, rotation, translation);
                this.setFromDecomposed(scale3.x, scale3.y, scale3.z, rotation, rotationType,
                    translation.x, translation.y, translation.z, src.dirtyFlags);
            }
        }
    }

    public final void setTransform(Transform src) {
        set(src);
    }

    /**
     * Copies the translation into <code>tmp</code>, starting at <code>offset</code>.
     * @param tmp The array to copy to.
     * @param offset The index of the first element written.
     */
    public abstract void getTranslationAt(float[] tmp, int offset);

    /**
     * Copies the X, Y, and Z elements of the translation into the start of <code>dst</code>.
     * @param dst The array to copy to.
     */
    public final void getTranslation(float dst[]) {
        // dst needs room for at least three elements.
        getTranslationAt(dst, 0);
    }

    /**
     * Copies the X, Y, and Z components of the translation into the given vector.
     * @param output The vector to write to.
     */
    public abstract void readVector(Vector3 output);

    /**
     * Transforms strided points in place.
     * @param src The points.
     * @param srcOffset The index of the first point.
     * @param dst The number of points to transform.
     * @param numVectors The distance between consecutive points.
     */
    public abstract void transformPoints(float[] src, int srcOffset, int dst, int numVectors);

    /**
     * Transforms strided points in place.  Does nothing by default.
     * @param src The points.
     * @param offset The index of the first point.
     * @param numPoints The number of points to transform.
     * @param components Selects the point layout.
     * @param vectorOffset The distance between consecutive points.
     */
    public void transformPointsStrided(float[] src, int offset, int numPoints,
        int components, int vectorOffset) {
    }

    /**
     * Transforms strided points in place.
     * @param src The points.
     * @param offset The index of the first point.
     * @param numPoints The number of points to transform.
     * @param components Selects the point layout.
     * @param vectorOffset The distance between consecutive points.
     */
    public abstract void scalePoints(float[] src, int offset, int numPoints,
        int components, int vectorOffset);

    /**
     * Stores the current transform in a 4x4 matrix.
     * @param src The output array.
     * @param offset Selects the layout of the matrix.
     */
    public abstract void toMatrix(float[] src, int offset);

    /**
     * @return 1.0 by default.
     */
    public float getScaleLimit() {
        // Subclasses that scale report a larger limit.
        return 1.0f;
    }

    public float getMaxScale() {
        return 1.0f;
    }

    public float getMaxAxisScale() {
        return 1.0f;
    }

    /**
     * Does nothing by default.
     */
    public void invalidate() {
    }

    /**
     * Adds the current translation component to the given position.  Does nothing by default.
     * @param position The position to add to.  This assumes it is non-null.
     */
    public void addTo(Sphere3D position) {
    }

    /**
     * Negates this transform, where supported.  Does nothing by default.
     */
    public void negate() {
    }

    /**
     * Clears the translation component to zero.
     */
    public abstract void clearTranslation();

    /**
     * Resets this transform to the identity.
     */
    public abstract void reset();

    /**
     * Obtains the type of the transform.
     * @return The type value.
     */
    public abstract int getType();

    /**
     * @return The low four bits of the type mask.
     */
    public final int getComponentMask() {
        // Example: a typeMask of 0x17 gives 0x7.
        return typeMask & 0xF;
    }

    /**
     * @return The flags of the components that are set.
     */
    public final int getDirtyFlags() {
        return dirtyFlags;
    }

    /**
     * Determines if this transform has no components set, i.e. is the identity.
     * @return Whether or not the transform is equal to the identity.
     */
    public final boolean isIdentity() {
        // Relies on every setter raising a flag; a component set back to its identity value may
        // still count as set.
        return this.dirtyFlags == 0;
    }

    /**
     * Copies the scale into the first three elements of the given array.
     * @param dst The destination of the scale.
     */
    public abstract void getScale(float[] dst);

    /**
     * Copies the scale into the given vector.
     * @param dst The destination of the scale vector.
     */
    public abstract void getScaleVector(Vector3 dst);

    /**
     * Returns one scale component.
     * @param index The index of the scale component.
     * @return The scale component.
     */
    public abstract float getScaleComponent(int index);

    /**
     * Sets the X, Y, and Z scale to the given value.
     * @param value The new scale value.
     */
    public void setUniformScale(float value) {
        setScale(value, value, value);
    }

    public void setScale(float value) {
        setUniformScale(value);
    }

    /**
     * Scales the linear part by the given factor on every axis.
     */
    public void scale(float value) {
        scaleBy(0, value, value, value);
    }

    /**
     * Sets one of the scale components.  Does nothing by default.
     * @param index The index of the scale component.
     * @param val The new value.
     */
    public void setScaleComponent(int index, float val) {
    }

    public void setVector(int index, Vector3 v) {
        setComponentVector(index, v.x, v.y, v.z);
    }

    public abstract void setComponentVector(int index, float x, float y, float z);

    /**
     * Returns the modifier form of this transform, or {@code null} if there is none.
     */
    protected Matrix4 getModifier() {
        // set() calls applyChain with this result when both types carry bit 0x10, so such types
        // must return non-null.
        return null;
    }

    /**
     * Sets this transform from the decomposed components of the given modifier.
     * @param src The modifier to set this transform from.
     */
    protected void applyChain(Matrix4 src) {
        final Vector3 scale3 = tempVec2;
        final float[] rotation = tempArray;
        final Vector3 translation = tempVec;
        // Uses the same shared scratch buffers as set(); it must not be called while those hold
        // live values.
        int type = src.decompose(scale3, rotation, translation);
        this.setFromDecomposed(scale3.x, scale3.y, scale3.z, rotation, type, translation.x,
            translation.y, translation.z, src.dirtyFlags);
    }

    /**
     * Sets the rotation angle component.  Does nothing by default.
     * @param index The index of the component.
     * @param value The new value.
     */
    public void setAngleComponent(int index, float value) {
    }

    /**
     * Copies the rotation as an angle followed by an axis.  By default this is the identity value.
     * @param v The array to write the value to.
     */
    public void getRotation(float[] v) {
        // The target needs at least four elements.
        System.arraycopy(MathUtils.identityVector4, 0, v, 0, 4);
    }

    /**
     * Copies the rotation as a quaternion (x, y, z, w) into the given array; the identity by default.
     * @param dst The array to write to.
     */
    public void getDefaults(float[] dst) {
        System.arraycopy(MathUtils.identityVector4, 0, dst, 0, 4);
    }

    /**
     * Returns an angle component of this transform.
     * @param index The index of the angle component.
     * @return The value of the angle, 0 by default.
     */
    public float getAngle(int index) {
        return 0.0f;
    }
}
