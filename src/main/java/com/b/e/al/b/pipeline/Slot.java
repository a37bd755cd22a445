/*
 * A poolable queue entry that holds an integer tag and a float buffer.
 */
package com.b.e.al.b.pipeline;

import com.app.pool.Poolable;

public class Slot extends Poolable {
    
    public int tag;
    public float[] values;
    
}
