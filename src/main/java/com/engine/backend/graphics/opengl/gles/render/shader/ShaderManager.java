/*
 * Caches vertex shaders, fragment shaders and linked programs in three growable lists and hands
 * out shared instances. getProgram picks the vertex shader by its flags and the fragment shader by
 * flags plus a path and position. It then reuses or creates the program for that exact pair.
 * Nothing is compiled here; ShaderProgram2.link does that later. Lookups are linear scans, each
 * miss appends a new entry, and nothing here removes entries.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.util.array.ObjectList;
import com.b.e.buffer.BufferedIntWriter;
import com.app.bits.BitUtils;

/**
Creates and caches the vertex shaders, fragment shaders and linked programs,
looked up by their flags.
*/
public class ShaderManager
{
    private final TextureGlRenderer context;

    private final ObjectList vertexShaders = new ObjectList(8,8);
    private final ObjectList fragmentShaders = new ObjectList(8,8);
    private final ObjectList programs = new ObjectList(8,8);

    protected final BufferedIntWriter positionBinding;
    protected final BufferedIntWriter colorBinding;
    protected final BufferedIntWriter texCoordBinding;

    public ShaderManager( TextureGlRenderer r )
    {
	context = r;
	positionBinding = new BufferedIntWriter( r, 2, 0 );
	colorBinding = new BufferedIntWriter( r, 3, 0 );
	texCoordBinding = new BufferedIntWriter( r, 2, 0 );
    }

    public ShaderProgram getShader( int flags, int[] path, int pos )
    {
	int		n;
	int		i;
	ShaderProgram	shader;

	n = fragmentShaders.size();
	shader = null;
	for( i=0; i<n; i++ )
	{
	    shader = (ShaderProgram)fragmentShaders.get( i );
	    // The first cached fragment shader whose matches accepts the flags, path and position
	    // wins. On a miss, shader is left null so one is built below with two texture units.
	    if( shader.matches(flags,path,pos) ) break;
	    shader = null;
	}
	if( shader == null )
	{
	    String shaderName = ShaderProgram.fragmentShaderName( flags );
	    shader = createShader( ShaderProgram.buildFragmentSource(flags, 2, path, pos), shaderName, flags, path, pos );
	}
	return shader;
    }

    public ShaderProgram createShader( String shaderSource, String shaderName, int flags, int[] path, int pos)
    {
	ShaderProgram	shader;

	shader = new ShaderProgram(shaderSource, flags, path, pos);
	shader.onSourceSet( shaderName );
	// Appended without a duplicate check; getShader returns whichever matching entry comes first.
	fragmentShaders.add( shader );
	return shader;
    }

    public ShaderProgram2 getProgram( int vtxFlags, int matFlags, int lightFlags, int[] path, int pos )
    {
	VertexShader vtx;
	ShaderProgram frag;
	ShaderProgram2 lnk;

	// With a positive lightFlags, the bits from VertexShader.lightsBits are merged in, so the
	// vertex cache key depends on them; zero or negative leaves vtxFlags as is.
	vtx = getVertexShader( lightFlags > 0 ? vtxFlags | VertexShader.lightsBits(lightFlags) : vtxFlags );
	frag = getShader( matFlags, path, pos );
	lnk = findProgram( vtx, frag );

	if( lnk == null )
	{
	    lnk = new ShaderProgram2(context,vtx,frag);
	    programs.add( lnk );
	}
	return lnk;
    }

    public ShaderProgram2 findProgram( VertexShader vtx, ShaderProgram frag )
    {
	int n;
	int i;
	ShaderProgram2 shader;

	n = programs.size();
	for( i=0; i<n; i++ )
	{
	    shader = (ShaderProgram2)programs.get( i );
	    // Compared by identity, which works because getVertexShader and getShader return cached
	    // instances, so equal flags give the same objects.
	    if( shader.vertexShader == vtx && shader.fragmentShader == frag ) return shader;
	}
	return null;
    }

    public VertexShader getVertexShader( int flags )
    {
	VertexShader	path;

	path = (VertexShader)BitUtils.findFlag( vertexShaders, flags, 3 );
	if( path == null )
	{
	    // Built for two texture units and eight lights, the same limits used for the name.
	    String shaderSource = VertexShader.buildSource(flags, 2, 8);
	    String shaderName = VertexShader.buildName(flags, 2, 8);
	    path = createVertexShader(shaderSource, shaderName, flags);
	}
	return path;
    }

    public VertexShader createVertexShader(String shaderSource, String shaderName, int flags)
    {
	VertexShader path;

	path = new VertexShader(shaderSource, flags);
	path.onSourceSet( shaderName );
	vertexShaders.add( path );
	return path;
    }

    public void initBindings()
    {
	bind( positionBinding, vertexShaders );
	bind( colorBinding, fragmentShaders );
	bind( texCoordBinding, programs );
    }

    public void bind( BufferedIntWriter writer, ObjectList set )
    {
	writer.pushAll( set, false );
    }
}
