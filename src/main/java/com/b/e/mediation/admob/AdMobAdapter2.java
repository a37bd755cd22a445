package com.b.e.mediation.admob;

import com.b.e.engine.GameEngine;
import com.b.e.mediation.AdManager;
import com.b.e.mediation.DefaultAdAdapter;

/**
 * AdMob adapter holding the unit id it was built with; it adds flags 576 (512 and 64).
 */
public abstract class AdMobAdapter2 extends DefaultAdAdapter{
	private final String unitId;
	
	public AdMobAdapter2(GameEngine ctx, String unitId){
		super("AdMob", new AdManager(ctx));

		this.unitId=unitId;
		
		setFlagsValue(576);
	}

	protected final String getUnitId() {
		return unitId;
	}
}
