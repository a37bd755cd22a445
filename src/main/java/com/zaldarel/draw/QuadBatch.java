/*
 * Reads packed sprite frames from two short arrays. commands[frame + 1] points to a count followed
 * by that many 4-short entries: vertex record index, a mode value, x and y. vertices holds 5-short
 * records from index 2 on: image id, source x, source y, width and height, with vertices[1] added
 * to each image id to find the bank entry. emitQuads unions the entry rects into bounds, and
 * renderQuads draws each entry shifted by cx, cy.
 */
package com.zaldarel.draw;

import com.b.e.q.geom.Rect2D;
import com.b.e.resource.ResourceBank;
import com.b.e.view.Graphics;
import com.b.e.view.RectUtils;

public class QuadBatch extends ShapeBase {
    private static Rect2D scratch = new Rect2D();
    private short[] commands;
    private short[] vertices;

    public QuadBatch(short[] buffer, short[] vertices) {
        this.commands = buffer;
        this.vertices = vertices;
    }

    private int getCommandOffset(int index) {
        // Frame offsets sit one slot past the frame index, so commands[0] is never a frame's
        // offset.
        return this.commands[index + 1];
    }

    private int getVertexIndex(int index) {
        // Record i begins at 2 + 5i, e.g. record 3 starts at index 17.
        return index * 5 + 2;
    }

    public void emitQuads(int index, Rect2D bounds) {
        int cmdOffset = this.getCommandOffset(index);
        int len = this.commands[cmdOffset + 0];
        ++cmdOffset;

        for(int i = 0; i < len; ++i) {
            int base = this.getVertexIndex(this.commands[cmdOffset + 0]);
            RectUtils.computeIntRect(this.commands[cmdOffset + 2], this.commands[cmdOffset + 3], this.vertices[base + 3], this.vertices[base + 4], 9, this.commands[cmdOffset + 1], scratch);
            int x = scratch.x;
            int y = scratch.y;
            int w = scratch.width;
            int h = scratch.height;
            // The first rect replaces bounds and later ones grow it; with a count of 0 bounds is
            // left untouched.
            if (i == 0) {
                bounds.set(x, y, w, h);
            } else {
                bounds.extendBySize(x, y, w, h);
            }

            cmdOffset += 4;
        }

    }

    public void renderQuads(Graphics gc, ResourceBank rm, int index, float cx, float cy) {
        int cmdOffset = this.getCommandOffset(index);
        int len = this.commands[cmdOffset + 0];
        ++cmdOffset;
        // outside the short range, so the first entry always looks up its image
        int lastImgId = 589505315;
        Bitmap2 img = null;

        for(int i = 0; i < len; ++i) {
            int base = this.getVertexIndex(this.commands[cmdOffset + 0]);
            int imgId = this.vertices[base + 0];
            // Consecutive entries with the same image id reuse the bitmap already fetched.
            if (imgId != lastImgId) {
                img = (Bitmap2)rm.getEntryData(this.vertices[1] + imgId);
            }

            gc.drawImage(img, (float)this.vertices[base + 1], (float)this.vertices[base + 2], (float)this.vertices[base + 3], (float)this.vertices[base + 4], this.commands[cmdOffset + 1], (float)this.commands[cmdOffset + 2] + cx, (float)this.commands[cmdOffset + 3] + cy, 0.0F, 0.0F);
            cmdOffset += 4;
            lastImgId = imgId;
        }

    }
}
