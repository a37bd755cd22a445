/*
 * A renderer context that extends its parent's integer-array dispatch by one id. readInto with
 * index 1 deletes framebuffers, and writeFrom with id 1 reads GL integers into the array. Every
 * other id goes on to TextureGlRenderer. The constructor passes the camera provider's image
 * factory and a new ExtendedObjectFactory to the parent.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.b.e.engine.GameEngine;

public abstract class ColoredGlRenderer extends TextureGlRenderer {

    private final float[] projection = new float[4 * 4];
    private final short[] indices = { 0, 1, 2, 0, 2, 3 };
    private final float[] clearColor = { 0.2f, 0.70980394f, 0.8980392f, 1f };

    public ColoredGlRenderer(GameEngine context, int[] uniformTypes, int[] lightingTypes) {
        super(context, context.getCameraProvider().getImageFactory(), new ExtendedObjectFactory(context), uniformTypes, lightingTypes);
    }

    @Override
    public void readInto(int index, int[] data, int offset, int length) {
        // Index 0 is still handled by the parent's genFramebuffers branch, so ids 0 and 1 create
        // and delete framebuffers.
        if (index != 1)
            super.readInto(index, data, offset, length);
        else
            gl.deleteFramebuffers(length, data, offset);
    }

    @Override
    public void writeFrom(int Q, int[] buf, int off, int len) {
        if (Q != 1) {
            super.writeFrom(Q, buf, off, len);
        } else
            gl.getIntegerv(len, buf, off);
    }
}
