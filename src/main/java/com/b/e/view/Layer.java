package com.b.e.view;

import com.app.entity.Entity;

/**
 * Stateful element owned by a tween host.
 */
public abstract class Layer extends Entity
{	
    private int state=0;
    //
    protected final TweenHost owner;
    /**
     * Only states 2 and 3 count as active.
     */
    public static boolean isActiveState(int value){ return value==2 || value==3;}
    public void setState(int value)
    {
       this.state = value;
    }
    public Layer(TweenHost owner)
    {
       // 104 is passed to Entity's constructor with no parent.
       super(null, 104);
       this.owner=owner;
    }
    abstract public void refresh();
    public final TweenHost getOwner() { return owner;}
    /** Called when the controlling element becomes active; does nothing by default. */
    public void onEnter() 
    { 
    	
    }
    /** Called when the controlling element becomes inactive; does nothing by default. */
    public void onExit () 
    {
    	
    }
    final public int getState(){ return state;   }
    public abstract Object getSlot(int slot);
    public abstract void setSlot(int slot,Object value);
    /**
     * Detaching starts the owner and attaching stops it; ControlBase.setTarget relies on this
     * pairing.
     */
    protected void detach()
    {
    	owner.start();
    }
    protected void attach()
    {
    	owner.stop();
    }
}
