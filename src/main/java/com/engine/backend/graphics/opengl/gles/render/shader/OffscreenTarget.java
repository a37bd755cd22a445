/*
 * Renders a panel into an offscreen GL framebuffer with an RGBA texture as color target and a
 * 16-bit depth renderbuffer, and copies the pixels into the panel's frame bitmap when one exists.
 * onPaint creates the GL objects on the first paint, while framebuffer is still 0, and rebinds
 * them on later paints. It then lets the superclass paint, reads pixels and rebinds framebuffer 0.
 * The pixel buffer is allocated on the first read and released in onRelease.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.b.e.buffer2.BufferUtils;
import com.b.e.view.ColorMath;
import com.b.e.view.Graphics;
import com.b.e.view.Panel;
import com.zaldarel.draw.Bitmap2;
import com.app.log.Preconditions;
import com.game.platform.impl.graphics.g3d.gles.ByteCopier;

import java.nio.ByteBuffer;

public class OffscreenTarget extends Panel {
  private ByteBuffer pixelBuffer;
  private int[] tmpIds = new int[1];
  private int texture, framebuffer, depthBuffer;

  public OffscreenTarget(TextureGlRenderer engine, int targetWidth, int targetHeight) {
    super(engine, targetWidth, targetHeight);
  }

  private void createBuffers(GlApi gl) {
    final int width = getWidth(),
        height = getHeight();
    final int[] tmpIds = this.tmpIds;
    gl.genTextures(1, tmpIds, 0);
    framebuffer = tmpIds[0];
    gl.genFramebuffers(1, tmpIds, 0);
    texture = tmpIds[0];
    gl.genRenderbuffers(1, tmpIds, 0);
    depthBuffer = tmpIds[0];

    gl.bindFramebuffer(36160, framebuffer); // GL_FRAMEBUFFER

    gl.bindTexture(3553, texture); // GL_TEXTURE_2D
    // Null pixel data only reserves panel-sized texture storage; the content comes from rendering
    // into the framebuffer.
    gl.texImage2DFull(3553,
        0,
        6408, // GL_RGBA
        width, height,
        0,
        6408,
        5121, null); // GL_UNSIGNED_BYTE

    // GL_CLAMP_TO_EDGE on both axes
    gl.texParameteri(3553, 10242, 0x812f);
    gl.texParameteri(3553, 10243, 0x812f);

    // GL_LINEAR magnification and minification
    gl.texParameteri(3553, 10240, 9729);
    gl.texParameteri(3553, 10241, 9729);

    // The depth renderbuffer gives offscreen drawing its own depth storage at the same size as the
    // color texture.
    gl.bindRenderbuffer(36161, depthBuffer); // GL_RENDERBUFFER
    gl.renderbufferStorage(36161, 0x81A5, // GL_DEPTH_COMPONENT16
        width, height);

    gl.framebufferTexture2D(36160, 36064, // GL_COLOR_ATTACHMENT0
        3553, texture, 0);
    gl.framebufferRenderbuffer(36160, 36096, // GL_DEPTH_ATTACHMENT
        36161, depthBuffer);
  }

  protected void readPixels(GlApi gl, Bitmap2 frame) {
    final int width = getWidth(),
        height = getHeight();

    final int format = frame.getFormat(),
        channels = ColorMath.channelCountOf(format),
        pxType = 5121, // GL_UNSIGNED_BYTE
        pixelFormat = GlEnums.toGlPixelFormat(format),
        size = width * height * channels;
    ByteBuffer buffer = pixelBuffer;
    // Allocated once and reused, sized width × height × channels from the first frame's format; a
    // 64×32 RGBA frame needs 64 × 32 × 4 = 8192 bytes.
    if (buffer == null)
      pixelBuffer = buffer = BufferUtils.allocateWith(size, null);
    buffer.rewind();
    gl.texImage2DBuffer(0, 0, width, height, pixelFormat, pxType, buffer);
    // Rewinding again after the GL call lets the frame array be filled from the buffer's start.
    buffer.rewind();
    byte[] data = frame.getData();
    if (data != null) {
      buffer.get(data);
      ByteCopier.copyBytes(data, width, height, channels);
    } else Preconditions.throwUnimplemented("DrawSurfaceOffScreenOGLES20", "getPixels");
  }

  @Override
  public void onPaint(Graphics g) {
    TextureGlRenderer renderer = (TextureGlRenderer) owner;
    GlApi gl = ((GlRenderer) g).getGlState();

    if (framebuffer == 0)
      createBuffers(gl);
    else {
      gl.bindFramebuffer(36160, framebuffer);
      gl.bindTexture(3553, texture);
    }
    // GL errors are checked after binding, after painting and after the read, so each check covers
    // a single stage.
    renderer.checkGLError();
    super.onPaint(g);
    renderer.checkGLError();
    Bitmap2 frame = getFrame();
    if (frame != null) {
      readPixels(gl, frame);
      renderer.checkGLError();
    }
    // Binding framebuffer 0 sends later drawing back to the default framebuffer.
    gl.bindFramebuffer(36160, 0);
  }

  @Override
  protected void onRelease() {
    super.onRelease();
    ByteBuffer pixelBuffer = this.pixelBuffer;
    if (pixelBuffer != null)
      BufferUtils.release(pixelBuffer);
  }
}
