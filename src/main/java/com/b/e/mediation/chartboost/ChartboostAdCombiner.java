/*
 * Request that ChartboostFactory builds for a ChartboostAd slot; it sets bits 2 and 4 at
 * construction and reports bounds of zero height.
 */
package com.b.e.mediation.chartboost;

import com.b.e.mediation.AdManager;
import com.b.e.mediation.AdRequest;
import com.b.e.q.geom.BoundingBox;

public class ChartboostAdCombiner extends AdRequest{

	public ChartboostAdCombiner(AdManager manager, int usageMode, int orientation, ChartboostAd src) {
		super(manager, usageMode, orientation, src);
		
		setBits(2, 4);
	}
	
	@Override
	protected BoundingBox computeBounds(BoundingBox top, BoundingBox out){
		out.setTo(top);
		
		// Keeps the x extent of top but collapses y to the range 0 to 0.
		out.minY=0f; out.maxY=0f;
		
		return out;
	}
	
	
}
