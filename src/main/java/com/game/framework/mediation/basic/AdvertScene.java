/*
 * Abstract ad adapter that keeps a registry of slots and picks one to serve for each incoming
 * request. resolveSprite dispatches on the request type to one of three resolvers. Each resolver
 * asks the subclass's resolveKind for a key and turns it into a registered slot, or into a
 * composite built from the keys in the slots list. The resolver writes a state code into
 * outState[0]. Resource entries are loaded by the root loader for their type, with this adapter as
 * listener. The string table is fetched on the first process call, after which onReady runs.
 */
package com.game.framework.mediation.basic;

import com.util.array.IntList;
import com.util.array.ObjectList;
import com.b.e.numeric.MathUtils;
import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdRequestInfo;
import com.b.e.mediation.AdSlot;
import com.b.e.mediation.AdUnit;
import com.b.e.mediation.CompositeAdSlot;
import com.b.e.resource.EntryListener;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceEntry;
import com.b.e.resource.ResourceLoader;
import com.b.e.resource.ResourceUtil;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseManager;
import com.b.e.tag.StringTable;
import com.b.e.tag.TagUtils;

import java.io.IOException;

public abstract class AdvertScene extends AdAdapter implements EntryListener, ResourceLoader {
    /**
     * String table taken from the factory's drawables; it stays null until the first process call,
     * and that null check is what limits the fetch and onReady to one run.
     */
    protected StringTable cache;
    /**
     * Fixed at construction; EntityFactory reads it as a scene option when building a product
     * request.
     */
    final int kind;
    /**
     * Every registered slot; getSprite searches it by key and findSprite by unit and product.
     */
    private ObjectList items;
    /**
     * Keys used for random and composite selection, as distinct from all registered slots in
     * items.
     */
    private IntList slots;

    /**
     * The model argument is not stored; the purchase manager is read later through the context.
     */
    public AdvertScene(EntityFactory cap, PurchaseManager model, int _kind) {
        super("AdvertSystemBasic", cap);
        this.items = new ObjectList(8, 8);
        this.slots = new IntList(8, 8);
        this.kind = _kind;
        setFlags2(1);
    }

    /**
     * Returns the slot key for a request, or -1 to serve nothing; every resolver answers -1 with a
     * null slot and state 0.
     */
    protected abstract int resolveKind(AdRequestInfo enc);

    /**
     * Types 1610 and 1611 share the fixed path, 1612 takes the random path and 1613 the composite
     * path. Any other type returns null and leaves outState as the caller filled it.
     */
    final AdSlot resolveSprite(AdRequestInfo enc, int[] outState) {
        switch (enc.type) {
            case 1610:
            case 1611:
                return resolveFixedSprite(enc, outState);
            case 1612:
                return resolveNextSprite(enc, outState);
            case 1613:
                return resolveSlotSprite(enc, outState);
            default:
                return null;
        }
    }

    /**
     * Returns null for an empty key list. Otherwise the composite holds one slot per key in list
     * order, is tied to the unit registered for 1613 and to type 1654, and its flag argument is 1
     * only for SLOT_FOURTH.
     */
    private CompositeAdSlot buildChoices(int kind, IntList list) {
        int slotCount = list.size();
        if (slotCount == 0) {
            return null;
        }
        AdSlot[] slots = new AdSlot[slotCount];
        for (int i = 0; i < slotCount; ++i) {
            slots[i] = getSprite(list.get(i));
        }
        return new CompositeAdSlot(this, this.findUnit(1613), kind, 1654, kind == SLOT_FOURTH ? 1 : 0, slots);
    }

    /**
     * Matches by identity: a slot qualifies only if it is a TrackSprite whose unit is the same
     * object as config and whose product is the same instance the store returns for id. The result
     * is null when there is no world model, no such product or no match.
     */
    protected AdSlot findSprite(AdUnit config, String id) {
        PurchaseManager model = this.getWorldModel();
        if (model != null) {
            Product track = model.getProductStore().getProduct(id);
            if (track != null) {
                int count = this.items.size();
                for (int i = 0; i < count; ++i) {
                    AdSlot sprite = (AdSlot) this.items.get(i);
                    if (sprite.getConfig() == config && sprite instanceof TrackSprite && ((TrackSprite) sprite).getTrack() == track) {
                        return sprite;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds to items only, so the slot can be found by key but is not added to the keys used for
     * random or composite selection.
     */
    protected void registerSprite(AdSlot sprite) {
        this.items.add(sprite);
    }

    @Override
    public void load(ResourceEntry entry) throws IOException {
        // The listener is set before loader.load runs, so events raised during loading reach
        // onEvent.
        int type = ResourceUtil.getResourceType(entry.getBasePath());
        ResourceLoader loader = this.getFactory().getRoot().getLoader(type);
        entry.setListener(type, this);
        loader.load(entry);
    }

    @Override
    public void onEvent(ResourceEntry entry, int what, Object arg2) {
        // Only event 0 is passed back to the entry, with a null argument; other codes are ignored.
        if (what == 0) {
            entry.handleEvent(0, null);
        }
    }

    @Override
    public void save(ResourceEntry entry, Object state) {
        // Nothing is read from state; the entry receives event 2 with FALSE.
        entry.handleEvent(2, Boolean.FALSE);
    }

    @Override
    public void process(ResourceBank loader) {
        // The base processing runs on every call. The fetch and onReady run only while cache is
        // null.
        super.process(loader);
        if (this.cache == null) {
            this.cache = ((EntityFactory) this.getFactory()).refreshDrawables().getStringTable();
            this.onReady();
        }
    }

    /**
     * Registers nothing and returns false unless a world model exists and the product is found and
     * has flag 1024.
     */
    protected boolean addTrackSprite(int weight, AdUnit config, int cacheTtl, String id) {
        PurchaseManager model = this.getWorldModel();
        if (model == null) {
            return false;
        }
        Product track = model.getProductStore().getProduct(id);
        if (track == null || !track.hasFlag(1024)) {
            return false;
        }
        int key = config.getKey();
        // Type is 1652 for units keyed 1613 and 1655 for every other key.
        int type = (key == 1613) ? 1652 : 1655;
        TrackSprite sprite = new TrackSprite(this, config, weight, type, cacheTtl, track);
        this.registerSprite(sprite);
        return true;
    }

    /**
     * Composite path. SLOT_SECOND gets a composite with state 4 when randomInt(4) returns 0,
     * otherwise state 1. SLOT_THIRD and SLOT_FOURTH always get state 4. Any other key is served as
     * a single slot with state 5. When the key list is empty, the composite is null but the state
     * is still set.
     */
    protected final AdSlot resolveSlotSprite(AdRequestInfo enc, int[] outState) {
        int state = 0;
        AdSlot unit = null;
        this.ensureLoaded();
        int kind = this.resolveKind(enc);
        if (kind != -1) {
            if (kind == SLOT_SECOND) {
                unit = this.buildChoices(kind, this.slots);
                state = (MathUtils.randomInt(4) == 0) ? 4 : 1;
            } else if (kind == SLOT_THIRD || kind == SLOT_FOURTH) {
                unit = this.buildChoices(kind, this.slots);
                state = 4;
            } else {
                unit = this.getSprite(kind);
                state = 5;
            }
        }
        outState[0] = state;
        return unit;
    }

    /**
     * Random path. For SLOT_FIRST a key is drawn from slots and the state becomes that slot's unit
     * priority; an empty list gives null with state 0. Any other key is served directly with state
     * 5. Example: slots [7, 9] with randomInt(2) returning 1 serves the slot keyed 9 at its unit's
     * priority.
     */
    protected final AdSlot resolveNextSprite(AdRequestInfo enc, int[] outState) {
        int state = 0;
        AdSlot unit = null;
        this.ensureLoaded();
        int kind = this.resolveKind(enc);
        if (kind != -1) {
            if (kind == SLOT_FIRST) {
                int count = this.slots.size();
                if (count == 0) {
                    kind = -1;
                } else {
                    kind = this.slots.get(MathUtils.randomInt(count));
                    state = 0;
                }
            } else {
                state = 5;
            }
            if (kind != -1) {
                unit = this.getSprite(kind);
                // State 0 here marks a random pick, so only that case takes the unit's priority.
                if (state == 0) {
                    state = unit.getConfig().getPriority();
                }
            }
        }
        outState[0] = state;
        return unit;
    }

    /**
     * Hook run after the string table is first fetched; empty by default.
     */
    protected void onReady() {
    }

    public AdSlot getSprite(int key) {
        return (AdSlot) TagUtils.findKey(this.items, key);
    }

    /**
     * Fixed path: no ensureLoaded call and no key list; the resolved key is served with state 5.
     */
    protected final AdSlot resolveFixedSprite(AdRequestInfo enc, int[] outState) {
        int state = 0;
        AdSlot unit = null;
        int kind = this.resolveKind(enc);
        if (kind != -1) {
            unit = this.getSprite(kind);
            state = 5;
        }
        outState[0] = state;
        return unit;
    }

    /**
     * The key is dropped from the selection list only when a slot with that key is registered. The
     * slot stays in items and still resolves through getSprite.
     */
    protected void removeSprite(int key) {
        AdSlot sprite = this.getSprite(key);
        if (sprite != null) {
            this.slots.removeValue(key);
        }
    }

    /**
     * Only product slots whose product is not complete lose their key; other slots and completed
     * products are left alone.
     */
    protected void pruneSprite(int key) {
        AdSlot sprite = this.getSprite(key);
        if (sprite instanceof TrackSprite && !((TrackSprite) sprite).getTrack().isComplete()) {
            this.removeSprite(key);
        }
    }

    @Override
    public boolean supportsType(int type) {
        // Only type 4 is supported; getOptions and getDefaultName both depend on this.
        return type == 4;
    }

    @Override
    public void clear() {
    }

    public String[] getOptions(int type) {
        // Gives the shared AnimatedSprite.LABELS array for type 4 and null for any other type.
        return this.supportsType(type) ? AnimatedSprite.LABELS : null;
    }

    @Override
    public String getDefaultName(int type) {
        String[] options = this.getOptions(type);
        return (options != null) ? options[0] : null;
    }

    protected final PurchaseManager getWorldModel() {
        // The purchase manager comes from the context's getSensorManager; findSprite and
        // addTrackSprite both handle a null result.
        return this.getContext().getSensorManager();
    }

    /**
     * Overridable hook run before the random and composite paths; here it only trims the key list.
     */
    protected void ensureLoaded() {
        this.slots.trimToSize();
    }
}
