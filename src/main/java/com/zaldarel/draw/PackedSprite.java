/*
 * Reads keyframe animations packed into short arrays and renders their frames through a shared
 * QuadBatch. fromGroup takes a store of four arrays: arrays 1 and 2 feed the QuadBatch, and array
 * 3 holds a sprite count followed by one data offset per sprite. Each sprite's header at its
 * offset holds flags in its first two shorts. It then holds a value for setCount at +2, a kind at
 * +3, a frame count at +4 and a stride at +5, with frame entries starting at +6.
 */
package com.zaldarel.draw;

import com.b.e.q.geom.Rect2D;
import com.b.e.resource.ResourceBank;
import com.app.core.util.ShortArrayStore;
import com.b.e.tag.TagUtils;
import com.b.e.view.Graphics;
import com.ui.sprite.anim.Keyframes;

public class PackedSprite extends Keyframes
{
    private short[] data;
    private int dataOffset;
    private QuadBatch lookup;
    private int stride;

    public PackedSprite(final short[] array, final int n, final QuadBatch quadBatch) {
        super(1);
        this.data = array;
        this.dataOffset = n;
        this.lookup = quadBatch;
        this.setCount(array[n+2]);
        final int count = this.getFrameCount();
        final int n2 = this.getStride();
        // The ring must be sized before the loop below writes one start offset for each frame.
        this.initRing(count);
        final int n3 = 1;
       
        // a stride of -2 marks variable-length frames with a stored offset per frame
        if (n2 != -2) {
            this.stride = n3;
        }
        else {
            this.stride = 2;
        }
        int i = 0;
        int frameOffset = 0;
        // Each ring entry is the running sum of the frame lengths. A fixed stride of 3 with 4
        // frames gives 0, 3, 6, 9. For variable frames, the sum uses the length stored right after
        // each frame index.
        while (i < count) {
            this.ring[i] = frameOffset;
            if (n2 != -2) {
                frameOffset += n2;
            }
            else {
                frameOffset += this.getFrameOffset(i);
            }
            ++i;
        }
        this.setClampLimit(this.getKind());
        this.setFlags(this.readFlags());
    }

    /**
     * Appends the four arrays in order, so their positions 0-3 are the slots that fromGroup and
     * setGroupValue read.
     */
    public static ShortArrayStore buildGroup(final short[] array, final short[] array2, final short[] array3, final short[] array4) {
        final ShortArrayStore shortArrayStore = new ShortArrayStore();
        shortArrayStore.addShorts(array);
        shortArrayStore.addShorts(array2);
        shortArrayStore.addShorts(array3);
        shortArrayStore.addShorts(array4);
        return shortArrayStore;
    }

    /**
     * Writes the value, truncated to 16 bits, into element 1 of both array 0 and array 1.
     */
    public static void setGroupValue(final ShortArrayStore shortArrayStore, final int n) {
        final short[] shorts = shortArrayStore.getShorts(0);
        final short[] shorts2 = shortArrayStore.getShorts(1);
        final short n2 = (short)n;
        shorts[1] = n2;
        shorts2[1] = n2;
    }

    public static PackedSprite[] fromGroup(final ShortArrayStore shortArrayStore) {
        final short[] shorts = shortArrayStore.getShorts(1);
        final short[] shorts2 = shortArrayStore.getShorts(2);
        final short[] shorts3 = shortArrayStore.getShorts(3);
        final QuadBatch quadBatch = new QuadBatch(shorts2, shorts);
		
        final short n = shorts3[0];
        final PackedSprite[] array = new PackedSprite[n];
		int instance_count=0;
        for (int i = 0; i < n; ++i) {
            // instance_count always equals i at this point, so sprite i reads its offset from
            // shorts3[i + 1]. With shorts3 = {2, 3, 10, ...}, the two sprites start at 3 and 10. A
            // count of 0 gives an empty array.
            final short n2 = shorts3[instance_count + 1];
			
            array[i]  = new PackedSprite(shorts3, n2,quadBatch);
			instance_count = i+1;
        }
		
        return array;
    }

    private int readFlags() {
        return TagUtils.combine(this.data[this.dataOffset + 0], this.data[this.dataOffset + 1]);
    }

    private final int getFrameCount() {
        return this.data[this.dataOffset + 4];
    }

    private final int getFrameOffset(final int n) {
        return this.data[this.dataOffset + 6 + 1 + n * this.stride];
    }

    private int getKind() {
        return this.data[this.dataOffset + 3];
    }

    /**
     * this.stride is 1 or 2 rather than the raw header value, so frame indices are either
     * consecutive or interleaved with their lengths.
     */
    private final int getFrameIndex(final int n) {
        return this.data[this.dataOffset + 6 + n * this.stride];
    }

    private final int getStride() {
        return this.data[this.dataOffset + 5];
    }

    public final void emitFrame(final int n, final Rect2D rect2D) {
        this.lookup.emitQuads(this.getFrameIndex(n), rect2D);
    }

    public void render(final Graphics graphics, final ResourceBank resourceBank, final int n, final float n2, final float n3) {
        final int frameIndex = this.getFrameIndex(n);
        this.lookup.renderQuads(graphics, resourceBank, frameIndex, n2, n3);
    }
}
