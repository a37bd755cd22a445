/*
 * Resolves store catalog names for one slot. bindStore selects the AppStore catalog and, for slots
 * 0 to 6, derives packed tag keys from the slot's character and the list flags; the getters return
 * the catalog name for a key or null while that key holds the unset marker. countMatches scans
 * index keys once, lazily, recording a default key and a category key per match, which lookupKey
 * and lookupAltKey then read by row.
 */
package com.b.e.engine;

import com.util.array.IntList;
import com.util.array.PrimitiveArrays;
import com.b.e.aa.cache.ResourceCatalog;
import com.b.e.tag.TagUtils;
import com.core.util.Disposable;

public class StoreKeyLookup implements Disposable {

    /**
     * Indexed by slot; any slot outside 0 to 6 leaves every key unset, so countMatches and
     * getState both return 0.
     */
    private final static char[] KEY_CHARS = {'d', 'g', 'b', 'a', 'c', 'i', 'x'};
    private static final int DEFAULT_KEY = TagUtils.pack('a', 't', '0', '0');

    // 589505315 marks a key that is not set
    private ResourceCatalog store;
    private final int slot;
    private int baseKey = 589505315;
    private int labelKey = 589505315;
    private int urlKey = 589505315;
    private int descKey = 589505315;
    private IntList matches;
    /**
     * Scan indices listed here are skipped by countMatches.
     */
    private int[] excludedIndices;
    private int matchCount;
    /**
     * -1 means no scan has run; countMatches scans once and later calls only return matchCount.
     */
    private int scanIndex = -1;

    public StoreKeyLookup(int slot) {
        super();

        this.slot = slot;
    }

    @Override
    public void dispose() {
    }

    public final int getSlot() {
        return slot;
    }

    /**
     * Column 0 of a match row, the default key; matches stays null until countMatches has found at
     * least one match, so that must run first.
     */
    public int lookupKey(int index) {
        return matches.getValue(index, 0);
    }

    /**
     * A listFlags of -1 gives the unset marker instead of a key.
     */
    public int computeKey(int baseKey, int indexKey) {
        return indexKey == -1
                ? 589505315
                : TagUtils.codeAt(baseKey, indexKey);
    }

    public void bindStore(ResourceCatalog store, int listFlags) {
        this.store = store;
        if (slot >= 0 && slot < KEY_CHARS.length) {
            baseKey = TagUtils.pack('a', KEY_CHARS[slot], '0', '0');
            if (listFlags != -1) {
                labelKey = computeKey(baseKey, listFlags);
                // The url key always uses the first key character, whatever the slot; with
                // listFlags -1 only baseKey is set.
                urlKey = computeKey(TagUtils.pack('a', KEY_CHARS[0], '0', '0'), listFlags);
                descKey = TagUtils.codeAt(TagUtils.pack('m', KEY_CHARS[slot], '0', '0'), listFlags);
            }
        }

        store.selectCatalog("AppStore");
    }

    public int lookupAltKey(int index) {
        return matches.getValue(index, 1);
    }

    public String getUrl() {
        return urlKey != 589505315
                ? store.getName(urlKey)
                : null;
    }

    /**
     * getLabel and getLabelText read the same key and return the same name.
     */
    public String getLabel() {
        return labelKey != 589505315
                ? store.getName(labelKey)
                : null;
    }

    /**
     * 1 once bindStore has set this slot's keys from a store list, else 0.
     */
    public int getState() {
        return store != null && labelKey != 589505315 ? 1 : 0;
    }

    public String getLabelText() {
        return labelKey != 589505315
                ? store.getName(labelKey)
                : null;
    }

    public String getDescription() {
        return descKey != 589505315
                ? store.getName(descKey)
                : null;
    }

    public int countMatches() {
        if (scanIndex == -1) {
            scanIndex = 0;
            if (baseKey != 589505315) {
                IntList list = new IntList(4, 4, 2);
                for (; ; ) {
                    // The scan ends at the first index with no default entry in the store.
                    int defaultKey = TagUtils.codeAt(DEFAULT_KEY, scanIndex), categoryKey;
                    if (store.getDefault(defaultKey) == null)
                        break;
                    if (excludedIndices != null && PrimitiveArrays.indexOfInt(excludedIndices, scanIndex) != -1) {
                        ++scanIndex;
                        continue;
                    }
                    categoryKey = computeKey(baseKey, scanIndex);
                    // An index whose category key equals the label key, or has no name, is
                    // skipped; with listFlags 1 and names for indices 0 and 2 of three defaults,
                    // matchCount is 2 with rows (default 0, category 0) and (default 2, category
                    // 2).
                    if (categoryKey != labelKey
                            && store.getName(categoryKey) != null) {
                        list.add(defaultKey);
                        list.add(categoryKey);
                        ++matchCount;
                    }
                    ++scanIndex;
                }
                // matches is kept only when something matched.
                if (matchCount > 0) matches = list;
            }
        }
        return matchCount;
    }
}
