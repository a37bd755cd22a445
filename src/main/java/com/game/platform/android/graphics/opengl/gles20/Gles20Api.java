/*
 * Implements each GlApi method as one static call into android.opengl.GLES20 and keeps no state,
 * so one instance can be shared, but every call must run on the thread whose EGL context is
 * current. Arguments pass through unchanged except where a count is derived from an array length
 * or a trailing parameter is not forwarded. Return values are whatever GL returns.
 */
package com.game.platform.android.graphics.opengl.gles20;

import android.opengl.GLES20;

import com.engine.backend.graphics.opengl.gles.render.shader.GlApi;

import java.nio.Buffer;

/**
 * GlApi over android.opengl.GLES20. GlApi's method names follow its callers, not GL, so each
 * method notes the GLES20 call it makes, as the renderer classes use it.
 */
public class Gles20Api extends GlApi {
    /** glCreateProgram: ShaderProgram2.link treats 0 as "could not create program". */
    @Override
    public int getError() {
        return GLES20.glCreateProgram();
    }

    @Override
    public void activeTexture(int texture) {
        GLES20.glActiveTexture(texture);
    }

    /** glDrawArrays(mode, first, count) */
    @Override
    public void vertexAttribIndex(int index, int size, int field) {
        // Arguments go through as mode, first and count, so (mode, 0, 6) draws six vertices
        // starting at vertex 0.
        GLES20.glDrawArrays(index, size, field);
    }

    /** glBufferData(target, size, data, usage); count is the element type, which GL does not take. */
    @Override
    public void vertexAttribBuffer(int index, int size, Buffer buffer, int offset, int count) {
        // index becomes the target and the value given as offset becomes GL's usage argument; size
        // is a byte count, and each call replaces the buffer's whole store.
        GLES20.glBufferData(index, size, buffer, offset);
    }

    /** glVertexAttribPointer with an offset into the bound array buffer. */
    @Override
    public void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
        // offset counts bytes into the buffer bound to the array-buffer target, so that buffer
        // must be bound before this call.
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
    }

    @Override
    public void vertexAttribPointerBuffer(int index, int size, int type, boolean normalized, int stride, Buffer buffer) {
        // Here the attribute data is read from the given client-memory Buffer rather than from a
        // buffer object.
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, buffer);
    }

    @Override
    public int getAttribLocation(int index, String name) {
        // The first parameter is passed as the program id; GL returns -1 when the program has no
        // active attribute of that name.
        return GLES20.glGetAttribLocation(index, name);
    }

    /** glShaderSource(shader, source) */
    @Override
    public void bindAttribLocation(int program, String name) {
        // The source replaces any earlier source of that shader and is used only at the next
        // compile.
        GLES20.glShaderSource(program, name);
    }

    /** glCompileShader(shader) */
    @Override
    public void enableVertexAttrib(int index) {
        // Whether it compiled is read afterwards through getBufferParameter, which maps to
        // glGetShaderiv, and the log is read through getVersion.
        GLES20.glCompileShader(index);
    }

    @Override
    public void framebufferRenderbuffer(int target, int attachment, int renderbufferTarget, int renderbuffer) {
        GLES20.glFramebufferRenderbuffer(target, attachment, renderbufferTarget, renderbuffer);
    }

    @Override
    public void framebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    /** glCullFace(mode) */
    @Override
    public void compileShader(int shader) {
        GLES20.glCullFace(shader);
    }

    /** glLinkProgram(program) */
    @Override
    public void deleteShader(int shader) {
        // Link status is read through getIntegerArray, which maps to glGetProgramiv, and the log
        // through getRenderer; shaders must already be attached through pixelStorei.
        GLES20.glLinkProgram(shader);
    }

    /** glUseProgram(program) */
    @Override
    public void deleteProgram(int programId) {
        GLES20.glUseProgram(programId);
    }

    @Override
    public void bindTexture(int target, int textureId) {
        GLES20.glBindTexture(target, textureId);
    }

    /** glFrontFace(mode) */
    @Override
    public void clear(int mask) {
        GLES20.glFrontFace(mask);
    }

    @Override
    public void blendFunc(int srcFactor, int dstFactor) {
        GLES20.glBlendFunc(srcFactor, dstFactor);
    }

    /** glDeleteShader(shader) */
    @Override
    public void frontFace(int mode) {
        GLES20.glDeleteShader(mode);
    }

    @Override
    public void texParameteri(int target, int name, int value) {
        GLES20.glTexParameteri(target, name, value);
    }

    /** glEnableVertexAttribArray(index) */
    @Override
    public void logicOp(int opcode) {
        GLES20.glEnableVertexAttribArray(opcode);
    }

    @Override
    public int createShader(int shaderType) {
        return GLES20.glCreateShader(shaderType);
    }

    @Override
    public void uniform3fv(int uniformLocation, float[] data) {
        // The count is whole vec3s by integer division: 6 floats send 2, and with 7 floats the
        // last float is not sent.
        GLES20.glUniform3fv(uniformLocation, data.length / 3, data, 0);
    }

    /** glUniformMatrix4fv: the 16-float matrices of the MV, MVP and texture matrix uniforms. */
    @Override
    public void uniform1fv(int uniformLocation, float[] data) {
        // Integer division gives whole matrices, so 32 floats upload two; transpose is always
        // false, so the floats must be column-major.
        GLES20.glUniformMatrix4fv(uniformLocation, data.length / 16, false, data, 0);
    }

    /** glUniform4fv: colors, material and light blocks, all vec4 arrays. */
    @Override
    public void uniform2fv(int uniformLocation, float[] data) {
        // Twelve floats upload three vec4s; floats past a multiple of four are not sent.
        GLES20.glUniform4fv(uniformLocation, data.length / 4, data, 0);
    }

    /** glUniform1fv: plain float arrays such as the fog data. */
    @Override
    public void uniform4fv(int uniformLocation, float[] data) {
        // Every float is one element, so the count is the full array length.
        GLES20.glUniform1fv(uniformLocation, data.length, data, 0);
    }

    @Override
    public void bindFramebuffer(int target, int framebuffer) {
        GLES20.glBindFramebuffer(target, framebuffer);
    }

    @Override
    public void renderbufferStorage(int target, int internalFormat, int width, int height) {
        GLES20.glRenderbufferStorage(target, internalFormat, width, height);
    }

    @Override
    public void bindRenderbuffer(int target, int renderbuffer) {
        GLES20.glBindRenderbuffer(target, renderbuffer);
    }

    /** glDisableVertexAttribArray(index) */
    @Override
    public void hint(int mode) {
        GLES20.glDisableVertexAttribArray(mode);
    }

    /** glDrawElements(mode, count, type, offset) from the bound element buffer. */
    @Override
    public void viewport(int x, int y, int width, int height) {
        // x becomes the mode, y the index count, width the index type and height the byte offset
        // into the bound element buffer.
        GLES20.glDrawElements(x, y, width, height);
    }

    /** glDeleteProgram(program) */
    @Override
    public void cullFace(int mode) {
        GLES20.glDeleteProgram(mode);
    }

    @Override
    public int getUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    /** glScissor(x, y, width, height) */
    @Override
    public void blendColorBits(int p0, int p1, int p2, int p3) {
        GLES20.glScissor(p0, p1, p2, p3);
    }

    /** glDrawElements(mode, count, type, indices) from client memory. */
    @Override
    public void bufferData(int target, int size, int usage, Buffer data) {
        // target, size and usage become mode, count and type, and data holds the indices
        // themselves.
        GLES20.glDrawElements(target, size, usage, data);
    }

    /** glUniform1i(location, value) */
    @Override
    public void stencilFunc(int func, int ref) {
        // Sets an int uniform on the program currently in use, so that program must be bound
        // first.
        GLES20.glUniform1i(func, ref);
    }

    /** glPolygonOffset(factor, units) */
    @Override
    public void depthRange(float v, float v1) {
        GLES20.glPolygonOffset(v, v1);
    }

    @Override
    public void deleteTextures(int count, int[] handles, int offset) {
        GLES20.glDeleteTextures(count, handles, offset);
    }

    @Override
    public void enable(int capability) {
        GLES20.glEnable(capability);
    }

    @Override
    public void clearColor(float r, float g, float b, float a) {
        GLES20.glClearColor(r, g, b, a);
    }

    @Override
    public void disable(int capability) {
        GLES20.glDisable(capability);
    }

    /** glUniform1f(location, value) */
    @Override
    public void lineWidth(int index, float v) {
        // index is the uniform location; like the other uniform setters, this writes to the
        // program in use.
        GLES20.glUniform1f(index, v);
    }

    /** glGenBuffers: the ids handed out on channel 1 name buffer objects. */
    @Override
    public void deleteFramebuffers(int count, int[] refs, int offset) {
        // Writes count new ids into refs starting at offset, so refs needs at least offset + count
        // entries.
        GLES20.glGenBuffers(count, refs, offset);
    }

    /** glViewport(x, y, width, height) */
    @Override
    public void clearBuffer(int p0, int p1, int p2, int p3) {
        GLES20.glViewport(p0, p1, p2, p3);
    }

    @Override
    public void genRenderbuffers(int count, int[] refs, int offset) {
        GLES20.glGenRenderbuffers(count, refs, offset);
    }

    /** glGenFramebuffers (OffscreenTarget keeps this id as its framebuffer). */
    @Override
    public void genTextures(int count, int[] refs, int offset) {
        // The same room rule holds here: refs needs offset + count slots for the new framebuffer
        // ids.
        GLES20.glGenFramebuffers(count, refs, offset);
    }

    /** glGenTextures (the ids handed out on channel 0 name textures). */
    @Override
    public void genFramebuffers(int count, int[] refs, int offset) {
        GLES20.glGenTextures(count, refs, offset);
    }

    /** glClear(mask) */
    @Override
    public void useProgram(int programId) {
        GLES20.glClear(programId);
    }

    /** glGetProgramiv(program, name, values, offset) */
    @Override
    public void getIntegerArray(int target, int name, int[] values, int offset) {
        // A single-valued query writes values[offset], so values needs at least offset + 1
        // entries.
        GLES20.glGetProgramiv(target, name, values, offset);
    }

    /** glDeleteBuffers: channel 1 gives back the buffer ids released. */
    @Override
    public void getIntegerv(int name, int[] values, int offset) {
        // name is the number of ids to delete, read from values starting at offset.
        GLES20.glDeleteBuffers(name, values, offset);
    }

    /** glReadPixels(x, y, width, height, format, type, pixels) */
    @Override
    public void texImage2DBuffer(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        // pixels must have room for width × height pixels in the given format and type, read from
        // the current framebuffer.
        GLES20.glReadPixels(x, y, width, height, format, type, pixels);
    }

    @Override
    public void texImage2DFull(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer pixels) {
        // pixels may be null to allocate the level's storage without filling it.
        GLES20.glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
    }

    /** glBufferSubData(target, offset, size, data); flags is the element type, which GL does not take. */
    @Override
    public void bufferSubData(int target, int offset, int size, Buffer data, int flags) {
        // offset and size are byte counts and must fall within the store set by the last
        // glBufferData on that target.
        GLES20.glBufferSubData(target, offset, size, data);
    }

    /** glGetShaderInfoLog(shader) */
    @Override
    public String getVersion(int name) {
        return GLES20.glGetShaderInfoLog(name);
    }

    /** glGetProgramInfoLog(program) */
    @Override
    public String getRenderer(int name) {
        return GLES20.glGetProgramInfoLog(name);
    }

    /** glAttachShader(program, shader) */
    @Override
    public void pixelStorei(int name, int value) {
        // Attached shaders take part in the next link made through deleteShader.
        GLES20.glAttachShader(name, value);
    }

    @Override
    public void generateMipmap(int target) {
        // Derives every smaller level from level 0 of the texture bound to target, so level 0 must
        // be uploaded first.
        GLES20.glGenerateMipmap(target);
    }

    /** glGetShaderiv(shader, name, values, offset) */
    @Override
    public void getBufferParameter(int target, int name, int[] values, int offset) {
        GLES20.glGetShaderiv(target, name, values, offset);
    }

    @Override
    public void texParameterf(int target, int name, float value) {
        GLES20.glTexParameterf(target, name, value);
    }

    @Override
    public void bindBuffer(int target, int buffer) {
        GLES20.glBindBuffer(target, buffer);
    }

    /** glGetError(): checkGLError reads it. */
    @Override
    public int createProgram() {
        // Reading the error clears that flag, so checkGLError sees each recorded error once.
        return GLES20.glGetError();
    }

    @Override
    public void depthMask(boolean enabled) {
        // false stops depth writes, while the depth test still runs if it is enabled.
        GLES20.glDepthMask(enabled);
    }

    @Override
    public void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        GLES20.glColorMask(red, green, blue, alpha);
    }
}
