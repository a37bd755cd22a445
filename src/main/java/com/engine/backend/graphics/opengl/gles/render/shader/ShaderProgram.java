/*
 * Builds OpenGL ES fragment shaders from fixed-function state bits and describes one compiled
 * variant. buildKey turns output flags and per-stage materials into an integer key and also
 * collects each enabled stage's attribute indices. fragmentShaderName and buildFragmentSource
 * derive a shader name and GLSL text from the flags, the stage combine modes and an alpha-test
 * code. matches tells whether an existing instance fits a requested flag set, uniform list and
 * variant key.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.core.util.ObjectComparisons;
import com.b.e.n.scene.Material;
import com.b.e.n.scene.RenderUtil;
import com.app.core.util.BitMath;
import com.util.array.IntList;
import com.util.array.PrimitiveArrays;

/** Fragment shader generated from the fixed-function state flags. */
public class ShaderProgram extends ShaderBase {
  /** Bit offset of the per-stage texture flags within a key. */
  private static final int texShift = BitMath.log2(1024);
  /** Number of key bits per texture stage. */
  private static final int texBits = BitMath.ceilPowerOfTwo(6);

  /**
   * Every generated source starts with this; the precision line applies only under GL_ES, and
   * v_VtxColor seeds fragColor in main.
   */
  private static final String FRAGMENT_SHADER_HEADER =
      "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec4 v_VtxColor;\n";

  private final int variantKey;
  private final int[] uniformIndices;

  public ShaderProgram(String name, int type, int[] uniformIndices, int variantKey) {
    super(35632, name, type); // GL_FRAGMENT_SHADER
    this.uniformIndices = uniformIndices;
    this.variantKey = variantKey;
  }

  /** Per-stage flags of a texture, shifted to the stage's position in a key. */
  private static int texFlag(int stage, Material tex) {
    // Stage i's flags sit at bit i * texBits + texShift, giving each stage its own texBits-wide
    // field above texShift.
    return tex.getCullMode() << stage * texBits << texShift;
  }

  public static int buildKey(int outputFlags, Material[] stages, IntList uniformIndices) {
    int texState = 0;
    if (stages != null)
      for (int i = 0; i < stages.length; ++i) {
        TexCoordGenerator material = (TexCoordGenerator) stages[i];
        // Null stages are skipped, and a stage whose enable bit is clear in outputFlags adds
        // neither flags nor attributes.
        if (material == null)
          continue;
        // Stage i is enabled by 0x40 shifted left by i, so stage 0 uses 0x40 and stage 1 uses
        // 0x80.
        final int currentStageFlag = 0x40 << i;
        if ((outputFlags & currentStageFlag) != 0) {
          texState |= currentStageFlag | texFlag(i, material);
          // uniformIndices must be non-null whenever a non-null stage is enabled; MaterialPass
          // passes null only with no stages.
          material.addAttrs(uniformIndices);
        }
      }
    // Bit 0x200 is set in every key; bit 0x100, which turns on fog in buildFragmentSource, is
    // copied from outputFlags.
    texState |= 0x200;
    if ((outputFlags & 0x100) != 0)
      texState |= 0x100;
    return texState;
  }

  public static String fragmentShaderName(int outputFlags) {
    return (RenderUtil.DEFAULT_ALIGNMENT & outputFlags) != 0
        ? "FS_VtxColor_Tex" + BitMath.countMatchingBits(outputFlags, 0x40, 0x2)
        : "FS_VtxColor";
  }

  public static String buildFragmentSource(int outputFlags, int stageCount, int[] combines,
                                           int alphaTest) {
    String source;
    if ((outputFlags & RenderUtil.DEFAULT_ALIGNMENT) != 0) {
      String texCoordDecl = texCoordDecl(stageCount);
      // The texture-coordinate varying is declared once for all stages; sampler and environment
      // uniforms follow only for enabled stages.
      source = FRAGMENT_SHADER_HEADER + "varying " + texCoordDecl + ";\n";
      for (int i = 0; i < stageCount; ++i)
        if ((outputFlags & (0x40 << i)) != 0) {
          source += "uniform sampler2D " + texSamplerNames[i] + ";\n";
          source += "uniform vec4 " + texEnvNames[i] + ";\n";
        }
    } else source = FRAGMENT_SHADER_HEADER;

    // The threshold uniform is declared only for codes that emit a comparison in alphaTestSource.
    if (alphaTest != 7 && alphaTest != 0)
      source += "uniform float u_AlphaThreshold;\n";
    final boolean fogEnabled = (outputFlags & 0x100) != 0;
    if (fogEnabled)
      source += "uniform vec3 u_FogColor;\n" +
          "varying float v_FogIntensity;\n";

    source += "void main() {\n  vec4 fragColor = v_VtxColor;\n";

    if ((outputFlags & RenderUtil.DEFAULT_ALIGNMENT) != 0) {
      source += "  vec4 texColor;\n";
      for (int i = 0, stageID = 0; i < stageCount; ++i)
        if ((outputFlags & (0x40 << i)) != 0) {
          // combine modes are read from every second entry, starting at index 1
          final int combine = combines[stageID + 1];
          // stageID advances only for enabled stages, so with stages 0 and 2 enabled their modes
          // come from combines[1] and combines[3].
          stageID += 2;
          source +=
              "  texColor = texture2D(" +
                  texSamplerNames[i] + ", v_TexCoord[" + i + "]);\n";
          // A combine value outside 0 to 5 appends no combine line, so fragColor keeps its value
          // from before this stage was sampled.
          switch (combine) {
            case 4: // =
              source += "  fragColor = texColor;\n";
              break;
            case 3: // *=
              source += "  fragColor *= texColor;\n";
              break;
            case 0: // +=
              source += "  fragColor.rgb += texColor.rgb;\n  fragColor.a *= texColor.a;\n";
              break;
            case 2: // lerp()
              source += "  fragColor.rgb = mix(fragColor.rgb, texColor.rgb, texColor.a*" +
                  texEnvNames[i] + ".a);\n";
              break;
            case 5: { // *= 2
              source += "  fragColor *= vec4(texColor.r*2.0, texColor.g*2.0, texColor.b*2.0, texColor.a)" +
                  ";\n";
              break;
            }
            case 1: { // blend towards the environment color
              final String maskName = texEnvNames[i];
              source += "  " +
                  "" +
                  "fragColor.r = (1.0-texColor.r)*fragColor.r + texColor.r*" + maskName + ".r;\n" +
                  "  fragColor.g = (1.0-texColor.g)*fragColor.g + texColor.g*" + maskName + ".g;\n" +
                  "  fragColor.b = (1.0-texColor.b)*fragColor.b + texColor.b*" + maskName + ".b;\n" +
                  "  fragColor.a *= texColor.a;\n";
              break;
            }
          }
        }
    }

    // mix weights the shaded color by v_FogIntensity: 1.0 keeps the shaded color, 0.0 gives pure
    // u_FogColor.
    if (fogEnabled)
      source += "  fragColor.rgb = mix(u_FogColor, fragColor.rgb, v_FogIntensity);\n";

    source += alphaTestSource(alphaTest);
    return source += "}\n";
  }

  private static String alphaTestSource(int alphaTest) {
    // Value 7 writes the color unconditionally; value 0 discards every fragment; any other value
    // compares alpha and discards failing fragments.
    if (alphaTest == 7)
      return "  gl_FragColor = fragColor;\n";
    if (alphaTest == 0)
      return "  discard;\n";
    // ObjectComparisons.symbolFor supplies the operator placed between the fragment's alpha and
    // the threshold.
    return "  if (fragColor.a " + ObjectComparisons.symbolFor(alphaTest) + " u_AlphaThreshold)\n    gl_FragColor =" +
        " fragColor;\n  else\n    discard;\n";
  }

  public boolean matches(int outputFlags, int[] uniformIndices, int variantKey) {
    // A variant matches only when its flags, its variant key and its uniform index array all equal
    // the requested ones.
    return getFlags() == outputFlags && this.variantKey == variantKey &&
        PrimitiveArrays.equalInts(this.uniformIndices, uniformIndices);
  }
}
