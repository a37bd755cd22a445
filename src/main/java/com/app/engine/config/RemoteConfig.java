package com.app.engine.config;

import com.b.e.aa.uri.UriUtils;
import com.b.e.io.Storable;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Feature settings received from the server and kept in a record of the settings bank; it counts
 * as loaded only once that record has been read.
 */
public class RemoteConfig implements Storable {
    protected static final String RECORD_NAME = UriUtils.resolvePath("dpsf", "remoteconfig", null);

    private final Hashtable entries = new Hashtable();
    private final boolean loaded;

    public RemoteConfig(ResourceBank settings) {
        this.loaded = ResourceUtil.readRecordFromBank(this, settings, RECORD_NAME, 11, 0, null);
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final RemoteConfig getEntries() {
        return this;
    }

    /** The feature of that name, or null when the config has none. */
    public final FeatureEntry find(String name) {
        return (FeatureEntry) entries.get(name);
    }

    /** Entry count, then per entry its name, disabled flag and threshold. */
    @Override
    public void readFrom(DataInput in) throws IOException {
        entries.clear();
        for (int count = in.readInt(); count > 0; count--) {
            String name = in.readUTF();
            boolean disabled = in.readBoolean();
            entries.put(name, new FeatureEntry(disabled, in.readInt()));
        }
    }

    @Override
    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(entries.size());
        for (Enumeration e = entries.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            FeatureEntry entry = (FeatureEntry) entries.get(name);
            out.writeUTF(name);
            out.writeBoolean(entry.isDisabled());
            out.writeInt(entry.getThreshold());
        }
    }
}
