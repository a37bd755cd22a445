/*
 * Holds one shader's type code, source text and GL handle, plus shared name tables for
 * per-texture-unit uniforms. load runs the static compile with the stored type and source and
 * records the result through setIndex. getIndex therefore returns 0 until a compile succeeds and
 * after one fails. ShaderProgram2.link relies on that 0 to decide whether a shader still needs
 * loading.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.app.log.Preconditions;
import com.b.e.buffer.IndexedSlot;
import com.b.e.text.StringUtils;
import com.app.bits.FlagSet;

/**
Base of the vertex and fragment shaders; holds the source and the GL handle
once compiled.
*/
public abstract class ShaderBase extends FlagSet implements IndexedSlot
{
    public static final String[] texMatrixNames;
    public static final String[] texSamplerNames;
    public static final String[] texEnvNames;
    static
    {
	texMatrixNames = StringUtils.numberedNames( "u_TexMatrix", 0, 2 );
	texSamplerNames = StringUtils.numberedNames( "u_TexSampler", 0, 2 );
	texEnvNames = StringUtils.numberedNames( "u_TexEnvironment", 0, 2 );
    }

    private final int type;
    private final String source;

    private int handle;

    public ShaderBase( int t, String src, int flags )
    {
	type = t;
	source = src;
	getEntryData( flags );
    }

    public void onSourceSet( String name ) {}

    @Override
    public final int getIndex() { return handle; }

    @Override
    public void setIndex( int index )
    { handle = index; }

    /**
    compiles a shader of the given type, returning 0 when it can't be created
    or compiled
    */
    protected static int compile( GlApi gl, int type, String source )
    {
	int[]	status;
	String	update;
	int	shader;

	shader = gl.createShader( type );
	// A 0 from createShader means no shader object was made; that case is reported and 0 is
	// returned without the source being used.
	if( shader == 0 )
	{
	    Preconditions.throwIllegalArgument( "Shader", "compile", "Could not create shader "+type );
	}
	else
	{
	    gl.bindAttribLocation( shader, source );
	    gl.enableVertexAttrib( shader );
	    status = new int[1];
	    // GL_COMPILE_STATUS
	    gl.getBufferParameter( shader, 35713, status, 0 );
	    if( status[0] == 0 )
	    {
		update = gl.getVersion( shader );
		gl.frontFace( shader );
		Preconditions.throwIllegalArgument( "Shader", "compile", "Could not compile shader "+type+": "+update+"\n"+source );
		// Reset after reporting the failure so callers get 0 rather than the handle of a shader
		// that failed to compile.
		shader = 0;
	    }
	}
	return shader;
    }

    protected static String texCoordDecl( int texes )
    { return "vec2 v_TexCoord[" + texes + "]"; }

    /**
     * Four vec4 slots per light, so 8 lights give "vec4 u_Lights[32]"; VertexShader reads slots
     * i*4, i*4+1 and i*4+3 for light i.
     */
    protected static String lightsDecl( int lights )
    { return "vec4 u_Lights[" + (lights * 4) + "]"; }

    protected int load( GlApi gl )
    {
	setIndex( compile(gl,type,source) );
	return handle;
    }
}
