/*
 * Manager for Chartboost that builds a ChartboostAdCombiner for instances requested with 1650, the
 * slot type ChartboostAdUnit uses, and passes every other request to AdManager.
 */
package com.b.e.mediation.chartboost;

import com.b.e.engine.GameEngine;
import com.b.e.mediation.AdManager;
import com.b.e.mediation.AdRequestParams;

public class ChartboostFactory extends AdManager {
	
	public ChartboostFactory(GameEngine ctx) {
		super(ctx);
	}

	@Override
	protected Object createInstance(int bits0, int bits1, Object params){
		if(bits0==1650){
			// For 1650, params must be AdRequestParams whose slot is a ChartboostAd, or the casts
			// throw ClassCastException.
			final AdRequestParams rp=(AdRequestParams) params;
			final ChartboostAd src=(ChartboostAd) rp.getSlot();
			
			return new ChartboostAdCombiner(this, bits0, bits1, src);
		}
		
		return super.createInstance(bits0, bits1, params);
	}
	
}
