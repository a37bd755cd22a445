/*
 * Chartboost adapter that keeps three location strings: a default resolved once at construction, a
 * current location used when resolveLocation finds none, and a fallback that selects the 1611
 * unit. It builds ChartboostAdUnit for types 1612, 1611 and 1610. On init it saves the current
 * location for the 1612 and 1610 units. Subclasses supply the location lookup, the saving step and
 * the final display step.
 */
package com.b.e.mediation.chartboost;

import com.b.e.engine.GameEngine;
import com.b.e.mediation.AdPlacement;
import com.b.e.mediation.AdUnit;
import com.b.e.mediation.DefaultAdAdapter;

public abstract class ChartboostAdapter extends DefaultAdAdapter{

	private final String defaultLocation;
	private String currentLocation;
	private String fallbackLocation;

	public ChartboostAdapter(GameEngine ctx) {
		// ChartboostFactory is the manager, so instances requested with 1650 become
		// ChartboostAdCombiner.
		super("Chartboost", new ChartboostFactory(ctx));
		
		setFlagsValue(576);
		
		// resolveLocation runs before any subclass constructor body, so it must not depend on
		// fields set there; after these calls the current and fallback locations both equal the
		// default.
		this.defaultLocation=resolveLocation(-1, 0);
		
		setCurrentLocation(defaultLocation);
		setFallbackLocation(defaultLocation);
	}
    
	private void activatePlacement(int type, String location){

		final ChartboostAdUnit unit=getUnit(type);

		if(unit!=null){
			final ChartboostPlacement placement=unit.getOrCreatePlacement(location);

			if(placement!=null){
				unit.reportPlacement(placement);
			}
		}
	}

	@Override
	protected AdUnit createUnit(AdPlacement desc) {
		final AdUnit unit;
		
		// Other types return null and are skipped by createUnits; in each case the placement's
		// count becomes the unit's priority.
		switch(desc.getType()){
			
			case 1612:
				unit=new ChartboostAdUnit(this, desc.getType(), desc.getCount(), desc.getWeight());
				break;

			case 1611:
				final String location=desc.getName();

				// A named 1611 entry replaces the fallback; entries from AdPlacement.fromDataList
				// have no name and leave it as it is.
				if(location!=null){
					setFallbackLocation(location);
				}

				unit=new ChartboostAdUnit(this, desc.getType(), desc.getCount(), desc.getWeight());
				break;
				
			case 1610:
				unit=new ChartboostAdUnit(this, desc.getType(), desc.getCount(), desc.getWeight());
				
				// Flag 16 reports a close with no load since the last hide as a failed load.
				unit.getEntryData(16);
				
				break;
				
			default:
				unit=null;
		}

		return unit;
	}
	
	protected abstract String resolveLocation(int size, int orientation);

	protected abstract void saveLocation(int adType, String location);

	protected abstract void onReady(ChartboostAdCombiner req);





	protected final void setCurrentLocation(String location) {
		this.currentLocation=location;
	}

	protected final String resolveLocationOrDefault(int size, int orientation) {
		String tmp=resolveLocation(size, orientation);
		
		// Still returns null when both the lookup and the current location are null.
		if(tmp==null && currentLocation!=null){
			tmp=currentLocation;
		}
		
		return tmp;
	}



	protected final void setFallbackLocation(String location) {
		this.fallbackLocation=location;
		
		// a fallback other than the default drops the current location
		if(currentLocation!=null && !defaultLocation.equals(location)){
			setCurrentLocation(null);
		}
	}

	protected ChartboostAdUnit getUnitForLocation(String location) {
		ChartboostAdUnit tmp=null;
		
		// A location equal to the fallback picks the 1611 unit if one exists; any other location,
		// or no 1611 unit, gives the 1612 unit, which may be null.
		if(fallbackLocation.equals(location)){
			tmp=getUnit(1611);
		}
		
		return tmp==null?getUnit(1612):tmp;
	}

	protected ChartboostAdUnit getUnit(int type) {
		return (ChartboostAdUnit) findUnit(type);
	}

	@Override
	public void init() {
		super.init();
		
		// No location is saved unless createUnits has already added 1612 or 1610 units; the 1611
		// unit is not activated here.
		String tmp=getCurrentLocation();
		
		if(tmp!=null){
			if(findUnit(1612)!=null){
				activatePlacement(1612, tmp);
			}
			
			if(findUnit(1610)!=null){
				activatePlacement(1610, tmp);
			}
		}
	}

	protected final String getCurrentLocation() {
		return currentLocation;
	}

	protected final String getFallbackLocation() {
		return fallbackLocation;
	}
}
