/*
 * Holds one Vector3, created with each instance and kept in a final field, next to a static array
 * of 32 instance slots and a counter that starts at zero.
 */
package com.b.e.q.geom;

import com.game.engine.math.vector.Vector3;

public class VectorScratch {
    private static final VectorScratch[] pool = new VectorScratch[32];
    private static int poolCount = 0;
    public final Vector3 vec = new Vector3();

    public VectorScratch() {
    }
}
