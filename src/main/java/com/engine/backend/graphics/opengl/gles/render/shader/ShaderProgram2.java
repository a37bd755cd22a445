/*
 * Joins one vertex shader and one fragment shader into a GL program. link loads any shader whose
 * handle is still 0, then creates and links the program. Only on success does it collect attribute
 * locations with their type codes and a list of renderer sync objects for the uniforms the program
 * declares. use then activates the program, reports the attribute count to the renderer and binds
 * every sync object; unuse unbinds them. use needs a successful link first, because attrIndices
 * and bindings are only filled by buildAttributes.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.util.array.PrimitiveArrays;
import com.app.log.Preconditions;
import com.util.array.IntList;
import com.util.array.ObjectList;
import com.b.e.buffer.IndexedSlot;

/**
Links a vertex and a fragment shader into a single program and keeps its
attribute locations and uniform bindings.
*/
public class ShaderProgram2 implements IndexedSlot
{
    private final TextureGlRenderer context;

    /*
    bindings applied when the program is used and released by unuse()
    */
    protected UniformBinding[] bindings;

    int handle;
    int[] attrIndices, attrTypes;

    /**
     * Starts at -1 and goes up by one per use, so it is 0 after the first use.
     */
    int useCount;

    final VertexShader vertexShader;
    final ShaderProgram fragmentShader;

    public ShaderProgram2( TextureGlRenderer r, VertexShader vs, ShaderProgram ts )
    {
	context = r;
	handle = 0;
	useCount = -1;

	vertexShader = vs;
	fragmentShader = ts;
    }

    private int location( GlApi gl, String name )
    {
	// Names beginning with "a_" are looked up as attributes and all others as uniforms; callers
	// treat -1 as absent.
	return name.startsWith("a_") ? gl.getAttribLocation(handle,name) : gl.getUniformLocation(handle,name);
    }

    private void addBindings( GlRenderer control, ObjectList list )
    {
	GlApi	gl;
	int	offset;
	int	texes;
	int	i;

	gl = control.gl;
	offset = location( gl, "u_MVMatrix" );
	if( offset != -1 ) list.add( control.new ClipRectSync(offset) );
	offset = location( gl, "u_MVPMatrix" );
	if( offset != -1 ) list.add( control.new ClipSync(offset) );
	offset = location( gl, "u_DrawColor" );
	if( offset != -1 ) list.add( control.new ParamSync(offset) );
	// Texture-unit uniforms are probed per unit up to the renderer's unit count, indexing the
	// shared name tables by unit.
	texes = context.getTextureUnitCount();
	for( i=0; i<texes; i++ )
	{
	    if( VertexShader.texMatrixNames != null )
	    {
		offset = location( gl, VertexShader.texMatrixNames[i] );
		if( offset != -1 ) list.add( control.new SamplerBindSync(offset,i) );
	    }
	    offset = location( gl, VertexShader.texSamplerNames[i] );
	    if( offset != -1 ) list.add( control.new ConstantSync(offset,i) );
	    offset = location( gl, VertexShader.texEnvNames[i] );
	    if( offset != -1 ) list.add( control.new SamplerSync(offset,i) );
	}

	offset = location( gl, "u_Lights" );
	if( offset != -1 ) list.add( control.new VertexSync(offset) );
	offset = location( gl, "u_Material" );
	if( offset != -1 ) list.add( control.new ColorSync(offset) );
	offset = location( gl, "u_AlphaThreshold" );
	if( offset != -1 ) list.add( control.new TextureSync(offset) );

	offset = location( gl, "u_FogMode" );
	if( offset != -1 )
	{
	    // Fog is bound only when u_FogMode exists; the data and color locations are passed as
	    // found, -1 included.
	    list.add( control.new ShaderSync(offset,location(gl,"u_FogData"),location(gl,"u_FogColor")) );
	}
    }

    /**
    locations of the leading names that exist in the program, or null if the
    first one is missing
    */
    private int[] findLocations( GlApi gl, String[] names )
    {
	int	n;
	int	i;
	int[]	buffer;
	int	offset;

	n = names.length;
	buffer = new int[n];
	for( i=0; i<n; i++ )
	{
	    offset = location( gl, names[i] );
	    // Stops at the first missing name, so only a leading run counts. With the first name found
	    // and the second missing, the result has length 1; with the first missing, it is null
	    // whatever follows.
	    if( offset == -1 ) break;
	    buffer[i] = offset;
	}
	if( i == 0 ) return null;
	return PrimitiveArrays.copyIntsBounded( buffer, new int[i] );
    }

    private void buildAttributes( GlRenderer control )
    {
	GlApi	gl;
	ObjectList list;
	IntList	indices;
	IntList	types;
	int	offset;
	int[]	offsets;
	int	texes;
	int	i;

	gl = control.gl;
	list = new ObjectList( 4, 8 );
	indices = new IntList( 4, 4 );
	types = new IntList( 4, 4 );
	offset = location( gl, "a_Position" );
	if( offset != -1 )
	{
	    indices.add( offset );
	    types.add( 1 );
	}
	offset = location( gl, "a_Normal" );
	if( offset != -1 )
	{
	    indices.add( offset );
	    types.add( 2 );
	}
	offset = location( gl, "a_Color" );
	if( offset != -1 )
	{
	    indices.add( offset );
	    types.add( 3 );
	}

	offsets = findLocations( gl, VertexShader.TEX_COORD_ATTRS );
	if( offsets != null )
	{
	    indices.addAll( offsets );
	    texes = offsets.length;
	    for( i=0; i<texes; i++ )
	    {
		types.add( 5 );
	    }
	}

	// attrIndices and attrTypes are parallel, with code 1 for position, 2 for normal, 3 for color
	// and 5 for each tex coord. Position, color and one tex coord therefore give types [1, 3, 5].
	attrIndices = indices.toArray();
	attrTypes = types.toArray();

	addBindings( control, list );
	list.toArray( bindings = new UniformBinding[list.size()] );
    }

    /**
    compiles the shaders if needed, links them and, on success, builds the
    attribute and uniform bindings; returns the program handle or 0
    */
    protected int link( GlRenderer renderer )
    {
	GlApi	gl;
	int	vterIndex;
	int	thkyIndex;
	int	status;
	int[]	test;
	String	log;

	gl = renderer.gl;
	vterIndex = vertexShader.getIndex();
	// A 0 handle means not yet loaded, so a shader shared by several programs is compiled once; a
	// failed load leaves 0.
	if( vterIndex == 0 ) vterIndex = vertexShader.load( gl );
	thkyIndex = fragmentShader.getIndex();
	if( thkyIndex == 0 ) thkyIndex = fragmentShader.load( gl );
	status = gl.getError();
	if( status == 0 )
	{
	    Preconditions.throwIllegalArgument( "ShaderProgram", "load", "Could not create program!" );
	}
	else
	{
	    gl.pixelStorei( status, vterIndex );
	    gl.pixelStorei( status, thkyIndex );
	    gl.deleteShader( status );
	    test = new int[1];
	    // GL_LINK_STATUS
	    gl.getIntegerArray( status, 35714, test, 0 );
	    // Any link status other than 1 counts as failure; the log is fetched, the failure is
	    // reported, and the handle becomes 0.
	    if( test[0] != 1 )
	    {
		log = gl.getRenderer( status );
		gl.cullFace( status );
		Preconditions.throwIllegalArgument( "ShaderProgram", "load", "Could not link program: "+log );
		status = 0;
	    }
	}
	// Stored even when 0 so isLinked reports failure; bindings are built only for a nonzero
	// handle.
	setIndex( status );
	if( status != 0 ) buildAttributes( renderer );
	return status;
    }

    public final boolean isLinked()
    { return handle != 0; }

    @Override
    public final int getIndex()
    { return handle; }

    public void use( GlRenderer renderer )
    {
	GlApi	gl;
	int	n;
	int	i;

	gl = renderer.gl;
	gl.deleteProgram( handle );
	renderer.setAttribCount( attrIndices.length );
	n = bindings.length;
	for( i=0; i<n; i++ )
	{
	    bindings[i].bind();
	}
	useCount++;
    }

    void unuse()
    {
	int n;
	int i;

	n = bindings.length;
	for( i=0; i<n; i++ )
	{
	    bindings[i].unbind();
	}
    }

    @Override
    public void setIndex( int index )
    { handle = index; }
}
