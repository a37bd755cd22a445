package com.torvirel.app.gl;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * GLES20 as a plain stand-in device. Robolectric turns every GLES20 native it has no shadow for
 * into a no-op returning 0/false/null; this shadow (which replaces Robolectric's own, smaller
 * ShadowGLES20) adds ids from glGen and glCreate, success from glGetShaderiv/glGetProgramiv and
 * glCheckFramebufferStatus, empty info logs, locations for attributes and uniforms, and strings
 * and limits from glGetString/glGetIntegerv.
 */
@Implements(GLES20.class)
public class ShadowGles20Device {
    private static final AtomicInteger ids = new AtomicInteger(1);
    private static final Map<String, Integer> locations = new HashMap<>();

    @Resetter
    public static void reset() {
        ids.set(1);
        synchronized (locations) {
            locations.clear();
        }
    }

    private static void gen(int n, int[] out, int offset) {
        for (int i = 0; i < n; i++) {
            out[offset + i] = ids.getAndIncrement();
        }
    }

    private static void gen(int n, IntBuffer out) {
        for (int i = 0; i < n; i++) {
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

    @Implementation protected static int glCreateShader(int type) { return ids.getAndIncrement(); }
    @Implementation protected static int glCreateProgram() { return ids.getAndIncrement(); }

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

    private static int location(int program, String name) {
        synchronized (locations) {
            return locations.computeIfAbsent(program + "/" + name, k -> locations.size());
        }
    }

    @Implementation protected static int glGetAttribLocation(int program, String name) { return location(program, name); }
    @Implementation protected static int glGetUniformLocation(int program, String name) { return location(program, name); }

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

    @Implementation protected static boolean glIsBuffer(int id) { return id > 0; }
    @Implementation protected static boolean glIsTexture(int id) { return id > 0; }
    @Implementation protected static boolean glIsFramebuffer(int id) { return id > 0; }
    @Implementation protected static boolean glIsRenderbuffer(int id) { return id > 0; }
    @Implementation protected static boolean glIsShader(int id) { return id > 0; }
    @Implementation protected static boolean glIsProgram(int id) { return id > 0; }
}
