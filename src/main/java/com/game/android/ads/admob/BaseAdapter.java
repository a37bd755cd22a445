/*
 * Shared base for the AdMob adapters: it keeps the unit id array given at construction, and it
 * offers a fixed list of test device ids that subclasses can pass in as that array.
 */
package com.game.android.ads.admob;

import com.b.e.engine.GameEngine;
import com.b.e.mediation.admob.AdMobAdapter2;

public abstract class BaseAdapter extends AdMobAdapter2 {
	private static final String[] testDeviceIds = new String[] {
		"B03822D602C00E399993F927D9054DC9",
		"1E6B950861D299B27E34D329A0703E05",
		"39B7736CD7CBF7E4928D536C617D55FF",
		"E373A725DE02B3A497096E99E019D014",
		"A4482FCB9B7F9FF08A174D02461B4FA8",
	};
	/**
	 * Returns the same static array on every call, so any change a caller makes is seen by all
	 * callers.
	 */
	protected static String[] getTestDeviceIds() {
		return testDeviceIds;
	}

    private String[] unitIds;
    protected final String[] getUnitIds() {
    	return unitIds;
    }
    
	public BaseAdapter(GameEngine engine, String id, String[] unitIds) {
    	super(engine, id);
		this.unitIds = unitIds;
	}
}
