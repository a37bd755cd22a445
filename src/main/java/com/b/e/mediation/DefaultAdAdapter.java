/*
 * Adapter base that adds flag 32 and uses SLOT_DEFAULT, the next id after AdAdapter's four slots,
 * as its ad type.
 */
package com.b.e.mediation;

public abstract class DefaultAdAdapter extends AdAdapter{
	
	public static final int SLOT_DEFAULT=nextId();

	public DefaultAdAdapter(String name, AdManager pool) {
		super(name, pool);
		setFlagsValue(32);
		
		setAdType(SLOT_DEFAULT);
	}
	
	
}
