/*
 * Runs the lifecycle of a scene. enterScene fills in default divider, background, overlay and
 * opener from the property bag, optionally builds a divider child scene, attaches the scene to a
 * target node, starts it and moves focus; finishScene, updateState and onLeave take it back down
 * and detach it. An int state is set to 3 on entry, 4 while finishing and 0 once left, with 2
 * marking a starting scene. Type pairs, where -2 means unset and -1 means none, select the
 * background, overlay, divider and opener elements, and the chosen pairs are kept in two PairSets
 * that measure reports. Four slot values drive audio layers through restoreSlots, and a share item
 * built from a captured bitmap is delivered to a one-shot listener on the next event tick.
 */
package com.b.e.scene2;

import com.util.array.IntList;
import com.util.array.ObjectList;
import com.b.e.tag.StringTable;
import com.dalravik.bank.AudioManager2;
import com.dalravik.bank.AudioMixer;
import com.dalravik.bank.RenderElement;
import com.dalravik.bank.Renderer;
import com.b.e.engine.AppScreen;
import com.b.e.engine.BaseScene;
import com.b.e.engine.DrawListener;
import com.b.e.engine.GameEngine;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.StoreKeyLookup;
import com.b.e.view.Graphics;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.BitmapListener;
import com.b.e.n.text.TextBase;
import com.b.e.behavior.Behavior;
import com.b.e.behavior.Component;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.b.e.mediation.AdCache;
import com.app.core.pairs.PairSet;
import com.b.e.props.PropertyBag;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceProcessor;
import com.b.e.scene.SceneNode;
import com.b.e.social.CloudItem;
import com.b.e.social.ItemFilter;
import com.b.e.social.ItemList;
import com.b.e.social.SocialEntity;
import com.b.e.social.SocialManager;
import com.b.e.text.sequence.Sequence;
import com.b.e.al.input.InputManager;
import com.b.e.al.visitors.InputNode;

public abstract class SceneBase2 extends ActionGroup
        implements ResourceProcessor, ItemFilter, Behavior, DrawListener, BitmapListener {
    /**
     * Handed out by nextSceneId with post-increment, so the first call returns 2 and the next 3.
     */
    private static int sceneCounter = 2;
    /**
     * Slot 0 starts at -2, which restoreSlots turns into a level-1 layer only when that slot is
     * empty; -1 leaves slots 1 to 3 untouched.
     */
    private static final int[] defaultSlots = {-2, -1, -1, -1};
    private SceneBase2 childScene;
    private int depth;
    private ScreenEvent sceneData;
    private SceneNode activeElement;
    private boolean paused;
    private int enterCount;
    private long startTime;
    private long accumulatedTime;
    private BoundingBox bounds;
    private BoundingBox frameBounds;
    /**
     * Holds each non-null child scene created through createChild, in creation order, for
     * getChildScene and getChildCount2.
     */
    private final ObjectList childList = new ObjectList(1,8);
    private int openerType = -2;
    private int viewIndex = -1;
    private boolean exclusive = false;
    /**
     * Index 0 collects overlay pairs by merging; index 1 holds the background pair and is replaced
     * on each setTypeIds; measure reports both.
     */
    private PairSet[] slotData = new PairSet[2];
    private int[] slotValues = new int[4];
    private boolean active;
    private boolean dirty;
    private StateListener transitionHandler;
    /**
     * -2 means never set, which the has checks and applyDefault methods use to decide whether to
     * fill in a value; -1 means explicitly none.
     */
    private int typeId = -2, subTypeId = -2;
    private int overlayType = -2, overlaySubType = -2;
    private int dividerType = -2, dividerSubType = -2;
    private IntList overlayIds;
    private int nextSceneType = -1, nextSceneSubType = -2;
    private int activeLevel;
    private boolean creating;
    private int initialDepth = 20;
    private final Style sceneConfig;

    /**
     * Built in onBitmapReady and handed to listener in onEvent(int), after which both fields are
     * cleared.
     */
    private CloudItem pendingEvent;
    private ItemFilter listener;
    private boolean fullCoverage;
    private Renderer sceneOverlay;
    private int scrollOffset;
    private IntList tagSet;

    public SceneBase2(SceneBase base, int subType, int extra, Style style) {
        super(base, subType, extra);
        this.sceneConfig = style;
        setBits(3, 1 << 14 | 1 << 15 | 1 << 16 | 1 << 20 | 1 << 21);
        this.fullCoverage = base.getPropertyBag().getBooleanValue("sceneBackgroundFullCoverageDefault");
        ScreenEvent sceneParams = style.getStyle();
        if (sceneParams != null) {
            setSceneData(sceneParams);
        }
        // Copies the defaults so setSlotValue changes only this scene's array.
        System.arraycopy(defaultSlots, 0, slotValues, 0, slotValues.length);

        setDepth(initialDepth);
        GameEngine gameState = base.getEngine();
        Renderer layerInfo = gameState.getGame().getRenderer();
        // The overlay renderer exists only when the game has a renderer; otherwise getSceneOverlay
        // returns null, which draw checks.
        if (layerInfo != null) {
            sceneOverlay = new Renderer(gameState.getExtension(), layerInfo.getName());
            sceneOverlay.init();
        }
    }

    public static void pushScene(InputNode handle, int subType, int extra, int style) {
        pushSceneWithOptions(handle, subType, extra, style, new Style());
    }

    public static void pushSceneWithOptions(InputNode trigger, int subType, int extra, int style, Style properties) {
        ScreenConfig options = new ScreenConfig(extra, style, properties);
        trigger.configureWithData(subType, 1906, 0, options);
    }

    private void applyLayerState(AudioMixer playState, int layerId, int state) {
        // -1 leaves the slot as it is, 0 clears it, -2 asks for level 1 only when the slot is
        // empty, and any other value replaces the slot unless it already holds that setting. E.g.
        // state 3 over an existing setting of 3 does nothing, while over a setting of 2 it
        // installs a new element at level 3.
        if (state != -1) {
            if (state == 0) {
                playState.setSlot(layerId, null);
            } else {
                RenderElement currentState = playState.getSlot(layerId);
                // && binds before ||, so with -2 the second test is false and only an empty slot
                // is filled.
                if (currentState == null || currentState.getSetting() != state && state != -2) {
                    int playMode = state == -2 ? 1 : state;
                    RenderElement newState = getLayerState(layerId);
                    newState.setLevel(playMode);
                    // Layers 1 and 3 additionally get slot 1 on the new element.
                    if (layerId == 1 || layerId == 3) {
                        newState.setSlot(1);
                    }
                    playState.setSlot(layerId, newState);
                }
            }
        }
    }

    /**
     * Level -5 adds or removes content as a plain child, -3 shows, pushes or pops it as a widget
     * of an AppScreen, and any other level sets or clears that child index. Returns false only
     * when a widget had to be pushed instead of shown.
     */
    private static boolean attachChild(SceneBase2 content, SceneNode targetNode, int activeLevel, boolean shouldAttach) {
        switch (activeLevel) {
            case -5:
                if (shouldAttach) {
                    targetNode.addChild(content);
                } else {
                    targetNode.removeChild(content);
                }
                break;
            case -3:
                AppScreen screen = (AppScreen) targetNode;
                if (shouldAttach) {
                    if (screen.canPopWidget(content)) {
                        screen.showWidget(content);
                    } else {
                        screen.pushWidget(content);
                        return false;
                    }
                } else {
                    // A null content counts as not opaque for the pop.
                    boolean isOpaque = content != null && content.hasBits(3, 1 << 19);
                    screen.popWidget(isOpaque);
                }
                break;
            default:
                targetNode.setChild(activeLevel, shouldAttach ? content : null);
                break;
        }
        return true;
    }

    /**
     * Reads commands from the source's input layer: bit 5 calls onDetach, bit 6 calls onAttach,
     * and the low three bits of status word 3 name a push target for the scene controller. Returns
     * true when any of these fired or acceptsElement took the source; a source without a layer
     * returns false.
     */
    private boolean applyCommands(SceneNode source) {
        InputNode instruction = source.getLayer();
        if (instruction != null) {
            boolean captured = acceptsElement(source);
            if (instruction.hasAnyBit(3, 1 << 5)) {
                onDetach();
                captured = true;
            }
            if (instruction.hasAnyBit(3, 1 << 6)) {
                onAttach();
                captured = true;
            }
            // E.g. a status of 11 gives target 3, so a push is made; a status of 8 gives 0 and no
            // push.
            int target = instruction.getStatus(3) & 7;
            if (target != 0) {
                ScreenConfig params = (ScreenConfig) instruction.getUserData2();
                // A layer without a ScreenConfig still pushes, with default parameters.
                if (params == null) {
                    params = new ScreenConfig();
                }
                getSceneController().push(instruction.getHandleIndex(), target, params);
                captured = true;
            }
            return captured;
        }
        return false;
    }

    public static int nextSceneId() {
        return sceneCounter++;
    }

    public static SceneBase2 findEnclosingScene(SceneNode node) {
        SceneNode current = node;
        // The search starts at the parent, so the node passed in is never returned for itself;
        // null comes back when no ancestor is a SceneBase2.
        do {
            current = current.getParent();
            if (current == null) {
                return null;
            }
        } while (!(current instanceof SceneBase2));
        return (SceneBase2) current;
    }

    public final SceneBase getGameContext() {
        return (SceneBase) getRoot();
    }

    public final GameEngine getGameState() {
        return getGameContext().getEngine();
    }

    protected final BaseScene getSceneStore() {
        return getGameContext().getEngine().getGame();
    }

    protected final StringTable getResourceManager() {
        return getGameContext().getStringTable();
    }

    protected final Style getSceneConfig() {
        return sceneConfig;
    }

    protected final AppScreen getSceneController() {
        return getSceneStore().currentNode();
    }

    public final ScreenEvent getSceneData() {
        return sceneData;
    }

    public final int getElapsed2() {
        return getElapsed();
    }

    public final int getScrollOffset() {
        return scrollOffset;
    }

    protected InputNode getChainedGroup(InputNode current) {
        return current.popPending();
    }

    /**
     * Null data is ignored; the first merge copies data into a fresh set, and later ones union
     * into it.
     */
    public final void mergeSlotData(int index, PairSet data) {
        if (data == null) {
            return;
        }
        if (slotData[index] == null) {
            setSlotData(index, data);
        } else {
            slotData[index].unionWith(data);
        }
    }

    public final SelectableItem createDrawable(int entityId) {
        return addEntity(entityId, new TargetQuery(null, null));
    }

    public final int getSlotValue(int index) {
        return slotValues[index];
    }

    public final void clearSlot(int layerId) {
        getGameState().getExtension().setSlot(layerId, null);
    }

    protected final RenderElement getLayerState(int layerId) {
        AudioMixer state = getGameState().getExtension();
        return createLayerState(state.getOwner(), layerId);
    }

    public void addOverlayId(int overlayId) {
        if (overlayIds == null) {
            overlayIds = new IntList(2, 4);
        }
        overlayIds.add(overlayId);
    }

    public void setDepth(int newDepth) {
        depth = newDepth;
    }

    protected void onLeave() {
        finishChildren(true, childScene);
        // Only scenes flagged with bit 5 of word 3 are detached from the node enterScene attached
        // them to; the stored element and level are then reset.
        if (hasBits(3, 1 << 5)) {
            attachChild(this, activeElement, activeLevel, false);
            activeElement = null;
            activeLevel = 0;
        }
        setState(0);
        SceneBase2 current = childScene;
        // The divider scene built in enterScene is taken down after this scene reaches state 0.
        if (current != null) {
            current.updateState();
        }
        AppScreen controller = getSceneController();
        if (controller != null) {
            controller.flushPending();
        }
    }

    @Override
    public void setup(ResourceBank resources) {
        super.setup(resources);
    }

    @Override
    public void start() {
        // While holding (bit 18) the base start is skipped and flag 21 is cleared instead.
        if (hasBits(3, 1 << 18)) {
            removeFlags(1 << 21);
        } else {
            super.start();
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        registerScene();
    }

    @Override
    protected final void onStop() {
        finishChildren(true, childScene);
        super.onStop();
    }

    public final SelectableItem addEntity(int entityId, Sequence config, TextBase text) {
        return addEntity(entityId, new TargetQuery(config, text));
    }

    /**
     * While onCreate runs through runDeferredCreation, entities are also added as children, and
     * autoSelect is turned off on a copy of the config rather than on the caller's object. Every
     * entity gets this scene as a behavior and is started before it is returned.
     */
    public SelectableItem addEntity(int entityId, TargetQuery config) {
        if (creating) {
            config = (TargetQuery) config.copy();
            config.autoSelect = false;
        }
        SelectableItem entity = getGameContext().addItem(entityId, config);
        if (creating) {
            addChild2(entity);
        }
        entity.addBehavior(this);
        entity.start();
        return entity;
    }

    @Override
    public SceneBase2 createChild(int style, int extra, Style properties, boolean isOpeningScene) {
        // A null result is returned as is and not tracked; any other child gets this scene as a
        // behavior and joins childList.
        SceneBase2 child = super.createChild(style, extra, properties, isOpeningScene);
        if (child != null) {
            child.addBehavior(this);
            childList.add(child);
        }
        return child;
    }

    protected RenderElement createLayerState(AudioManager2 manager, int layerId) {
        // Layers 0 and 2 open the stream with argument 1, others with 0; layer 1 also gets flags
        // 32.
        int sampleRate = (layerId == 0 || layerId == 2) ? 1 : 0;
        RenderElement state = manager.openStream(sampleRate);
        if (layerId == 1) {
            state.setFlags(32);
        }
        return state;
    }

    @Override
    protected void onLayout(int oldState, int newState) {
        super.onLayout(oldState, newState);
        InputNode layer = getLayer();
        // State 2 enables the layer, 0 detaches it and marks the scene paused, and 4 detaches and
        // disables it; other states leave it alone.
        if (newState == 2) {
            if (layer != null) {
                layer.setFlag2(true);
            }
        } else if (newState == 0) {
            if (layer != null) {
                layer.detach();
            }
            setPausedFlag(true);
        } else if (newState == 4 && layer != null) {
            layer.detach();
            layer.setFlag2(false);
        }
    }

    public void setSceneData(ScreenEvent params) {
        // A copy is stored rather than params itself; null clears the data.
        sceneData = params == null ? null : (ScreenEvent) params.copy();
    }

    public void setTypeIds(int typeId, int subTypeId, boolean isFullCoverage) {
        this.typeId = typeId;
        this.subTypeId = subTypeId;
        fullCoverage = isFullCoverage;
        // A typeId of -1 means no background, so slot data index 1 keeps its previous contents.
        if (typeId != -1) {
            setSlotData(1, new PairSet(new int[]{typeId, subTypeId}));
        }
    }

    public final void setSlotData(int index, PairSet data) {
        if (data == null) {
            slotData[index] = new PairSet(0, 8);
        } else {
            int capacity = data.size();
            // The new set is sized to the data with a minimum of 8, e.g. 3 pairs give PairSet(3,
            // 8).
            slotData[index] = new PairSet(capacity, Math.max(capacity, 8));
            slotData[index].addAll(data);
        }
    }

    @Override
    public void process(ResourceBank resources) {
        super.process(resources);
        onEvent(resources);
    }

    @Override
    public void onDraw(SceneBase2 prev) {
    }

    @Override
    public void onTransition(Component b, int oldState, int newState) {
        // Only entry into state 2 counts: scrollOffset restarts at zero, and commands are read
        // from components that are not scenes themselves and whose state actually changed.
        if (newState == 2) {
            scrollOffset = 0;
            if (!(b instanceof SceneBase2)) {
                if (oldState != newState) {
                    applyCommands((SceneNode) b);
                }
            }
        }
    }

    public void applySequence(Animator menu, Sequence config) {
        if (hasBits(3, 1 << 3)) {
            menu.setSequence(config);
        }
    }

    protected void addStatusIcons(Animator menu, String key) {
        int iconFlags = getSceneStore().getProperties().getIntValue(key);
        // Bit 16 of the property adds entity 66 when the social manager counts any item; bit 32
        // adds entity 65 when getVisibleChildCount is positive.
        if ((iconFlags & 16) != 0) {
            int unreadCount = getGameState().getSocialManager().countByFilter(null, SocialManager.ITEM_FILTER_ALL);
            if (unreadCount > 0) {
                menu.attach(createDrawable(66));
            }
        }
        if ((iconFlags & 32) != 0) {
            int childCount = getVisibleChildCount();
            if (childCount > 0) {
                menu.attach(createDrawable(65));
            }
        }
    }

    public void setBounds(BoundingBox bounds, int viewIndex) {
        this.bounds = BoundingBox.copyOf(bounds);
        this.viewIndex = viewIndex;
        // Bit 4 of word 2 records whether bounds were given.
        setBitInWord(2, 4, bounds != null);
    }

    protected void applyAudio(AudioMixer playState) {
    }

    @Override
    public void onBitmapReady(Bitmap2 capture) {
        if (listener != null) {
            GameEngine gameState = getGameState();
            CloudItem item = new CloudItem(gameState.getSocialManager());
            item.label = gameState.getConfig().getStringValue("APP_NAME");
            // A non-recyclable bitmap is swapped for its resolved copy and the original disposed,
            // so the item holds the copy.
            if (!capture.isRecyclable()) {
                Bitmap2 copy = capture.resolve();
                capture.dispose();
                capture = copy;
            }
            item.picture = capture;
            StoreKeyLookup uiElement = getGameState().getUiLayer();
            if (uiElement != null) {
                item.uri = uiElement.getUrl();
            }
            // Delivery is deferred to the next onEvent(int) call.
            pendingEvent = item;
        }
    }

    @Override
    public boolean matches(CloudItem item) {
        SocialEntity activeEntity = getGameState().getSocialManager().getFirstEntity();
        if (activeEntity != null && activeEntity.isActive()) {
            activeEntity.applyItem(item);
        }
        return true;
    }

    /**
     * Allows one listener at a time: returns false when one is already set, or when the game store
     * refuses this scene as overlay, in which case the field is cleared again.
     */
    public boolean attachListener(ItemFilter callback) {
        if (listener != null) return false;
        listener = callback;
        if (getSceneStore().trySetOverlay(this)) {
            return true;
        }
        listener = null;
        return false;
    }

    public abstract void drawContent(Graphics canvas, Transform worldMatrix, int transitionValue);

    protected void runDeferredCreation() {
        // addEntity reads this flag during onCreate; it is cleared again afterwards.
        creating = true;
        onCreate();
        creating = false;
    }

    protected final boolean isIdle() {
        GameEngine state = getGameState();
        // Idle means the engine's scene graph count is zero.
        return state.getSceneGraph().getCount() == 0;
    }

    @Override
    public void onValue(int value) {
        super.onValue(value);
        // transitionHandler is assigned in enterScene before that method calls onValue(0).
        transitionHandler.onValue(value);
    }

    protected boolean acceptsElement(SceneNode entity) {
        return false;
    }

    @Override
    protected void resetAll() {
        // Defaults are filled before the base reset, and each method keeps a value already set,
        // except that sceneOpenerNullAll forces the opener to 0.
        applyDefaultDivider();
        applyDefaultBackground();
        applyDefaultOverlay();
        applyDefaultOpener();
        super.resetAll();
    }

    public abstract SceneNode getRootElement();

    public abstract Animator createMenu();

    public abstract boolean isFullScreen();

    protected final int getChildCount2() {
        return childList.size();
    }

    public final int getSlotCount() {
        return slotValues.length;
    }

    public final void restoreSlots() {
        AudioMixer playState = getGameState().getExtension();
        int slotCount = getSlotCount();
        // Each of the four slot values is applied to the audio layer with the same index,
        // following the rules in applyLayerState.
        for (int i = 0; i < slotCount; i++) {
            int stateValue = getSlotValue(i);
            applyLayerState(playState, i, stateValue);
        }
    }

    public void restoreOverlayIds() {
        AudioMixer playState = getGameState().getExtension();
        if (playState != null && overlayIds != null) {
            // When anything is playing, each overlay slot is stopped; otherwise the applyAudio
            // hook, empty here, runs instead.
            if (playState.isAnyPlaying()) {
                int count = overlayIds.size();
                for (int i = 0; i < count; i++) {
                    playState.stopSlot(overlayIds.get(i));
                }
            } else {
                applyAudio(playState);
            }
        }
    }

    public void releaseOverlayIds() {
        AudioMixer playState = getGameState().getExtension();
        if (playState != null && this.overlayIds != null) {
            int stateCount = this.overlayIds.size();
            for (int idx = 0; idx < stateCount; idx++) {
                // Starts each recorded overlay slot again.
                playState.playSlot(this.overlayIds.get(idx));
            }
        }
    }

    public final Renderer getSceneOverlay() {
        return sceneOverlay;
    }

    public final void finishScene() {
        // An active scene is only marked paused; otherwise its children finish, passing whether
        // the opener is the default 0, and the scene enters state 4.
        if (!isActive3()) {
            finishChildren(isOpenerDefault(), childScene);
            setState(4);
        } else {
            setPausedFlag(true);
        }
    }

    public final boolean isStarting() {
        return state == 2;
    }

    public final boolean isRunning() {
        return state == 3;
    }

    public final boolean isStartingOrRunning() {
        return isStarting() || isRunning();
    }

    public final boolean isIdleState() {
        return state == 0;
    }

    public final boolean isStopping() {
        return state == 4;
    }

    public final boolean isStoppedOrIdle() {
        return isIdleState() || isStopping();
    }

    protected final void restart() {
        // State 100 is set before finishing; for an inactive scene finishScene then moves it to 4.
        setState(100);
        finishScene();
    }

    public void updateState() {
        // Unless idle, a scene not already stopping is finished first, which sets state 4 for an
        // inactive scene and only pauses an active one; onLeave then brings either to state 0.
        if (!isIdleState()) {
            if (!isStopping()) {
                finishScene();
            }
            if (!isIdleState()) {
                onLeave();
            }
        }
    }

    protected final void updateFocus() {
        InputNode targetLayer = getLayer();
        if (targetLayer != null) {
            GameEngine gameState = getGameState();
            InputManager inputState = gameState.getRenderManager();
            boolean hasRecentInput = inputState.hasRecentInput();
            // Pointer focus needs both recent input and flag 32, while a TV platform qualifies
            // without either; the scene must also have bit 14 of word 3, which the constructor
            // sets.
            boolean supportsPointer = hasRecentInput && inputState.hasAnyFlag(32);
            boolean focused = false;
            if ((supportsPointer || gameState.isTvPlatform()) && hasBits(3, 1 << 14)) {
                if (targetLayer != null) {
                    // A layer with children notifies its root; otherwise the pending group from
                    // getChainedGroup is activated, and focus counts only if that succeeds.
                    if (targetLayer.hasChildNodes()) {
                        targetLayer.notifyRoot();
                        focused = true;
                    } else {
                        InputNode pending = getChainedGroup(targetLayer);
                        if (pending != null && pending.activate2()) {
                            focused = true;
                        }
                    }
                }
            }
            // When nothing was focused, the layer itself is selected (if its owner is selecting) and
            // the root is notified.
            if (!focused) {
                targetLayer.select();
                targetLayer.notifyRoot();
            }
        }
    }

    public final int getEnterCount() {
        return enterCount;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isActive3() {
        return active;
    }

    public void markDirty2() {
        dirty = true;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public void pauseTimer() {
        // Adds the running span to accumulatedTime without resetting startTime, so pauses must
        // alternate with resumeTimer.
        if (startTime > 0) {
            accumulatedTime += System.currentTimeMillis() - startTime;
        }
    }

    public void resumeTimer() {
        startTime = System.currentTimeMillis();
    }

    public final int getElapsedTime() {
        // Returns zero until onEvent(int) or resumeTimer sets startTime. E.g. start at 1000, pause
        // at 1500 adds 500, resume at 2000, and a read at 2300 gives 500 + 300 = 800.
        if (startTime == 0) return 0;
        long elapsed = System.currentTimeMillis() - startTime;
        return (int) (accumulatedTime + elapsed);
    }

    public final void enterScene(SceneNode handle, int index) {
        resetAll();
        // resetAll has just filled in a default divider, so -1 here means the scene has none.
        int dividerStyle = dividerType;
        if (dividerStyle != -1) {
            Style divFrameProps = new Style();
            childScene = createChild(dividerStyle, dividerSubType, divFrameProps);
            InputNode divLayer = childScene.getLayer();
            if (divLayer != null) {
                divLayer.setFlag2(false);
            }
            childScene.setBits(3, 1 << 6 | 1 << 7 | 1 << 9);
            // Setting the child's divider to -1 keeps applyDefaultDivider from filling one in and
            // stops the child's own enterScene from building another divider, ending the
            // recursion.
            childScene.clearDivider();
            childScene.enterScene(handle, index);
        }
        // Built after resetAll so it uses the filled-in opener type as the subtype of element 523.
        transitionHandler = createTransitionHandler();
        transitionHandler.bind(this);

        activeElement = handle;
        activeLevel = index;

        // With a null handle the scene is not attached and focus is not updated.
        if (handle != null) {
            attachChild(this, handle, index, true);
        }
        setState(3);
        start();
        onEnter();
        if (handle != null) {
            updateFocus();
        }
        AppScreen sceneController = getSceneController();
        BoundingBox sceneBounds = sceneController.getPickShape();
        // The controller is invalidated only when its bounds are non-empty and this scene has no
        // previous scene or that one is in state 2.
        if (sceneBounds != null && !sceneBounds.isZero()) {
            SceneBase2 previousScene = sceneController.getPreviousOf(this);
            if (previousScene == null || previousScene.getState() == 2) {
                sceneController.invalidate();
            }
        }
        // Sent after the transition handler is bound and the scene has started.
        onValue(0);
        // Counts completed entries, read through getEnterCount.
        enterCount++;
    }

    protected void registerScene() {
        getGameContext().onSceneAttached(this);
    }

    public void clearDivider() {
        setDivider(-1, -1);
    }

    @Override
    protected final void measure(PairSet paramsOut) {
        paramsOut.addAllSets(slotData);
    }

    public final boolean hasDivider() {
        // -2 in either part means unset; an explicit -1 pair counts as set.
        return dividerType != -2 && dividerSubType != -2;
    }

    protected void applyDefaultDivider() {
        if (!hasDivider()) {
            PropertyBag props = getGameContext().getPropertyBag();
            setDivider(props.getIntValue("sceneDividerTypeDefault"), props.getIntValue("sceneDividerSubTypeDefault"));
        }
    }

    @Override
    public boolean canTransition(Component component, int eventType, int state) {
        return true;
    }

    public void clearBackground() {
        setBackgroundType(-1);
    }

    protected void applyDefaultBackground() {
        if (!hasTypeIds()) {
            PropertyBag defaults = getGameContext().getPropertyBag();
            // Full-screen scenes read a different property key than overlay scenes.
            int bgStyle = defaults.getIntValue(isFullScreen() ?
                    "sceneBGSubTypeFullScreenDefault" : "sceneBGSubTypeOverlayDefault");
            setBackgroundType(bgStyle);
        }
    }

    protected SceneNode createBackground() {
        // Only -1 disables the background; any other typeId is looked up with its subtype.
        if (typeId != -1) {
            return (SceneNode) getGameContext().getElement(typeId, subTypeId);
        }
        return null;
    }

    public final boolean hasOverlay() {
        return overlayType != -2 && overlaySubType != -2;
    }

    protected void applyDefaultOverlay() {
        if (!hasOverlay()) {
            // Full-screen scenes use extra 1, others 2.
            setOverlay(512, isFullScreen() ? 1 : 2);
        }
    }

    protected void applyDefaultOpener() {
        PropertyBag props = getGameContext().getPropertyBag();
        int opener;
        // sceneOpenerNullAll forces opener 0 even over an opener already set; otherwise an
        // existing opener is kept.
        if (props.getBooleanValue("sceneOpenerNullAll")) {
            opener = 0;
        } else {
            if (hasOpener()) {
                return;
            }
            opener = props.getIntValue(isFullScreen() ?
                    "sceneOpenerSubTypeFullScreenDefault" : "sceneOpenerSubTypeOverlayDefault");
        }
        setOpenerType(opener);
    }

    public final int getTypeId() {
        return typeId;
    }

    public final boolean isFullCoverage() {
        return fullCoverage;
    }

    public final boolean hasTypeIds() {
        return typeId != -2 && subTypeId != -2;
    }

    public final void setBackgroundType(int subTypeId) {
        // Coverage comes from the property bag, not from the fullCoverage field.
        boolean isFullScreen = getGameContext().getPropertyBag().getBooleanValue("sceneBackgroundFullCoverageDefault");
        setBackground(subTypeId, isFullScreen);
    }

    public void setBoundsHeight(float boundsHeight) {
        // A box one unit wide and boundsHeight tall centred on the origin, e.g. height 4 gives y
        // from -2 to 2, recorded with view index 1.
        BoundingBox bounds = new BoundingBox(-0.5f, -boundsHeight / 2, 0, 0.5f, boundsHeight / 2, 1);
        setBounds(bounds, 1);
    }

    public void onEvent(ResourceBank resources) {
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public final int getDepth() {
        return depth;
    }

    public final int getVisibleChildCount() {
        ItemList filter = createDescriptor();
        // A subclass returning null reports 0 without asking the social manager.
        if (filter == null) {
            return 0;
        } else {
            return getGameState().getSocialManager().countMatching(filter, null);
        }
    }

    protected ItemList createDescriptor() {
        return new ItemList(2);
    }

    public final IntList getTagSet() {
        return tagSet;
    }

    public boolean canDraw() {
        // Returns false only when hasBits reports the bit 23 and 24 mask and bit 25 is not set.
        return !hasBits(3, 1 << 23 | 1 << 24) || hasBits(3, 1 << 25);
    }

    @Override
    public void draw(PairSet paramsOut) {
        Renderer overlay = getSceneOverlay();
        if (overlay != null) {
            // Overlay settings are applied before the base draw.
            overlay.applyMatching(paramsOut);
        }
        super.draw(paramsOut);
    }

    public void setFrameBounds(BoundingBox bounds) {
        this.frameBounds = BoundingBox.copyOf(bounds);
    }

    public final boolean isExclusive() {
        return exclusive;
    }

    public final void setHolding(boolean holding) {
        setBitInWord(3, 1 << 18, holding);
        // Holding also resets the opener to 0, and start skips the base start while bit 18 stays
        // set.
        if (holding) {
            resetOpener();
        }
    }

    public void setDivider(int typeId, int subTypeId) {
        this.dividerType = typeId;
        this.dividerSubType = subTypeId;
    }

    public Animator findMenu(boolean cached) {
        // true looks up an existing element; false creates one through addFlaggedFrame.
        if (cached) {
            return (Animator) getGameContext().getElement(overlayType, overlaySubType);
        } else {
            return (Animator) getGameContext().addFlaggedFrame(overlayType, overlaySubType);
        }
    }

    protected final Animator obtainOverlayMenu() {
        return findMenu(true);
    }

    protected final Animator lookupOverlayMenu() {
        return findMenu(false);
    }

    protected SceneBase2 createNextScene() {
        SceneBase2 next;
        // -1 means no next scene, and null is returned.
        if (nextSceneType != -1) {
            Style nativeParams = new Style();
            next = createChild(nextSceneType, nextSceneSubType, nativeParams);
        } else {
            next = null;
        }
        return next;
    }

    public final void resetOpener() {
        setOpenerType(0);
    }

    public void setOpenerType(int openerType) {
        this.openerType = openerType;
    }

    public final void setBackground(int backgroundSubType, boolean fullScreen) {
        // Any real subtype uses background type 503; -1 gives type -1, which turns the background
        // off.
        setTypeIds(backgroundSubType != -1 ? 503 : -1, backgroundSubType, fullScreen);
    }

    protected final boolean hasOpener() {
        // -2 means unset; 0 is a set opener, which isOpenerDefault reports.
        return openerType != -2;
    }

    protected final boolean isOpenerDefault() {
        return openerType == 0;
    }

    protected StateListener createTransitionHandler() {
        // openerType is the subtype; after resetOpener it is 0.
        return (StateListener) getGameContext().getElement(523, openerType);
    }

    protected final SceneNode findElement(int index) {
        SceneNode root = getRootElement();
        if (root != null) {
            return root.getChildAt(index);
        }
        return null;
    }

    protected final SceneBase2 getChildScene(int index) {
        return (SceneBase2) childList.get(index);
    }

    public final BoundingBox getBounds() {
        return bounds;
    }

    public final int getViewIndex() {
        return viewIndex;
    }

    public abstract void setCameraBounds(BoundingBox bounds);

    public final BoundingBox getFrameBounds() {
        return frameBounds;
    }

    protected void setPausedFlag(boolean isPaused) {
        this.paused = isPaused;
    }

    @Override
    protected void onEvent(int flags) {
        super.onEvent(flags);
        // While starting, every flags value is added to scrollOffset, which onTransition clears on
        // entry to state 2.
        if (state == 2) {
            scrollOffset += flags;
        }
        // The first positive value starts the elapsed timer.
        if (startTime == 0 && flags > 0) {
            startTime = System.currentTimeMillis();
        }
        // A pending share item is delivered once, then listener and item are both cleared so a new
        // attachListener can succeed.
        if (pendingEvent != null && listener != null) {
            listener.matches(pendingEvent);
            pendingEvent = null;
            listener = null;
        }
    }

    public void setActive(boolean isActive) {
        active = isActive;
        // Any change of active state clears the dirty mark.
        dirty = false;
        AdCache cache = getGameState().getSoundManager();
        if (cache != null) {
            if (isActive) {
                cache.addListener(this);
            } else {
                cache.removeListener(this);
            }
        }
    }

    public void setExclusive(boolean isExclusive) {
        this.exclusive = isExclusive;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    protected void onEnter(){

    }

    public void setOverlay(int subType, int extra) {
        overlayType = subType;
        overlaySubType = extra;

        // Overlay pairs accumulate in slot data 0 instead of replacing it; -1 adds nothing.
        if (subType != -1) {
            mergeSlotData(0, new PairSet(new int[]{subType, extra}));
        }
    }

    public void setSlotValue(int idx, int value) {
        // idx must be 0 to 3, the length of slotValues.
        this.slotValues[idx] = value;
    }
    protected void onCreate(){

    }

    // Names other parts of the engine use for existing members.
    public final void applyFlags(int index, int mask) {
        setBits(index, mask);
    }

    public final boolean addFilter(ItemFilter callback) {
        return attachListener(callback);
    }

    public final void attachTo(SceneNode handle, int index) {
        enterScene(handle, index);
    }
}
