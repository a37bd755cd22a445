/*
 * Chooses and shows adverts across a list of AdAdapter networks. Each request becomes an
 * AdRequestInfo, and selectAdvert asks every enabled adapter that passes all AdFilter rules for a
 * slot with a priority and a weight. It keeps the highest priority and breaks ties at random by
 * weight. showAdverts fills pendingSlots for types 1610 to 1613 and turns them into AdRequest
 * objects in pendingRequests; hideAdverts later passes each one to its adapter's showAd and
 * disposes it. Inherited flag 4 forces privacy status and layer to 1, and bits 1 and 2 are the
 * ones isAllowedSmall and isAllowedLarge read.
 */
package com.b.e.mediation;

import com.util.array.GridPool;
import com.util.array.ObjectFactory;
import com.util.array.ObjectList;
import com.b.e.purchase.Order;
import com.b.e.purchase.OrderListener;
import com.b.e.purchase.Product;
import com.b.e.purchase.ProductStore;
import com.b.e.purchase.Purchase;
import com.b.e.purchase.PurchaseManager;
import com.app.bits.BitUtils;
import com.app.bits.FlagSet;
import com.b.e.engine.AppScreen;
import com.b.e.engine.BaseScene;
import com.b.e.engine.GameEngine;
import com.b.e.numeric.MathUtils;
import com.app.core.pairs.PairSet;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceProcessorB;
import com.b.e.resource.ResourceUtil;
import com.b.e.scene2.SceneBase2;
import com.core.util.Disposable;
import com.core.util.DisposeUtil;
import com.core.util.IntTarget;

public class AdCache extends FlagSet implements ResourceProcessorB, Disposable, IntTarget, OrderListener {
    /**
     * Filter rules that selectAdvert consults and notifies. The constructor adds a SlotFilter here
     * first, so it runs before any rule added later.
     */
    private ObjectList activeModules = new ObjectList(4, 8);
    /**
     * Registered adapters in addModule order, which is the order that selection and lifecycle
     * forwarding walk; the first one names the type in failure analytics. The factory makes the
     * backing array an AdAdapter array.
     */
    private ObjectList advertModules = new ObjectList(2, 2, new ObjectFactory() {
        @Override
        public Object[] newArray(int i) {
            return new AdAdapter[i];
        }
    });
    private final GameEngine context;
    /**
     * Holds AdListener callbacks, kept free of duplicates by addFilter and called by
     * notifyFilters.
     */
    private ObjectList filters = new ObjectList(0, 4);
    /**
     * Objects registered through addListener; only its size is read, by noActiveModules.
     */
    private ObjectList listeners = new ObjectList(2, 2);
    /**
     * Index i of both arrays belongs to advert type 1610 + i. A slot waits in pendingSlots until
     * showAdverts turns it into a request stored here.
     */
    private AdRequest[] pendingRequests = new AdRequest[4];
    private AdSlot[] pendingSlots = new AdSlot[4];

    /**
     * Registers for order updates when a purchase manager exists. If that manager's store has a
     * REWARDED_VIDEO source, it is added as a state listener. The SlotFilter is added even without
     * a purchase manager.
     */
    public AdCache(GameEngine gameEngine) {
        this.context = gameEngine;
        PurchaseManager sensorManager = gameEngine.getSensorManager();
        if (sensorManager != null) {
            sensorManager.addListener(this);
            Purchase purchase = (Purchase) sensorManager.getProductStore().getSourceByKey("REWARDED_VIDEO");
            if (purchase != null) {
                addFilter(purchase);
            }
        }
        addFilterEntry(new SlotFilter(this));
    }

    /**
     * Copies the game's last event type and subtype into the request, with screenKey and
     * screenValue landing in the request's width and height fields.
     */
    private AdSlot loadAdvert(int type, AppScreen appScreen, int screenKey, int screenValue, boolean commit) {
        BaseScene game = getContext().getGame();
        AdRequestInfo adRequestInfo = new AdRequestInfo(type, appScreen, screenKey, screenValue, game.getLastEventType(), game.getLastEventSubtype());
        return selectAdvert(adRequestInfo, commit);
    }

    /**
     * Uses the key and value of the screen's current widget as the request's key and value.
     */
    private AdSlot loadAdvertFor(int type, AppScreen appScreen, boolean commit) {
        SceneBase2 currentWidget = appScreen.getCurrentWidget();
        return loadAdvert(type, appScreen, currentWidget.getKey(), currentWidget.getValue(), commit);
    }

    // Picks a slot among the adapters reporting the highest priority, weighted by their reported weights
    private AdSlot selectAdvert(AdRequestInfo request, boolean commit) {
        AdSlot bestResult = null;
        int adapterCount = advertModules.size();
        if (adapterCount > 0) {
            // candidates and gridPool stay parallel: the weight at each index belongs to the slot
            // at the same index.
            ObjectList candidates = new ObjectList(adapterCount, adapterCount);
            GridPool gridPool = new GridPool(adapterCount, adapterCount);
            // This local filters is the AdFilter rule list, not the listener field of the same
            // name.
            ObjectList filters = activeModules;
            int[] priorityOut = new int[1];
            float[] weightOut = new float[1];
            int foundTargets = 0;
            int foundNoAds = 0;
            // Starting at 0 means a slot with priority 0 joins the candidates. A negative priority
            // other than -1 counts as an answer but never becomes a candidate.
            int bestPriority = 0;
            for (int i = 0; i < adapterCount; i++) {
                AdAdapter adapter = (AdAdapter) advertModules.get(i);
                // An adapter whose getFlags2 layer is 0 is skipped; applyLayer writes that value,
                // so setLayer(0) takes every adapter out of selection.
                if (adapter.getFlags2() != 0) {
                    if (filters == null || AdFilter.allowsModule(filters, request, adapter)) {
                        // The adapter reports its priority and weight through the one-element out
                        // arrays.
                        AdSlot slot = adapter.findBestTarget(request, priorityOut, weightOut);
                        int priority = priorityOut[0];
                        // -1 means the adapter has no target for this request, and it is not
                        // counted at all.
                        if (priority != -1) {
                            foundTargets++;
                            // An answer without a slot counts toward the failure total sent to
                            // analytics.
                            if (slot == null) {
                                foundNoAds++;
                            } else if (priority > bestPriority) {
                                candidates.clear();
                                // A new pool is built so the earlier, lower-priority weights do
                                // not stay in it.
                                gridPool = new GridPool(adapterCount, adapterCount);
                                candidates.add(slot);
                                gridPool.add(weightOut[0]);
                                bestPriority = priority;
                            } else if (priority == bestPriority) {
                                candidates.add(slot);
                                gridPool.add(weightOut[0]);
                            }
                        }
                    }
                }
            }
            int candidateCount = candidates.size();
            if (candidateCount > 0) {
                // A single candidate is returned without drawing a random index.
                if (candidateCount == 1) {
                    bestResult = (AdSlot) candidates.first();
                } else {
                    // The weights are normalized, then weightedRandomIndex picks the index into
                    // candidates.
                    gridPool.normalize();
                    bestResult = (AdSlot) candidates.get(MathUtils.weightedRandomIndex(gridPool.toArray()));
                }
            } else if (foundTargets > 0 && AdTypes.isAdType(request.type) && commit) {
                getContext().getAnalytics().trackEvent("Adverts", "getAdvert FAIL", request.describe((AdAdapter) advertModules.first()), foundNoAds);
            }
            // Filters learn the outcome only on committed requests (commit true), so hasAdvert probes
            // leave CountFilter counters unchanged.
            if (filters != null && commit) {
                AdFilter.notifySlot(filters, request, bestResult);
            }
        }
        return bestResult;
    }

    /**
     * Asks the slot's AdUnit to execute the request. The double negation reduces to three
     * conditions: canShowAd is true, the slot key is an advert type, and the adapter has flag 512.
     * Only then does it call setBits(3, 4) on the screen. A null request is returned unchanged.
     */
    private AdRequest startRequest(AppScreen appScreen, AdSlot adSlot) {
        AdRequest executeRequest = adSlot.getConfig().executeRequest(appScreen, adSlot);
        if (executeRequest != null) {
            AdAdapter parent = adSlot.getParent();
            if (!(!parent.canShowAd(appScreen, executeRequest) || !AdTypes.isAdType(adSlot.getKey()) || !parent.hasFlag(512))) {
                appScreen.setBits(3, 4);
            }
        }
        return executeRequest;
    }

    private void preloadSlots(AppScreen appScreen, boolean commit) {
        // At most one slot of an advert type is loaded per pass
        boolean foundAdType = false;
        for (int i = 0; i < 4; i++) {
            int type = i + 1610;
            boolean isAdType = AdTypes.isAdType(type);
            AdSlot slot = null;
            // Non-advert types are always looked up. Once an advert type got a slot, the remaining
            // advert types store null.
            if (!foundAdType || !isAdType) {
                slot = loadAdvertFor(type, appScreen, commit);
                if (slot != null && isAdType) {
                    foundAdType = true;
                }
            }
            // Each index is overwritten on every pass, so a slot from an earlier pass that
            // showAdverts did not start is replaced.
            this.pendingSlots[i] = slot;
        }
    }

    @Override
    public void dispose() {
        // Only the adapters are disposed; filters, listeners and pending requests are left as they
        // are.
        DisposeUtil.disposeAll(this.advertModules);
    }

    public final GameEngine getContext() {
        return this.context;
    }

    public void addFilter(AdListener adListener) {
        if (!this.filters.contains(adListener)) {
            this.filters.add(adListener);
        }
    }

    public void addFilterEntry(AdFilter adFilter) {
        this.activeModules.add(adFilter);
    }

    /**
     * The cache becomes the adapter's listener, and the adapter joins the end of the selection
     * order.
     */
    public void addModule(AdAdapter adAdapter) {
        this.advertModules.add(adAdapter);
        adAdapter.setListener(this);
    }

    /**
     * Sends only the boolean to each callback in filters, in registration order.
     */
    void notifyFilters(AdAdapter adAdapter, AdUnit adUnit, boolean z) {
        int i = this.filters.size();
        for (int i2 = 0; i2 < i; i2++) {
            ((AdListener) this.filters.get(i2)).onStateChanged(z);
        }
    }

    /**
     * Hands the resource bank to every adapter; processWith does the same with the screen added.
     */
    @Override
    public void process(ResourceBank resourceBank) {
        ResourceUtil.notifyAll(resourceBank, this.advertModules);
    }

    @Override
    public void processWith(ResourceBank resourceBank, AppScreen appScreen) {
        ResourceUtil.notifyAllWith(resourceBank, this.advertModules, appScreen);
    }

    /**
     * Fills pendingSlots without committing. Filters are not notified, no failure is tracked and
     * no request is started.
     */
    public void preload(AppScreen appScreen) {
        preloadSlots(appScreen, false);
    }

    public void renderModules(AppScreen appScreen, PairSet pairSet) {
        int i = this.advertModules.size();
        for (int i2 = 0; i2 < i; i2++) {
            ((AdAdapter) this.advertModules.get(i2)).dispatchEvent(appScreen, pairSet);
        }
    }

    @Override
    public void onOrderUpdate(Order order) {
    }

    public void addListener(Object obj) {
        if (!this.listeners.contains(obj)) {
            this.listeners.add(obj);
        }
    }

    /**
     * Passes the small choice to releaseEntry with bit 1 and the large one with bit 2, the bits
     * isAllowedSmall and isAllowedLarge read.
     */
    public void setPrivacy(boolean allowSmall, boolean allowLarge) {
        releaseEntry(1, allowSmall);
        releaseEntry(2, allowLarge);
    }

    /**
     * Probes without committing. The request has no screen, so SlotFilter skips its widget check
     * and tests only the type.
     */
    public boolean hasAdvert(int type, int screenKey, int screenValue) {
        BaseScene game = getContext().getGame();
        AdRequestInfo adRequestInfo = new AdRequestInfo(type, null, screenKey,  screenValue, game.getLastEventType(), game.getLastEventSubtype());
        return selectAdvert(adRequestInfo, false) != null;
    }

    @Override
    public void onValue(int i) {
        int i2 = this.advertModules.size();
        for (int i3 = 0; i3 < i2; i3++) {
            ((AdAdapter) this.advertModules.get(i3)).onValue(i);
        }
    }

    public void refresh() {
        updateAdverts();
    }

    /**
     * Writes the layer only to adapters that hold a different value.
     */
    protected void applyLayer( int layer) {
        int adapterCount = this.advertModules.size();
        for (int i = 0; i < adapterCount; i++) {
            AdAdapter adAdapter = (AdAdapter) this.advertModules.get(i);
            if (adAdapter.getFlags2() != layer) {
                adAdapter.setFlags2(layer);
            }
        }
    }

    /**
     * Flag 4 replaces the requested layer with 1; the value actually applied is returned.
     */
    public int setLayer(int i) {
        if (hasAnyFlag(4)) {
            i = 1;
        }
        applyLayer( i);
        return i;
    }

    /**
     * z is true when bit 2 of flags is clear, and flag 4 forces status 1 with z false. Status 0
     * with bit 1 passes z for both permissions and leaves layers alone. Status 0 without bit 1
     * applies layer 2 and leaves permissions alone. Any other status passes z for small only and
     * becomes the layer. Thus applyState(0, 1) calls setPrivacy(true, true) and returns, while
     * applyState(3, 1) calls setPrivacy(true, false) and applyLayer(3).
     */
    public void applyState(int newState, int flags) {
        boolean z = (flags & 2) == 0;
        if (hasAnyFlag(4)) {
            newState = 1;
            z = false;
        }
        if (newState == 0) {
            if ((flags & 1) != 0) {
                setPrivacy(z, z);
                return;
            }
            newState = 2;
        } else {
            setPrivacy(z, false);
        }
        applyLayer( newState);
    }

    /**
     * Commits the selection so filters learn the outcome. While the screen has a pending event,
     * the chosen slots stay in pendingSlots and no request starts. Each started slot's result,
     * null included, goes into pendingRequests at the same index.
     */
    public void showAdverts(AppScreen appScreen) {
        preloadSlots(appScreen, true);
        if (!appScreen.hasPendingEvent()) {
            for (int i = 0; i < 4; i++) {
                if (this.pendingSlots[i] != null) {
                    this.pendingRequests[i] = startRequest(appScreen, this.pendingSlots[i]);
                    this.pendingSlots[i] = null;
                }
            }
        }
    }

    /**
     * Each pending request is passed to its adapter's showAd, then disposed and cleared, so a
     * request is handled at most once.
     */
    public void hideAdverts(AppScreen appScreen) {
        for (int i = 0; i < 4; i++) {
            AdRequest adRequest = this.pendingRequests[i];
            if (adRequest != null) {
                adRequest.getAdapter().showAd(appScreen, adRequest);
                adRequest.dispose();
                this.pendingRequests[i] = null;
            }
        }
    }

    public void removeListener(Object obj) {
        if (this.listeners.contains(obj)) {
            this.listeners.remove(obj);
        }
    }

    /**
     * Once adverts are bought off, adapters with flag 64 are not initialized; all others are.
     */
    public void initModules() {
        boolean hasRemoveAdverts = hasRemoveAdverts();
        int i = this.advertModules.size();
        for (int i2 = 0; i2 < i; i2++) {
            AdAdapter adAdapter = (AdAdapter) this.advertModules.get(i2);
            if (!hasRemoveAdverts || !adAdapter.hasFlag(64)) {
                adAdapter.init();
            }
        }
    }

    /**
     * Only adapters with flag 256 receive lifecycle calls; here each one gets onStart.
     */
    public void resumeModules() {
        int i = this.advertModules.size();
        for (int i2 = 0; i2 < i; i2++) {
            AdAdapter adAdapter = (AdAdapter) this.advertModules.get(i2);
            if (adAdapter.hasFlag(256)) {
                adAdapter.onStart();
            }
        }
    }

    /**
     * Pausing forwards onDestroy, again only to adapters with flag 256.
     */
    public void pauseModules() {
        int i = this.advertModules.size();
        for (int i2 = 0; i2 < i; i2++) {
            AdAdapter adAdapter = (AdAdapter) this.advertModules.get(i2);
            if (adAdapter.hasFlag(256)) {
                adAdapter.onDestroy();
            }
        }
    }

    /**
     * Stopping forwards onClose, again only to adapters with flag 256.
     */
    public void stopModules() {
        int i = this.advertModules.size();
        for (int i2 = 0; i2 < i; i2++) {
            AdAdapter adAdapter = (AdAdapter) this.advertModules.get(i2);
            if (adAdapter.hasFlag(256)) {
                adAdapter.onClose();
            }
        }
    }

    /**
     * True when either the remove_adverts or the app_basic product is complete; false when there
     * is no purchase manager.
     */
    final boolean hasRemoveAdverts() {
        PurchaseManager sensorManager = this.context.getSensorManager();
        if (sensorManager != null) {
            ProductStore productStore = sensorManager.getProductStore();
            Product product = productStore.getProduct("remove_adverts");
            Product product2 = productStore.getProduct("app_basic");
            if ((product != null && product.isComplete()) || (product2 != null && product2.isComplete())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first adapter with flag 256 that is ready.
     */
    public boolean hasVisibleModule() {
        int i = this.advertModules.size();
        for (int i2 = 0; i2 < i; i2++) {
            AdAdapter adAdapter = (AdAdapter) this.advertModules.get(i2);
            if (adAdapter.hasFlag(256) && adAdapter.isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any pending request's adapter has active units; hasPendingRequestLoaded asks for
     * open units instead.
     */
    public final boolean hasPendingRequest() {
        for (int i = 0; i < 4; i++) {
            AdRequest adRequest = this.pendingRequests[i];
            if (adRequest != null && adRequest.getAdapter().hasActiveUnits()) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasPendingRequestLoaded() {
        for (int i = 0; i < 4; i++) {
            AdRequest adRequest = this.pendingRequests[i];
            if (adRequest != null && adRequest.getAdapter().hasOpenUnits()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stored status of 0 falls back to the engine's frame limit. Flags become 3 when no adapter
     * is in the active list, which makes applyState pass false for both permissions; otherwise
     * they are 1.
     */
    protected void updateAdverts() {
        prepareModules();
        int privacyStatus = privacyStatus();
        if (privacyStatus == 0) {
            privacyStatus = getContext().getFrameLimit();
        }
        applyState(privacyStatus, activeModuleList() == null ? 3 : 1);
    }

    /**
     * Lets each ad network prepare (a consent network asks for the user's consent here); refresh
     * does the same before it applies the privacy status.
     */
    public final void prepareModules() {
        int adapterCount = this.advertModules.size();
        for (int i = 0; i < adapterCount; i++) {
            ((AdAdapter) this.advertModules.get(i)).onPrepare();
        }
    }

    /**
     * Flag 4 pins the status to 1; otherwise the stored AdvertPrivacyStatus string is parsed.
     */
    public final int privacyStatus() {
        if (hasAnyFlag(4)) {
            return 1;
        }
        return AdTypes.parsePrivacyStatus(getContext().getGame().getState().getStore().getStringValue("AdvertPrivacyStatus"));
    }

    public final boolean isAllowedSmall() {
        return hasAnyFlag(1);
    }

    public final boolean isAllowedLarge() {
        return hasAnyFlag(2);
    }

    /**
     * Collects adapters through BitUtils.countFlags with flag value 64. An empty result becomes
     * null, so callers test for null.
     */
    protected ObjectList activeModuleList() {
        int adapterCount = this.advertModules.size();
        ObjectList activeAdapters = new ObjectList(adapterCount, 0);
        BitUtils.countFlags(this.advertModules, 64, 1, 0, adapterCount, activeAdapters);
        return activeAdapters.size() == 0 ? null : activeAdapters;
    }

    /**
     * Returns the getLocale value of each active adapter, or null when none is active.
     */
    public String[] moduleNames() {
        ObjectList activeAdapters = activeModuleList();
        if (activeAdapters == null) {
            return null;
        }
        int adapterCount = activeAdapters.size();
        if (adapterCount > 0) {
            String[] names = new String[adapterCount];
            for (int i = 0; i < adapterCount; i++) {
                names[i] = ((AdAdapter) activeAdapters.get(i)).getLocale();
            }
            return names;
        }
        return null;
    }

    /**
     * True when nothing is registered through addListener; the adapters are not consulted.
     */
    public final boolean noActiveModules() {
        return this.listeners.size() == 0;
    }
}
