/*
 * Holds one named block of persistent game state in two PropertyBags. It reads it from and writes
 * it to a record in the engine's ResourceBank under a per-key file name, and pairs each read or
 * write with a load or save on GameSettings. A modification count stored at each read or write
 * lets the save path skip the record write when nothing changed. Subclasses fill the bags through
 * the define and write hooks.
 */
package com.b.e.engine;

import com.core.util.Disposable;
import com.core.util.IntTarget;
import com.b.e.io.Storable;
import com.b.e.props.PropertyBag;
import com.b.e.resource.ResourceUtil;
import com.b.e.aa.uri.UriUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class PersistentState implements Storable, Disposable, IntTarget {
    /**
     * Built like getFileName, but with the bare name "user" and no key.
     */
    protected static final String storageKey;
    /**
     * The state bag's mod count at the last successful read or write; 0 before either.
     */
    private int lastSavedState = 0;
    private final GameEngine engine;
    private final String key;
    private final GameSettings store;
    private final PropertyBag state;
    private final PropertyBag savedState;

    /**
     * The define hooks run from this constructor, before subclass fields are initialized.
     */
    public PersistentState(GameEngine engine, String key, GameSettings store) {
        this.engine = engine;
        this.key = key;
        this.store = store;
        this.state = new PropertyBag(4);
        this.defineState(this.state);
        this.savedState = new PropertyBag(4);
        this.defineRestoredState(this.savedState);
    }

    @Override
    public final void dispose() {
        // The hooks copy values into both bags first; then the record is written only if the state
        // changed.
        this.saveState();
        this.restoreIfChanged();
    }

    protected void saveState() {
        this.writeState(this.state);
        this.writeStateBackup(this.savedState);
    }

    protected void defineState(PropertyBag state) {
    }

    @Override
    public void readFrom(DataInput input) throws IOException {
        this.state.readFrom(input);
    }

    @Override
    public void writeTo(DataOutput output) throws IOException {
        this.state.writeTo(output);
    }

    @Override
    public void onValue(int tick) {
    }

    protected final GameEngine getEngine() {
        return this.engine;
    }

    protected void defineRestoredState(PropertyBag state) {
    }

    public final String getKey() {
        return this.key;
    }

    protected void writeState(PropertyBag state) {
    }

    protected void writeStateBackup(PropertyBag state) {
    }

    public final boolean saveIfChanged() {
        boolean saved = this.checkSaveable();
        if (saved) {
            this.onSaved();
        }

        return saved;
    }

    protected boolean checkSaveable() {
        // Fills the state through readFrom; the mod count is taken after the read, so loaded
        // values do not count as changes.
        boolean saved = ResourceUtil.readRecordFromBank(this, this.getEngine().getSceneGraph(), this.getFileName(), 11, 0, null);
        if (saved) {
            this.lastSavedState = this.state.getModCount();
        }

        // The non-short-circuit & means store.load runs even when the bank read failed; the result
        // is true only if both succeeded.
        return saved & this.store.load(this.key);
    }

    protected void onSaved() {
    }

    public final boolean restoreIfChanged() {
        boolean restored = this.hasChanges();
        if (restored) {
            this.onRestored();
        }

        return restored;
    }

    protected boolean hasChanges() {
        int modCount = this.state.getModCount();
        boolean saved;
        // Unchanged since the last read or write, so the bank write is skipped and counts as
        // success. If the count moved from 5 to 7, the record is written and 7 is stored, and a
        // second call then skips the write.
        if (this.lastSavedState == modCount) {
            saved = true;
        } else {
            saved = ResourceUtil.writeRecordToBank(this, this.getEngine().getSceneGraph(), this.getFileName(), 11, 0, null);
            if (saved) {
                this.lastSavedState = modCount;
            }
        }

        // store.save runs whether or not the record was written.
        return saved & this.store.save(this.key);
    }

    /**
     * Writes the state when it changed since the last write.
     */
    public final boolean save() {
        return this.restoreIfChanged();
    }

    protected void onRestored() {
    }

    protected String getFileName() {
        // The file name is "user_" plus the key, resolved under "dpsf".
        return UriUtils.resolvePath("dpsf", "user_" + this.key, null);
    }

    public final GameSettings getStore() {
        return this.store;
    }

    public final PropertyBag getState() {
        return this.state;
    }

    public final PropertyBag getSavedState() {
        return this.savedState;
    }

    static {
        storageKey = UriUtils.resolvePath("dpsf", "user", null);
    }
}
