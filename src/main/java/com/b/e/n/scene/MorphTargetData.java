/*
 * Holds one morph target's data and computes its contribution lazily. baseData is written from the
 * source's first attribute. getResult produces blendedData as baseData minus targetValue, times
 * weight, or as a plain copy of baseData when flag 16 marks a base target. Flag 32 means baseData
 * must be rewritten from the source, and flag 64 means the result is stale. setSubset allocates
 * the arrays and needs a source; getResult calls it on first use.
 */
package com.b.e.n.scene;

import com.util.array.PrimitiveArrays;
import com.app.core.util.ArrayTypes;
import com.app.entity.Entity;

public class MorphTargetData extends Entity 
{
	private short[] subsetIndices;
	private byte vertexMode;
	private float weight;
	private VertexBuffer source;
	private Object targetValue, baseData, blendedData;
	
	public MorphTargetData(int elementType, boolean dirty) 
	{
		super(418);
		vertexMode = (byte) elementType;
		if (dirty) addFlags(16);
		addFlags(96);
	}
	
	public MorphTargetData(MorphTargetData original)
	{
		super(original);
		vertexMode = original.vertexMode;
		weight = original.weight;
		source = original.source;
		// The copy shares the source buffer and takes its own reference to it.
		if (source != null) source.retain();
		targetValue = original.targetValue;
		baseData = PrimitiveArrays.shallowCloneArray(original.baseData);
		blendedData = PrimitiveArrays.shallowCloneArray(original.blendedData);
	}
	
	public static Object createBuffer(VertexAttributeArray attrs, int elementType, short[] map) 
	{
		// The size is the map length when a map is given, otherwise every element of the
		// attribute.
		int count = ((map == null) ? attrs.getTotalElements(): map.length);
		return(ArrayTypes.newArray(elementType, count));
	}
	
	public static void writeBuffer(Object buffer, VertexAttributeArray attrs, int elementType, short[] map, boolean applyBias) 
	{
		// Any non-null map throws, so subsets are not supported here.
		if (map != null) throw(new IllegalStateException("MorphTargetData.setVertexSubset(): Unimplemented subset functionality!"));
		short max = attrs.dataType;
		
		if (elementType == max) attrs.writeData(buffer, elementType, 0, attrs.getVertexCount());
		else 
		{
			Object tempBuffer = attrs.allocateArray();
			PrimitiveArrays.convertCopyInto
			(
				tempBuffer, max, 
				buffer, elementType, 
				RenderUtil.bufferPoolSmall
			);
		}
		// In integer mode 66 with bias, values are shifted right by 8 to leave room for the weight
		// factor.
		if (applyBias && elementType == 66) shiftBuffer(buffer);
	}
	
	private static void blendInto
	(
			Object origin, Object target, 
			Object result, int elementType, 
			float weight
	) 
	{
		if (elementType == 66) 
		{
			// weight as 8.8 fixed point; integer data was shifted right by 8 when written
			int[] source = (int[]) origin, dest = (int[]) target, out = (int[]) result;
			// For weight 0.5, 32768>>8 gives 128; a shifted delta of 200 (51200 before the shift)
			// becomes 25600, half of 51200.
			int size = source.length, factor = (int) (weight * 65536.0F)>>8;
			
			for (int i=0; i<size; ++i) out[i] = (dest[i] - source[i]) * factor;
		}
		else 
		{
			float[] source = (float[]) origin, dest = (float[]) target, out = (float[]) result;
			int size = source.length;
			
			for (int i=0; i<size; ++i) out[i] = (dest[i] - source[i]) * weight;
		}
	}
	
	private static void shiftBuffer(Object values) 
	{
		int[] intBuffer = (int[]) values;
		PrimitiveArrays.shiftRightInts(intBuffer, 8, 0, intBuffer.length);
	}
	
	private void rebuildTarget() 
	{
		VertexAttributeArray attrs = source.getFirstAttribute();
		writeBuffer(baseData, attrs, vertexMode, subsetIndices, true);
		
		removeFlags(32);
		addFlags(64);
	}
	
	private void refreshResult() 
	{
		if (hasFlag(16)) PrimitiveArrays.copyIntoSized(baseData, blendedData);
		else blendInto(targetValue, baseData, blendedData, vertexMode, weight);
		removeFlags(64);
	}
	
	public void setWeight(float amount) 
	{
		// Only a real change marks the result stale.
		if (amount != weight) 
		{
			weight = amount;
			addFlags(64);
		}
	}
	
	public void setSource(VertexBuffer buffer) 
	{
		source = buffer;
		addFlags(32);
	}
	
	public void setTargetData(Object values) 
	{
		targetValue = values;
		addFlags(64);
	}
	
	public void setSubset(short[] filterMap) 
	{
		subsetIndices = filterMap;
		VertexAttributeArray attrs = source.getFirstAttribute();
		
		baseData = createBuffer(attrs, vertexMode, filterMap);
		blendedData = PrimitiveArrays.shallowCloneArray(baseData);
		
		addFlags(32);
	}
	
	public final Object getTargetData() { return targetValue; }
	public final float getWeight() { return weight; }
	
	/**
	 * The order matters: arrays are allocated first, then baseData is rebuilt, then the blend is
	 * recomputed from it.
	 */
	public final Object getResult() 
	{
		if (blendedData == null) setSubset(null);
		if (hasFlag(32)) rebuildTarget();
		if (hasFlag(64)) refreshResult();
		return(blendedData);
	}
	
	@Override
	public Object copy() { return(new MorphTargetData(this)); }
}
