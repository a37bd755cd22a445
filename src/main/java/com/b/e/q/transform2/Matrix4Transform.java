/*
 * Stores rotation as a four-float quaternion that starts at identity when allocated, and reports
 * value size 0 so decompose and setFromDecomposed treat it as quaternion data. Rotation setters
 * turn their input into a quaternion, write it into values, set bit 4 and bump version. obtain and
 * release also run a static pool of up to 16 instances for categories other than 1.
 */
package com.b.e.q.transform2;

import com.b.e.numeric.MathUtils;
import com.b.e.q.math.Quaternion;
import com.game.engine.math.vector.Vector3;

public class Matrix4Transform extends ComposedTransform
{
    /**
     * Overwritten by each addAngle call, so it serves as scratch rather than a fixed identity.
     */
    private static final float[] identityValues = Quaternion.create();
    private static int poolIndex = 0;
    /**
     * obtain hands slots out in stack order and release takes them back, so calls must nest; a
     * 17th outstanding obtain throws ArrayIndexOutOfBoundsException.
     */
    private static final ComposedTransform [] matrixPool = new ComposedTransform[16]; 
        
    public Matrix4Transform() {
        super(64);
    }
    
    
    public Matrix4Transform(Matrix4Transform input) {
        super(input);
    }


    @Override
    public void setComponents4(float nx, float ny, float nz, float angle)
    {
        if(values == null) allocateValues();
        Quaternion.setAxisAngle(values, nx, ny, nz, angle);
        dirtyFlags |= 4;
		version++;
    }


    /**
     * The new rotation is built in the shared scratch array, then multiplied onto the stored
     * quaternion by applyArray.
     */
    @Override
    public void addAngle(int index, float nx, float ny, float nz, float angle)
    {
        final float[] quat = identityValues;
        Quaternion.setAxisAngle(quat, nx, ny, nz, angle);
        applyArray(index, quat);
    }
    
    public void applyArray(int index, float[] source) {
        if(values == null) allocateValues();
        // values is both an input and the output of the product.
        Quaternion.multiply(values, source, values);
        dirtyFlags |= 4;
		version++;
    }
    
    @Override
    protected void setFrom(Transform input) {
        copyFrom((Matrix4Transform)input);
    }
    
    protected void copyFrom(Matrix4Transform input) {
        super.copyFrom(input);
    }


    @Override
    public void setTwoVectors(Vector3 vector0, Vector3 vector1) {
        if(this.values == null) allocateValues();
        // The shared matrix is set from the vectors and its quaternion is read back into values.
        identity.setTwoVectors(vector0, vector1);
        identity.getDefaults(this.values);
        dirtyFlags |= 4;
		version++;
    }


    @Override
    public void setThreeVectors(Vector3 vector0, Vector3 vector1, Vector3 vector2) {
        if(this.values == null) allocateValues();
        identity.setThreeVectors(vector0, vector1, vector2);
        identity.getDefaults(this.values);
        dirtyFlags |= 4;
		version++;
    }


    @Override
    public int getType() {
        return 4;
    }


    /**
     * The four floats go straight into values as quaternion components.
     */
    @Override
    public void setScale4(float x, float y, float z, float fourth) {
        if(values == null) allocateValues();
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = fourth;
        dirtyFlags |= 4;
		version++;
    }


    @Override
    public void setComponentVector(int index, float x, float y, float z) {
    }

	@Override
	public void getRotation(float[] result)
	{
		// With no rotation stored, the identity vector is returned without allocating values.
		if(values == null)  System.arraycopy(MathUtils.identityVector4, 0, result, 0, 4);
		else Quaternion.toAxisAngle(values, result);
	}

    @Override
    public void getDefaults(float[] storage) {
        if(this.values == null)  System.arraycopy(Quaternion.IDENTITY, 0, storage , 0, 4);
        else System.arraycopy(values, 0, storage, 0, 4);
    }

    
    /**
     * Category 1 goes to Matrix4.obtain2(0); other categories reuse pool slots, creating each
     * Matrix4Transform on first use.
     */
    @Override
    public Transform obtain(int category) {
		if(category == 1) return Matrix4.obtain2(0);
		if(matrixPool [poolIndex] == null) matrixPool[poolIndex] = new Matrix4Transform();
		return matrixPool[poolIndex++];
    }
    
    @Override
    public void reset() {
        super.reset();
        // Keeps the array and refills it with the identity quaternion.
        if(values != null) System.arraycopy(Quaternion.IDENTITY, 0, values, 0, 4);
    }

	@Override
	public void release(int category) {
		if(category == 1) Matrix4. releaseFromPool(0);
		else poolIndex--;
	}
    
    @Override
    public void invalidate() {
        super.invalidate();
        if(this.values != null) System.arraycopy(Quaternion.IDENTITY, 0, values, 0, 4);
    }

    @Override
    protected final void allocateValues() {
        this.values = Quaternion.create();
        Quaternion.setIdentity(this.values);
    }


    @Override
    protected final int getValueSize() {
        return 0; // QUATERNION;
    }


    @Override
    public Object copy() {
        return new Matrix4Transform(this);
    }
}
