/*
 * Stores rotation as three angles read from a Matrix4 by getEulerAngles, and reports value size 1
 * so decompose and setFromDecomposed treat it that way. Most rotation setters fill the shared
 * scratch matrix from their input, extract the angles into values, set bit 4 and bump version.
 * Reading rotation back goes through the composed matrix instead; getType returns 5.
 */
package com.b.e.q.transform2;

import com.b.e.numeric.MathUtils;
import com.b.e.q.math.Quaternion;
import com.game.engine.math.vector.Vector3;

public class TranslationTransform extends ComposedTransform
{
    /**
     * Scratch for addAngle, shared by all instances.
     */
    private static final float[] tempVector = new float[3];
    
    public TranslationTransform() {
        super(128);
    }
    
    
    public TranslationTransform(TranslationTransform input) {
        super(input);
    }


    @Override
    public void setComponents4(float nx, float ny, float nz, float angle)
    {
        if(values == null) allocateValues();
        identity.setFromAxisAngle(nx, ny, nz, angle);
        identity.getEulerAngles(values);
        dirtyFlags |= 4;
		version++;
    }


    @Override
    public void addAngle(int type, float nx, float ny, float nz, float angle)
    {
        if(values == null) allocateValues();
        identity.setFromAxisAngle(nx, ny, nz, angle);
		identity.getEulerAngles(tempVector);
        // The converted angles are added element by element to the stored ones rather than
        // composed as rotations.
        values[2] += tempVector[2];
        values[0] += tempVector[0];
        values[1] += tempVector[1];
        dirtyFlags |= 4;
		version++;
    }
    
    @Override
    protected void setFrom(Transform input) {
        copyFrom((TranslationTransform)input);
    }
    

    protected void copyFrom(TranslationTransform input) {
        super.copyFrom(input);
    }


    @Override
    public void setTwoVectors(Vector3 vector0, Vector3 vector1) {
        if(this.values == null) allocateValues();
        identity.setTwoVectors(vector0, vector1);
        identity.getEulerAngles(values);
        dirtyFlags |= 4;
		version++;
    }
    

    @Override
    public int getType() {
        return 5;
    }


    @Override
    public void setScale4(float x, float y, float z, float fourth) {
        if(values == null) allocateValues();
        identity.setFromQuaternion(x, y, z, fourth);
        identity.getEulerAngles(values);
        dirtyFlags |= 4;
		version++;
    }
    

    @Override
    public void setComponentVector(int type, float x, float y, float z) {
        if(values == null) allocateValues();
        // x goes to values[2], y to values[0] and z to values[1]; (1, 0, 0) raises only values[2]
        // by 1.
        this.values[2] += x;
        this.values[0] += y;
        this.values[1] += z;
        dirtyFlags |= 4;
		version++;
    }


	@Override
	public void getRotation(float[] result)
	{
		// Otherwise the angles come from the composed matrix, which also holds scale, translation
		// and any parent.
		if(values == null)  System.arraycopy(MathUtils.identityVector4, 0, result, 0, 4);
		else getModifier().getRotation(result);
	}

    @Override
    public void getDefaults(float[] result) {
        if(this.values == null)  System.arraycopy(Quaternion.IDENTITY, 0, result , 0, 4);
        else getModifier().getDefaults(result);
    }
	
    @Override
    public void reset() {
        super.reset();
        // Keeps the array and zeroes the three angles.
        if(values != null) System.arraycopy(MathUtils.zeroVector3, 0, values, 0, 3);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if(this.values != null) System.arraycopy(MathUtils.zeroVector3, 0, values, 0, 3);
    }

    @Override
    protected final void allocateValues() {
        // A new float array starts at zero angles.
        this.values = new float[3];
    }


    @Override
    protected final int getValueSize() {
        return 1;
    }


    @Override
    public Object copy() {
        return new TranslationTransform(this);
    }
}
