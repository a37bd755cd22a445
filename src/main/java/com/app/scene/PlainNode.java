/*
 * A FrameBase built from a stage and a total, adding nothing of its own.
 */
package com.app.scene;

import com.b.e.scene2.FrameBase;

public class PlainNode extends FrameBase

{
	
	public PlainNode( SplashScene stage, int total )
	{
		super( stage, total );
	}
	
}
