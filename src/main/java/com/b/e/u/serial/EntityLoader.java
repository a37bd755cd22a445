package com.b.e.u.serial;

import com.util.array.DefaultArrayFactory;
import com.util.array.ObjectList;
import com.b.e.resource.EntryListener;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceEntry;
import com.b.e.resource.ResourceLoader;
import com.b.e.resource.ResourceUtil;
import com.game.core.stack.ObjectStack;

import java.io.IOException;

/**
 * Shared loader for resources whose underlying format is a collection of
 * value objects produced by parsing bytes and consumed later as application
 * values. Subclasses implement the parsing routine (decode) and the encoding
 * routine (encode) for whatever serialization format they expect. This class
 * handles the bookkeeping around resource entries, list caches, and selects
 * which buffered result is handed to the caller.
 */
public abstract class EntityLoader implements EntryListener, ResourceLoader {
   protected ResourceBank bank;

    // Resource type this loader handles.
    private int type;
    // File names reported for the supported type.
    private String[] names;
    // Stack of resource entries currently being loaded in onEvent; getContext
    // returns the innermost one.
    private ObjectStack context = new ObjectStack(4, 4, DefaultArrayFactory.getInstance());
    // Trace of the identities being decoded or encoded.
    private ObjectStack profiler = new ObjectStack(4, 4, DefaultArrayFactory.getInstance());
    // Result buffer used during decoding.  Cleared after each call so it can
    // be reused.
    private ObjectList data = new ObjectList();
    // When true the loader returns the first object in the decoded list;
    // otherwise it returns the last.
    private boolean useFirst;

    /**
     * Returns null when no entry is being loaded, so callers outside onEvent must handle null.
     */
    protected final ResourceEntry getContext() {
        return !this.context.isEmpty() ? (ResourceEntry)this.context.peek() : null;
    }

    /**
     * Parses an array of bytes into a populated list of objects.
     * Implementations are expected to append parsed objects into the supplied
     * list and return the number of objects in it.
     */
    protected int decode(byte[] rawData, int rawOffset, ObjectList results) throws IOException {
        return 0;
    }

    /**
     * Bounds check only covers offset and length; decode itself receives only the offset and may
     * read to the end of the array, past offset + length.
     */
    public final Object loadObject(int resourceId, String identity, byte[] rawData, int offset, int length) throws IOException {
        int objectCount;
        if (offset >= 0 && length + offset <= rawData.length) {
            this.profiler.pushName(identity);
            objectCount = this.decode(rawData, offset, this.data);
            this.profiler.pop();
            // Zero objects yields null without clearing data, so any partial entries a decoder
            // appended stay buffered for the next call.
            if (objectCount == 0) {
                return null;
            } else {
                Object output = this.readValue(this.data);
                // The buffer is cleared only on success; an exception from decode or readValue
                // leaves its contents in place.
                this.data.clear();
                return output;
            }
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Selects which buffered item should be returned after decoding.
     * Default implementation returns the first or last entry based on
     * the useFirst flag.
     */
    protected Object readValue(ObjectList items) {
        return this.useFirst ? items.get(0) : items.last();
    }

    @Override
    public void load(ResourceEntry resourceRecord) throws IOException {
        // The base path is mapped to a resource type to pick the raw loader; this loader registers
        // as listener so the raw bytes come back through onEvent.
        int resourceId = ResourceUtil.getResourceType(resourceRecord.getBasePath());
        ResourceLoader loaderToUse = this.bank.getLoader(resourceId);
        resourceRecord.setListener(resourceId, this);
        loaderToUse.load(resourceRecord);
    }

    @Override
    public void onEvent(ResourceEntry entry, int action, Object actionData) {
        // Action 0 carries loaded data and action 2 is forwarded untouched; any other action is
        // dropped and the entry gets no event.
        if (action == 0) {
            if (actionData != null) {
                this.context.push(entry);

                try {
                    // String payloads are converted with the platform default charset, so
                    // non-ASCII text depends on the runtime.
                    byte[] parsedBytes = actionData instanceof String ? ((String)actionData).getBytes() : (byte[])((byte[])actionData);
                    // On success actionData is replaced by the decoded object, which may be null
                    // if nothing was decoded.
                    actionData = this.loadObject(this.type, entry.updateAll(), parsedBytes, 0, parsedBytes.length);
                } catch (Exception e) {
                    // a failed decode passes the raw data on unchanged
                } finally {
                    // Popped in finally so the context stack stays balanced even when decoding
                    // throws.
                    this.context.pop();
                }
            }

            entry.handleEvent(0, actionData);
        } else if (action == 2) {
            entry.handleEvent(2, actionData);
        }

    }

    @Override
    public void save(ResourceEntry resourceRecord, Object incomingObject) throws IOException {
        // Saving always goes through loader 0, whatever type the record holds; the encoded bytes,
        // possibly null, are passed on.
        ResourceLoader loaderToUse = this.bank.getLoader(0);
        byte[] encoded = this.encodeWithTrace(resourceRecord.getBasePath(), resourceRecord.updateAll(), incomingObject);
        resourceRecord.setListener(0, this);
        loaderToUse.save(resourceRecord, encoded);
    }

    /**
     * Serialises an object into an array of bytes for storage.
     * Default implementation does nothing; subclasses override to support
     * saving objects.
     */
    protected byte[] encodeValue(int category, Object input) throws IOException {
        return null;
    }

    /**
     * Profiler pop is not in a finally block, so an exception from encodeValue leaves the identity
     * on the trace.
     */
    public final byte[] encodeWithTrace(int category, String identity, Object input) throws IOException {
        this.profiler.pushName(identity);
        byte[] encoded = this.encodeValue(category, input);
        this.profiler.pop();
        return encoded;
    }

    public final String[] namesFor(int type) {
        // Returns null for any other type; getDefaultName relies on this to return null.
        return this.supportsType(type) ? this.names : null;
    }

    @Override
    public boolean supportsType(int type) {
        return type == this.type;
    }

    @Override
    public String getDefaultName(int type) {
        String[] fileNames = this.namesFor(type);
        // Assumes names is non-empty for the supported type; an empty array throws here.
        return fileNames != null ? fileNames[0] : null;
    }

    @Override
    public void clear() {
    }
}
