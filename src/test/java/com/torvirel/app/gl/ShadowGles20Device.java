/*
 * Emulates the GLES20 entry points in Java, so that rendering code runs under Robolectric and its
 * output can be checked as pixels. Object calls fill static maps keyed by ids from one shared
 * counter, state calls set static fields, and glLinkProgram parses the attached sources into a
 * Program that reads the values glUniform* stores. A draw shades each distinct index once through
 * Program.shadeVertex, clips triangles at the near plane, and rasterises them with
 * perspective-correct varyings into target() (the window, or the bound framebuffer's texture).
 * Each fragment then goes through the depth test, Program.shadeFragment, blend and colour mask.
 * swapBuffers copies the window into a locked shown frame that shownFrame flips for the test
 * thread; every other field is unsynchronised, so GL calls must come from one thread at a time,
 * and reset clears them between tests.
 */
package com.torvirel.app.gl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * GLES20 as a plain software device. Robolectric turns every GLES20 native it has no shadow for
 * into a no-op returning 0/false/null; this shadow (which replaces Robolectric's own, smaller
 * ShadowGLES20) keeps buffers, textures, programs, uniforms, vertex attributes and framebuffers as
 * GL does and draws triangles into an ARGB colour buffer. Programs are not interpreted: the engine
 * generates its shaders from one family (VertexShader, ShaderProgram), so at link time the source
 * tells which form of that family a program is (colour source, lights, texture stages and how each
 * combines, alpha test), and draws run that form in Java. Fog, stencil, dithering, polygon offset
 * and points are not drawn. eglSwapBuffers ({@link ShadowEglImpl}) shows the window's colour
 * buffer; {@link #shownFrame} hands it to the test thread.
 */
@Implements(GLES20.class)
public class ShadowGles20Device {
    /**
     * One counter numbers buffers, textures, framebuffers, renderbuffers, shaders and programs
     * alike, starting at 1, so 0, which GL uses for no object, is never handed out and two objects
     * of any kinds never share an id.
     */
    private static final AtomicInteger ids = new AtomicInteger(1);

    /**
     * Sources are read only when a program links, so a later glShaderSource does not change a
     * program already linked.
     */
    private static final Map<Integer, String> shaderSources = new HashMap<>();
    private static final Map<Integer, List<Integer>> attachedShaders = new HashMap<>();
    private static final Map<Integer, Program> programs = new HashMap<>();
    /**
     * Buffer contents by id, little-endian; an id gets a store only when glBufferData runs with it
     * bound.
     */
    private static final Map<Integer, ByteBuffer> buffers = new HashMap<>();
    /**
     * Entries are created lazily by boundTexture the first time a bound id gets a parameter or an
     * image, and are dropped by glDeleteTextures.
     */
    private static final Map<Integer, Texture> textures = new HashMap<>();
    /** Colour attachment (a texture id) of each framebuffer object. */
    private static final Map<Integer, Integer> framebufferTextures = new HashMap<>();
    /** Draw modes met that the device does not draw, each told once. */
    private static final Set<Integer> undrawnModes = new HashSet<>();

    /**
     * The current Program, null when glUseProgram names an id that never linked (0 included), in
     * which case draws do nothing.
     */
    private static Program program;
    private static int arrayBuffer, elementBuffer, framebuffer, activeUnit;
    /**
     * Texture id bound on each unit, indexed by the glActiveTexture unit minus GL_TEXTURE0; 16
     * matches the unit limits that integer() reports.
     */
    private static final int[] unitTextures = new int[16];
    /**
     * Indexed directly by attribute location; 16 entries match the GL_MAX_VERTEX_ATTRIBS that
     * integer() reports.
     */
    private static final Attrib[] attribs = new Attrib[16];
    private static final Set<Integer> enabled = new HashSet<>();
    /**
     * Each as x, y, width, height; both stay 0 until glViewport or glScissor sets them or the
     * first ensureWindow sets them to the surface size.
     */
    private static final int[] viewport = new int[4], scissor = new int[4];
    private static final float[] clearColor = new float[4];
    /**
     * GL's defaults: with source ONE and destination ZERO, turning blending on without setting
     * factors still writes the source colour.
     */
    private static int blendSrcRgb = GLES20.GL_ONE, blendDstRgb = GLES20.GL_ZERO, blendSrcAlpha = GLES20.GL_ONE, blendDstAlpha = GLES20.GL_ZERO;
    private static final boolean[] colorMask = {true, true, true, true};
    private static boolean depthMask = true;
    private static int cullFace = GLES20.GL_BACK, frontFace = GLES20.GL_CCW;

    /** The window's back buffer, rows from the bottom as GL keeps them. */
    private static int[] window;
    /**
     * One depth per window pixel, filled with 1 (the far end) whenever the window is allocated.
     */
    private static float[] windowDepth;
    private static int windowWidth, windowHeight;

    /**
     * Guards only shown, shownWidth and shownHeight, which the test thread reads through
     * shownFrame while swapBuffers writes them on the GL thread.
     */
    private static final Object shownLock = new Object();
    private static int[] shown;
    private static int shownWidth, shownHeight;

    static {
        // Every location starts with its array off and the current value (0, 0, 0, 1).
        for (int i = 0; i < attribs.length; i++) {
            attribs[i] = new Attrib();
        }
    }

    @Resetter
    public static void reset() {
        // Ids restart at 1, so each test sees the same ids in the same order; undrawnModes is
        // kept, so a mode already reported is not reported again.
        ids.set(1);
        shaderSources.clear();
        attachedShaders.clear();
        programs.clear();
        buffers.clear();
        textures.clear();
        framebufferTextures.clear();
        program = null;
        arrayBuffer = elementBuffer = framebuffer = activeUnit = 0;
        Arrays.fill(unitTextures, 0);
        for (int i = 0; i < attribs.length; i++) {
            attribs[i] = new Attrib();
        }
        enabled.clear();
        Arrays.fill(viewport, 0);
        Arrays.fill(scissor, 0);
        Arrays.fill(clearColor, 0);
        blendSrcRgb = blendSrcAlpha = GLES20.GL_ONE;
        blendDstRgb = blendDstAlpha = GLES20.GL_ZERO;
        Arrays.fill(colorMask, true);
        depthMask = true;
        cullFace = GLES20.GL_BACK;
        frontFace = GLES20.GL_CCW;
        // With window null, the next ensureWindow reallocates both buffers and sets viewport and
        // scissor to the surface size again.
        window = null;
        synchronized (shownLock) {
            shown = null;
        }
    }

    /**
     * The frame eglSwapBuffers showed last, as ARGB rows from the top (as Bitmap.createBitmap takes
     * them), or null if none was shown yet; size[0] and size[1] get its width and height.
     */
    public static int[] shownFrame(int[] size) {
        synchronized (shownLock) {
            if (shown == null) {
                return null;
            }
            // Row y of the result is row shownHeight - 1 - y of shown; with height 3 the bottom
            // row 0 becomes result row 2. The copy lets the caller keep the frame while later
            // swaps overwrite shown.
            int[] frame = new int[shown.length];
            for (int y = 0; y < shownHeight; y++) {
                System.arraycopy(shown, (shownHeight - 1 - y) * shownWidth, frame, y * shownWidth, shownWidth);
            }
            // size must hold at least two elements.
            size[0] = shownWidth;
            size[1] = shownHeight;
            return frame;
        }
    }

    /** eglSwapBuffers: the back buffer is shown (and kept, as with EGL_BUFFER_PRESERVED). */
    static void swapBuffers() {
        // Creating the window first means a swap before any draw shows an all-zero frame of the
        // surface size.
        ensureWindow();
        synchronized (shownLock) {
            // The shown array is reused while the size matches; the back buffer itself is left as
            // it is.
            if (shown == null || shown.length != window.length) {
                shown = new int[window.length];
            }
            System.arraycopy(window, 0, shown, 0, window.length);
            shownWidth = windowWidth;
            shownHeight = windowHeight;
        }
    }

    /** The window buffers follow the surface size; viewport and scissor start as the first surface. */
    private static void ensureWindow() {
        int w = ShadowEglImpl.surfaceWidth, h = ShadowEglImpl.surfaceHeight;
        // A size change, or a reset, reallocates both buffers, so drawn pixels are lost (all 0
        // again) and depth is 1 again; viewport and scissor are set only on first allocation, so
        // after a resize they keep their old values.
        if (window == null || w != windowWidth || h != windowHeight) {
            if (window == null) {
                viewport[2] = scissor[2] = w;
                viewport[3] = scissor[3] = h;
            }
            window = new int[w * h];
            windowDepth = new float[w * h];
            Arrays.fill(windowDepth, 1);
            windowWidth = w;
            windowHeight = h;
        }
    }

    // ---- objects

    private static void gen(int n, int[] out, int offset) {
        // The n ids go to out[offset] onward, taken from the shared counter in order.
        for (int i = 0; i < n; i++) {
            out[offset + i] = ids.getAndIncrement();
        }
    }

    private static void gen(int n, IntBuffer out) {
        for (int i = 0; i < n; i++) {
            // Absolute puts from the buffer's position leave that position where it was.
            out.put(out.position() + i, ids.getAndIncrement());
        }
    }

    @Implementation protected static void glGenBuffers(int n, int[] out, int offset) { gen(n, out, offset); }
    @Implementation protected static void glGenBuffers(int n, IntBuffer out) { gen(n, out); }
    @Implementation protected static void glGenTextures(int n, int[] out, int offset) { gen(n, out, offset); }
    @Implementation protected static void glGenTextures(int n, IntBuffer out) { gen(n, out); }
    @Implementation protected static void glGenFramebuffers(int n, int[] out, int offset) { gen(n, out, offset); }
    @Implementation protected static void glGenFramebuffers(int n, IntBuffer out) { gen(n, out); }
    @Implementation protected static void glGenRenderbuffers(int n, int[] out, int offset) { gen(n, out, offset); }
    @Implementation protected static void glGenRenderbuffers(int n, IntBuffer out) { gen(n, out); }

    @Implementation
    protected static void glDeleteBuffers(int n, int[] ids, int offset) {
        // The stores are removed, but the ids are not returned to the counter, so they are never
        // handed out again.
        for (int i = 0; i < n; i++) {
            buffers.remove(ids[offset + i]);
        }
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            textures.remove(ids[offset + i]);
        }
    }

    /**
     * Shaders and programs share the object counter; the shader type is not kept, because
     * glLinkProgram tells the stages apart by their source.
     */
    @Implementation protected static int glCreateShader(int type) { return ids.getAndIncrement(); }
    @Implementation protected static int glCreateProgram() { return ids.getAndIncrement(); }
    @Implementation protected static void glShaderSource(int shader, String source) { shaderSources.put(shader, source); }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        // Attach order is kept, and a shader attached twice is listed twice.
        attachedShaders.computeIfAbsent(program, k -> new ArrayList<>()).add(shader);
    }

    @Implementation
    protected static void glLinkProgram(int id) {
        // Sources containing gl_Position count as vertex source and all others as fragment source;
        // several of a kind are joined in attach order. Relinking replaces the Program, so its
        // uniform values start empty, and a current program keeps the old object until
        // glUseProgram runs again.
        StringBuilder vertex = new StringBuilder(), fragment = new StringBuilder();
        for (int shader : attachedShaders.getOrDefault(id, new ArrayList<>())) {
            String source = shaderSources.getOrDefault(shader, "");
            (source.contains("gl_Position") ? vertex : fragment).append(source);
        }
        programs.put(id, new Program(vertex.toString(), fragment.toString()));
    }

    /**
     * An id that never linked gives null.
     */
    @Implementation protected static void glUseProgram(int id) { program = programs.get(id); }
    /**
     * Deleting the current program leaves it current, since program holds the object itself.
     */
    @Implementation protected static void glDeleteProgram(int id) { programs.remove(id); attachedShaders.remove(id); }

    /**
     * Every compile, link and validate reports success and every log is empty, so status checks
     * pass whatever the source holds.
     */
    private static int objectParam(int pname) {
        switch (pname) {
            case GLES20.GL_COMPILE_STATUS:
            case GLES20.GL_LINK_STATUS:
            case GLES20.GL_VALIDATE_STATUS: return GLES20.GL_TRUE;
            case GLES20.GL_INFO_LOG_LENGTH:
            case GLES20.GL_DELETE_STATUS: return 0;
            default: return 0;
        }
    }

    @Implementation protected static void glGetShaderiv(int shader, int pname, int[] out, int offset) { out[offset] = objectParam(pname); }
    @Implementation protected static void glGetShaderiv(int shader, int pname, IntBuffer out) { out.put(out.position(), objectParam(pname)); }
    @Implementation protected static void glGetProgramiv(int program, int pname, int[] out, int offset) { out[offset] = objectParam(pname); }
    @Implementation protected static void glGetProgramiv(int program, int pname, IntBuffer out) { out.put(out.position(), objectParam(pname)); }
    @Implementation protected static String glGetShaderInfoLog(int shader) { return ""; }
    @Implementation protected static String glGetProgramInfoLog(int program) { return ""; }

    @Implementation protected static int glCheckFramebufferStatus(int target) { return GLES20.GL_FRAMEBUFFER_COMPLETE; }
    @Implementation protected static int glGetError() { return GLES20.GL_NO_ERROR; }

    /** Locations of the names a linked program declares, -1 for any other name, as GL answers. */
    @Implementation
    protected static int glGetAttribLocation(int id, String name) {
        Program p = programs.get(id);
        // Attribute locations run 0, 1, 2 in declaration order across the vertex and then the
        // fragment source; an unknown program gives -1.
        return p == null ? -1 : p.attribs.getOrDefault(name, -1);
    }

    @Implementation
    protected static int glGetUniformLocation(int id, String name) {
        Program p = programs.get(id);
        // A name such as "u_Lights[2]" resolves to the array's base location plus the index; see
        // Program.uniform.
        return p == null ? -1 : p.uniform(name);
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VENDOR: return "Robolectric";
            case GLES20.GL_RENDERER: return "stand-in";
            case GLES20.GL_VERSION: return "OpenGL ES 2.0 stand-in";
            case GLES20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
            case GLES20.GL_EXTENSIONS: return "";
            default: return "";
        }
    }

    /**
     * The 16 attribute and texture units match the sizes of attribs and unitTextures, so code that
     * stays within the reported limits stays in range; every other query reads 0.
     */
    private static int integer(int pname) {
        switch (pname) {
            case GLES20.GL_MAX_TEXTURE_SIZE:
            case GLES20.GL_MAX_RENDERBUFFER_SIZE: return 4096;
            case GLES20.GL_MAX_VERTEX_ATTRIBS:
            case GLES20.GL_MAX_TEXTURE_IMAGE_UNITS:
            case GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS: return 16;
            case GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS: return 256;
            case GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS: return 224;
            case GLES20.GL_MAX_VARYING_VECTORS: return 15;
            default: return 0;
        }
    }

    @Implementation protected static void glGetIntegerv(int pname, int[] out, int offset) { out[offset] = integer(pname); }
    @Implementation protected static void glGetIntegerv(int pname, IntBuffer out) { out.put(out.position(), integer(pname)); }

    /**
     * Any positive id counts as an object, whether or not it was ever generated, and even after it
     * was deleted.
     */
    @Implementation protected static boolean glIsBuffer(int id) { return id > 0; }
    @Implementation protected static boolean glIsTexture(int id) { return id > 0; }
    @Implementation protected static boolean glIsFramebuffer(int id) { return id > 0; }
    @Implementation protected static boolean glIsRenderbuffer(int id) { return id > 0; }
    @Implementation protected static boolean glIsShader(int id) { return id > 0; }
    @Implementation protected static boolean glIsProgram(int id) { return id > 0; }

    // ---- buffers

    /** The bytes from a buffer's position on, read little-endian as a device reads memory. */
    private static ByteBuffer bytes(Buffer data) {
        // A ByteBuffer is sliced, sharing the caller's content from its position without moving
        // it. Other buffers have their remaining elements copied now into a new byte buffer (2
        // bytes per short, 4 per float or int), so later writes to the source are not seen; 3
        // remaining floats give 12 bytes.
        if (data instanceof ByteBuffer) {
            return ((ByteBuffer) data).slice().order(ByteOrder.LITTLE_ENDIAN);
        }
        ByteBuffer out = ByteBuffer.allocate(data.remaining() * (data instanceof ShortBuffer ? 2 : 4)).order(ByteOrder.LITTLE_ENDIAN);
        if (data instanceof FloatBuffer) {
            out.asFloatBuffer().put(((FloatBuffer) data).duplicate());
        } else if (data instanceof ShortBuffer) {
            out.asShortBuffer().put(((ShortBuffer) data).duplicate());
        } else if (data instanceof IntBuffer) {
            out.asIntBuffer().put(((IntBuffer) data).duplicate());
        }
        return out;
    }

    @Implementation
    protected static void glBindBuffer(int target, int id) {
        // Every target other than GL_ARRAY_BUFFER is taken as the element buffer.
        if (target == GLES20.GL_ARRAY_BUFFER) {
            arrayBuffer = id;
        } else {
            elementBuffer = id;
        }
    }

    @Implementation
    protected static void glBufferData(int target, int size, Buffer data, int usage) {
        // The store always has exactly size bytes: longer data is cut at size, and shorter data
        // leaves zeros after it.
        ByteBuffer store = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        if (data != null) {
            ByteBuffer from = bytes(data);
            from.limit(Math.min(size, from.limit()));
            store.put(from).rewind();
        }
        // The store goes under the id bound to that target now, which is 0 when nothing is bound.
        buffers.put(target == GLES20.GL_ARRAY_BUFFER ? arrayBuffer : elementBuffer, store);
    }

    @Implementation
    protected static void glBufferSubData(int target, int offset, int size, Buffer data) {
        // Nothing is written while the bound id has no store yet.
        ByteBuffer store = buffers.get(target == GLES20.GL_ARRAY_BUFFER ? arrayBuffer : elementBuffer);
        if (store == null) {
            return;
        }
        ByteBuffer from = bytes(data);
        from.limit(Math.min(size, from.limit()));
        // The duplicate has its own position, so the store's position stays at 0; only size bytes
        // of data are written, starting at byte offset.
        store.duplicate().position(offset).put(from);
    }

    // ---- textures

    private static Texture boundTexture() {
        // The bound id's Texture is created on first use, so parameters set before glTexImage2D
        // are kept; id 0 gets an entry too.
        return textures.computeIfAbsent(unitTextures[activeUnit], k -> new Texture());
    }

    /**
     * For example GL_TEXTURE3 selects unit 3.
     */
    @Implementation protected static void glActiveTexture(int unit) { activeUnit = unit - GLES20.GL_TEXTURE0; }
    @Implementation protected static void glBindTexture(int target, int id) { unitTextures[activeUnit] = id; }

    @Implementation
    protected static void glTexParameteri(int target, int name, int value) {
        Texture t = boundTexture();
        // Only the wrap modes and the magnification filter are kept; the minification filter is
        // ignored, so sampling is linear exactly when GL_TEXTURE_MAG_FILTER is GL_LINEAR.
        switch (name) {
            case GLES20.GL_TEXTURE_WRAP_S: t.wrapS = value; break;
            case GLES20.GL_TEXTURE_WRAP_T: t.wrapT = value; break;
            case GLES20.GL_TEXTURE_MAG_FILTER: t.linear = value == GLES20.GL_LINEAR; break;
            default: break;
        }
    }

    @Implementation
    protected static void glTexParameterf(int target, int name, float value) {
        // The float is cast to int, which keeps the enum values these parameters take.
        glTexParameteri(target, name, (int) value);
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer pixels) {
        // Only level 0 is kept; other mipmap levels are dropped and never sampled.
        if (level != 0) {
            return;
        }
        Texture t = boundTexture();
        t.width = width;
        t.height = height;
        // New pixels start as 0, transparent black, which is what a null data pointer leaves;
        // depth is dropped so that target() gives a framebuffer drawing into this texture a new
        // depth buffer of the new size.
        t.pixels = new int[width * height];
        t.depth = null;
        if (pixels != null) {
            upload(t, 0, 0, width, height, format, pixels);
        }
    }

    @Implementation
    protected static void glTexSubImage2D(int target, int level, int x, int y, int width, int height, int format, int type, Buffer pixels) {
        if (level == 0) {
            upload(boundTexture(), x, y, width, height, format, pixels);
        }
    }

    /** Rows of UNSIGNED_BYTE pixels (4-byte row alignment, as GL_UNPACK_ALIGNMENT starts) into the texture. */
    private static void upload(Texture t, int x0, int y0, int width, int height, int format, Buffer pixels) {
        ByteBuffer in = bytes(pixels);
        int channels = channels(format);
        // The row stride is rounded up to a multiple of 4 bytes: an RGB row 3 pixels wide holds 9
        // bytes and rows start 12 bytes apart. The type argument is ignored, and each channel is
        // read as one unsigned byte.
        int row = (width * channels + 3) & ~3;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * row + x * channels;
                int c0 = in.get(p) & 255;
                int argb;
                switch (format) {
                    // Bytes in memory order r, g, b, a become one ARGB int, so 10, 20, 30, 255
                    // give 0xff0a141e; multiplying by 0x10101 copies a luminance byte into red,
                    // green and blue.
                    case GLES20.GL_RGBA: argb = (in.get(p + 3) & 255) << 24 | c0 << 16 | (in.get(p + 1) & 255) << 8 | in.get(p + 2) & 255; break;
                    case GLES20.GL_RGB: argb = 0xff000000 | c0 << 16 | (in.get(p + 1) & 255) << 8 | in.get(p + 2) & 255; break;
                    case GLES20.GL_ALPHA: argb = c0 << 24; break;
                    case GLES20.GL_LUMINANCE_ALPHA: argb = (in.get(p + 1) & 255) << 24 | c0 * 0x10101; break;
                    default: argb = 0xff000000 | c0 * 0x10101; break;
                }
                // Input row 0 lands on texture row y0, since the texture keeps its rows bottom
                // first.
                t.pixels[(y0 + y) * t.width + x0 + x] = argb;
            }
        }
    }

    /**
     * Bytes per pixel; every format not listed, GL_ALPHA and GL_LUMINANCE included, takes one.
     */
    private static int channels(int format) {
        switch (format) {
            case GLES20.GL_RGBA: return 4;
            case GLES20.GL_RGB: return 3;
            case GLES20.GL_LUMINANCE_ALPHA: return 2;
            default: return 1;
        }
    }

    // ---- framebuffers

    @Implementation protected static void glBindFramebuffer(int target, int id) { framebuffer = id; }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        if (attachment == GLES20.GL_COLOR_ATTACHMENT0) {
            // Only colour attachment 0 is recorded, for the framebuffer bound now; depth and
            // stencil attachments are ignored, because target() gives each colour texture its own
            // depth buffer.
            framebufferTextures.put(framebuffer, texture);
        }
    }

    /** The colour buffer drawn to: the window, or the texture attached to the bound framebuffer. */
    private static Texture target() {
        // Each call wraps the window's own arrays in a new Texture, so writes through it land in
        // the window's colour and depth buffers.
        if (framebuffer == 0) {
            ensureWindow();
            Texture t = new Texture();
            t.width = windowWidth;
            t.height = windowHeight;
            t.pixels = window;
            t.depth = windowDepth;
            return t;
        }
        Texture t = textures.get(framebufferTextures.getOrDefault(framebuffer, 0));
        // A framebuffer with no colour texture, or with one whose image was never specified, gives
        // null, and clears, draws and reads then do nothing.
        if (t == null || t.pixels == null) {
            return null;
        }
        // The depth buffer belongs to the texture and lasts until glTexImage2D replaces its image.
        if (t.depth == null) {
            t.depth = new float[t.pixels.length];
            Arrays.fill(t.depth, 1);
        }
        return t;
    }

    @Implementation
    protected static void glReadPixels(int x0, int y0, int width, int height, int format, int type, Buffer pixels) {
        Texture t = target();
        // Only ByteBuffer destinations are written.
        if (t == null || !(pixels instanceof ByteBuffer)) {
            return;
        }
        ByteBuffer out = ((ByteBuffer) pixels).duplicate();
        // Rows are written bottom first from the buffer's position, each padded to 4 bytes as in
        // upload; absolute puts on a duplicate leave the caller's position unchanged.
        int channels = channels(format), row = (width * channels + 3) & ~3, base = out.position();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels beyond the target's width or height read as 0.
                int c = x0 + x < t.width && y0 + y < t.height ? t.pixels[(y0 + y) * t.width + x0 + x] : 0;
                int p = base + y * row + x * channels;
                switch (format) {
                    // This reverses upload's packing; GL_LUMINANCE and other one-channel formats
                    // get the red byte.
                    case GLES20.GL_RGBA: out.put(p, (byte) (c >> 16)).put(p + 1, (byte) (c >> 8)).put(p + 2, (byte) c).put(p + 3, (byte) (c >>> 24)); break;
                    case GLES20.GL_RGB: out.put(p, (byte) (c >> 16)).put(p + 1, (byte) (c >> 8)).put(p + 2, (byte) c); break;
                    case GLES20.GL_ALPHA: out.put(p, (byte) (c >>> 24)); break;
                    case GLES20.GL_LUMINANCE_ALPHA: out.put(p, (byte) (c >> 16)).put(p + 1, (byte) (c >>> 24)); break;
                    default: out.put(p, (byte) (c >> 16)); break;
                }
            }
        }
    }

    // ---- fixed state

    @Implementation protected static void glEnable(int cap) { enabled.add(cap); }
    @Implementation protected static void glDisable(int cap) { enabled.remove(cap); }
    @Implementation protected static void glViewport(int x, int y, int w, int h) { viewport[0] = x; viewport[1] = y; viewport[2] = w; viewport[3] = h; }
    @Implementation protected static void glScissor(int x, int y, int w, int h) { scissor[0] = x; scissor[1] = y; scissor[2] = w; scissor[3] = h; }
    @Implementation protected static void glClearColor(float r, float g, float b, float a) { clearColor[0] = r; clearColor[1] = g; clearColor[2] = b; clearColor[3] = a; }
    /**
     * The same factors apply to colour and alpha.
     */
    @Implementation protected static void glBlendFunc(int src, int dst) { glBlendFuncSeparate(src, dst, src, dst); }

    @Implementation
    protected static void glBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        blendSrcRgb = srcRgb;
        blendDstRgb = dstRgb;
        blendSrcAlpha = srcAlpha;
        blendDstAlpha = dstAlpha;
    }

    @Implementation protected static void glColorMask(boolean r, boolean g, boolean b, boolean a) { colorMask[0] = r; colorMask[1] = g; colorMask[2] = b; colorMask[3] = a; }
    @Implementation protected static void glDepthMask(boolean on) { depthMask = on; }
    @Implementation protected static void glCullFace(int mode) { cullFace = mode; }
    @Implementation protected static void glFrontFace(int mode) { frontFace = mode; }

    /** The rectangle drawing may touch: target, viewport (for draws) and scissor box. */
    private static int[] bounds(Texture t, boolean draw) {
        // Ends are exclusive: a 480 x 640 target with viewport 10, 20, 100, 50 gives {10, 20, 110,
        // 70}. Clears pass draw false, so only the scissor limits them.
        int[] r = {0, 0, t.width, t.height};
        if (draw) {
            clip(r, viewport);
        }
        if (enabled.contains(GLES20.GL_SCISSOR_TEST)) {
            clip(r, scissor);
        }
        return r;
    }

    private static void clip(int[] r, int[] box) {
        // r holds start x, start y, end x and end y, and box holds x, y, width and height; if the
        // result is empty, its end is at or before its start and the loops over it run zero times.
        r[0] = Math.max(r[0], box[0]);
        r[1] = Math.max(r[1], box[1]);
        r[2] = Math.min(r[2], box[0] + box[2]);
        r[3] = Math.min(r[3], box[1] + box[3]);
    }

    @Implementation
    protected static void glClear(int mask) {
        Texture t = target();
        if (t == null) {
            return;
        }
        int[] r = bounds(t, false);
        // The clear colour is clamped and rounded per channel by argb. Colour writes go through
        // the colour mask, depth is written only while the depth mask is on, and stencil bits are
        // ignored.
        int color = argb(clearColor);
        for (int y = r[1]; y < r[3]; y++) {
            // i walks along the row with x, starting at the first pixel inside r.
            for (int x = r[0], i = y * t.width + r[0]; x < r[2]; x++, i++) {
                if ((mask & GLES20.GL_COLOR_BUFFER_BIT) != 0) {
                    t.pixels[i] = masked(t.pixels[i], color);
                }
                if ((mask & GLES20.GL_DEPTH_BUFFER_BIT) != 0 && depthMask) {
                    t.depth[i] = 1;
                }
            }
        }
    }

    // ---- uniforms and attributes

    private static void uniform(int location, int count, int size, float[] v, int offset) {
        // Values go to the current program only; a location of -1 or past the program's last
        // location is ignored, and array elements past the end are dropped. Each element is a new
        // copy of size floats, so a mat4 fills one location with 16 floats and a vec3[4] fills
        // four locations with 3 each.
        if (program != null && location >= 0 && location < program.values.length) {
            for (int i = 0; i < count && location + i < program.values.length; i++) {
                program.values[location + i] = Arrays.copyOfRange(v, offset + i * size, offset + i * size + size);
            }
        }
    }

    /**
     * Integers, sampler units included, are stored as floats and cast back in prepareFragments.
     */
    @Implementation protected static void glUniform1i(int location, int v) { uniform(location, 1, 1, new float[] {v}, 0); }
    @Implementation protected static void glUniform1f(int location, float v) { uniform(location, 1, 1, new float[] {v}, 0); }
    @Implementation protected static void glUniform4f(int location, float x, float y, float z, float w) { uniform(location, 1, 4, new float[] {x, y, z, w}, 0); }
    @Implementation protected static void glUniform1fv(int location, int count, float[] v, int offset) { uniform(location, count, 1, v, offset); }
    @Implementation protected static void glUniform3fv(int location, int count, float[] v, int offset) { uniform(location, count, 3, v, offset); }
    @Implementation protected static void glUniform4fv(int location, int count, float[] v, int offset) { uniform(location, count, 4, v, offset); }
    /**
     * transpose is ignored; the 16 floats are kept in the column-major order given.
     */
    @Implementation protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] v, int offset) { uniform(location, count, 16, v, offset); }

    @Implementation protected static void glEnableVertexAttribArray(int index) { attribs[index].array = true; }
    @Implementation protected static void glDisableVertexAttribArray(int index) { attribs[index].array = false; }

    @Implementation
    protected static void glVertexAttrib4f(int index, float x, float y, float z, float w) {
        // This is the value fetch uses while the attribute's array is off.
        float[] c = attribs[index].current;
        c[0] = x;
        c[1] = y;
        c[2] = z;
        c[3] = w;
    }

    private static Attrib pointer(int index, int size, int type, boolean normalized, int stride) {
        Attrib a = attribs[index];
        a.size = size;
        a.type = type;
        a.normalized = normalized;
        // Stride 0 means tightly packed: 3 GL_FLOAT components give 12 bytes.
        a.stride = stride != 0 ? stride : size * typeSize(type);
        return a;
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
        Attrib a = pointer(index, size, type, normalized, stride);
        // The array buffer bound now is captured, so a later glBindBuffer does not move this
        // attribute; offset is a byte offset into that buffer.
        a.buffer = arrayBuffer;
        a.client = null;
        a.offset = offset;
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
        Attrib a = pointer(index, size, type, normalized, stride);
        a.buffer = 0;
        // Client memory goes through bytes(): a ByteBuffer is read at draw time, from the position
        // it had here, while other buffer types are copied now.
        a.client = bytes(ptr);
        a.offset = 0;
    }

    /**
     * GL_FIXED, GL_FLOAT and any other type take 4 bytes.
     */
    private static int typeSize(int type) {
        switch (type) {
            case GLES20.GL_BYTE:
            case GLES20.GL_UNSIGNED_BYTE: return 1;
            case GLES20.GL_SHORT:
            case GLES20.GL_UNSIGNED_SHORT: return 2;
            default: return 4;
        }
    }

    /** Attribute value of a vertex: its array, or the current value when the array is off. */
    private static void fetch(int location, int vertex, float[] out) {
        // Location -1, an attribute the program does not declare, yields (0, 0, 0, 1); an enabled
        // array whose buffer has no store falls back to the current value.
        Attrib a = location < 0 ? null : attribs[location];
        ByteBuffer data = a == null ? null : a.buffer != 0 ? buffers.get(a.buffer) : a.client;
        if (a == null || !a.array || data == null) {
            System.arraycopy(a == null ? Attrib.DEFAULT : a.current, 0, out, 0, 4);
            return;
        }
        // Byte address of this vertex: offset 8, stride 20 and vertex 3 give byte 68.
        int p = a.offset + vertex * a.stride;
        for (int c = 0; c < 4; c++) {
            // Missing components are filled with 0 for y and z and 1 for w, so a size-2 array
            // gives (x, y, 0, 1).
            if (c >= a.size) {
                out[c] = c == 3 ? 1 : 0;
                continue;
            }
            int q = p + c * typeSize(a.type);
            switch (a.type) {
                // Signed normalised values are divided by the largest positive value and clamped
                // at -1, so bytes -128 and -127 both give -1; GL_FIXED is 16.16, so 65536 reads as
                // 1.
                case GLES20.GL_BYTE: out[c] = a.normalized ? Math.max(data.get(q) / 127f, -1) : data.get(q); break;
                case GLES20.GL_UNSIGNED_BYTE: out[c] = (data.get(q) & 255) / (a.normalized ? 255f : 1); break;
                case GLES20.GL_SHORT: out[c] = a.normalized ? Math.max(data.getShort(q) / 32767f, -1) : data.getShort(q); break;
                case GLES20.GL_UNSIGNED_SHORT: out[c] = (data.getShort(q) & 0xffff) / (a.normalized ? 65535f : 1); break;
                case GLES20.GL_FIXED: out[c] = data.getInt(q) / 65536f; break;
                default: out[c] = data.getFloat(q); break;
            }
        }
    }

    // ---- drawing

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // The range becomes explicit indices, so both kinds of draw share one path; count 0 draws
        // nothing.
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = first + i;
        }
        draw(mode, indices);
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        // Without an element buffer store nothing is drawn; offset is a byte offset into that
        // store.
        ByteBuffer data = buffers.get(elementBuffer);
        if (data != null) {
            draw(mode, indices(count, type, data, offset));
        }
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        // Client-side indices are read from the buffer's position.
        draw(mode, indices(count, type, bytes(indices), 0));
    }

    private static int[] indices(int count, int type, ByteBuffer data, int offset) {
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            // Any type other than GL_UNSIGNED_BYTE is read as unsigned 16-bit, so a stored short
            // of -1 gives index 65535.
            indices[i] = type == GLES20.GL_UNSIGNED_BYTE ? data.get(offset + i) & 255 : data.getShort(offset + 2 * i) & 0xffff;
        }
        return indices;
    }

    private static void draw(int mode, int[] indices) {
        // Nothing is drawn without a current program or a colour target.
        Program p = program;
        Texture t = target();
        if (p == null || t == null) {
            return;
        }
        if (mode == GLES20.GL_POINTS) {
            // A points draw is reported on standard error the first time that mode is met; reset
            // never clears the set.
            if (undrawnModes.add(mode)) {
                System.err.println("ShadowGles20Device: draw mode " + mode + " is not drawn");
            }
            return;
        }
        // Vertices are shaded once per distinct index and reused, so a vertex shared by six
        // triangles of an indexed mesh is shaded once.
        Map<Integer, float[]> shaded = new HashMap<>();
        float[][] v = new float[indices.length][];
        for (int i = 0; i < indices.length; i++) {
            v[i] = shaded.computeIfAbsent(indices[i], k -> p.shadeVertex(k));
        }
        int[] r = bounds(t, true);
        if (mode == GLES20.GL_LINES || mode == GLES20.GL_LINE_STRIP || mode == GLES20.GL_LINE_LOOP) {
            // GL_LINES takes the pairs 0-1, 2-3 and so on, and drops a trailing odd vertex; strips
            // and loops join every neighbouring pair.
            for (int i = 0; i + 1 < v.length; i += mode == GLES20.GL_LINES ? 2 : 1) {
                line(p, t, r, v[i], v[i + 1]);
            }
            if (mode == GLES20.GL_LINE_LOOP && v.length > 2) {
                line(p, t, r, v[v.length - 1], v[0]);
            }
            return;
        }
        // GL_TRIANGLES steps by 3 and drops a leftover of 1 or 2 vertices; strips and fans step by
        // 1.
        for (int i = 0; i + 2 < v.length; i += mode == GLES20.GL_TRIANGLES ? 3 : 1) {
            if (mode == GLES20.GL_TRIANGLE_FAN) {
                clipAndDraw(p, t, r, v[0], v[i + 1], v[i + 2]);
            } else if (mode == GLES20.GL_TRIANGLE_STRIP && (i & 1) != 0) {
                clipAndDraw(p, t, r, v[i + 1], v[i], v[i + 2]);
            } else {
                clipAndDraw(p, t, r, v[i], v[i + 1], v[i + 2]);
            }
        }
    }

    /** Clips a triangle to the near plane (z >= -w) and draws what is left as a fan. */
    private static void clipAndDraw(Program p, Texture t, int[] r, float[] a, float[] b, float[] c) {
        // A vertex is kept when z + w >= 0, and where an edge crosses that plane a vertex is added
        // at the crossing, with every component, varyings too, interpolated. One vertex behind
        // leaves four vertices, drawn as two triangles; all behind leaves none. Only the near
        // plane is clipped; x and y are limited by the rectangle r during rasterising.
        float[][] in = {a, b, c};
        List<float[]> out = new ArrayList<>(4);
        for (int i = 0; i < 3; i++) {
            float[] u = in[i], w = in[(i + 1) % 3];
            float du = u[2] + u[3], dw = w[2] + w[3];
            if (du >= 0) {
                out.add(u);
            }
            if ((du >= 0) != (dw >= 0)) {
                // s is where z + w reaches 0 going from u to w: du 1 and dw -3 give s 0.25.
                float s = du / (du - dw);
                float[] m = new float[u.length];
                for (int k = 0; k < m.length; k++) {
                    m[k] = u[k] + s * (w[k] - u[k]);
                }
                out.add(m);
            }
        }
        for (int i = 1; i + 1 < out.size(); i++) {
            raster(p, t, r, out.get(0), out.get(i), out.get(i + 1));
        }
    }

    /** Window x, y, z and 1/w of a clip-space vertex. */
    private static float[] window(float[] v) {
        float iw = 1 / v[3];
        // x and y go through the viewport, z goes from -1..1 to 0..1, and 1/w is kept for
        // perspective correction; x/w 0 with viewport x 0 and width 480 gives 240.
        return new float[] {viewport[0] + (v[0] * iw + 1) * viewport[2] / 2, viewport[1] + (v[1] * iw + 1) * viewport[3] / 2, (v[2] * iw + 1) / 2, iw};
    }

    private static void raster(Program p, Texture t, int[] r, float[] va, float[] vb, float[] vc) {
        float[] a = window(va), b = window(vb), c = window(vc);
        // Twice the signed window area, positive when a, b, c run counter-clockwise with y up; 0
        // or NaN (w 0 gives 0 times infinity, which is NaN, as with an unset matrix) leaves
        // nothing to draw.
        float area = (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
        if (area == 0 || Float.isNaN(area)) {
            return;
        }
        // With GL_CCW a positive area is front-facing; with culling on, GL_BACK drops back faces,
        // GL_FRONT drops front faces, and GL_FRONT_AND_BACK drops both.
        boolean front = (area > 0) == (frontFace == GLES20.GL_CCW);
        if (enabled.contains(GLES20.GL_CULL_FACE) && (cullFace == GLES20.GL_FRONT_AND_BACK || front == (cullFace == GLES20.GL_FRONT))) {
            return;
        }
        // After culling, clockwise triangles are reordered to counter-clockwise, so the edge
        // values below are non-negative inside and area is positive; the clip-space vertices swap
        // too, so varyings follow their vertices.
        if (area < 0) {
            float[] s = b;
            b = c;
            c = s;
            s = vb;
            vb = vc;
            vc = s;
            area = -area;
        }
        // The box of pixel indices to test, clipped to r, whose ends are exclusive; hence the -1.
        int x0 = Math.max(r[0], (int) Math.floor(Math.min(a[0], Math.min(b[0], c[0]))));
        int x1 = Math.min(r[2] - 1, (int) Math.ceil(Math.max(a[0], Math.max(b[0], c[0]))));
        int y0 = Math.max(r[1], (int) Math.floor(Math.min(a[1], Math.min(b[1], c[1]))));
        int y1 = Math.min(r[3] - 1, (int) Math.ceil(Math.max(a[1], Math.max(b[1], c[1]))));
        boolean depthTest = enabled.contains(GLES20.GL_DEPTH_TEST), blend = enabled.contains(GLES20.GL_BLEND);
        // Worked out once per triangle for the tie rule: la is for the edge opposite a, and so on.
        boolean la = leftOrTop(b, c), lb = leftOrTop(c, a), lc = leftOrTop(a, b);
        float[] varying = new float[Program.VARYINGS], color = new float[4];
        // Textures are looked up once per triangle, before any fragment.
        p.prepareFragments();
        for (int y = y0; y <= y1; y++) {
            float py = y + 0.5f;
            // edge functions at the row's first pixel centre; a step right adds each edge's -dy
            float ea = edge(b, c, x0 + 0.5f, py), eb = edge(c, a, x0 + 0.5f, py), ec = edge(a, b, x0 + 0.5f, py);
            for (int x = x0, i = y * t.width + x0; x <= x1; x++, i++, ea += b[1] - c[1], eb += c[1] - a[1], ec += a[1] - b[1]) {
                // A pixel centre is inside when all three edge values are positive, or zero on a
                // left or top edge.
                if (ea < 0 || eb < 0 || ec < 0 || ea == 0 && !la || eb == 0 && !lb || ec == 0 && !lc) {
                    continue;
                }
                // ea, eb and ec are barycentric weights times area. Multiplying them by each
                // vertex's 1/w and renormalising gives perspective-correct weights for the
                // varyings, while depth uses the plain weights divided by area, as window z is
                // linear on screen.
                float wa = ea * a[3], wb = eb * b[3], wc = ec * c[3], q = 1 / (wa + wb + wc);
                wa *= q;
                wb *= q;
                wc *= q;
                for (int k = 0; k < varying.length; k++) {
                    varying[k] = wa * va[4 + k] + wb * vb[4 + k] + wc * vc[4 + k];
                }
                fragment(p, t, i, (ea * a[2] + eb * b[2] + ec * c[2]) / area, varying, color, depthTest, blend);
            }
        }
    }

    /** A one-pixel line between two vertices in front of the near plane, its varyings interpolated along it. */
    private static void line(Program p, Texture t, int[] r, float[] va, float[] vb) {
        // A line with either end behind the near plane is dropped whole, not clipped.
        if (va[2] + va[3] < 0 || vb[2] + vb[3] < 0) {
            return;
        }
        float[] a = window(va), b = window(vb);
        // One sample per pixel along the longer axis: from (0, 0) to (10, 3) gives 10 samples at
        // fractions 0.05, 0.15 and so on, and a line shorter than one pixel in both axes gives
        // none.
        int n = (int) Math.ceil(Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])));
        boolean depthTest = enabled.contains(GLES20.GL_DEPTH_TEST), blend = enabled.contains(GLES20.GL_BLEND);
        float[] varying = new float[Program.VARYINGS], color = new float[4];
        p.prepareFragments();
        for (int s = 0; s < n; s++) {
            float f = (s + 0.5f) / n;
            // Samples outside r are skipped; varyings and depth are interpolated linearly, without
            // perspective correction.
            int x = (int) Math.floor(a[0] + f * (b[0] - a[0])), y = (int) Math.floor(a[1] + f * (b[1] - a[1]));
            if (x >= r[0] && x < r[2] && y >= r[1] && y < r[3]) {
                for (int k = 0; k < varying.length; k++) {
                    varying[k] = va[4 + k] + f * (vb[4 + k] - va[4 + k]);
                }
                fragment(p, t, y * t.width + x, a[2] + f * (b[2] - a[2]), varying, color, depthTest, blend);
            }
        }
    }

    /** Depth test, fragment shading, depth write and blend of one fragment at pixel i. */
    private static void fragment(Program p, Texture t, int i, float z, float[] varying, float[] color, boolean depthTest, boolean blend) {
        // Only strictly nearer fragments pass the depth test, and z outside 0..1 is dropped.
        // Shading runs after the depth test, so depth is written only for fragments the alpha test
        // keeps, and only while the depth mask is on.
        if (z < 0 || z > 1 || depthTest && z >= t.depth[i] || !p.shadeFragment(varying, color)) {
            return;
        }
        if (depthTest && depthMask) {
            t.depth[i] = z;
        }
        t.pixels[i] = masked(t.pixels[i], blend ? blend(color, t.pixels[i]) : argb(color));
    }

    private static float edge(float[] a, float[] b, float px, float py) {
        // Twice the signed area of a, b and p: positive when p lies left of the line from a to b
        // in window coordinates with y up.
        return (b[0] - a[0]) * (py - a[1]) - (b[1] - a[1]) * (px - a[0]);
    }

    /**
     * Whether a counter-clockwise edge from a to b is a left or top edge: pixel centres exactly on
     * an edge are drawn for those only, so that triangles sharing an edge do not both draw it.
     */
    private static boolean leftOrTop(float[] a, float[] b) {
        // In a counter-clockwise triangle with y up, an edge running downward (b below a) is a
        // left edge, and a horizontal edge running toward smaller x is a top edge.
        return b[1] < a[1] || b[1] == a[1] && b[0] < a[0];
    }

    private static int argb(float[] c) {
        // Each channel is clamped to 0..1 and rounded, so 0.5 gives 128.
        return channel(c[3]) << 24 | channel(c[0]) << 16 | channel(c[1]) << 8 | channel(c[2]);
    }

    private static int channel(float v) {
        return Math.round(Math.max(0, Math.min(1, v)) * 255);
    }

    private static int masked(int old, int color) {
        // Bits of disabled channels come from the old pixel: with only alpha disabled, keep is
        // 0xff000000 and the old alpha stays.
        int keep = (colorMask[3] ? 0 : 0xff000000) | (colorMask[0] ? 0 : 0xff0000) | (colorMask[1] ? 0 : 0xff00) | (colorMask[2] ? 0 : 0xff);
        return old & keep | color & ~keep;
    }

    /**
     * Scratch arrays shared by every blend call, so no arrays are allocated per fragment; blending
     * must therefore run on one thread at a time.
     */
    private static final float[] blendSrc = new float[4], blendDst = new float[4], blendOut = new float[4];

    private static int blend(float[] src, int old) {
        float[] s = blendSrc, d = blendDst, out = blendOut;
        for (int k = 0; k < 4; k++) {
            s[k] = Math.max(0, Math.min(1, src[k]));
            // Destination channels come from the stored ARGB int: k 0, 1 and 2 read bits 16, 8 and
            // 0 (red, green, blue), and k 3 reads bits 24 (alpha).
            d[k] = (old >>> (k == 3 ? 24 : 16 - 8 * k) & 255) / 255f;
        }
        for (int k = 0; k < 4; k++) {
            // The equation is always an add: source times its factor plus destination times its
            // factor, with separate factors for alpha. With GL_SRC_ALPHA and
            // GL_ONE_MINUS_SRC_ALPHA, red 1 at alpha 0.25 over black gives 0.25, stored as 64.
            out[k] = s[k] * factor(k == 3 ? blendSrcAlpha : blendSrcRgb, k, s, d) + d[k] * factor(k == 3 ? blendDstAlpha : blendDstRgb, k, s, d);
        }
        return argb(out);
    }

    private static float factor(int f, int k, float[] s, float[] d) {
        switch (f) {
            case GLES20.GL_ZERO: return 0;
            case GLES20.GL_SRC_COLOR: return s[k];
            case GLES20.GL_ONE_MINUS_SRC_COLOR: return 1 - s[k];
            case GLES20.GL_SRC_ALPHA: return s[3];
            case GLES20.GL_ONE_MINUS_SRC_ALPHA: return 1 - s[3];
            case GLES20.GL_DST_ALPHA: return d[3];
            case GLES20.GL_ONE_MINUS_DST_ALPHA: return 1 - d[3];
            case GLES20.GL_DST_COLOR: return d[k];
            case GLES20.GL_ONE_MINUS_DST_COLOR: return 1 - d[k];
            case GLES20.GL_SRC_ALPHA_SATURATE: return k == 3 ? 1 : Math.min(s[3], 1 - d[3]);
            // GL_ONE and any factor not listed give 1.
            default: return 1;
        }
    }

    // ---- objects kept

    static final class Attrib {
        /**
         * Also returned for location -1; each instance copies it for current, so glVertexAttrib4f
         * never changes this array.
         */
        static final float[] DEFAULT = {0, 0, 0, 1};
        final float[] current = DEFAULT.clone();
        boolean array, normalized;
        /**
         * Defaults until glVertexAttribPointer: 4 floats, tightly packed, in no buffer.
         */
        int size = 4, type = GLES20.GL_FLOAT, stride, buffer, offset;
        /** Client memory of the array when no buffer object holds it. */
        ByteBuffer client;
    }

    /**
     * Serves both as a sampled texture and as a colour target. pixels holds width x height ARGB
     * values, rows from the bottom, and depth is created only when the texture becomes a
     * framebuffer target.
     */
    static final class Texture {
        int width, height, wrapS = GLES20.GL_REPEAT, wrapT = GLES20.GL_REPEAT;
        boolean linear;
        int[] pixels;
        float[] depth;

        /** Texel colour at (s, t) into out as r, g, b, a; an incomplete texture gives black. */
        void sample(float s, float t, float[] out) {
            if (pixels == null || width == 0 || height == 0) {
                out[0] = out[1] = out[2] = 0;
                out[3] = 1;
                return;
            }
            // Linear filtering samples at texel centres, so u is shifted by half a texel: width 4
            // and s 0.5 give u 2 (texel 2) for nearest, and u 1.5 (half texel 1, half texel 2) for
            // linear.
            float u = s * width - (linear ? 0.5f : 0), v = t * height - (linear ? 0.5f : 0);
            int x = (int) Math.floor(u), y = (int) Math.floor(v);
            if (!linear) {
                texel(x, y, 1, out, true);
                return;
            }
            float fx = u - x, fy = v - y;
            // The four neighbours are weighted bilinearly; the first tap starts the sums from 0,
            // so out needs no clearing.
            texel(x, y, (1 - fx) * (1 - fy), out, true);
            texel(x + 1, y, fx * (1 - fy), out, false);
            texel(x, y + 1, (1 - fx) * fy, out, false);
            texel(x + 1, y + 1, fx * fy, out, false);
        }

        private void texel(int x, int y, float weight, float[] out, boolean first) {
            int c = pixels[wrap(y, height, wrapT) * width + wrap(x, width, wrapS)];
            // shift runs 16, 8, 0, 24 for k 0..3, taking red, green, blue and alpha out of the
            // ARGB int in r, g, b, a order.
            for (int k = 0, shift = 16; k < 4; k++, shift = k == 3 ? 24 : shift - 8) {
                out[k] = (first ? 0 : out[k]) + (c >>> shift & 255) / 255f * weight;
            }
        }

        private static int wrap(int i, int n, int mode) {
            // GL_REPEAT wraps by floor modulo, so -1 in width 4 becomes 3; every other mode clamps
            // to the edge texel.
            return mode == GLES20.GL_REPEAT ? Math.floorMod(i, n) : Math.max(0, Math.min(n - 1, i));
        }
    }

    /**
     * A linked program of the engine's shader family, read from its source: where the vertex colour
     * comes from (a_Color * u_DrawColor, u_DrawColor, or lit from u_Material/u_Lights), each texture
     * coordinate (an attribute, maybe through a texture matrix), each texture stage of the fragment
     * shader (sampler, coordinate, combine form, environment colour) and the alpha test.
     */
    static final class Program {
        /** Varyings after clip x, y, z, w: colour r, g, b, a and two texture coordinates. */
        static final int VARYINGS = 8;
        /**
         * Matches "attribute|uniform type name[N];" and captures the kind, the name and the
         * optional array length.
         */
        private static final Pattern DECLARATION = Pattern.compile("(attribute|uniform)\\s+\\w+\\s+(\\w+)\\s*(?:\\[(\\d+)\\])?\\s*;");
        /**
         * The two ways the vertex source sets a coordinate: through a matrix, "vec2(M * vec4(A, 0,
         * 1))", with the matrix in group 2 and the attribute in group 3, or straight from an
         * attribute in group 4; the index is one digit.
         */
        private static final Pattern TEX_COORD = Pattern.compile("v_TexCoord\\[(\\d)\\] = (?:vec2\\((\\w+) \\* vec4\\((\\w+), 0, 1\\)\\)|(\\w+));");
        private static final Pattern STAGE = Pattern.compile("texColor = texture2D\\((\\w+), v_TexCoord\\[(\\d)\\]\\);");
        /**
         * Each match yields the base element of one light in u_Lights.
         */
        private static final Pattern LIGHT = Pattern.compile("u_Lights\\[(\\d+)\\]\\.rgb;");
        private static final Pattern MATERIAL = Pattern.compile("materialColor(Ambient|Diffuse) = (\\w+)(?:\\[(\\d+)\\])?;");
        /**
         * Captures the comparison operator of the alpha test.
         */
        private static final Pattern ALPHA_TEST = Pattern.compile("if \\(fragColor\\.a (\\S+) u_AlphaThreshold\\)");

        /**
         * Insertion order gives the location: the first attribute declared gets 0.
         */
        final Map<String, Integer> attribs = new LinkedHashMap<>();
        private final Map<String, Integer> uniforms = new LinkedHashMap<>();
        /**
         * One slot per uniform location; a slot stays null until set, and null reads as 0.
         */
        final float[][] values;

        private final int position, color, normal, mvp, mv, drawColor, material, lights;
        private final boolean lit, vertexColor;
        /** Ambient and diffuse sources when lit: {attribute location, -1} or {uniform location, element}. */
        private final int[][] materialColors = {{-1, -1}, {-1, -1}};
        /**
         * One base element per LIGHT match, in vertex source order.
         */
        private final int[] lightSlots;
        /**
         * For texture coordinates 0 and 1: the attribute location and the matrix uniform location,
         * -1 when absent.
         */
        private final int[] texAttrib = {-1, -1}, texMatrix = {-1, -1};
        /** Per fragment stage: sampler uniform, coordinate index, combine form, environment uniform. */
        private final List<int[]> stages = new ArrayList<>();
        private final String alphaTest;
        private final int alphaThreshold;
        /**
         * Scratch for one stage's texel and environment colour; stageTextures allows at most two
         * stages.
         */
        private final float[] tex = new float[4], env = new float[4];
        private final Texture[] stageTextures = new Texture[2];

        private static boolean isUsed(String source, String name) {
            // Whole-word matches are counted, and the declaration is one of them, so a name must
            // appear at least once more: declared and read once gives 2, which counts as used. The
            // names come from \w+, so they need no quoting in the pattern.
            Matcher m = Pattern.compile("\\b" + name + "\\b").matcher(source);
            int count = 0;
            while (m.find()) {
                count++;
            }
            return count > 1;
        }

        Program(String vertex, String fragment) {
            int next = 0;
            Matcher m = DECLARATION.matcher(vertex + fragment);
            while (m.find()) {
                if (m.group(1).equals("attribute")) {
                    // putIfAbsent keeps the first location when both sources declare the same
                    // attribute.
                    attribs.putIfAbsent(m.group(2), attribs.size());
                } else if (!uniforms.containsKey(m.group(2)) && isUsed(vertex + fragment, m.group(2))) {
                    // As a driver does, a uniform that no statement reads is inactive: location -1.
                    uniforms.put(m.group(2), next);
                    // Arrays take one location per element: a vec4 u_Lights[8] declared after two
                    // used single uniforms gets location 2, and the next uniform gets 10.
                    next += m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
                }
            }
            values = new float[next][];
            position = attribs.getOrDefault("a_Position", -1);
            color = attribs.getOrDefault("a_Color", -1);
            normal = attribs.getOrDefault("a_Normal", -1);
            mvp = uniform("u_MVPMatrix");
            mv = uniform("u_MVMatrix");
            drawColor = uniform("u_DrawColor");
            material = uniform("u_Material");
            lights = uniform("u_Lights");
            // Any mention of u_Lights in the vertex source selects the lit path; otherwise the
            // colour is u_DrawColor, multiplied by a_Color only when that exact statement appears.
            lit = vertex.contains("u_Lights");
            vertexColor = vertex.contains("vertexColor = a_Color * u_DrawColor");
            for (m = MATERIAL.matcher(vertex); m.find(); ) {
                int[] source = materialColors[m.group(1).equals("Ambient") ? 0 : 1];
                // An attribute source keeps element -1, so source() fetches it per vertex; a
                // uniform source keeps its element index, 0 when none is written.
                source[0] = m.group(2).startsWith("a_") ? attribs.getOrDefault(m.group(2), -1) : uniform(m.group(2));
                source[1] = m.group(2).startsWith("a_") ? -1 : m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
            }
            List<Integer> slots = new ArrayList<>();
            for (m = LIGHT.matcher(vertex); m.find(); ) {
                slots.add(Integer.parseInt(m.group(1)));
            }
            lightSlots = slots.stream().mapToInt(Integer::intValue).toArray();
            for (m = TEX_COORD.matcher(vertex); m.find(); ) {
                int i = Integer.parseInt(m.group(1));
                // In the direct form group 4 names the attribute; in the matrix form group 3 names
                // the attribute and group 2 the matrix.
                texAttrib[i] = attribs.getOrDefault(m.group(4) != null ? m.group(4) : m.group(3), -1);
                texMatrix[i] = m.group(4) != null ? -1 : uniform(m.group(2));
            }
            // Splitting just before each texture2D assignment gives one part per stage, so the
            // combine line and environment uniform are searched for only in that stage's own part;
            // the text before the first stage fails STAGE and is skipped.
            String[] parts = fragment.split("(?=texColor = texture2D\\()");
            for (String part : parts) {
                Matcher s = STAGE.matcher(part);
                if (s.lookingAt()) {
                    Matcher env = Pattern.compile("u_TexEnvironment\\d").matcher(part);
                    // Sampler location, coordinate index, combine form, and environment location,
                    // which is -1 when the part names none.
                    stages.add(new int[] {uniform(s.group(1)), Integer.parseInt(s.group(2)), combine(part), env.find() ? uniform(env.group()) : -1});
                }
            }
            m = ALPHA_TEST.matcher(fragment);
            alphaTest = m.find() ? m.group(1) : null;
            alphaThreshold = uniform("u_AlphaThreshold");
        }

        /** Combine forms of ShaderProgram.buildFragmentSource, by their line; -1 leaves the colour. */
        private static int combine(String code) {
            // Checks run in this order and the first match wins. In shadeFragment, 4 replaces the
            // colour, 3 multiplies every channel, 0 adds rgb and multiplies alpha, 2 mixes toward
            // the texel by texel alpha times environment alpha, 5 multiplies rgb by twice the
            // texel, and 1 moves each channel toward the environment colour by the texel channel.
            if (code.contains("fragColor = texColor;")) return 4;
            if (code.contains("fragColor *= texColor;")) return 3;
            if (code.contains("fragColor.rgb += texColor.rgb;")) return 0;
            if (code.contains("mix(fragColor.rgb, texColor.rgb")) return 2;
            if (code.contains("texColor.r*2.0")) return 5;
            if (code.contains("(1.0-texColor.r)*fragColor.r")) return 1;
            return -1;
        }

        int uniform(String name) {
            int bracket = name.indexOf('[');
            Integer base = uniforms.get(bracket < 0 ? name : name.substring(0, bracket));
            if (base == null) {
                return -1;
            }
            // Base 5 and "u_Lights[2]" give 7; the index is not checked against the array length.
            return bracket < 0 ? base : base + Integer.parseInt(name.substring(bracket + 1, name.indexOf(']')));
        }

        private float value(int location, int element, int component) {
            // Reads 0 for location -1, for locations past the end, for a slot never set and for
            // components the set value lacks; an unset u_DrawColor therefore gives (0, 0, 0, 0).
            float[] v = location < 0 || location + element >= values.length ? null : values[location + element];
            return v == null || component >= v.length ? 0 : v[component];
        }

        private void vec4(int location, int element, float[] out) {
            for (int k = 0; k < 4; k++) {
                out[k] = value(location, element, k);
            }
        }

        private void transform(int matrix, float[] in, float[] out, int offset) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                for (int col = 0; col < 4; col++) {
                    // The matrix is read column-major, entry col * 4 + row. An unset matrix reads
                    // as all zeros, so an unset u_MVPMatrix gives w 0 and raster skips the
                    // triangle.
                    sum += value(matrix, 0, col * 4 + row) * in[col];
                }
                out[offset + row] = sum;
            }
        }

        /** Clip position followed by the varyings, as the engine's vertex shader gives them. */
        float[] shadeVertex(int vertex) {
            // out holds the clip position at 0..3, the colour at 4..7, and the two texture
            // coordinates at 8..9 and 10..11.
            float[] out = new float[4 + VARYINGS], in = new float[4], tint = new float[4];
            fetch(position, vertex, in);
            transform(mvp, in, out, 0);
            if (lit) {
                float[] ambient = new float[4], diffuse = new float[4], n = new float[4];
                source(materialColors[0], vertex, ambient);
                source(materialColors[1], vertex, diffuse);
                fetch(normal, vertex, in);
                // w 0 makes the normal a direction, so the translation in u_MVMatrix does not move
                // it.
                in[3] = 0;
                transform(mv, in, n, 0);
                float length = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
                for (int k = 0; k < 3; k++) {
                    // The colour starts from the rgb of u_Material element 3; alpha starts at 0
                    // and gets only the diffuse terms.
                    out[4 + k] = value(material, 3, k);
                }
                for (int slot : lightSlots) {
                    // Intensity is the eye-space normal dotted with the vector in element slot +
                    // 3, divided by the normal's length only and clamped at 0, so that vector is
                    // used as given, without normalising; a zero-length normal gives 0.
                    float intensity = length == 0 ? 0 : Math.max(0, (n[0] * value(lights, slot + 3, 0) + n[1] * value(lights, slot + 3, 1) + n[2] * value(lights, slot + 3, 2)) / length);
                    for (int k = 0; k < 4; k++) {
                        // Each light adds the ambient material times element slot (rgb only) and
                        // the diffuse material times element slot + 1 times the intensity, alpha
                        // included.
                        out[4 + k] += (k < 3 ? ambient[k] * value(lights, slot, k) : 0) + diffuse[k] * value(lights, slot + 1, k) * intensity;
                    }
                }
            } else {
                vec4(drawColor, 0, tint);
                if (vertexColor) {
                    fetch(color, vertex, in);
                } else {
                    // Without a vertex colour, the tint alone is the colour.
                    in[0] = in[1] = in[2] = in[3] = 1;
                }
                for (int k = 0; k < 4; k++) {
                    out[4 + k] = in[k] * tint[k];
                }
            }
            for (int i = 0; i < 2; i++) {
                if (texAttrib[i] >= 0) {
                    fetch(texAttrib[i], vertex, in);
                    if (texMatrix[i] >= 0) {
                        // The coordinate becomes (s, t, 0, 1), as in vec4(A, 0, 1); the clone is
                        // needed because transform writes into in while reading it.
                        in[2] = 0;
                        in[3] = 1;
                        transform(texMatrix[i], in.clone(), in, 0);
                    }
                    out[8 + 2 * i] = in[0];
                    out[9 + 2 * i] = in[1];
                }
            }
            return out;
        }

        private void source(int[] source, int vertex, float[] out) {
            if (source[1] < 0) {
                fetch(source[0], vertex, out);
            } else {
                vec4(source[0], source[1], out);
            }
        }

        /** Looks up, once a draw, the texture each stage samples (through its sampler's unit). */
        void prepareFragments() {
            for (int i = 0; i < stages.size(); i++) {
                // The sampler's value picks the unit, clamped to 0..15, and then the texture bound
                // there now; an id with no entry gives null, and one with no image gives an empty
                // Texture, both sampling as opaque black.
                stageTextures[i] = textures.get(unitTextures[Math.max(0, Math.min(unitTextures.length - 1, (int) value(stages.get(i)[0], 0, 0)))]);
            }
        }

        /** The fragment colour from the interpolated varyings, or false where the alpha test discards it. */
        boolean shadeFragment(float[] varying, float[] out) {
            // Starts from the interpolated colour; texture coordinate i sits at varying 4 + 2i.
            System.arraycopy(varying, 0, out, 0, 4);
            for (int i = 0; i < stages.size(); i++) {
                int[] stage = stages.get(i);
                Texture t = stageTextures[i];
                if (t == null) {
                    tex[0] = tex[1] = tex[2] = 0;
                    tex[3] = 1;
                } else {
                    t.sample(varying[4 + 2 * stage[1]], varying[5 + 2 * stage[1]], tex);
                }
                // A stage without an environment uniform reads its environment colour as zeros.
                vec4(stage[3], 0, env);
                switch (stage[2]) {
                    case 4:
                        System.arraycopy(tex, 0, out, 0, 4);
                        break;
                    case 3:
                        for (int k = 0; k < 4; k++) out[k] *= tex[k];
                        break;
                    case 0:
                        for (int k = 0; k < 3; k++) out[k] += tex[k];
                        out[3] *= tex[3];
                        break;
                    case 2:
                        for (int k = 0; k < 3; k++) out[k] += (tex[k] - out[k]) * tex[3] * env[3];
                        break;
                    case 5:
                        for (int k = 0; k < 4; k++) out[k] *= k < 3 ? tex[k] * 2 : tex[k];
                        break;
                    case 1:
                        for (int k = 0; k < 3; k++) out[k] = (1 - tex[k]) * out[k] + tex[k] * env[k];
                        out[3] *= tex[3];
                        break;
                    default:
                        break;
                }
            }
            if (alphaTest == null) {
                return true;
            }
            // The fragment is kept when its alpha, compared with the threshold by the captured
            // operator, passes; an operator not listed keeps it, and so does a source with no
            // alpha test.
            float a = out[3], threshold = value(alphaThreshold, 0, 0);
            switch (alphaTest) {
                case "<": return a < threshold;
                case "<=": return a <= threshold;
                case ">": return a > threshold;
                case ">=": return a >= threshold;
                case "==": return a == threshold;
                case "!=": return a != threshold;
                default: return true;
            }
        }
    }
}
