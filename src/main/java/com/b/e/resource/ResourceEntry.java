package com.b.e.resource;

import com.util.array.ObjectList;
import com.app.bits.FlagSet;
import com.app.entity.Entity;
import com.b.e.tag.Keyed;
import com.app.core.memory.RefCounted;
import com.b.e.aa.uri.UriUtils;
import com.core.util.DisposeUtil;
import com.core.util.Disposable;

import java.io.IOException;

/**
 *
 * A ResourceEntry is an entry in the ResourceBank. The resources that the entry points to can
 * be of any type.
 */
public class ResourceEntry extends FlagSet implements Keyed, Disposable, RefCounted {
    private final int id;

    private short refCount;

    final String name;

    private int kind = 589505315;
    private int overrideId = -1;

    private EntryListener listener;
    private final ResourceBank bank;

    Object data;
    private Object tag;
    private ObjectList pending;

    ResourceEntry(ResourceBank owner, String name, int id, int flags) {
        bank = owner;

        this.name = name;
        this.id = id;

        getEntryData(flags);
    }

    /**
     * Disposes the loaded data and releases the entries held in the pending list.
     */
    @Override
    public void dispose() {
        Object data = this.data;
        if (data instanceof Disposable) {
            ((Disposable)data).dispose();
        } else if (data instanceof Disposable[]) {
            DisposeUtil.disposeObjects((Object[])data, false);
        }

        ObjectList pending = this.pending;
        if (pending !=  null) {
            bank.releaseAll(pending, true);
        }
    }

    @Override
    public final int getKey2() {
        return kind;
    }

    public String updateAll() {
        return name;
    }

    /**
     * While a listener is set, events passed to {@link #handleEvent(int, Object)} are forwarded to it
     * instead of being applied. The listener passes them back through {@link #handleEvent(int, Object)}.
     */
    public void setListener(int loaderTag, EntryListener value) {
        overrideId = loaderTag;
        listener = value;
    }

    /**
     * When listener exists, this forwards whatever events to it. 
     */
    public final void handleEvent(int type, Object param) {
        EntryListener listener = this.listener;
        if (listener != null) {
            // The listener is cleared before the call so that events it passes back to handleEvent
            // are applied here instead of looping back to it; it is restored afterwards.
            setListener(-1, null);
            listener.onEvent(this, type, param);
            this.listener = listener;
        } else {
            // 0: loaded, 1: data set, 2: save validated
            switch (type) {
                case 0:
                    indexOf(param);
                    findLoader(64);
                    // A null result on load counts as a failure, after the data has been stored
                    // and flag 64 handled.
                    if (param == null) {
                        markFailed();
                    }
                    break;

                case 1:
                    indexOf(param);
                    break;

                case 2:
                    // Only Boolean.TRUE counts as validated; FALSE, null or any other object sets
                    // flag 16.
                    boolean validated = param == Boolean.TRUE;
                    findLoader(64);
                    if (!validated) getEntryData(16);
                    break;
           }
        }
    }

    public void indexOf(Object value) {
        synchronized (this) {
            this.data = value;
        }

        // Entity data is given the entry name after it is stored; the assignment itself is
        // synchronized on the entry.
        if (value != null && value instanceof Entity) {
            Entity en = (Entity)value;
            en.setLanguage(name);
        }
    }

    public final Object onCleared() {
        return data;
    }

    /**
     * Tags can be assigned and fetched for temporary storage of external information.
     */
    public void setTag(Object o) {
        tag = o;
    }

    public final Object getLoadedCount() {
        return tag;
    }

    public final int getBaseId() { return refCount; }

    /**
     * The override set with setListener takes precedence over the constructor id until it is reset
     * to -1.
     */
    public final int getBasePath() { return overrideId == -1 ? id : overrideId; }

    /**
     * Flag 64 is set before the loader runs, so a loader that answers synchronously already sees
     * it.
     */
    void requestLoad() throws IOException {
        getEntryData(64);
        bank.getLoader(id).load(this);
    }

    void requestSave() throws IOException {
        getEntryData(64);
        bank.getLoader(id).save(this, data);
    }

    protected void markFailed() {
        findLoader(71);

        getEntryData(16);

        // Failed entries with the assets scheme also get flag 32, which makes loadEntry skip them
        // afterwards.
        if ("assets".equals(UriUtils.getScheme(updateAll()))) {
            getEntryData(32);
        }
    }

    @Override
    public int retain() {
        // The count is a short and is not synchronized; calls from several threads need outside
        // locking.
        refCount++;
        return refCount;
    }

    @Override
    public int releaseRef() {
        refCount--;
        return refCount;
    }
}
