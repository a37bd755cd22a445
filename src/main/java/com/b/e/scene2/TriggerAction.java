package com.b.e.scene2;

import com.b.e.al.input.Pointer;
import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.RootNode;
import com.b.e.scene.Scene;

public abstract class TriggerAction extends RootNode {

	/**
	 * Root node whose onTick does nothing by default.
	 */
	public TriggerAction(Scene ent, int type, int subType) {
		super(ent, type, subType);
	}

	/**
	 * 默认不做处理
	 * 
	 * @param pointers Pointer
	 * @param dt long
	 * @param myBox BoundingBox
	 */
	public void onTick(Pointer pointers, long dt, BoundingBox myBox) {
	}

    // Names other parts of the engine use for existing members.
    public void setActive(boolean active) {
        setEnabled(active);
    }
}
