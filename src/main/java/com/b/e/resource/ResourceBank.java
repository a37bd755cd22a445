package com.b.e.resource;

import com.util.array.ObjectList;
import com.app.bits.BitUtils;
import com.app.log.Preconditions;
import com.b.e.aa.uri.UriUtils;
import com.core.util.DisposeUtil;
import com.core.util.Disposable;
import com.core.util.Matcher;

import java.io.IOException;

/**
 *
 * A ResourceBank keeps resource entries and hands the loading, saving and deletion of them to the
 * registered loaders, according to the flags set on each entry.
 *
 */
public class ResourceBank implements Disposable {
    private ObjectList pendingEntries;

    private ObjectList entries = new ObjectList(16, 16);

    private boolean cleaning; 

    private int loadedCount;

    private String basePath;
    private int lastId = 0;

    public ResourceBank() {
        basePath = "";
        pendingEntries = new ObjectList(4, 4);
    }

    @Override
    public void dispose() {
        DisposeUtil.disposeAll(entries);
    }

    public final int indexOf(Object value) {
        return ResourceUtil.indexOfObject(entries, value);
    }

    /**
     * Loads a resource for later access. This operation can be called multiple times and it will return
     * the index of the respective entry.
     * <p>
     * Unless the entry has flag 4 set, this increases its reference count, which must be released
     * again later.
     *
     * @param path The path of where to retrieve the resource from.
     * @param id The resource type, used to pick the loader.
     * @param options The flags to set on the entry.
     * @return The index of the entry.
     */
    public int loadResource(String path, int id, int options) {
        return loadResourceWith(path, id, options, null);
    }

    public int loadResourceWith(String path, int id, int options, Object tag) {
        path = resolveName(path, id);

        // Lookup uses the resolved name, so the same resource asked for with or without a scheme
        // or extension shares one entry.
        int entryIndex = indexOfName(path, 0);

        ResourceEntry entry;

        if (entryIndex == -1) {
            entry = new ResourceEntry(this, path, id, options);
            entryIndex = addEntry(entry);
        } else {
            entry = getEntry(entryIndex);
        }

        // With flag 1 on an entry that already has data, bits 1 and 8 are dropped, so no reload is
        // triggered; for example options 9 become 0.
        if (BitUtils.hasAnyBit(options, 1)) {
            if (entry.onCleared() != null) {
                entry.getEntryData(options & ~9);
            } else {
                entry.getEntryData(options);
            }
        } else {
            entry.getEntryData(options);
        }

        // Entries with flag 4 are not counted, so releasing them would drive the count below zero.
        if (!entry.hasAnyFlag(4)) {
            entry.retain();
        }

        if (tag != null) {
            entry.setTag(tag);
        }

        if (entry.hasAnyFlag(8)) {
            processEntry(entry);
        }

        return entryIndex;
    }

    public Object getResource(String path, int id) {
        return getResourceWith(path, id, null);
    }

    /**
     * Preferred method for retrieving resources.
     *
     * @param path
     * @param id
     * @param tag If set, it is stored as the tag of the entry.
     * @return The data of the entry.
     *
     * The entry will be immediately {@link #releaseEntry(int, boolean) released}.
     */
    public Object getResourceWith(String path, int id, Object tag) {
        // Options 9 are flags 1 and 8, which load immediately unless data is already present;
        // fetchData then releases the reference taken here.
        int resIndex = loadResourceWith(path, id, 9, tag);

        return fetchData(resIndex);
    }

    /**
     * Lets every registered loader clear its pending work.
     */
    protected void updateAll() {
        // Guards against reentry when a loader's clear leads back into updateAll.
        if (cleaning) return;
        cleaning = true;

        int count = pendingEntries.size();

        for (int i = 0; i < count; i++) {
            ResourceLoader loader = (ResourceLoader) pendingEntries.get(i);
            loader.clear();
        }

        cleaning = false;
    }

    protected void unloadEntry(int idx) {
        entries.set(null, idx);
    }

    protected void updateCounts(int validateCount, int maxValidations) {
        int count = entries.size();

        int left = 0;
        int unloadCount = 0;
        int validations = 0;

        for (int i = 0; i < count; i++) {
            ResourceEntry entry = getEntry(i);
            if (entry == null) continue;

            // Flag 7 covers the load, save and delete requests; up to maxValidations of them are
            // processed per pass, with -1 meaning no limit.
            if (entry.hasAnyFlag(7)) {
                if (maxValidations == -1 || validations < maxValidations) {
                    processEntry(entry);
                    validations++;
                } else {
                    left++;
                }
            }

            if (entry.hasAnyFlag(64)) {
                left++;
                if (entry.hasAnyFlag(128)) {
                    unloadCount++;
                }
            }
        }

        // Entries flagged 64 and 128 are not counted as loaded; skipped requests add to left.
        loadedCount = left - unloadCount;
    }

    public void mergeEntry(int entryIndex, Matcher delta, int flags) {
        ResourceEntry entry = getEntry(entryIndex);

        Matcher value = (Matcher) entry.onCleared();
        // The merge runs locked on the entry, matching the lock indexOf takes when data is
        // replaced.
        synchronized (entry) {
            value.accepts(delta);
        }

        setEntryData(entryIndex, value, flags);
    }

    public void setEntryData(int entryIndex, Object value, int flags) {
        ResourceEntry entry = getEntry(entryIndex);
        entry.indexOf(value);

        entry.getEntryData(flags);

        if (entry.getLoader(8)) {
            processEntry(entry);
        }
    }

    public void setBasePath(int id, String path) {
        lastId = id;
        basePath = path;
    }

    /**
     * Will release the ref and unloadEntry if nothing is using the entry anymore. That means if any
     * entry is using a resource in the bank, it will not unload.
     * @param idx The index of the entry.
     * @param rapid Whether the entry is disposed once it is unloaded.
     */
    public void releaseEntry(int idx, boolean rapid) {
        ResourceEntry entry = getEntry(idx);

        // The entry is only unloaded when the count reaches exactly zero; further releases go
        // below zero and do nothing.
        int baseId = entry.releaseRef();

        if (baseId == 0) {
            unloadEntry(idx);

            if (rapid) {
                entry.dispose();
            }            
        }
    }

    public void releaseEntryWith(int entryIndex, boolean rapid, int languageFlags) {
        // languageFlags is not used here; rapid picks flag 1 (one validation pass) and otherwise
        // flag 2 (onCleared).
        int flags = rapid ? 1 : 2;
        applyFlags(entryIndex, flags);
    }

    public void processEntry(ResourceEntry entry) {
        try {
            // Only one request is handled per call, in the order load, save, delete; any others
            // stay set for a later pass.
            if (entry.getLoader(1)) {
                loadEntry(entry);
            } else if (entry.getLoader(2)) {
                saveEntry(entry);
            } else if (entry.getLoader(4)) {
                deleteEntryFile(entry);
            }
        } catch (IOException e) {
            // On an I/O failure the listener is dropped so a later event is not routed to a loader
            // that gave up.
            entry.markFailed();
            entry.setListener(-1, null);
        }

        // Flag 8 is handled whether the request succeeded or not.
        entry.findLoader(8);
    }

    protected void loadEntry(ResourceEntry entry) throws IOException {
        entry.findLoader(1);

        // Entries that already hold data or were marked by markFailed as missing assets are not
        // loaded again, though flag 1 is still handled.
        if (entry.data != null || entry.hasAnyFlag(32)) {
            return;
        }

        entry.requestLoad();
    }

    protected void saveEntry(ResourceEntry entry) throws IOException {
        entry.findLoader(2);

        entry.requestSave();
    }

    protected void deleteEntryFile(ResourceEntry entry) {
        Preconditions.throwUnimplemented("ResourceBank", "deleteResourceFile");
    }
    
    public final int getBaseId() { return lastId; }

    protected int addEntry(ResourceEntry entry) {
        return entries.addUnique(entry);
    }


    /**
     *
     * @param resourceIndex The index of the entry.
     * @return The data of the entry, or null if it is not loaded.
     */
    public Object getEntryData(int resourceIndex) {
        ResourceEntry etr = getEntry(resourceIndex);
        return etr.data;
    }

    protected ResourceLoader findLoader(int type) {
        for (int i = 0, count = pendingEntries.size(); i < count; i++) {
            ResourceLoader loader = (ResourceLoader) pendingEntries.get(i);
            if (loader.supportsType(type)) {
                return loader;
            }
        }

        return null;
    }

    public void registerLoader(ResourceLoader loader) {
        if (!pendingEntries.contains(loader)) {
            pendingEntries.add(loader);
        }
    }

    public final String getBasePath() {
        return basePath;
    }

    public final ResourceLoader getLoader(int type) {
        return getLoaderForType(type, false);
    }

    protected void onCleared() {
    }

    public void unloadAll(int source) {
        ResourceEntry entry = getEntry(source);
        // Releases until the count reaches zero; an entry already at zero or below is left as is.
        while (entry.getBaseId() > 0) {
            releaseEntry(source, true);
        }
    }

    public void applyFlags(int resourceIndex, int flags) {
        int maxValidations;

        // Flag 1 takes precedence over flag 2 when both are set.
        if ((flags & 1) != 0) {
            maxValidations = 1;
        } else if ((flags & 2) != 0) {
            onCleared();
            return;
        } else {
            maxValidations = 0;
        }

        updateCounts(resourceIndex, maxValidations);
    }

    public final ResourceLoader getLoaderForType(int type, boolean allowNull) {
        ResourceLoader loader = findLoader(type);
        if (loader == null) {
            if (!allowNull) {
                Preconditions.throwIllegalArgument("ResourceBank", "getLoaderForResourceType",
                        "No resource loader found for resource of type: " + type);
            }

            return null;
        }

        return loader;
    }

    public final int getLoadedCount() {
        return loadedCount;
    }

    /**
     * The number of load, save and delete requests still pending.
     */
    public final int getCount() {
        return loadedCount;
    }

    public Object load(String path, int id) {
        return getResource(path, id);
    }

    public Object fetchData(int resourceIndex) {
        ResourceEntry etr = getEntry(resourceIndex);
        // The reference is released before the data is read, but the data is taken from the entry
        // held here, so it is returned even if unloading removed the entry.
        releaseEntry(resourceIndex, false);
        return etr.data;
    }

    public Object loadResourceData(String path, int id, int options) {
        int resIndex = loadResource(path, id, options | 8);
        return getEntryData(resIndex);
    }

    /**
     * Converts name to what would be the unique key to identify the resource.
     * <p>
     * Names without a scheme are taken to be in the assets, and names without an extension get
     * the default one of the loader for the type.
     */
    public String resolveName(String path, int id) {
        ResourceLoader loader = getLoader(id);

        String scheme = UriUtils.getScheme(path);

        String ext = UriUtils.getExtension(path);

        if (scheme == null) {
            scheme = "assets";
        }

        if (ext == null) {
            // Throws through getLoader if no loader supports the type, even for paths that already
            // have an extension.
            ext = loader.getDefaultName(id);
        }

        return UriUtils.resolvePath(scheme, path, ext);
    }

    public ResourceEntry getEntry(int resourceIndex) {
        return (ResourceEntry) entries.get(resourceIndex);
    }

    /**
     * Performs indexOf operation on the entry names. Entries track the path they were set up
     * from, so a string comparison finds whether the entry is the one being asked for.
     *
     * @param name
     * @param offset
     * @return The index on the search, or -1 if nothing was found.
     */
    public final int indexOfName(String name, int offset) {
        return ResourceUtil.indexOfResource(entries, name, offset);
    }

    public void releaseObject(Object value, boolean unload) {
        int idx = ResourceUtil.indexOfObject(entries, value);

        if (idx != -1) {
            releaseEntry(idx, unload);
        }
    }

    protected void releaseAll(ObjectList resources, boolean unload) {
        for (int i = 0, count = resources.size(); i < count; i++) {
            ResourceEntry re = (ResourceEntry) resources.get(i);

            if (re != null) {
                int resourceIndex = indexOfName(re.name, 0);

                if (resourceIndex != -1) {
                    releaseEntry(resourceIndex, unload);
                }
            }
        }
    }

    /**
     * Shifts the data of the entries loaded from the given names by one place, from index
     * {@code from} towards {@code to}, and puts the data of {@code from} at {@code to}.
     * @param names
     * @param id
     * @param from
     * @param to
     */
    public void shiftEntries(String[] names, int id, int from, int to) {
        // names must hold at least |to - from| + 1 items, and from and to index into that range,
        // not into the bank.
        int[] entryIndices = new int[Math.abs(to - from) + 1];

        for (int i = 0; i < entryIndices.length; i++) {
            entryIndices[i] = loadResource(names[i], id, 10);
        }

        // The value at from is kept first because the loop overwrites it; for from 0 and to 2 the
        // data moves as 0<-1, 1<-2, 2<-old 0.
        Object nextVal = getEntryData(entryIndices[from]);

        if (from < to) {
            while (from < to) {
                Object prevVal = getEntryData(entryIndices[from + 1]);

                setEntryData(entryIndices[from], prevVal, 10);

                from++;
            }
        } else {
            while (from > to) {
                Object prev = getEntryData(entryIndices[from - 1]);

                setEntryData(entryIndices[from], prev, 10);

                from--;
            }            
        }

        setEntryData(entryIndices[to], nextVal, 10);

        for (int i = 0; i < entryIndices.length; i++) {
            if (!getEntry(entryIndices[i]).hasAnyFlag(4)) {
                releaseEntry(entryIndices[i], false);
            }
        }
    }
}
