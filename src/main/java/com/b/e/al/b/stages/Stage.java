/*
 * An abstract lifecycle base with empty start and stop hooks. dispose releases the InputManager
 * held in target.
 */
package com.b.e.al.b.stages;

import com.b.e.al.input.InputManager;
import com.core.util.Disposable;

public abstract class Stage implements Disposable {
    
    protected InputManager target;
    
    public void start() {
    }
    
    @Override
    public void dispose() {
        this.target = null;
    }
    
    public void stop() {
    }
    
}
