/*
 * Base for one ad network in the mediation layer. It owns the network's AdUnit list, builds units
 * from AdPlacement entries through the subclass's createUnit, and routes lookups, display and
 * resource passes to units by unit type. At construction the adapter registers itself as its
 * AdManager's parent, and the manager gets each resource pass before the units do. Units call back
 * into the adapter to report loads to the AdCache listener and to join or leave the active-unit
 * list while shown. findBestTarget is the selection step: it reports how a unit ranks for a
 * request through two one-element arrays.
 */
package com.b.e.mediation;

import com.app.entity.Entity;
import com.app.core.pairs.ArrayFactory;
import com.app.core.pairs.Matches;
import com.app.core.pairs.PairSet;
import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceProcessorB;
import com.b.e.resource.ResourceUtil;
import com.core.util.Disposable;
import com.core.util.IntTarget;
import com.util.array.ObjectList;

public abstract class AdAdapter extends Entity implements ResourceProcessorB, Disposable, IntTarget{

	/**
	 * Ids come from the shared counter in declaration order, so these are 0, 1, 2 and 3; idCounter
	 * has no initializer, so its later declaration does not reset it.
	 */
	public static final int SLOT_FIRST=nextId();
	public static final int SLOT_SECOND=nextId();
	public static final int SLOT_THIRD=nextId();
	public static final int SLOT_FOURTH=nextId();
	
	private static int idCounter;
	
	/**
	 * One static counter is shared with subclasses, so DefaultAdAdapter.SLOT_DEFAULT, initialized
	 * after these four, gets 4 unless nextId was called in between.
	 */
	public static int nextId(){
		return idCounter++;
	}
	
	private AdCache listener;
	
	private int adType=-1;
		
	/**
	 * All units built for this adapter, searched by unit type; activeUnits holds only units
	 * tracked while shown (unit flag 1) and is locked on itself by add and remove.
	 */
	protected ObjectList adUnits=new ObjectList(4,8, ArrayFactory.getInstance());
	protected ObjectList activeUnits=new ObjectList(2,4, ArrayFactory.getInstance());
	private int flags2=0;
	
	private final AdManager factory;

	public AdAdapter(String name, AdManager pool) {
		super(1600);

		setLanguage(name);
		
		this.factory = pool;
		
		// The adapter becomes the manager's parent before any unit has been added.
		pool.setParent(this);
	}
	
	@Override
	public void dispose(){
		// Disposal only passes onUpdate to every unit through updateUnits.
		updateUnits();
	}
	
	/**
	 * Returns null for placement types the network does not build; createUnits skips those.
	 */
	protected abstract AdUnit createUnit(AdPlacement desc);
	public void onStart(){
		
	}
	
	void setListener(AdCache adListener) {
		this.listener=adListener;		
	}
	
	protected void addUnit(AdUnit unit){
		adUnits.add(unit);
		// New units start in state 1, which findBestTarget treats as pending and cancels before
		// checking again.
		unit.setState(1);
	}
	
	protected void notifyListener(AdUnit unit, boolean loaded){
		
		// Load results are dropped while no AdCache has been set through setListener.
		AdCache list=this.listener;
		if(list!=null){
			list.notifyFilters(this, unit, loaded);
		}
	}
	
	@Override
	public void process(ResourceBank bank) {
		// The manager is processed before the units, and each unit gets the same bank.
		factory.process(bank);
		
		ResourceUtil.notifyAll(bank, adUnits);		
	}

	@Override
	public final void processWith(ResourceBank bank, AppScreen screen) {
		// A fresh PairSet is built on each call and handed only to the manager.
		PairSet set=new PairSet(16,16);
		
		factory.onAttachWith(bank,set);
		
		ResourceUtil.notifyAllWith(bank, adUnits, screen);		
	}
	
	protected void dispatchEvent(AppScreen screen, PairSet events){
		int size=adUnits.size();
		
		AdUnit unit;	
		
		for(int i=0;i<size;i++){
			unit=(AdUnit)adUnits.get(i);
			
			unit.onEvent(screen, events);
		}
	}
	
	/**
	 * list must not be null, and AdPlacement.fromDataList yields null for null or empty data.
	 * Entries whose createUnit returns null are left out, so the unit list can be shorter than
	 * list.
	 */
	protected void createUnits(AdPlacement[] list){
		AdPlacement entry;
		AdUnit unit;
		
		for(int i=0;i<list.length;i++){
			entry=list[i];
			
			unit=createUnit(entry);
			
			if(unit!=null){
				addUnit(unit);
			}
		}
	}
	
	/**
	 * Resolves the unit by the key of the request's slot and returns false when no unit has that
	 * type, otherwise the unit's tryDisplay result.
	 */
	protected boolean canShowAd(final AppScreen screen, final AdRequest req){	
		AdUnit unit=findUnit(req.getSlot().getKey());
		return unit!=null && unit.tryDisplay(screen, req);
	}
	
	@Override
	public void onValue(int value){
		
	}
	
	public void addActiveUnit(AdUnit unit){
		// onHidden and onClosed in AdUnit are the callers, and add and remove share the list's
		// monitor.
		synchronized(activeUnits){
			activeUnits.add(unit);
		}
	}	

	/**
	 * Uses the same lookup as canShowAd but returns the unit's hideAd result, which is true only
	 * when the slot's attribute still held req and was cleared.
	 */
	protected boolean showAd(AppScreen screen, final AdRequest req){
		AdUnit unit=findUnit(req.getSlot().getKey());
		return unit!=null && unit.hideAd(screen, req);
	}

	public void removeActiveUnit(AdUnit unit){
		synchronized(activeUnits){
			activeUnits.remove(unit);
		}
	}	
	
	/**
	 * Adds adapter flags to those already set: 32 default slot, 64 dropped when adverts are
	 * bought off, 256 started, 512 may show ads.
	 */
	protected final void setFlagsValue(int flags){
		addFlags2(flags);
	}
	
	public void setFlags2(int flags){
		this.flags2=flags;
	}
	
	public void init(){
		 // Overrides such as ChartboostAdapter.init call this first, so flag 256 is set before
		 // their own work.
		 setFlagsValue(256);
	}

	protected final AdUnit findUnit(int unitType) {
		int index=Matches.findFirst(adUnits, true, unitType, 0);
		
		// -1 when no unit has the requested type
		if(index==-1){
			return null;
		}else{
			return (AdUnit) adUnits.get(index);
		}	
	}
 
	/**
	 * Ranks this adapter's unit of type req.type, writing a match index to params[0] and a weight
	 * to params2[0]. With no unit the result is -1 and Float.MAX_VALUE with null. A unit whose
	 * status is not 0 gives 0 and 0.0 with null. Status 0 lets createRequest fill both values and
	 * return the slot. Status 1 is cancelled first; for a base AdUnit that moves the state to 2,
	 * so the call still ends in the 0 and 0.0 case.
	 */
	protected final AdSlot findBestTarget(AdRequestInfo req, int[] params, float[] params2){
		AdUnit unit=findUnit(req.type);
		AdSlot trg=null;
		
		int index=-1;
		float weight=Float.MAX_VALUE;
		
		if(unit!=null){
			if(unit.getStatusFor(req)==1){
				unit.onCancel(req);
			}
			
			if(unit.getStatusFor(req)==0){
				// Reset so that a createRequest leaving the arrays untouched reports -1 and
				// Float.MAX_VALUE, the same as having no unit.
				params[0]=-1;
				params2[0]=Float.MAX_VALUE;
				
				trg=unit.createRequest(req, params, params2);
			
				index=params[0];
				weight=params2[0];
			}else{
				index=0;
				weight=0.0f;
			}
		}

		params[0]=index;
		params2[0]=weight;
		
		return trg;
	}
	
	public void onDestroy() {
		
	}
	public void setAdType(int type){
		this.adType=type;
	}
	
	protected void onPrepare() {
		
	}
	
	/**
	 * Labels the argument, not the adType field; -1 reads INVALID and any unlisted code reads
	 * UNKNOWN.
	 */
	public String getTypeName(int adType){
		switch(adType){
			case -1:
				return "INVALID";
			case 1613:
				return "BANNER";
			case 1612:
				return "INTERSTITIAL";
			case 1611:
				return "INTERSTITIAL_VIDEO";
			case 1610:
				return "REWARDED_VIDEO";
			default:
				return "UNKNOWN";
		}
	}

	public void onClose() {
		
	}

	public boolean isReady() {
		return false;
	}

	protected final AdCache getListener() {
		return listener;
	}

	protected final GameEngine getContext() {
		return factory.getContext();
	}

	public final AdManager getFactory() {
		return factory;
	}
	
	public void updateUnits(){
		int len=adUnits.size();
		
		for(int i=0;i<len;i++){
			((AdUnit)adUnits.get(i)).onUpdate();
		}		
	}
	
	public final boolean hasActiveUnits(){
		return activeUnits.size()>0;
	}

	/**
	 * True while any unit's last state is not 2. tryDisplay sets 0 and onHidden sets 1, while a
	 * unit never displayed or already closed holds 2. An empty list gives false.
	 */
	protected final boolean hasOpenUnits() {
			int size=adUnits.size();
			
			for(int i=0;i<size;i++){
				if(((AdUnit)adUnits.get(i)).getLastState()!=2){
					return true;
				}
			}
		
		return false;
	}

	public final int getAdType() {
		return adType;
	}

	public final int getFlags2() {
		return flags2;
	}
}
