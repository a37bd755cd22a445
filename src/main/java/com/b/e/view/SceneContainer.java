/*
 * Queued loader, implementing EntryListener, that holds one TweenHost. TweenHost.setParent
 * registers itself here through setController. refreshDrawables returns that reference, which
 * stays null until a host attaches.
 */
package com.b.e.view;

import com.b.e.engine.GameEngine;
import com.b.e.resource.AbstractQueuedLoader;
import com.b.e.resource.EntryListener;

public abstract class SceneContainer extends AbstractQueuedLoader implements EntryListener {
    /**引用: 指向TweenHost*/
    protected TweenHost controller;
    
    /**
     * 构造
     * @param vm
     */
    public SceneContainer(GameEngine vm) {
    	super(vm,null);
    }
    
    /**
     * 给定TweenHost
     * @param controller
     */
    protected void setController(TweenHost controller){
    	this.controller = controller;
    }
    
    
    /**
     * 获取TweenHost
     * @return TweenHost
     */
    public final TweenHost refreshDrawables(){
    	return controller;
    }
}
