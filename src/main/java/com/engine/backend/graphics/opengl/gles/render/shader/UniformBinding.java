package com.engine.backend.graphics.opengl.gles.render.shader;

/**
A value bound to a shader program uniform at a fixed location.
*/
public abstract class UniformBinding
{
    /**
     * Uniform location taken from the linked program; bindings are only made for locations other
     * than -1.
     */
    public final int location;

    public UniformBinding( int offset )
    { location = offset; }

    public void bind()
    {}

    public abstract void unbind();
}
