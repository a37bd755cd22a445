/*
 * Generates GLSL vertex shader text from a flag word and names the resulting configuration.
 * buildSource appends declarations, then tex coord assignments, lighting or plain color, fog, and
 * finally the outputs, so each uniform is declared before main uses it. buildName builds a
 * matching name from the color source and the texture and light bits. Instances pass the source
 * and flags up to ShaderBase, which compiles them on load.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.engine.core.graphics.material.ShaderFlags;
import com.app.core.util.BitMath;
import com.b.e.text.StringUtils;

/**
Vertex shader whose source is generated from flags for vertex color, texture
coordinates, lights and fog.
*/
public class VertexShader extends ShaderBase
{
    public static final int LIGHTS_FLAG = BitMath.repeatPattern(1024,8);

    public static final String[] TEX_COORD_ATTRS = StringUtils.numberedNames( "a_TexCoord", 0, 2 );

    public VertexShader( String src, int flags )
    { super( 35633, src, flags ); }

    protected static int lightsBits( int count )
    { return BitMath.repeatPattern(1024,count); }

    /*
    flag bits: 4 vertex color, 64<<n tex coord n, 0x100 fog, 0x200 lit
    material color taken from the vertex or draw color, 1024<<n light n
    */
    public static String buildSource( int flags, int texes, int lights )
    {
	String source =
	"""
attribute vec4 a_Position;
uniform mat4 u_MVPMatrix;
varying vec4 v_VtxColor;
""";
	if( (flags & 4) != 0 )
	{
	    source += "attribute vec4 a_Color;\n";
	}

	if( (flags & LIGHTS_FLAG) != 0 )
	{
	    source += "attribute vec3 a_Normal;\nuniform mat4 u_MVMatrix;\nuniform "+
		lightsDecl(lights) + ";\n"
	    + "uniform vec4 u_Material[5];\n";
	}

	source += "uniform vec4 u_DrawColor;\n";
	if( (flags & ShaderFlags.TEX_COORD_MASK) != 0 )
	{
	    if( texMatrixNames != null )
	    {
		source += "uniform mat4 "+texMatrixNames[0] + ";\n";
	    }
	    source += "varying " + texCoordDecl(texes) + ";\n";
	    for( int i=0; i<texes; i++ )
	    {
		// Unit i is enabled by bit 64<<i, so with two units, bits 64 and 128 choose the a_TexCoord
		// attributes; the varying array always has texes entries.
		if( (flags & (64<<i)) != 0 )
		{
		    source += "attribute vec2 " + TEX_COORD_ATTRS[i] + ";\n";
		}
	    }
	}

	if( (flags & 0x100) != 0 )
	{
	    // u_MVMatrix is declared here only when the lit branch has not already declared it, since
	    // a second declaration would not compile.
	    source += ((flags & LIGHTS_FLAG) == 0 ? "uniform mat4 u_MVMatrix;\n" : "") +
	    "uniform int u_FogMode;\n" +
	    "uniform float u_FogData[3];\n" +
	    "varying float v_FogIntensity;\n";
	}

	source +=
	"""
void main() {
  vec4 vertexColor;
""";
	if( (flags & ShaderFlags.TEX_COORD_MASK) != 0 )
	{
	    for( int i = 0; i < texes; i++ )
	    {
		if( (flags & (64<<i)) != 0 )
		{
		    if( texMatrixNames != null )
		    {
			// Every unit is transformed by the first texture matrix name, the only one declared
			// above.
			source += "  v_TexCoord["+i+"] = vec2(" + texMatrixNames[0] + " * vec4("+TEX_COORD_ATTRS[i]+", 0, 1));\n";
		    }
		    else
		    {
			source += "  v_TexCoord["+i+"] = " + TEX_COORD_ATTRS[i]+";\n";
		    }
		}
	    }
	}

	// output primitive color - gouraud
	if( (flags & LIGHTS_FLAG) != 0 )
	{
	    // Bit 0x200 takes ambient and diffuse colors from a_Color when bit 4 is set, otherwise
	    // from u_DrawColor. Without bit 0x200, they come from u_Material[0] and u_Material[1].
	    source += (flags & 0x200)!=0 ?
	    ((flags & 4)!=0 ?
	    "  vec4 materialColorAmbient = a_Color;\n"
	    + "  vec4 materialColorDiffuse = a_Color;\n" :

	    "  vec4 materialColorAmbient = u_DrawColor;\n"
	    + "  vec4 materialColorDiffuse = u_DrawColor;\n") :

	    "  vec4 materialColorAmbient = u_Material[0];\n"
	    + "  vec4 materialColorDiffuse = u_Material[1];\n";

	    source +=
	    "  vec3 modelViewNormal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));\n"
	    + "  float diffuseIntensity;\n"
	    + "  vertexColor.rgb = u_Material[3].rgb;\n";
	    for( int i=0; i<lights; i++ )
	    {
		if( (flags & (1024<<i)) != 0 )
		{
		    // Each light owns four slots: light 2 reads u_Lights[8] as ambient, u_Lights[9] as
		    // diffuse and u_Lights[11] as the direction dotted with the normal.
		    final int offset = i * 4;
		    source += "  vertexColor.rgb += materialColorAmbient.rgb * u_Lights[" + (offset+ 0) + "].rgb;\n"
		    + "  diffuseIntensity = dot(modelViewNormal, vec3(u_Lights[" + (offset+ 3) + "]));\n"
		    + "  diffuseIntensity = max(diffuseIntensity, 0.0);\n"
		    + "  vertexColor += materialColorDiffuse * u_Lights[" + (offset+ 1) + "] * diffuseIntensity;\n";
		}
	    }
	}
	else
	{
	    source += (flags & 4)!=0 ?
	    "  vertexColor = a_Color * u_DrawColor;\n" :
	    "  vertexColor = u_DrawColor;\n";
	}

	// Fog mode 0 gives (u_FogData[0] - distance) * u_FogData[1], so 10, 0.1 and distance 4 give
	// 0.6. Mode 1 gives exp2(-distance * u_FogData[2]), and mode 2 squares that product first. The
	// result is clamped to 0..1.
	if( (flags & 0x100) != 0 )
	{
	    // Fog reads u_MVMatrix, which is declared in the lit branch above or, without lights,
	    // with the fog uniforms.
	    source +=
	    "  vec3 viewPos = vec3(u_MVMatrix * a_Position);\n"
	    + "  float eyeDist = length(viewPos);\n"
	    + "  float fogIntensity = 1.0;\n"
	    + "  if (u_FogMode == 0)\n"
	    + "  {\n"
	    + "    fogIntensity = (u_FogData[0] - eyeDist) * u_FogData[1];\n"
	    + "  }\n"
	    + "  else if (u_FogMode >= 1)\n"
	    + "  {\n"
	    + "    float scaledDist = eyeDist * u_FogData[2];\n"
	    + "    if (u_FogMode == 2)\n"
	    + "    {\n"
	    + "      scaledDist *= scaledDist;\n"
	    + "    }\n"
	    + "    fogIntensity = exp2(-scaledDist);\n"
	    + "  }\n"
	    + "  v_FogIntensity = clamp(fogIntensity, 0.0, 1.0);\n";
	}

	source += "  v_VtxColor = vertexColor;\n"
	+ "  gl_Position = u_MVPMatrix * a_Position;\n"
	+ "}\n";

	return source;
    }

    /**
    name describing a shader configuration: color source, number of tex coords
    and number of lights
    */
    public static String buildName( int flags, int texes, int lights )
    {
	String name;
	name = (flags & 4) != 0 ? "VS_VtxColor" : "VS_DrawColor";
	if( (flags & ShaderFlags.TEX_COORD_MASK) != 0 )
	{
	    // BitMath.countMatchingBits is given base bit 64 with texes here, and 1024 with lights
	    // below, for each suffix number.
	    name += "_Tex"+BitMath.countMatchingBits(flags,64,texes);
	}
	if( (flags & LIGHTS_FLAG) != 0 )
	{
	    name += "_Lights"+BitMath.countMatchingBits(flags,1024,lights);
	}
	return name;
    }
}
