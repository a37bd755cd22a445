package com.engine.core.graphics.material;

/**
 * Bits of the shader program flags (see VertexShader.buildSource): 4 vertex color, 64 << n tex coord
 * n for the two texture units, 0x100 fog, 0x200 lit from the vertex or draw color, 1024 << n light n.
 */
public abstract class ShaderFlags
{
    /** Tex coord bits of both texture units. */
    public static final int TEX_COORD_MASK = 64 | 128;

    /** Bits the renderer's own flags may pass on to a program: tex coords, fog and the 8 lights. */
    public static final int SHADER_MASK = TEX_COORD_MASK | 0x100 | (0xFF << 10);
}
