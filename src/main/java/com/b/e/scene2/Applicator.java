/*
 * Single-method callback taking a FrameGroup and a Box key.
 */
package com.b.e.scene2;

import com.core.util.Box;
import com.zaldarel.draw.FrameGroup;

public interface Applicator {

	void apply(FrameGroup fg, Box key);

}
