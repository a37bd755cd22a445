/*
 * Track whose entry names are the prefix name joined with each element of info. applyTo looks up
 * each name's handle on a RenderElement and caches it. The cache starts at -1, so getIndex reports
 * -1 until applyTo has run.
 */
package com.dalravik.bank;

import com.util.array.PrimitiveArrays;
import com.app.core.pairs.PairSet;
import com.b.e.text.sequence.Sequence;

public class NamedAudioTrack extends AudioTrackBase {
    protected final String name;
    protected final Sequence info;
    private final int[] indices;

    public NamedAudioTrack(int i, PairSet pairSet, String str, Sequence sequence) {
        super(i, pairSet);
        this.name = str;
        this.info = sequence;
        int size = sequence.size();
        this.indices = new int[size];
        PrimitiveArrays.fillInts(this.indices, -1, 0, size);
    }

    @Override
    public final int getIndex(int i) {
        return this.indices[i];
    }

    @Override
    public void applyTo(RenderElement renderElement) {
        for (int i = 0; i < this.indices.length; i += 1) {
            String nameAt = nameAt(i);
            if (nameAt != null) {
                // Overwrites the cached handle with the element's lookup on each call, so
                // rebinding to another element replaces the old handles.
                this.indices[i] = renderElement.findHandle(nameAt);
            }
        }
    }

    @Override
    public final int getCount() {
        return this.indices.length;
    }

    public final String nameAt(int i) {
        // Joins the prefix with the element text. For example, prefix "step" and element "_1" give
        // "step_1".
        return this.name + this.info.elementAt(i);
    }
}
