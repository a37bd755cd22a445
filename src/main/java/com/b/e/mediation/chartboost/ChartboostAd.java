/*
 * Slot that also carries the Chartboost location string chosen when ChartboostAdUnit builds it;
 * the other arguments go to AdSlot unchanged.
 */
package com.b.e.mediation.chartboost;

import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdSlot;
import com.b.e.mediation.AdUnit;

public class ChartboostAd extends AdSlot{

	private final String location;

	public ChartboostAd(AdAdapter adapter, AdUnit parent, int errorId, int type, int usageMode, String location){
		super(adapter, parent, errorId, type, usageMode);
		
		this.location=location;
	}

	public final String getLocation() {
		return location;
	}
	
}
