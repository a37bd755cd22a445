/*
 * A base GL renderer context. It lazily creates its GlApi and ShaderManager in ensureInit and
 * gives that GlApi to the active GlRenderer from getIndexedRenderer, which onBeforeRun calls
 * before the parent runs. Texture creation goes from bindVertexBuffer, which binds and sets
 * parameters, to setBufferEnabled, which uploads pixels. Integer-array operations are dispatched
 * by id: readInto 0 generates framebuffers, and writeFrom 0 deletes textures, 2 or 3 calls
 * frontFace per entry, and 4 calls cullFace per entry. Other ids go to RenderContext.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.game.platform.impl.graphics.g3d.gles.ContextNode;
import com.game.platform.impl.graphics.g3d.gles.StateNode;
import com.game.platform.impl.graphics.g3d.gles.RenderContext;
import com.b.e.buffer2.BufferUtils;
import com.b.e.engine.GameEngine;
import com.b.e.view.Graphics;
import com.b.e.view.Panel;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ImageFactory;
import com.b.e.n.scene.Material;
import com.b.e.n.scene.NodeFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class TextureGlRenderer extends RenderContext {
    /**
     * One int array per entry, passed unchanged to the RenderContext constructor.
     */
    private static final int[][] vertexLayouts;

    static {
        vertexLayouts = new int[][]{
                {4, 0, 1, 128, 129},
                {4, 0, 1},
                {4, 0, 1},
                {4, 128},
                {129, 128},
                {4, 0, 1},
                {0},
                {4, 0, 1}
        };
    }

    /**
     * null until ensureInit runs createContext.
     */
    protected GlApi gl;

    /**
     * Created together with gl; releaseResources reinitializes its bindings.
     */
    private ShaderManager texCache;

    protected TextureGlRenderer(GameEngine context, ImageFactory imageFactory, NodeFactory nodeFactory, int[] uniformTypes, int[] lightingTypes) {
        super(context, imageFactory, nodeFactory, vertexLayouts, uniformTypes, lightingTypes);
    }

    @Override
    public final int queryLimit(int id) {
        return GlEnums.getFormat(id);
    }

    @Override
    protected int bindVertexBuffer(Bitmap2 b, int wrap, int wrap2, int tileMode, int minFilter, int magFilter, boolean alphaChannel) {
        // 3553 is the 2D texture target; 10241/10240 set the min/mag filters, 10242/10243 the S/T wrap modes
        int handle = primaryTracker.readNext();
        gl.bindTexture(3553, handle);
        // The min filter depends on both tileMode and minFilter, the mag filter on magFilter only.
        int minValue = GlEnums.toGlMinFilter(tileMode, minFilter);
        int magValue = GlEnums.toGlMagFilter(magFilter);
        gl.texParameterf(3553, 10241, (float) minValue);
        gl.texParameterf(3553, 10240, (float) magValue);
        gl.texParameterf(3553, 10242, (float) GlEnums.toGlWrap(wrap));
        gl.texParameterf(3553, 10243, (float) GlEnums.toGlWrap(wrap2));
        setBufferEnabled(b, alphaChannel);
        // Mipmaps are generated only when Material.isSet accepts tileMode, after the level-0
        // upload.
        if (Material.isSet(tileMode)) {
            gl.generateMipmap(3553);
        }
        return handle;
    }

    @Override
    public Panel createHandle(int width, int height, int scale) {
        return new OffscreenTarget(this, width, height);
    }

    @Override
    public void readInto(int index, int[] data, int offset, int length) {
        if (index != 0) {
            super.readInto(index, data, offset, length);
        } else {
            gl.genFramebuffers(length, data, offset);
        }
    }

    @Override
    public void releaseResources(ContextNode cacheManager, StateNode lick) {
        // texCache is still null when ensureInit has not run, so the call is skipped.
        if (texCache != null)
            texCache.initBindings();
        super.releaseResources(cacheManager, lick);
    }

    @Override
    protected void setBufferEnabled(Bitmap2 bitmap, boolean jAlphaType) {
        int bpp = bitmap.getFormat();
        int type = 5121;
        byte[] bytes;
        // Format 1 bitmaps are converted through getBytes(2, jAlphaType); other formats upload
        // their raw data.
        if (bpp == 1) {
            bytes = bitmap.getBytes(2, jAlphaType);
        } else {
            bytes = bitmap.getData();
        }

        int length = bytes.length;
        ByteBuffer buffer = BufferUtils.allocateWith(length, null);
        buffer.put(bytes);
        ((Buffer) buffer).rewind();
        int format = GlEnums.toGlPixelFormat(bpp);
        // Level 0 with no border, unsigned bytes (5121), and the same format value for the
        // internal and pixel formats. The buffer is released right after.
        gl.texImage2DFull(3553, 0, format, bitmap.getWidth(), bitmap.getHeight(), 0, format, type, buffer);
        BufferUtils.release(buffer);
    }

    @Override
    public void invokeNamedWith(String a, String b, String c) {
        // The three strings are not read.
        gl.createProgram();
    }

    @Override
    public final int getTileIndex(int format) {
        return GlEnums.toGlType(format);
    }

    protected abstract GlApi createContext();

    @Override
    public void writeFrom(int Q, int[] buf, int off, int len) {
        if (Q != 0) {
            if (Q == 2 || Q == 3) {
                // len becomes the end index. For example, off 2 and len 3 pass buf[2], buf[3] and
                // buf[4].
                len += off;
                while (off < len) {
                    gl.frontFace(buf[off]);
                    off++;
                }
            } else if (Q == 4) {
                len += off;
                while (off < len) {
                    gl.cullFace(buf[off]);
                    off++;
                }
            } else
                super.writeFrom(Q, buf, off, len);
        } else {
            gl.deleteTextures(len, buf, off);
        }
    }

    @Override
    protected void onBeforeRun() {
        // The renderer gets its GlApi before the parent's run starts.
        getIndexedRenderer();
        super.onBeforeRun();
    }

    /**
     * Runs once; later calls keep the existing context and cache.
     */
    protected void ensureInit() {
        if (gl == null) {
            gl = createContext();
            texCache = new ShaderManager(this);
        }
    }

    public Graphics getIndexedRenderer() {
        // The active tween must be a GlRenderer, or the cast fails.
        GlRenderer renderer = (GlRenderer) getActiveTween();
        ensureInit();
        // set context override
        renderer.assignLayer(gl);
        return renderer;
    }

    public final ShaderManager getTexCache() {
        return texCache;
    }
}
