/*
 * Holds shared static instances: a value sink, a pair filter, one object entity list and one float
 * entity list.
 */
package com.app.entity;

import com.app.core.pairs.PairFilter;
import com.core.util.ValueSink;

public abstract class Registry {

	public static final ValueSink nodePool = new ValueSink();
	public static final PairFilter vectorPool = new PairFilter();
	public static final ObjectList objectBuffer = new ObjectList();
	public static final FloatList floatBuffer = new FloatList();

}
