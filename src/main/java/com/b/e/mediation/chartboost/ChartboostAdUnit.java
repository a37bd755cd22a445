/*
 * Chartboost version of AdUnit whose readiness comes from a per-location ChartboostPlacement
 * rather than from the unit's own state. Locations are resolved through the adapter, and each
 * distinct location gets a cached placement whose status the visibility callbacks update. When a
 * placement is still at status 1 on cancel or hide, its location is saved under this unit's type
 * through the adapter. Successful displays are passed on to the adapter's onReady.
 */
package com.b.e.mediation.chartboost;

import com.b.e.engine.AppScreen;
import com.b.e.mediation.AdRequest;
import com.b.e.mediation.AdRequestInfo;
import com.b.e.mediation.AdSlot;
import com.b.e.mediation.AdUnit;
import com.b.e.mediation.DefaultAdAdapter;

import java.util.Hashtable;

public class ChartboostAdUnit extends AdUnit{
	/**
	 * Placements by location string, one object per distinct location, created on first use.
	 */
	private Hashtable placementCache=new Hashtable();

	public ChartboostAdUnit(ChartboostAdapter adapter, int type, int priority, float weight) {
		super(adapter, type, priority, weight);
		
		// 5 is flags 1 and 4: the unit is tracked as active while shown and turns pending on each
		// display attempt.
		getEntryData(5);
	}
	
	@Override
	protected AdSlot createRequest(AdRequestInfo req, int[] matchInfo,
			float[] weightInfo) {
		matchInfo[0]=getPriority();
		weightInfo[0]=getWeight();
		
		// Through findBestTarget this runs only when getStatusFor gave 0, which needs a non-null
		// placement.
		final AdSlot slot=new ChartboostAd(getAdapter(), this, DefaultAdAdapter.SLOT_DEFAULT, 1650, 0, getPlacement(req.width, req.height).getLocation());
		
		return slot;
	}

	public final ChartboostPlacement getPlacement(int orientation, int size) {
		final ChartboostAdapter adapter=(ChartboostAdapter) getAdapter();
		
		// The two ints pass on unchanged; callers in this class hand in the request's width and
		// height.
		return getOrCreatePlacement(adapter.resolveLocationOrDefault(orientation, size));
	}
	
	public final ChartboostPlacement getOrCreatePlacement(String id) {
		
		// Hashtable rejects null keys, so an unresolved location yields no placement.
		if(id==null){
			return null;
		}
		
        ChartboostPlacement tmp=(ChartboostPlacement) placementCache.get(id);

        if(tmp==null){
        	tmp=new ChartboostPlacement(id);
        	
        	placementCache.put(id, tmp);
        }
        
        return tmp;
    }

	void reportPlacement(ChartboostPlacement placement) {
		// Only a placement still at status 1, the value a new placement starts with, has its
		// location saved under this unit's type.
		if(placement.getStatus()==1){
			final ChartboostAdapter adapter=(ChartboostAdapter) getAdapter();
			
			adapter.saveLocation(getKey(), placement.getLocation());
		}
	}
	
	@Override
	public void onCancel(AdRequestInfo src) {
		super.onCancel(src);
		
		final ChartboostPlacement placement=getPlacement(src.width, src.height);
		
		if(placement!=null){
			reportPlacement(placement);
		}
	}
	
	@Override
	public void onDismissed(Object descObject) {
		super.onDismissed(descObject);
		
		// Callbacks pass the location string as descObject; dismissal sets the placement to 0, the
		// status findBestTarget needs to build a request.
		final String tmp=(String) descObject;
		getOrCreatePlacement(tmp).setStatus(0);
	}

	@Override
	public void onVisibilityChanged(Object descObject, boolean visible) {
		super.onVisibilityChanged(descObject, visible);
		
		final String tmp=(String) descObject;
		getOrCreatePlacement(tmp).setStatus(visible?3:1);
	}
	
	@Override
	protected boolean tryDisplay(final AppScreen screen, AdRequest req){
		if(super.tryDisplay(screen, req)){
			final ChartboostAdapter adapter=(ChartboostAdapter) getAdapter();
			
			// The cast needs a request built by ChartboostFactory, the only code here that creates
			// ChartboostAdCombiner.
			adapter.onReady((ChartboostAdCombiner) req);
			
			return true;
			
		}else{
			return false;
		}
	}

	@Override
	public int getStatusFor(AdRequestInfo req) {
		final ChartboostPlacement placement=getPlacement(req.width, req.height);
		
		// No location gives 3, which findBestTarget treats like any non-zero status: index 0,
		// weight 0, no slot.
		return placement==null?3:placement.getStatus();
	}
	
	@Override
	public void onHidden(Object descObject){
		super.onHidden(descObject);
		
		final String tmp=(String) descObject;

		reportPlacement(getOrCreatePlacement(tmp));
	}
}
