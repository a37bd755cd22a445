/*
 * Declares, as an abstract GL subtype, the OpenGL ES 2.0 entry points the renderer calls, so
 * rendering code depends only on this surface and a subclass supplies the real calls. Arguments
 * are raw GL enum integers, as in the callers' use of 2929 for GL_DEPTH_TEST or 36160 for
 * GL_FRAMEBUFFER.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL;

/** The OpenGL ES 2.0 calls used by the renderer. */
public abstract class GlApi implements GL {
  public abstract int getError();
  public abstract void activeTexture(int texture);

  public abstract void vertexAttribIndex(int index, int size, int field);

  public abstract void vertexAttribBuffer(int index, int size, Buffer buffer, int offset, int count);

  public abstract void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride,
                                           int offset);

  public abstract void vertexAttribPointerBuffer(int index, int size, int type, boolean normalized,
                                                 int stride, Buffer buffer);

  public abstract int getAttribLocation(int index, String name);

  public abstract void bindAttribLocation(int program, String name);

  public abstract void enableVertexAttrib(int index);

  public abstract void framebufferRenderbuffer(int target, int attachment, int renderbufferTarget,
                                               int renderbuffer);

  /**
   * OffscreenTarget attaches its color texture at level 0 to GL_COLOR_ATTACHMENT0 through this
   * call.
   */
  public abstract void framebufferTexture2D(int target, int attachment, int textarget, int texture, int level);

  public abstract void compileShader(int shader);

  public abstract void deleteShader(int shader);

  public abstract void deleteProgram(int programId);

  public abstract void bindTexture(int target, int textureId);

  public abstract void clear(int mask);

  /**
   * DepthBlendState passes values looked up in GlEnums.blendFactors, not its own factor indices.
   */
  public abstract void blendFunc(int srcFactor, int dstFactor);

  public abstract void frontFace(int mode);

  public abstract void texParameteri(int target, int name, int value);

  public abstract void logicOp(int opcode);

  public abstract int createShader(int shaderType);

  public abstract void uniform3fv(int uniformLocation, float[] data);

  public abstract void uniform1fv(int uniformLocation, float[] data);

  public abstract void uniform2fv(int uniformLocation, float[] data);

  public abstract void uniform4fv(int uniformLocation, float[] data);

  public abstract void bindFramebuffer(int target, int framebuffer);

  public abstract void renderbufferStorage(int target, int internalFormat, int width, int height);

  public abstract void bindRenderbuffer(int target, int renderbuffer);

  public abstract void hint(int mode);

  public abstract void viewport(int x, int y, int width, int height);

  public abstract void cullFace(int mode);

  public abstract int getUniformLocation(int program, String name);

  public abstract void blendColorBits(int p0, int p1, int p2, int p3);

  public abstract void bufferData(int target, int size, int usage, Buffer data);

  public abstract void stencilFunc(int func, int ref);

  /**
   * DepthBlendState.applyDefaults passes 0 and 0 here; apply passes its offsetX and offsetY pair
   * while polygon offset fill is enabled.
   */
  public abstract void depthRange(float v, float v1);

  public abstract void deleteTextures(int count, int[] handles, int offset);

  /**
   * Capabilities are GL enum numbers; the callers shown switch 2929, 3042 and 32823 on and off
   * through this method and disable.
   */
  public abstract void enable(int capability);

  public abstract void clearColor(float r, float g, float b, float a);

  public abstract void disable(int capability);

  public abstract void lineWidth(int index, float v);

  public abstract void deleteFramebuffers(int count, int[] refs, int offset);

  public abstract void clearBuffer(int p0, int p1, int p2, int p3);

  /**
   * OffscreenTarget calls each gen method with count 1 and offset 0 and takes the new name from
   * refs[0] before the next call reuses the array.
   */
  public abstract void genRenderbuffers(int count, int[] refs, int offset);

  public abstract void genTextures(int count, int[] refs, int offset);

  public abstract void genFramebuffers(int count, int[] refs, int offset);

  public abstract void useProgram(int programId);

  public abstract void getIntegerArray(int target, int name, int[] values, int offset);

  public abstract void getIntegerv(int name, int[] values, int offset);

  /**
   * OffscreenTarget.readPixels calls this with origin 0,0, the target's width and height, a format
   * from GlEnums.toGlPixelFormat, GL_UNSIGNED_BYTE and a rewound buffer, then copies that buffer
   * into the frame.
   */
  public abstract void texImage2DBuffer(int x, int y, int width, int height,
                                        int format, int type, Buffer pixels);

  /**
   * Passing null pixels, as OffscreenTarget does, only allocates storage for the level without
   * uploading any content.
   */
  public abstract void texImage2DFull(int target, int level, int internalFormat, int width,
                                      int height, int border, int format, int type, Buffer pixels);

  public abstract void bufferSubData(int target, int offset, int size, Buffer data, int flags);

  public abstract String getVersion(int name);

  public abstract String getRenderer(int name);

  public abstract void pixelStorei(int name, int value);

  public abstract void generateMipmap(int target);

  public abstract void getBufferParameter(int target, int name, int[] values, int offset);

  public abstract void texParameterf(int target, int name, float value);

  public abstract void bindBuffer(int target, int buffer);

  public abstract int createProgram();

  /**
   * DepthBlendState drives depth writes and per-channel color writes through this method and
   * colorMask.
   */
  public abstract void depthMask(boolean enabled);

  public abstract void colorMask(boolean red, boolean green, boolean blue, boolean alpha);
}
