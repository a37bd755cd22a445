/*
 * Material subclass that keeps a two-float custom data buffer in step with its cull mode. For mode
 * 1 or 2, setFlags3 reuses or allocates the buffer and writes the given index into it; otherwise
 * it drops the buffer.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.util.array.IntList;
import com.b.e.view.ColorMath;
import com.b.e.n.scene.Material;
import com.b.e.n.scene.NodeFactory;

/**
Material that keeps a two-float custom data buffer up to date while its mode
is 1 or 2, and clears it otherwise.
*/
public class TexCoordGenerator extends Material
{
    public TexCoordGenerator( NodeFactory mem )
    { super(mem); }

    static int twice( int value )
    { return value * 2; }

    private static boolean isFlagged( int flag )
    { return flag == 1 || flag == 2; }

    void addAttrs( IntList m )
    {
	m.add( texture.getFormat() );
	m.add( cullMode );
    }

    @Override
    public void setCullMode( int cullType )
    {
	super.setCullMode( cullType );

	// Re-runs setFlags3 with getFlags4 so the buffer follows the new mode.
	setFlags3( getFlags4() );
    }

    @Override
    public void setFlags3( int dataIndex )
    {
	float[] tmpColor;

	super.setFlags3( dataIndex );

	if( isFlagged(cullMode) )
	{
	    tmpColor = getCustomData();

	    if( tmpColor == null )
	    {
		tmpColor = ColorMath.newFloatBuffer( 2 );
		setCustomData( tmpColor );
	    }
	    ColorMath.writeFloatPixel( dataIndex, 2, tmpColor, 0 );
	}
	else
	{
	    setCustomData( (float[])null  );
	}
    }
}
