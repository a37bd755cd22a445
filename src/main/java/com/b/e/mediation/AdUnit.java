/*
 * One ad format of an adapter, keyed by its unit type, holding two state numbers that the
 * mediation code reads: state, read by findBestTarget through getStatusFor, and lastState, read by
 * hasOpenUnits. Network callbacks update these numbers and report back to the owning AdAdapter.
 * tryDisplay and hideAd put the request into, or take it out of, the current screen menu's
 * attribute for the slot key. Flags set through setStateFlag switch parts of this behaviour on.
 */
package com.b.e.mediation;

import com.app.bits.FlagSet;
import com.app.core.pairs.KeyedPair;
import com.app.core.pairs.PairSet;
import com.b.e.engine.AppScreen;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceProcessorB;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase2;

public abstract class AdUnit extends FlagSet implements ResourceProcessorB, KeyedPair{
	
	/**
	 * 0 after onDismissed; 1 after addUnit, a hidden visibility change, or tryDisplay with flag 4;
	 * 2 after onCancel; 3 while visible. findBestTarget builds a request only at 0.
	 */
	private int state=0;
	/**
	 * Starts at 2, the value hasOpenUnits treats as closed.
	 */
	private int lastState=2;
	private final int unitType;
	private final float weight;
	private final int priority;

	private final AdAdapter adapter;
	/**
	 * Set by onLoaded and cleared by onHidden; onClosed reads it when flag 16 is set.
	 */
	private boolean loaded;
	
	public AdUnit(AdAdapter adapter, int type, int priority, float weight){
		
		this.adapter=adapter;
		this.unitType=type;
		this.priority=priority;
		this.weight=weight;
	}
	
	@Override
	public final int getKey(){
		return unitType;
	}
	
	@Override
	public final int getValue(){
		return 0;
	}
	
	/**
	 * Overwrites the -1 and Float.MAX_VALUE that findBestTarget put in the arrays with this unit's
	 * priority and weight, and builds a slot for the adapter's current ad type with 1650 and 0.
	 */
	protected AdSlot createRequest(AdRequestInfo req, int[] matchInfo, float[] weightInfo){	
		final AdAdapter adapter=getAdapter();
		
		matchInfo[0]=getPriority();
		weightInfo[0]=getWeight();
		
		return new AdSlot(adapter, this, adapter.getAdType(), 1650, 0);
	}
	
	protected AdRequest executeRequest(AppScreen screen, AdSlot slot){
		AdRequest req=slot.newRequest(screen);
		
		return req;
	}
	
	public void onUpdate(){
		
	}

	protected void process(AdRequest req){
		
	}
	
	@Override
	public void process(ResourceBank bank) {
		//no-op
	}
	
	@Override
	public void processWith(ResourceBank bank, AppScreen screen) {
		//no-op
	}
	
	protected void onEvent(AppScreen s, PairSet events){
		//no-op
	}
	
	public void onCancel(AdRequestInfo src) {
		setState(2);
	}
	
	public void onDismissed(Object desc) {
		setState(0);
	}
	
	public void onVisibilityChanged(Object desc, boolean visible) {
		setState(visible?3:1);
	}
	
	/**
	 * Adds unit flags: 1 tracks the unit as active while shown, 2 reloads it on close, 4 sets its state
	 * to 1 on display, 8 sizes its requests from getPrice and getFloor, 16 reports a close without
	 * reward as a failure.
	 */
	public final void setStateFlag(int flags){
		getEntryData(flags);
	}
	
	public void setState(int value){
		this.state=value;
	}
	
	protected boolean tryDisplay(AppScreen screen, AdRequest req){
		// With flag 4 the unit turns pending as soon as display is attempted, even if no menu is
		// found.
		if(hasAnyFlag(4))
			setState(1);
		
		
		SceneBase2 sbase=screen.getCurrentWidget();
		
		Animator menu = sbase.createMenu();
		
		// createMenu is typed Animator, so this test only rules out null.
		if(menu instanceof Animator){
			menu.onAttribute(req.getSlot().getKey(), req, sbase.getDepth());
			
			setLastState(0);
			
			return true;
			
		}else{
			return false;
		}
	}
	
	public float getPrice(){
		return 0.0f;
	}
	
	public int getStatusFor(AdRequestInfo req){
		return getState();
	}

	protected int getState() {
		return state;
	}
	
	protected void setLastState(int value){
		this.lastState=value;
	}

	public void onHidden(Object desc) {
		loaded=false;

		// With flag 1 the unit joins the adapter's active list here and leaves it in onClosed.
		if(hasAnyFlag(1)){
			getAdapter().addActiveUnit(this);
		}
		
		setLastState(1);
	}
	
	protected boolean hideAd(final AppScreen screen, AdRequest request) {
		
		SceneBase2 sbase=screen.getCurrentWidget();
		
		Animator menu = sbase.createMenu();
		
		if(menu instanceof Animator){
			int slotKey=request.getSlot().getKey();
				
			// only clears the slot if it still holds this request
			if(menu.getAttribute(slotKey)==request){
				menu.onAttribute(slotKey, null, -1);
				
				return true;	
			}
		}

		
		return false;
	}
	
	public float getFloor(){
		return 0.0f;
	}

	public void onClosed(Object desc) {
		// onHidden clears loaded, so a close reports failure unless onLoaded arrived after the
		// last onHidden; for example, onLoaded then onHidden then onClosed reports false.
		if(hasAnyFlag(16) && loaded==false){
			getAdapter().notifyListener(this, false);
		}
		
		if(hasAnyFlag(1)){
			getAdapter().removeActiveUnit(this);
		}
		
		setLastState(2);
		
		// With flag 2 a close also runs onCancel with a null request, which sets state 2.
		if(hasAnyFlag(2)){
			onCancel(null);
		}
	}

	public final AdAdapter getAdapter() {
		return adapter;
	}


	public void onLoaded(Object desc) {
		
		loaded=true;
		
		getAdapter().notifyListener(this,true);
	}

	public final int getPriority() {
		return priority;
	}

	public final float getWeight() {
		return weight;
	}

	protected final int getLastState() {
		return lastState;
	}
}
