package com.engine.backend.graphics.opengl.gles.render.shader;

/**
Maps engine enumerations to OpenGL enum values.
*/
public class GlEnums
{
    /**
     * Indexed by the engine format type, so only 0 to 4 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    static final int[] formats =
    {
	0, 1, 3, 4, 5,
    };

    public static int getFormat( int formatType )
    { return formats[formatType]; }

    // GL blend factor enums, from GL_ZERO to GL_SRC_ALPHA_SATURATE
    static final int[] blendFactors =
    {
	0,
	1,

	768,
	769,
	770,
	771,

	774,
	775,
	772,
	773,

	776,
    };

    // GL_RGB, GL_ALPHA, GL_LUMINANCE, GL_LUMINANCE_ALPHA, otherwise GL_RGBA
    public static int toGlPixelFormat( int format )
    {
	// Values are the GL pixel format enums named above; engine formats 1 and 2 and any unlisted
	// value fall through to GL_RGBA.
	return switch( format )
	{
	case 0: yield 6407;
	case 3: yield 6406;
	case 4: yield 6409;
	case 5: yield 6410;
	default: yield 6408;
	};
    }

    // GL_CLAMP_TO_EDGE for 0, otherwise GL_REPEAT
    public static int toGlWrap( int wrapBits )
    {
	if( wrapBits == 0 ) return 33071;
	return 10497;
    }

    // GL_NEAREST / GL_LINEAR and the mipmap variants
    public static int toGlMinFilter( int filter, int mipMap )
    {
	// mipMap must be exactly 1 to pick the first value of each pair; any other mipMap value picks
	// the second.
	return switch( filter )
	{
	case 0 -> mipMap == 1 ? 9728 : 9729;
	case 1 -> mipMap == 1 ? 9984 : 9985;
	case 2 -> mipMap == 1 ? 9986 : 9987;
	default -> 9728;
	};
    }

    // GL_LINEAR for 2, otherwise GL_NEAREST
    public static int toGlMagFilter( int filterBits )
    {
	if( filterBits == 2 )
	{
	    return 9729;
	}
	return 9728;
    }

    // GL_BYTE, GL_SHORT, GL_FLOAT, GL_FIXED, GL_UNSIGNED_BYTE, GL_UNSIGNED_SHORT
    public static int toGlType( int type )
    {
	// Unknown types yield Integer.MIN_VALUE rather than throwing, so callers must check the result
	// before passing it to GL.
	return switch( type )
	{
	case 0 -> 5120;
	case 1 -> 5122;
	case 4 -> 5126;
	case 66 -> 5132;
	case 128 -> 5121;
	case 129 -> 5123;
	default -> Integer.MIN_VALUE;
	};
    }
}
