/*
 * Entity base holding a reference count, which RenderTable.getValue reports for the state behind a
 * source; the constructor removes flag 16 from the entity.
 */
package com.dalravik.bank;

import com.app.entity.CountedEntity;

public abstract class RenderState extends CountedEntity {
    private int handleA = -1;
    private int handleB = -1;
    private int refCount = 0;

    protected RenderState(AudioManager2 audioManager) {
        super(audioManager, 1402);
        removeFlags(16);
    }

    public final int getRefCount() {
        return this.refCount;
    }

    public final void setRefCount(int i) {
        this.refCount = i;
    }
}
