/*
 * Describes how one vertex attribute is stored: its data type, elements per vertex, vertex count
 * and component type. Subclasses supply the typed get and put methods that move the actual values.
 * Layout changes enter through setLayoutIfChanged, which calls setLayoutConverted. That method
 * asks the owning pipeline for a supported format and, when only the element type changes, reads
 * the current contents, converts them and writes them back. copyConverted is the single conversion
 * point shared by layout changes, writeConverted and writeData. readAsFloats widens stored data to
 * floats and can apply a Transform, and upload writes that result back in the local type.
 */
package com.b.e.n.scene;

import com.app.bits.BitUtils;
import com.app.core.util.ArrayTypes;
import com.app.core.util.SampleConverter;
import com.app.entity.CountedEntity;
import com.app.log.Preconditions;
import com.b.e.q.transform2.Transform;
import com.util.array.PrimitiveArrays;

public abstract class VertexAttributeArray extends CountedEntity
{
	protected short componentCount = -1;
	protected short dataType = -1;
	protected short elementSize;
	protected short byteSize;
	protected short updateCount;
	private int vertexCount;
	
	public VertexAttributeArray(VertexAttributeArray parent)
	{
		super(parent);
		this.componentCount = parent.componentCount;
		this.dataType = parent.dataType;
		this.elementSize = parent.elementSize;
		this.vertexCount = parent.vertexCount;
	}

	protected VertexAttributeArray(NodeFactory factory, int vertexCount,int elementSize)
	{
		super(factory,vertexCount, elementSize);
		
		this.setComponentType(0);
	}
	
	/**
	 * A component count still at its initial -1 is passed on as 0, so setLayoutConverted never
	 * receives -1.
	 */
	public final void setLayoutIfChanged(int dataType, int elementSize, int count)
	{
		if (this.dataType != dataType || this.elementSize != elementSize || this.getVertexCount() != count)
		{
			this.setLayoutConverted(dataType, elementSize, count, this.componentCount == -1?0:this.componentCount);
		}
	}
	
	/**
	 * Records the layout only and moves no data. byteSize is element bytes times elementSize, so a
	 * 4-byte type with 3 elements gives 12.
	 */
	protected void setLayout(int dataType, int elementSize, int count)
	{
		this.dataType = (short) dataType;
		this.elementSize = (short) elementSize;
		this.vertexCount = count;
		this.byteSize = (short)this.getSize(false);
	}
	
	/**
	 * updateCount is bumped on every call, even when nothing but the component type changes.
	 */
	protected void setLayoutConverted(int dataType, int elementSize, int count, int componentType)
	{
		// From here on, dataType is whatever format the pipeline reports as supported, not
		// necessarily the one requested.
		dataType = this.getOwner().findSupportedFormat(componentType, dataType);
		
		this.componentCount =(short) componentType;
		
		this.updateCount++;
		if (this.elementSize == elementSize && this.getVertexCount() == count)
		{
			//Don't have to resize the array.
			if (ArrayTypes.typeCode(dataType) != ArrayTypes.typeCode(this.dataType))
			{
				// The old contents must be read while this.dataType still names the old type,
				// because allocateArray reads through the current layout.
				Object oldArray = this.allocateArray();
				
				Object newArray = ArrayTypes.newArray(dataType, elementSize*count);
				
				this.setFlag(32, needsNormalize(this.dataType, componentType));
				copyConverted(oldArray, this.dataType, newArray, dataType, this.getFlags());
				// The layout is switched before the write so that writeConverted sees matching
				// type codes and stores newArray without a second conversion.
				this.setLayout(dataType, elementSize, count);
				writeConverted(0,newArray,0,count,dataType);
			}
			else
			{
				// Same type code but a different type id: only the stored id changes and no values
				// are copied.
				if (this.dataType != dataType)
				{
					this.dataType = (short) dataType;
				}
				
				this.setFlag(32, needsNormalize(this.dataType, componentType));
			}
		}
		else
		{
			// A size or count change carries no old data over; only the new layout and the
			// normalize flag are recorded.
			this.setFlag(32, needsNormalize(dataType, componentType));
			this.setLayout(dataType, elementSize, count);
		}
		
	}
	
	/**
	 * Flag bit 32 forces the large pool converter. Otherwise, when neither type is 66, arrays are
	 * copied directly without conversion; a 66 on either side uses the small pool converter.
	 */
	private static void copyConverted(Object oldArray, int oldType, Object newArray, int newType, int flags)
	{
		SampleConverter sampleConverter;
		if (BitUtils.hasAnyBit(flags, 32))
		{
			sampleConverter = RenderUtil.bufferPoolLarge;
		}
		else if (oldType != 66 && newType != 66)
		{
			PrimitiveArrays.copyIntoSized(oldArray,newArray);
			return;
		}
		else
		{
			sampleConverter = RenderUtil.bufferPoolSmall;
		}

		PrimitiveArrays.convertCopyInto(oldArray, oldType, newArray, newType, sampleConverter);
	}
	
	/**
	 * True only when the old type code is 0 (bytes) and the new component type is 2 or 3. For
	 * example, byte data with component type 3 gives true, and with component type 1 gives false.
	 */
	private static boolean needsNormalize(int oldType, int newComponentType)
	{
		return ArrayTypes.typeCode(oldType) == 0 && (newComponentType==2 || newComponentType == 3);
	}
	
	/**
	 * start, offset and count go straight to the put methods. When the incoming type code differs,
	 * the whole upload array is first converted into a temporary array of the local type, with no
	 * normalize flag.
	 */
	public final void writeConverted(int start, Object uploadData, int offset, int count, int uploadType)
	{
		int localType = ArrayTypes.typeCode(this.dataType);
		
		if (ArrayTypes.typeCode(uploadType) != localType)
		{
			Object convert = ArrayTypes.newArray(this.dataType, PrimitiveArrays.lengthOfArray(uploadData));
			
			copyConverted(uploadData,uploadType,convert,this.dataType,0);

			uploadData = convert;
		}
		
		// type codes: 0 byte, 1 short, 2 int, 4 float
		switch(localType)
		{
			case 0:		this.putBytes(start, (byte[])uploadData, offset, count);return;
			case 1:		this.putShorts(start, (short[])uploadData, offset, count);return;
			case 2:		this.putInts(start, (int[])uploadData, offset, count);return;
			case 4:		this.putFloats(start, (float[])uploadData, offset, count);return;
		}
	}

	/**
	 * Fills anyArray from this attribute. With matching type codes the typed getter writes
	 * straight into it. Otherwise a full copy in the local type is made and converted into
	 * anyArray using the current flags.
	 */
	public final void writeData(Object anyArray, int type, int offset, int count)
	{
		int localType = ArrayTypes.typeCode(this.dataType);
		
		if (ArrayTypes.typeCode(type) == localType)
		{
			switch(localType)
			{
				case 0:		this.getBytes((byte[])anyArray, offset, count);return;
				case 1:		this.getShorts((short[])anyArray, offset, count);return;
				case 2:		this.getInts((int[])anyArray, offset, count);return;
				case 4:		this.getFloats((float[])anyArray, offset, count);return;
			}
		}
		else
		{
			Object source = this.allocateArray();
			
			copyConverted(source, this.dataType, anyArray, type, this.getFlags());
		}
	}
	
	/**
	 * The component count selects translateComponent: 0 for two components, 1 otherwise. The
	 * transformed floats are then stored back over all vertices.
	 */
	public void upload(Transform transform)
	{
		int count = this.getComponentCount() == 2?0: 1;
		
		Object buffer = this.readAsFloats(transform, count);
		
		this.writeConverted(0, buffer, 0, this.getVertexCount(), ArrayTypes.FLOAT_ARRAY);
	}
	
	public abstract void getBytes(byte[] outputBuffer, final int offset, int count);
	
	/**
	 * Default behaviour rejects integer data; a subclass must override it to accept ints.
	 */
	public void getInts(int[] outputBuffer, final int offset, int count)
	{
		Preconditions.throwIllegalStateWithMessage("VtxArray", "getData", "Integer vertex attrib data is not supported on this platform.");
	}
	
	public abstract void getShorts(short[] outputBuffer, final int offset, int count);
	
	public abstract void getFloats(float[] outputBuffer, final int offset, int count);

	public abstract void putBytes(int start, byte[] inputArray, final int offset, int length);
	
	public void putInts(int start, int[] inputArray, final int offset, int length)
	{
		Preconditions.throwIllegalStateWithMessage("VtxArray", "setData", "Integer vertex attrib data is not supported on this platform.");
	}
	
	public abstract void putShorts(int start, short[] inputArray, final int offset, int length);
	
	public abstract void putFloats(int start, float[] inputArray, final int offset, int length);
	
	/**
	 * Returns null when there are no vertices. Otherwise it returns vertices times elementSize
	 * floats; for example, 10 vertices of 3 elements give 30.
	 */
	public float[] readAsFloats(Transform transform, int translateComponent)
	{
		int vertices = this.getVertexCount();
		float[] floatBuffer;
		if (vertices == 0)
		{
			floatBuffer = null;
		}
		else
		{
			int capacity = vertices*this.elementSize;
			
			int localTypeCode = ArrayTypes.typeCode(this.getDataType());
			
			floatBuffer = new float[capacity];
			
			// Byte and short data are read into a same-sized temporary and widened. Every other
			// type code is read directly as floats.
			if (localTypeCode == 0)
			{
				//first copy into a byte array
				byte[] source = new byte[capacity];
				this.getBytes(source, 0, vertices);
				
				PrimitiveArrays.convertBytesToFloats(source, 0, floatBuffer, 0, capacity, RenderUtil.bufferPoolLarge);
			}
			else if (localTypeCode == 1)
			{
				//first copy into a short array
				short[] source = new short[capacity];
				this.getShorts(source, 0, vertices);
				
				PrimitiveArrays.copyShortsToFloats(source, 0, floatBuffer, 0, capacity);
			}
			else
			{
				this.getFloats(floatBuffer, 0, vertices);
			}
			
			if (transform != null)
			{
			    // The transform call depends on elementSize: 2 uses the strided form, 3 scales,
			    // and 4 does a full point transform. Any other size leaves the values
			    // untransformed.
			    switch(this.elementSize)
			    {
			        case 2:transform.transformPointsStrided(floatBuffer, 0, vertices,translateComponent,this.elementSize);break;
			        case 3:transform.scalePoints(floatBuffer, 0, vertices, translateComponent, this.elementSize);break;
			        case 4:transform.transformPoints(floatBuffer, 0, vertices, this.elementSize);break;
			    }
			    
			}
		}

		return floatBuffer;
	}
	
	/**
	 * Default extra size is 0. VertexBuilder divides a subclass value by Float.BYTES to find the
	 * first texture float of a vertex.
	 */
	public int getExtraSize()
	{
		return 0;
	}
	
	/**
	 * Get the size of one vertex block
	 * 
	 * @param gpuLayout set true to include the padding
	 * 
	 * @return element bytes times element size, plus padding if requested
	 */
	public final int getSize(boolean gpuLayout)
	{
		int elementSize = getElementBytes() * this.elementSize;
		
		if (gpuLayout)
		{
			elementSize += this.paddingFor(elementSize);
		}
		
		return elementSize;
	}
	
	/**
	 * The result holds vertexCount times elementSize entries of the current type. It is filled
	 * through writeData with the same type, so the direct getter path is always taken.
	 */
	public Object allocate(int offset, int vertexCount)
	{
		Object newArray = ArrayTypes.newArray(this.dataType, vertexCount*this.elementSize);
		
		this.writeData(newArray, this.dataType, offset, vertexCount);
		
		return newArray;
	}
	
	public Object allocateArray()
	{
		return this.allocate(0, this.getVertexCount());
	}

	/**
	 * Hook for getSize(true); by default no padding is added.
	 */
	protected int paddingFor(int elementSize)
	{
		return 0;
	}
	
	/**
	 * Acts only when the stored component count is currently 0, differs from the new value, and a
	 * layout with a positive elementSize already exists. In every other case the call changes
	 * nothing.
	 */
	public final void setComponentType(int componentType)
	{
		short current = this.componentCount;
		
		if (current != componentType)
		{
			if (current == 0)
			{
				if (this.elementSize > 0)
				{
					this.setLayoutConverted(dataType, elementSize, this.getVertexCount(), componentType);
				}
			}
		}
	}
	
	public final int getComponentCount()
	{
		return componentCount;
	}
	
	public final int getDataType()
	{
		return (int) dataType;
	}
	
	public final int getElementSize()
	{
		return (int) elementSize;
	}

	/**
	 * The shape is cast to NodeFactory, so it must be one for the pipeline lookup to work.
	 */
	protected final RenderPipeline getOwner()
	{
		return ((NodeFactory)this.getShape()).pipeline;
	}

	public final int getVertexCount()
	{
		return (int) vertexCount;
	}
	
	/**
	 * For example, 3 elements per vertex over 100 vertices gives 300.
	 */
	public final int getTotalElements()
	{
		return elementSize*this.getVertexCount();
	}
	
	public final int getElementBytes()
	{
		return ArrayTypes.elementSize(dataType);
	}
}
