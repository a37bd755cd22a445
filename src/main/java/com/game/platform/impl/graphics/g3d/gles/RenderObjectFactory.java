/*
 * Builds the GLES-side objects for the type codes it handles and passes the creation flags to the
 * constructors that take them. Any other code falls back to StateSource.
 */
package com.game.platform.impl.graphics.g3d.gles;

import com.b.e.engine.GameEngine;
import com.lannonia.fixed.state.StateSource;
import com.lannonia.fixed.state.StateUpdater;

public abstract class RenderObjectFactory extends StateSource {
	
	protected RenderObjectFactory(GameEngine engine) {
		super(engine);
	}

    /** Instance factory */
    @Override
    protected Object createInstance(int type, int flags, Object state) {
        switch (type) {
            case 405:{
                return new GlesVertexArray(this,flags);
            }
            case 406:{
                return new VertexBufferArray(this,getIntOr(state,0,0));
            }
            case 407:{
            	// Code 407 yields a bare BaseNode, and code 422 yields a DataBuffer built with the
            	// flags.
            	return new BaseNode(this);
            }
            case 421: {
            	return new StateUpdater(this);
            }
			case 422: {
				return new DataBuffer(this,flags);
			}
			case 415: {
				return new IndexedRenderKey(this);
			}
        }
        return super.createInstance(type,flags,state);
    }
	
}
