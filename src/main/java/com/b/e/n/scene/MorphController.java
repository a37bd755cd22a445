/*
 * Blends morph targets into a resolved copy of a source VertexBuffer. setSource, setWeights and
 * getResolved record their input and raise flags 16, 128 and 32, which all fall inside the 496
 * mask. updateMorph rebuilds whenever any bit of that mask is set: it copies the base shape, adds
 * the weighted delta of each target whose weight is nonzero, and writes the sum into the resolved
 * buffer's first attribute. The constructor already raises the mask, so a source must be set
 * before the first updateMorph.
 */
package com.b.e.n.scene;

import com.util.array.PrimitiveArrays;
import com.app.core.util.ArrayTypes;
import com.app.entity.Entity;
import com.gfx.engine.refs.RefCountable;
import com.core.util.CloneUtil;

public class MorphController extends Entity implements RefCountable
{
	private static float[] scratchWeights;
	
	private Object morphResult;
	private MorphTargetData[] targets;
	private MorphTargetData baseTarget;
	
	private short[] subset;
	private VertexBuffer source, resolved;
	private byte blendMode;
	
	private byte refCount;
	
	public MorphController(int targetCount, int vtxType) 
	{
		super(null, 419);
		targets = new MorphTargetData[targetCount];
		blendMode = (byte) vtxType;
		
		// The base target is built with its dirty argument true, so its result is a plain copy of
		// its data and not a weighted delta.
		baseTarget = new MorphTargetData(blendMode, true);
		addFlags(496);
	}
	
	public MorphController(MorphController original) 
	{
		super(original);
		blendMode = original.blendMode;
		source = original.source;
		subset = (short[]) PrimitiveArrays.shallowCloneArray(original.subset);
		morphResult = PrimitiveArrays.shallowCloneArray(original.morphResult);
		baseTarget = (MorphTargetData) CloneUtil.cloneOf(original.baseTarget);
		
		targets = (MorphTargetData[]) PrimitiveArrays.copyIntoSized(original.targets, new MorphTargetData[original.targets.length]);
		
		int count = getTargetCount();
		// Targets are cloned one by one, so the copy blends independently of the original.
		for (int i=0; i<count; ++i) { targets[i] = (MorphTargetData) CloneUtil.cloneOf(original.targets[i]); }
		
		resolved = VertexBuffer.copyOf(original.resolved, true);
		refCount = 0;
	}
	
	private void rebuildBlend() 
	{
		VertexAttributeArray activeAttrs = getResolved().getFirstAttribute();
		int count = getTargetCount();
		Object deltaBuffer;
		
		// After a source change the base data is rewritten from the new source, morphResult is
		// resized to match, and every target is pointed at the base result as the origin its delta
		// is measured from.
		if (hasFlag(16)) 
		{
			VertexBuffer sourceBuffer = source;
			VertexAttributeArray sourceAttrs = sourceBuffer.getFirstAttribute();
			
			baseTarget.setSource(sourceBuffer);
			baseTarget.setWeight(1);
			
			deltaBuffer = MorphTargetData.createBuffer(sourceAttrs, blendMode, subset);
			MorphTargetData.writeBuffer(deltaBuffer, sourceAttrs, blendMode, subset, false);
			baseTarget.setTargetData(deltaBuffer);
			
			morphResult = ArrayTypes.newArray(blendMode, PrimitiveArrays.lengthOfArray(deltaBuffer));
			Object baseResult = baseTarget.getResult();
			
			for (int i=0; i<count; ++i) { targets[i].setTargetData(baseResult); }
		}
		else deltaBuffer = baseTarget.getTargetData();
		
		// Starting from the base values and then adding deltas gives base plus the sum of weight
		// times the target difference.
		PrimitiveArrays.copyIntoSized(deltaBuffer, morphResult);
		removeFlags(496);
		
		int resultLen = PrimitiveArrays.lengthOfArray(morphResult);
		// dataType 66 marks integer attribute data; any other type is summed as floats.
		boolean integerMode = activeAttrs.dataType == 66;
		boolean shouldWrite = false;
		
		// accumulate the weighted deltas of every active target
		for (int i=0; i<count; ++i) 
		{
			MorphTargetData target = targets[i];
			
			if (target.getWeight() != 0.0f) 
			{
				Object targetBuffer = target.getResult();
				// Deltas are added only when no subset map is set.
				if (subset == null) 
				{
					if (integerMode) PrimitiveArrays.addInts((int[]) morphResult, (int[]) targetBuffer, 0, resultLen);
					else PrimitiveArrays.addFloats((float[]) morphResult, (float[]) targetBuffer, 0, resultLen);
				}
				
				shouldWrite = true;
			}
		}
		
		// The result is written even when every weight is zero, so the base shape is restored.
		activeAttrs.writeConverted(0, morphResult, 0, activeAttrs.getVertexCount(), blendMode);
	}
	
	public void setSource(VertexBuffer newSource) 
	{
		source = newSource;
		resolved = null;
		addFlags(16);
	}
	
	public void setWeights(float[] weights) 
	{
		int count = getTargetCount();
		for (int i=0; i<count; ++i) { targets[i].setWeight(weights[i]); }
		addFlags(128);
	}
	
	public boolean applyValues(int propertyId, float[] values) 
	{
		boolean result = false;
		if (propertyId == 107) 
		{
			int activeCount = getTargetCount();
			int inputCount = values.length;
			
			// Values beyond the target count are ignored.
			if (activeCount <= inputCount) setWeights(values);
			else 
			{
				// With 3 targets and 2 values the scratch array becomes v0, v1, 0. It is static
				// and grows only when a larger count appears.
				if (scratchWeights == null || scratchWeights.length < activeCount) scratchWeights = new float[activeCount];
				System.arraycopy(values, 0, scratchWeights, 0, inputCount);
				
				// The fill starts at inputCount and covers the activeCount-inputCount missing weights.
				PrimitiveArrays.fillFloats(scratchWeights, 0.0F, inputCount, activeCount-inputCount);
				setWeights(scratchWeights);
			}
			result = true;
		}
		return result;
	}
	
	final boolean containsTarget(Object targetRef) 
	{ return(targets != null && PrimitiveArrays.indexOfRef(targets, targetRef) != -1); }
	
	@Override
	public final void retain(Object ref) { ++refCount;}
	
	public final int getTargetCount() { return(targets.length); }
	
	public int updateMorph(int age) 
	{
		if (hasFlag(496)) 
		{
			rebuildBlend();
		}
		return 0;
	}
	
	@Override
	public final void release(Object ref) { --refCount; }
	
	public final VertexBuffer getResolved() 
	{
		if (resolved == null) 
		{
			// Copied from the source on first use; flag 32 lies in the 496 mask, so the next
			// updateMorph blends into the new copy.
			resolved = VertexBuffer.copyOf(source, blendMode != 0);
			addFlags(32);
		}
		return resolved;
	}
	
	@Override
	public Object copy() { return(new MorphController(this)); }
}
