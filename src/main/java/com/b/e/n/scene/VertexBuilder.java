/*
 * Builds vertices in an interleaved float array and keeps their colors in a separate byte array,
 * then copies both into buffers from the context when rendered. Construction flags fix the
 * per-vertex stride through updateStride. setLevel then sizes the arrays at six vertices per level
 * and swaps in a matching buffer. setTriangle, setQuad, writeTexCoords and appendColors advance
 * separate cursors through these arrays, and reset rewinds them. Flag bits 0x201 and 0x400 mark
 * vertex and color data still to copy; render sends them through uploadBuffers and submits one
 * primitive. All instances share the static scratch arrays and the color format.
 */
package com.b.e.n.scene;

import com.b.e.view.ColorMath;
import com.zaldarel.draw.Bitmap2;
import com.b.e.n.graphics.QuadWriter;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.PointUtil;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.geom.TriangleUtil;
import com.b.e.q.transform2.DefaultPaint;
import com.b.e.q.transform2.Transform;
import com.util.array.PrimitiveArrays;

public abstract class VertexBuilder extends AbstractComponent implements QuadWriter
{	
    /**
     * One shared slot holding the vertex count that render passes to submitPrimitive. intersect
     * reads whatever value was stored there last.
     */
    protected static short[] primitiveLengths = new short[1];
	/**
	 * Shared across instances; the array returned by transformCopy is only valid until the next
	 * call.
	 */
	private static float[] scratchFloats = new float[1024];
	/**
	 * colorFormat, byteStride and colorScratch are filled once, by the first constructor, from
	 * that factory's draw list. Every later instance uses the same byte stride.
	 */
	private static int colorFormat;
	private static int byteStride;
	private static byte[] colorScratch;

	/**
	 * Each row is a permutation of the four quad corners 0 to 3.
	 */
	protected static final int[][] quadIndexOrder =
	{
	    { 0, 2, 3, 1 },
	    { 1, 0, 2, 3 },
	    { 3, 1, 0, 2 },
	    { 2, 3, 1, 0 },
	    { 2, 0, 1, 3 },
	    { 0, 1, 3, 2 },
	    { 1, 3, 2, 0 },
	    { 3, 2, 0, 1 },
	    	    
	};

    protected int currentLevel = -1;
	protected float[] vertexData;
	protected int vertexCursor;
	protected short stride;
	protected int texCursor;
	protected byte[] colorBytes;
	protected short defaultTexOffset;
	protected Bitmap2 context7;
	protected int colorCursor;
	protected final short positionComponents;

	public final int getLevel()
	{
		return currentLevel;
	}

	public VertexBuilder(VertexBuilder clonable)
	{
		super(clonable);
		positionComponents = clonable.positionComponents;
		this.currentLevel = clonable.currentLevel;
		this.vertexData = PrimitiveArrays.cloneFloatsInto(clonable.vertexData, vertexData);
		this.vertexCursor = clonable.vertexCursor;
		this.stride = clonable.stride;
		this.defaultTexOffset = clonable.defaultTexOffset;
		this.texCursor = clonable.texCursor;
		this.colorBytes = PrimitiveArrays.copyBytesInto(clonable.colorBytes, colorBytes);
		this.colorCursor = clonable.colorCursor;
		this.context7 = clonable.context7;
	}
	
	/**
	 * Bit 1 is always added so the first render uploads vertices. positionComponents must be set
	 * before updateStride, which starts counting from it.
	 */
	public VertexBuilder(NodeFactory factory, int flags)
	{
		super(factory, (flags & 0x100)!=0?4:3);
		if (colorScratch == null)
		{
			colorFormat = factory.getPipeline().getDrawList().getInt("vertexColorFormat");
			VertexBuilder.byteStride = ColorMath.channelCountOf(colorFormat);
			colorScratch = new byte[byteStride];
		}

		this.addFlags(flags | 1);
		
		// flag 0x40 selects three position components per vertex
		if ((flags & 0x40)!=0)
			this.positionComponents = 3;
		else
			this.positionComponents = 2;

		this.updateStride();
	}
	
	/**
	 * Creates a draw list and attaches the attributes enabled by the flags. A list that ends up
	 * non-empty is then marked interleaved-unsupported.
	 */
	private VertexBuffer allocateBuffer(int capacity)
	{
		VertexBuffer drawList = context.createDrawList(64);
		this.configureBuffer(drawList, capacity);
		if (!drawList.isEmpty())
		{
			drawList.setInterleavedUnsupported();
		}
		return drawList;
	}
	
	/**
	 * The position attribute always has positionComponents components. Color (flag 8) uses
	 * byteStride components, and texture slots 0 and 1 (flags 16 and 32) use two components each.
	 */
	protected void configureBuffer(VertexBuffer buffer, int capacity)
	{	
		String name = this.getLocale();
		
		buffer.setAttribute(1, context.createBufferObject(1, 4, positionComponents, capacity, name));
		
		if (this.hasFlag(8))
		{
			buffer.setAttribute(3, context.createBufferObject(3, 128, byteStride, capacity, name));
		}
		
		if (this.hasFlag(16))
		{
			buffer.setAttributeAt(5, 0, context.createBufferObject(5, 4, 2, capacity, name));
		}
		
		if (this.hasFlag(32))
		{
			buffer.setAttributeAt(5, 1, context.createBufferObject(5, 4, 2, capacity, name));
		}

	}
	
	public float intersect(Ray3D ray)
	{
	    // computeKey returns whole vertices written, vertexCursor divided by stride.
	    int triangles = this.computeKey();
	    
	    short[] faceLengths = null;
	    int def = 0;
	    // Type 4 picks as a single face whose length sits in the shared primitiveLengths. Other
	    // types count whole triangles; for example, 12 vertices give 4.
	    if (this.typeId == 4)
	    {
	        faceLengths = VertexBuilder.primitiveLengths;
	        def = 1;
	    }
	    else
	    {
	        def = triangles/3;
	    }
	    
	    return TriangleUtil.pickTriangles(null,
    	        faceLengths,
    	        vertexData,
    	        def,
    	        4,
    	        positionComponents,
    	        this.stride,
    	        null,
    	        ray,
    	        null,
    	        null);
	}

    /**
     * Rewrites the float at index 1 of each vertex block as twice scale minus its value, a
     * reflection about scale. For example, 3 with scale 5 becomes 7.
     */
    public final void mirrorAbout(float scale)
    {
        int vertices = computeKey();
        if (vertices > 0)
        {
            float[] data = this.vertexData;
            
            short stride = this.stride;
            int len = 1 + vertices * stride;
            for (int i = 1;i < len;i+=stride)
            {
                data[i] = (-data[i]+scale) + scale;
            }
        }
    }

    /**
     * Adds dx and dy to the two floats that follow the position components in each block. It then
     * sets bit 512, which uploadBuffers treats as a request to re-upload vertices.
     */
    public final void translate(float dx, float dy)
    {
        int vertices = vertexCursor/stride;
        if (vertices > 0)
        {
            float[] vertexData = this.vertexData;
            int i = positionComponents;
            short stride = this.stride;
            int len = i + (vertices*stride);
            for (;i < len;i += stride)
            {
                vertexData[i] += dx;
                vertexData[i+1] += dy;
            }
            
            this.addFlags(512);
        }
    }

	/**
	 * Only the first two floats of each block are written. The caller must have sized vertexData
	 * through ensureCapacity, since nothing here checks bounds.
	 */
	public final void setTriangle(float x1, float y1, float x2, float y2,float x3, float y3)
	{
		final float[] vertexData = this.vertexData;
		short stride = this.stride;
		
		vertexData[vertexCursor] = x1;
		vertexData[vertexCursor+1] = y1;
		vertexCursor += stride;

		vertexData[vertexCursor] = x2;
		vertexData[vertexCursor+1] = y2;
		vertexCursor += stride;

		vertexData[vertexCursor] = x3;
		vertexData[vertexCursor+1] = y3;
		vertexCursor += stride;
	}
	
	/**
	 * Only the first three corners are stored, each with its UV pair, and the texture cursor
	 * advances with them.
	 */
	@Override
	public final void setQuad(float x1, float y1, float u1, float v1,float x2, float y2, float u2, float v2, float x3, float y3, float u3, float v3)
	{
		this.setTriangle(x1, y1, x2, y2, x3, y3);
		
		this.writeTexCoords(0, true, u1,v1,u2,v2,u3,v3);
	}

	/**
	 * Repeating the current level only rewinds cursors and keeps the arrays. swapState must run
	 * before ensureCapacity, which reads activeState to find the texture offset.
	 */
	public final void setLevel(int level)
	{
		if (level == this.currentLevel)
		{
			this.reset();
		}
		else
		{			
			this.currentLevel = level;

			this.swapState(level==0?null:this.createLevelBuffer(level));
			
			this.ensureCapacity(level);
		}
	}

	/**
	 * Vertices are copied through a transformed scratch copy when a non-identity matrix is given.
	 * Color bit 0x400 is cleared only once at least one whole color exists, so with none it stays
	 * set for a later call.
	 */
	protected void uploadBuffers(int start, int count, Transform worldMatrix)
	{
		if ((this.flags & 0x201) != 0)
		{
			float[] uploadVerts = this.vertexData;
			if (worldMatrix != null && !worldMatrix.isIdentity())
			{
				uploadVerts = this.transformCopy(this.vertexData, count, worldMatrix);
			}
			
			this.activeState.setFloatData(start, uploadVerts, 0, count);
			
			flags &= ~0x201;
		}

		if ((this.flags & 0x400) != 0)
		{
			int availableColors = colorCursor/byteStride;
			if (availableColors > 0)
			{
			    this.activeState.getAttribute(3,0).putBytes(start, this.colorBytes, 0, availableColors);
			    flags &= ~0x400;
			}
			
		}
	}

	/**
	 * Writes three UV pairs, where slot 1 lands two floats after slot 0. With defPos false the
	 * cursor stays put, so another slot can fill the same three vertices.
	 */
	public final void writeTexCoords(int slot, boolean defPos, float u0, float v0, float u1, float v1, float u2, float v2)
	{
		final float[] vertexData = this.vertexData;
		
		short stride = this.stride;
		
		int texCursor = this.texCursor + (slot * 2);
		
		vertexData[texCursor] = u0;
		vertexData[texCursor+1] = v0;
		texCursor += stride;
		
		vertexData[texCursor] = u1;
		vertexData[texCursor+1] = v1;
		texCursor += stride;
		
		vertexData[texCursor] = u2;
		vertexData[texCursor+1] = v2;
		texCursor += stride;
		
		if (defPos)
		{
			this.texCursor = texCursor;
		}
	}

	public void render(Renderer3D renderer, Transform worldMatrix, int start)
	{
		int length = this.vertexCursor/this.stride;
	    
		// Buffers with flag 256 are appended to. checkCapacity returns -1 when the new vertices do
		// not fit, and the count already stored is drawn instead. Without bit 4, nothing is drawn.
		if (this.activeState != null && this.activeState.hasFlag(256))
		{
			if (length == 0)
			{
				length = this.activeState.getCount();
			}
			else
			{
			    int uploadStart = this.activeState.checkCapacity(length);
			    if (uploadStart != -1)
			    {
	                this.uploadBuffers(uploadStart, length, worldMatrix);
	                this.flags |= 1;
	                length = this.activeState.addCount(length);
			    }
			    else
			    {
			        length = this.activeState.getCount();
			    }
			}
			
			if ((this.flags & 4) == 0)
			{
				length = 0;
			}
			else
			{
				renderer.applyAppearance(DefaultPaint.DEFAULT);
			}
		}
		else
		{
			// Otherwise the data is uploaded at 0 untransformed, and the world matrix is applied
			// through the renderer instead.
			if (length > 0)
			{
				this.uploadBuffers(0, length, null);
			}
			renderer.applyAppearance(worldMatrix);
		}
		
		if (length > 0)
		{	
			this.renderState.applyTo(renderer,start);
			renderer.applyMaterial(this.activeState);

			primitiveLengths[0] = (short)length;
			renderer.submitPrimitive(this.typeId,null,primitiveLengths);
		}
	}

    /**
     * Positions are transformed in place, and bit 1 marks them for re-upload.
     */
    public final void transform(BoundingBox box)
    {
        int vertices = computeKey();
        if (vertices > 0)
        {
            float[] vertexData = this.vertexData;
            PointUtil.transformPointsPooled(vertexData, vertexData, 0, vertices, positionComponents, this.stride, box);
            addFlags(1);
        }
    }
	
	/**
	 * Copies one color into several consecutive vertex slots. Type 3 writes six copies. Type 4
	 * writes four copies the first time and six once colors exist. Any other type writes four.
	 */
	public void appendColors(byte[] uploadBuffer, int offset)
	{
		byte[] colorBytes = this.colorBytes;
		int components = byteStride;

		if (typeId == 4)
		{
			if (colorCursor > 0)
			{
				System.arraycopy(uploadBuffer, offset, colorBytes, colorCursor, components);
				colorCursor+=components;

				System.arraycopy(uploadBuffer, offset, colorBytes, colorCursor, components);
				colorCursor+=components;
			}
		}

		System.arraycopy(uploadBuffer, offset, colorBytes, colorCursor, components);
		colorCursor += components;

		System.arraycopy(uploadBuffer, offset, colorBytes, colorCursor, components);
		colorCursor += components;

		System.arraycopy(uploadBuffer, offset, colorBytes, colorCursor, components);
		colorCursor += components;

		if (typeId == 3)
		{
			System.arraycopy(uploadBuffer, offset, colorBytes, colorCursor, components);
			colorCursor += components;

			System.arraycopy(uploadBuffer, offset, colorBytes, colorCursor, components);
			colorCursor += components;
		}

		System.arraycopy(uploadBuffer, offset, colorBytes, colorCursor, components);
		colorCursor += components;
	}

	/**
	 * The scratch array grows to twice the needed size when too small; for example, a need of 2000
	 * floats allocates 4000.
	 */
	protected float[] transformCopy(float[] vertexData, int count, Transform matrix)
	{
		short stride = this.stride;
		int capacity = stride * count;
		
	    if (scratchFloats.length < capacity)
		{
			scratchFloats = new float[capacity*2];
		}
	    
		System.arraycopy(vertexData,0,scratchFloats,0,capacity);
		
		if (this.positionComponents == 2)
		{
			matrix.transformPointsStrided(scratchFloats,0,count,1,stride);
		}
		else
		{
		    matrix.scalePoints(scratchFloats, 0, count, 1, stride);
		}
	    
		return scratchFloats;
	}
	
	@Override
	protected final int computeKey()
	{
		return this.vertexCursor/this.stride;
	}
	
	/**
	 * Capacity is six vertices per level; for example, stride 5 at level 2 gives 60 floats. Level
	 * 0 drops the vertex array.
	 */
	protected void ensureCapacity(int level)
	{
		int capacity = 6*stride*level;
		
		
		if (capacity == 0)
		{
			this.vertexData = null;
		}
		else
		{
		    float[] vertexData = this.vertexData;
		    // Reallocation drops existing data and rewinds vertexCursor; an array of the same
		    // length is reused as it is.
		    if (vertexData == null || vertexData.length != capacity)
		    {
		        vertexData = this.vertexData = new float[capacity];
		        this.vertexCursor = 0;
		        if (this.hasFlag(16))
		        {
		            // Extra bytes are turned into floats; for example, 8 bytes move the first
		            // texture pair to float 2.
		            this.texCursor = (short) (defaultTexOffset = (short) (activeState.getAttributeAt(5).getExtraSize()/Float.BYTES));
		        }
		    }
		}
			
		if (this.hasFlag(8))
		{
			capacity = 6*byteStride*level;
			
			if (this.colorBytes == null || this.colorBytes.length != capacity)
			{
				this.colorBytes = new byte[capacity];
				this.colorCursor = 0;
			}
		}
	}

	/**
	 * The first call creates material 0 and picks default alpha or opaque blending depending on
	 * hasValidBounds. Later calls only rebind the texture, and only when it differs.
	 */
	public void setContext(Bitmap2 context7)
	{
		this.context7 = context7;
		Material state = this.renderState.getMaterial(0);
		if (state == null)
		{
			state = this.context.setSceneConfig(context7);
			this.renderState.setMaterial(0, state);
			if (this.hasValidBounds(context7))
			{
				state.setDefaultAlpha();
			}
			else
			{
				state.setOpaqueBlend();
			}

		}
		else if (state.getTexture() != context7)
		{
			state.setTextureRef(context7);
		}
	}

	protected VertexBuffer createLevelBuffer(int level)
	{
		return this.allocateBuffer(level*6);
	}

	/**
	 * Each color adds one float slot and each texture pair adds two. For example, 2 positions plus
	 * color plus one pair gives 5. Each enabled part also marks its data for upload.
	 */
	protected void updateStride()
	{
		int stride = this.positionComponents;
		
		// flag 8: one color slot per vertex
		if (this.hasFlag(8))
		{
			stride += 1;
			this.addFlags(1024);
		}
		
		// flags 16 and 32: one texture coordinate pair each
		if (this.hasFlag(16))
		{
			stride += 2;
			this.addFlags(512);
		}
		
		if (this.hasFlag(32))
		{
			stride += 2;
			this.addFlags(512);
		}
		
		this.stride = (short) stride;
		
		
	}

	/**
	 * Rewinds all three cursors, with the texture cursor returning to its default offset, and
	 * marks everything for re-upload.
	 */
	public void reset()
	{
		vertexCursor = 0;
		this.flags |= 1;
		
		texCursor = defaultTexOffset;
		this.flags |= 0x200;
		
		colorCursor = 0;
		this.flags |= 0x400;
	}

	public final Bitmap2 getContext()
	{
		return context7;
	}

	/**
	 * Changing the stride invalidates any vertices already written, so the cursors are reset at
	 * once.
	 */
	public void enableColors()
	{
		if (!this.hasFlag(8))
		{
			this.addFlags(8);
			this.updateStride();
			this.reset();
		}
	}
}
