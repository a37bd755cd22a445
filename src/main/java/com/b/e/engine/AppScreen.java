/*
 * Manages one screen node: a stack of widget children drawn bottom to top, a root widget made at
 * construction, an optional secondary widget, and a back-stack of widgets waiting to be shown.
 * Requests to change screen pass through setLayer, which stores a copy as pendingEvent and
 * finishes the current widget; onValue hands that request to the game's queue, and activate3
 * clears it. activate3 attaches the widgets and sets state 2, deactivate undoes it and sets state
 * 0, and onEvent flushes the back-stack while no request is pending. dispatchInput gathers pair
 * lists from the active screens and this root widget for sound, input and rendering.
 */
package com.b.e.engine;

import com.util.array.IntList;
import com.util.array.ObjectList;
import com.dalravik.bank.AudioMixer;
import com.dalravik.bank.Renderer;
import com.b.e.behavior.Behavior;
import com.b.e.behavior.Component;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.scene.PickHelper;
import com.b.e.q.transform2.Transform;
import com.b.e.mediation.AdCache;
import com.app.core.pairs.PairSet;
import com.app.pool.Poolable;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceProcessorA;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.scene.SentityWorld;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.b.e.al.b.frames.Frame;
import com.b.e.al.b.pipeline.Pipeline;
import com.b.e.al.input.InputManager;
import com.b.e.al.visitors.InputNode;
import com.b.e.al.visitors.MultiTouchNode;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;
import com.b.e.view.Panel;
import com.zaldarel.draw.Bitmap2;
import com.b.e.n.text.FontManager;

public class AppScreen extends SentityWorld implements ResourceProcessorA, Behavior, Drawable {

    /**
     * TRANS_LEFT is the mode resetTransition restores; TRANS_SLIDE is the setup value the short
     * constructor passes, which also triggers the root widget's special setup; ITEM_TYPE_WIDGET is
     * the item type used to create the secondary widget.
     */
    private static final int TRANS_LEFT  = 520;
    private static final int TRANS_SLIDE = 518;
    private static final int ITEM_TYPE_WIDGET = 522;

    /**
     * Widgets queued by pushWidget and shown oldest first by flushPending; each widget appears at
     * most once, since pushWidget moves an existing entry to the end.
     */
    private final ObjectList backStack = new ObjectList(4, 8);
    private final SceneBase2 rootWidget;
    private final SceneBase2 secondaryWidget;
    private final GameEngine app;
    /**
     * Copy of the last request made through setLayer; only activate3 clears it, and while it is
     * set tryPush refuses and onEvent does not flush the back-stack.
     */
    private ScreenEvent pendingEvent;
    private boolean visible;
    /**
     * Set together by setTransition and setParam; resetTransition puts them back to TRANS_LEFT and
     * 0.
     */
    private int transitionMode = TRANS_LEFT;
    private int transitionArg = 0;
    /**
     * DrawListeners told through onDraw when a non-overlay widget is shown or a pop leaves a new
     * previous widget; addListener keeps entries unique.
     */
    private ObjectList listeners = new ObjectList(2, 4);

    private final ScreenConfig config;
    /**
     * Counts onEvent calls; it is 0 on the first call, so that call is not reported to the frame
     * tracker.
     */
    private int enterCount;

    /**
     * Uses TRANS_SLIDE and 0 as setup values, so the root widget always gets the divider, opener
     * and group-3 bit 256 handling, and builds the style from the config's properties.
     */
    public AppScreen(ScreenFactory factory, int key, int arg, ScreenConfig config) {
        this(factory, key, arg, config, TRANS_SLIDE, 0,
                Style.of(config.getProperties()));
    }

    public AppScreen(ScreenFactory factory, int key, int arg,
                      ScreenConfig config, int setupUrl, int setupRequestCode, Style style) {
        super(factory, key, arg);
        // The copy has its own type and variant but shares the caller's Style object, since
        // ScreenConfig's copy constructor keeps the same properties reference.
        this.config = (ScreenConfig) config.copy();
        // app must be assigned before the layer setup below, because getWidgetFactory and
        // findLayer both read it.
        app = factory.refreshDrawables().getContext();

        setBits(2, 16);
        setBits(3, 1);
        // Layer 1 is cast to MultiTouchNode, given its slot mask and refreshed before the display
        // element's sprite becomes its render state.
        MultiTouchNode multiTouch = (MultiTouchNode) getLayerAt(1);
        multiTouch.setSlots(31743);
        multiTouch.refresh();
        multiTouch.setRenderState(getWidgetFactory().getSprite(), multiTouch);

        initChildren(0, true);
        resetTransition();

        // create the root widget of this screen
        rootWidget = createWidget(setupUrl, setupRequestCode, style);
        rootWidget.setBits(3, 16);
        // Only the exact pair TRANS_SLIDE and 0 gets this; group-3 bit 256 also makes updateStates
        // leave the root's flag 1 untouched.
        if (setupUrl == TRANS_SLIDE && setupRequestCode == 0) {
            rootWidget.clearDivider();
            rootWidget.resetOpener();
            rootWidget.setBits(3, 256);
        }
        configureWidget(rootWidget);

        // Keys 1900 and 1901 get no secondary widget, so getSecondaryWidget returns null for them
        // and activate3 checks for that before attaching it.
        secondaryWidget = key == 1900
                || key == 1901
                ? null
                : findLayer().getDisplayElement().addWidget(ITEM_TYPE_WIDGET, 0, new Style());
    }

    /**
     * Drops queued widgets without showing them, then pops every child from the top; the count is
     * read once, and each popWidget(true) removes the current topmost child and fires onDraw for
     * the widget left below it.
     */
    private void clearBackStack() {
        getGroupNode().clearSlots();

        backStack.clear();
        for (int i = getItemCount(); --i >= 0; )
            popWidget(true);
    }

    /**
     * The root is stopped before the stack is emptied; activate3 and deactivate both use this to
     * start over.
     */
    private void reset() {
        rootWidget.stop();
        clearBackStack();
    }

    public final int getItemCount() {
        return getChildCount();
    }

    /**
     * Children below the top run of overlays; for example five children whose top two carry bit
     * 524288 give 3.
     */
    public final int getVisibleCount() {
        return getItemCount() - getOverlayCount();
    }

    /**
     * Children are popped and the root stopped and released before the base class disposes the
     * node itself.
     */
    @Override
    public void dispose() {
        clearBackStack();
        rootWidget.stop();
        rootWidget.release();

        super.dispose();
    }

    // number of overlay widgets at the top of the stack
    public final int getOverlayCount() {
        int count = 0;
        // Counting stops at the first widget from the top without bit 524288, so overlays lower in
        // the stack are not counted: bottom to top [overlay, normal, overlay, overlay] gives 2.
        for (int i = getItemCount() - 1; i >= 0 && getWidget(i).hasBits(3, 524288); i--)
            count++;
        return count;
    }

    public final SceneBase2 getPreviousWidget() {
        // The child just below the top overlays, that is the highest widget without bit 524288;
        // null when there are no children or all of them are overlays.
        int visible = getVisibleCount();
        if (visible == 0)
            return null;
        int i = visible - 1;
        return (SceneBase2) getChildAt(i);
    }

    public final int getPendingCount() {
        return backStack.size();
    }

    /**
     * Walks from top to bottom so each widget's state depends only on the widgets above it: flag 1
     * is true while every widget above has group-3 bit 64, and the input layer is enabled while
     * every widget above has bit 128, so the topmost gets true for both. With A, B, C bottom to
     * top and C having 64 but not 128, B gets flag 1 true and a disabled layer. Bits 256 and 512
     * exempt a widget from each update.
     */
    protected void updateStates() {
        boolean allHidden = true, allTransition = true;
        for (int i = getItemCount(); --i >= 0; ) {
            SceneBase2 widget = (SceneBase2) getChildAt(i);
            if (!widget.hasAnyBit(3, 256))
                widget.setFlag(1, allHidden);
            if (!widget.hasAnyBit(3, 512)) {
                InputNode layer = widget.getLayer();
                if (layer != null)
                    layer.setEnabled(allTransition);
            }
            if (!widget.hasBits(3, 64))
                allHidden = false;
            if (!widget.hasBits(3, 128))
                allTransition = false;
        }
    }

    @Override
    protected int getTypeId() {
        return 4;
    }

    /**
     * Shows the widgets waiting in the back-stack, in order, as long as they can be shown.
     * Returns the number shown.
     */
    public int flushPending() {
        int flushed = 0;
        while (backStack.size() > 0) {
            // The oldest entry is read first and dropped only once it is shown.
            SceneBase2 widget = (SceneBase2) backStack.first();
            // A widget refused by canPopWidget stays at the front with everything behind it, to be
            // retried on a later call; onEvent calls this on each event while no request is
            // pending.
            if (!canPopWidget(widget))
                break;
            backStack.removeIndex(0);
            showWidget(widget);
            ++flushed;
        }
        return flushed;
    }

    /**
     * The current widget is always the root widget, so methods using getCurrentWidget and those
     * using rootWidget act on the same object.
     */
    public SceneBase2 getCurrentWidget() {
        return getRootWidget();
    }

    protected final AudioMixer getMediaController() {
        return app.getExtension();
    }

    /**
     * Returns the default group of the current widget's menu, or null when findMenu(false) finds
     * none; handleKeyFlags uses this to decide whether flag 2 is consumed.
     */
    protected SelectableItem getHostBinding() {
        Animator data = getCurrentWidget().findMenu(false);
        return data instanceof Animator
                ? data.getDefaultGroup()
                : null;
    }

    /**
     * Goes through pushWithDefaults and push to setLayer with screen id -1, option 4 and a default
     * ScreenConfig.
     */
    public final void pushDefault() {
        pushWithDefaults(-1, 4);
    }

    public final boolean hasPendingEvent() {
        return pendingEvent != null;
    }

    final ScreenEvent getWidgetState() {
        return getCurrentWidget().getSceneData();
    }

    /**
     * Width and height are truncated to int, so a pick shape under one unit wide or high, or an
     * empty one, gives null rather than a zero-sized image.
     */
    public Bitmap2 createSnapshot() {
        BoundingBox bounds = getPickShape();
        int w = (int) bounds.width(), h = (int) bounds.height();
        return w > 0 && h > 0 ? createImage(w, h) : null;
    }

    protected final int getTransitionMode() {
        return transitionMode;
    }

    protected SceneBase2 createWidget(int setupUrl, int setupRequestCode, Style style) {
        // The first call, made by the constructor while rootWidget is null, creates the widget
        // through the display element; any later call creates it as a child of the root.
        SceneBase2 widget = rootWidget;
        if (widget == null) widget = getWidgetFactory().addWidget(setupUrl, setupRequestCode, style);
        else widget = widget.createChild(setupUrl, setupRequestCode, style);
        // The first commit hands the widget the screen here (setFrameBounds(this)): a screen is no
        // box, and a scene's frame bounds stay the coverage box it sets itself (configureOverlayBox);
        // the screen, a Behavior, watches the widget's states (SceneAppScreen.onTransition).
        widget.addBehavior(this);

        return widget;
    }

    /**
     * Marks the node invalid and sets group-2 bit 1 on it and its descendants before PickHelper
     * applies the new bounds.
     */
    public void setViewport(int x, int y, int width, int height) {
        invalidate();
        SentityHelper.setFlagsRecursive(this, 2, 1);
        PickHelper.apply(this, x, y, width, height);
    }

    /**
     * setLayer copies the event, but the copy keeps this config object itself.
     */
    public void push(int key, int arg, ScreenConfig config) {
        setLayer(new ScreenEvent(key, arg, config));
    }

    /**
     * The root widget is processed first; the display element only while this screen has group-3
     * bit 1, which the constructor sets; media slots are released last.
     */
    @Override
    public void process(ResourceBank bank) {
        rootWidget.process(bank);

        if (hasAnyBit(3, 1))
            getWidgetFactory().process(bank);

        AudioMixer mediaController = getMediaController();
        if (mediaController != null) mediaController.releaseSlots();
    }

    /**
     * The layer gets a fresh copy of the config, so changes it makes do not reach this screen's
     * type and variant.
     */
    public void attachTo(SceneNode layer) {
        layer.getLayer().configureWithData(1, getKey(), getValue(), getConfig());
    }

    /**
     * As a Behavior this screen does nothing on a transition and, in canTransition, allows every
     * one.
     */
    @Override
    public void onTransition(Component source, int x, int y) {
    }

    protected void configureWidget(SceneBase2 widget) {
        // Only widgets without type ids are touched: background type 1 when the screen type is 521
        // or the game has feature 8, else 0; type -1 without feature 8 gives 0.
        if (!widget.hasTypeIds()) {
            widget.setBackgroundType(config.getScreenType() != 521 && !findLayer().getGame().hasFeature(8)
                    ? 0 : 1);
        }
    }

    protected void updateMotionSensing(SceneBase2 widget, boolean enable) {
        // Nothing happens when the widget has no tag set, the game property MOTION_SENSING_ENABLED
        // is false or the render manager has no pipeline; otherwise enable is applied to the whole
        // tag list.
        IntList tagList = widget.getTagSet();
        if (tagList != null && getAspectX().getProperties().getBooleanValue("MOTION_SENSING_ENABLED")) {
            Pipeline pipeline = app.getRenderManager().getController();
            if (pipeline != null)
                pipeline.applyAll(tagList, enable);
        }
    }

    public final void setLayer(ScreenEvent event) {
        // The event is copied so later option changes by the caller do not alter the stored
        // request; its ScreenConfig is still shared.
        pendingEvent = (ScreenEvent) event.copy();
        SceneBase2 widget = getCurrentWidget();
        // Unless the widget reports itself stopped or idle, it is finished now; before that, a
        // request with flag 2 also makes it active when the request has flag 128 or the widget has
        // group-3 bit 1.
        if (!widget.isStoppedOrIdle()) {
            if (event.hasAnyFlag(2)) {
                if (event.hasAnyFlag(128) || widget.hasAnyBit(3, 1))
                    widget.setActive(true);
            }
            widget.finishScene();
        }
    }

    public void addListener(DrawListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void setSequence(Poolable event) {
        // delta starts at +1 and only the lowering case turns it to -1, and both volume settings
        // move by the same step, so a volume of 5 becomes 4 or 6.
        int delta = 1;
        // Only events with index 1 are handled, and acquire is reached only after one of the
        // matched cases breaks; every other kind returns without acquiring.
        if (event.index == 1) {
            GameSettings settings;
            switch (((Frame) event).kind) {
                case -2147483643:
                    // lower sound volume
                    settings = getAspectX().getState().getStore();
                    delta = -1;
                    settings.add("SOUND_VOLUME", delta);
                    settings.add("SOUND_VOLUME_BACKGROUND", delta);
                    break;
                case -2147483642:
                    // raise sound volume
                    settings = getAspectX().getState().getStore();
                    settings.add("SOUND_VOLUME", delta);
                    settings.add("SOUND_VOLUME_BACKGROUND", delta);
                    break;
                case 65541:
                    // This kind is acquired only while the engine is animating; otherwise the
                    // method returns without acquiring it.
                    if (findLayer().isAnimating())
                        break;
                    return;
                default:
                    return;
            }
            event.acquire(this);
        }
    }

    /**
     * Children are drawn in index order, bottom first, so later widgets paint over earlier ones.
     */
    @Override
    public void draw(Graphics gc, Transform world, int transform) {
        // draw all the widgets
        for (int i = 0, count = getItemCount(); i < count; ++i)
            getWidget(i).drawContent(gc, world, transform);
    }

    @Override
    protected void applyClip(BoundingBox shape) {
        SceneBase2 widget = getCurrentWidget();
        if (widget != null)
            widget.setCameraBounds(shape);
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    @Override
    public void onValue(int changes) {
        super.onValue(changes);

        // The request is queued to the game for keys 1900 and 1901 on every call, and for other
        // screens only while the current widget is paused; pendingEvent itself stays set until
        // activate3 clears it.
        if (pendingEvent != null
                && (getKey() == 1900
                || getKey() == 1901
                || getCurrentWidget().isPaused())) {
            getAspectX().queueRequest(pendingEvent);
        }
    }

    public final int indexOfWidget(SceneBase2 widget) {
        return indexOf(widget);
    }

    /**
     * With currentOnly the topmost child is removed whatever it is; otherwise the highest
     * non-overlay child is. With [A, B, O] bottom to top and O an overlay, true removes O and
     * false removes B. Listeners then get onDraw for the new previous widget, even when nothing
     * was removed.
     */
    public SceneBase2 popWidget(boolean currentOnly) {
        // get widget to pop
        SceneBase2 widget = null;
        if (currentOnly) {
            int count = getItemCount();
            if (count > 0) widget = (SceneBase2) getChildAt(count - 1);
        } else widget = getPreviousWidget();
        // pop widget?
        if (widget != null) {
            takeChildAt(indexOf(widget), true);
            updateStates();
        }

        SceneBase2 child = getPreviousWidget();
        if (child != null) {
            // fire draw events
            for (int i = 0; i < listeners.size(); ++i)
                ((DrawListener) (listeners.get(i))).onDraw(child);
        }

        return widget;
    }

    public void setTransition(int transition, int delay) {
        transitionMode = transition;
        transitionArg = delay;
    }

    public void dispatchInput(ResourceBank input) {
        // current is the root widget, the same object getCurrentWidget returns.
        SceneBase2 current = rootWidget;
        AdCache soundController;

        current.setup(input);

        // collect the pair lists of all active screens
        PairSet pairList = new PairSet(32, 64);
        BaseScene app = getAspectX();
        // Other screens are read in the game's node order and the scan stops at the first one
        // whose current widget is not isActive3, so only the leading run of active screens
        // contributes, followed by this screen's own pairs.
        for (int i = 0, count = app.nodeCount(); i < count; ++i) {
            AppScreen layer = app.peekNode(i);
            if (layer != this) {
                if (!layer.getCurrentWidget().isActive3())
                    break;
                // append widget pair list
                layer.getRootWidget().encode(pairList);
            }
        }
        // append own pair list
        current.encode(pairList);
        // let the sound manager use the pair list
        soundController = this.app.getSoundManager();
        // The sound manager is preloaded and renders with the pair list only when it reports no
        // active modules.
        if (soundController != null && soundController.noActiveModules()) {
            soundController.preload(this);
            soundController.renderModules(this, pairList);
        }

        // let the widget factory process the input
        if (hasAnyBit(3, 1))
            getWidgetFactory().processWith(input, pairList);

        AudioMixer mediaController = getMediaController();
        // The audio part runs only when the media controller exists and its supportAudio setting
        // is true: slots restored, renderer matched, then the root drawn with the same pairs.
        if (mediaController != null &&
                mediaController.getSettings().getBooleanValue("supportAudio")) {
            getCurrentWidget().restoreSlots();

            Renderer renderer = getAspectX().getRenderer();
            if (renderer != null) renderer.applyMatching(pairList);

            current.draw(pairList);
        }
    }

    final void setWidgetEvent(ScreenEvent event) {
        getCurrentWidget().setSceneData(event);
    }

    public void removeListener(DrawListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean canTransition(Component source, int x, int y) {
        return true;
    }

    public final SceneBase2 getWidget(int index) {
        return (SceneBase2) getChildAt(index);
    }

    /**
     * Returns the child directly below the given one; null when it is the bottom child, not a
     * child at all, or there are no children. With [A, B, C], C gives B and A gives null.
     */
    public final SceneBase2 getPreviousOf(SceneBase2 widget) {
        int size = getItemCount();
        if (size > 0) {
            SceneBase2 previous = getWidget(0);
            for (int i = 1; i < size; ++i) {
                SceneBase2 current = getWidget(i);
                if (current == widget)
                    return previous;
                previous = current;
            }
        }

        return null;
    }

    /**
     * A new copy on each call, sharing the Style, so callers cannot change this screen's type or
     * variant.
     */
    protected ScreenConfig getConfig() {
        return (ScreenConfig) config.copy();
    }

    /**
     * The two arguments become the request's screen id and option, with a default ScreenConfig.
     */
    protected final void pushWithDefaults(int transition, int break2) {
        push(transition, break2, new ScreenConfig());
    }

    protected void dispatchInputToWidget(ResourceBank input) {
        getCurrentWidget().process(input);
    }

    /**
     * ScreenEvent's two-argument form targets screen id 1906 with transition as the option;
     * pushWithMode(7) thus requests 1906 with option 2 and a config of type 7, variant 0.
     */
    public final void pushTransition(int setupRequestCode, int transition) {
        // set layer event
        setLayer(new ScreenEvent(transition, new ScreenConfig(setupRequestCode)));
    }

    /**
     * Flag 2 is consumed when the menu has a default group, which gets action 2; otherwise flag 1
     * pushes the default request. Returns true for either, false otherwise: flags 3 without a
     * group push and return true, flags 2 without a group return false.
     */
    public boolean handleKeyFlags(int flags) {
        boolean handled = true;
        SelectableItem item;
        boolean selected;
        if ((flags & 2) != 0 && (item = getHostBinding()) != null) {
            item.performAction(2);
            selected = true;
        } else {
            selected = false;
        }
        if (!selected && (flags & 1) != 0) {
            pushDefault();
        } else {
            handled = selected;
        }
        return handled;
    }

    /**
     * With children present, refusal comes only from the highest non-overlay widget being
     * exclusive; on an empty screen only the root widget may be shown first, so a queue that
     * starts with any other widget shows nothing.
     */
    public boolean canPopWidget(SceneBase2 widget) {
        boolean allowed = true;
        if (getItemCount() > 0) {
            SceneBase2 previous = getPreviousWidget();
            allowed = previous == null || !previous.isExclusive();
        } else if (widget != rootWidget) {
            allowed = false;
        }
        return allowed;
    }

    public final void pushWithFlag(int setupRequestCode) {
        pushTransition(setupRequestCode, 1);
    }

    /**
     * The panel is disposed right after rendering; null when the stereo module returns no panel.
     */
    public Bitmap2 createImage(int width, int height) {
        Panel canvas = findLayer().getStereoModule().createHandle(width, height, 0);
        if (canvas != null) {
            Bitmap2 image = renderPanel(canvas);
            canvas.dispose();
            return image;
        }

        return null;
    }

    @Override
    protected void onEvent(int frame) {
        super.onEvent(frame);
        if (enterCount > 0)
            findLayer().getFrameTracker().track(frame, isTransient(), enterCount);
        if (!hasPendingEvent() && !isStoppedOrIdle())
            flushPending();
        enterCount++;
    }

    public final void pushWithMode(int setupRequestCode) {
        pushTransition(setupRequestCode, 2);
    }

    /**
     * An existing entry is moved to the end instead of duplicated: [A, B] after pushWidget(A) is
     * [B, A].
     */
    public final void pushWidget(SceneBase2 widget) {
        if (backStack.contains(widget))
            backStack.remove(widget);
        backStack.add(widget);
    }

    public void showWidget(SceneBase2 widget) {
        int index = getItemCount();
        // A widget that is not an overlay goes directly above the highest non-overlay widget. If
        // every child is an overlay, it goes to the bottom of the stack.
        if (!widget.hasBits(3, 524288) && index != 0) {
            // insert below the overlays at the top
            for (--index; index >= 0; index--) {
                // Scanning down from the top: children [N1, O1, O2] with a new non-overlay N stop
                // at N1 and insert at 1, giving [N1, N, O1, O2]; an overlay, or any widget on an
                // empty screen, is appended at the top instead.
                if (!getWidget(index).hasBits(3, 524288)) {
                    insertChildAt(index + 1, widget);
                    break;
                }
            }
            if (index < 0)
                insertChildAt(0, widget);
        } else {
            addChild((SceneNode) widget);
        }
        updateStates();
        // Listeners hear only about widgets without bit 524288.
        if (!widget.hasAnyBit(3, 524288)) {
            for (int i = 0; i < listeners.size(); ++i)
                ((DrawListener) (listeners.get(i))).onDraw(widget);
        }
    }

    /**
     * The current widget becomes a behavior of the attached widget unless it is that widget or the
     * widget contains it; since current is the root, attaching the root skips this and attaching
     * the secondary widget adds the root to it.
     */
    public final void attachWidget(SceneBase2 widget) {
        SceneBase2 current = getCurrentWidget();
        if (current != null && widget != current && !widget.containsChild(current))
            widget.addBehavior((Behavior) current);

        widget.attachTo(this, -3);
    }

    public final GameEngine findLayer() {
        return app;
    }

    /**
     * The engine's input manager, which queues the input events not yet delivered.
     */
    public final InputManager getInputQueue() {
        return app.getRenderManager();
    }

    public final BaseScene getAspectX() {
        return app.getGame();
    }

    /**
     * The screen id this node was created for (1900 and 1901 are the engine's own screens).
     */
    public final int getEventId() {
        return getKey();
    }

    public final int getEventSubtype() {
        return getValue();
    }

    /**
     * Read by onEvent when reporting frames to the tracker.
     */
    public final boolean isTransient() {
        return getCurrentWidget().hasAnyBit(3, 131072);
    }

    /**
     * Sets the screen type and variant of the intermediate screen shown while leaving this one.
     */
    public final void setParam(int screenType, int variant) {
        setTransition(screenType, variant);
    }

    public final int getBackStackSize() {
        return backStack.size();
    }

    public final void resetTransition() {
        setTransition(TRANS_LEFT, 0);
    }

    protected final int getTransitionArg() {
        return transitionArg;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final SceneBase getWidgetFactory() {
        return app.getDisplayElement();
    }

    protected void attachRoot() {
        attachWidget(rootWidget);
    }

    public final SceneBase2 getRootWidget() {
        return rootWidget;
    }

    public final SceneBase2 getSecondaryWidget() {
        return secondaryWidget;
    }

    public void activate3() {
        // Clearing the request first lets tryPush and onEvent's flushing work again.
        pendingEvent = null;

        SceneBase2 widget = getCurrentWidget();
        String name = widget.getLocale();
        if (name == null)
            name = getLocale();

        // notify profiler
        if (getAspectX().hasAnyBit(1, 1)
                && widget.getKey() != 520)
            app.logEvent("/AppScreen.open/" + name);

        // A widget that is still active but dirty is reset and treated as a new scene.
        boolean sameScene = widget.isActive3(), dirty = widget.isDirty();
        if (sameScene && dirty) {
            reset();
            sameScene = false;
        }

        // Attaching runs for a new scene, or when the widget lacks flag 1048576 or has flag
        // 2097152; listener registration and showing adverts are skipped for dirty widgets, and
        // addListener ignores a repeat.
        if (!sameScene || !widget.hasFlag(1048576)
                || widget.hasFlag(2097152)) {
            if (!dirty)
                addListener((DrawListener) widget);

            attachRoot();
            if (secondaryWidget != null)
                attachWidget(secondaryWidget);

            if (!dirty) {
                AdCache adController = app.getSoundManager();
                if (adController != null && adController.noActiveModules())
                    adController.showAdverts(this);
            }
        }

        // A scene that was already active is then set inactive.
        if (sameScene) widget.setActive(false);

        FontManager fontManager = app.getFeatureModule();
        SentityHelper.scheduleRender(this);
        fontManager.reloadFonts();
        widget.restoreOverlayIds();

        // The screen manager is switched on only for widgets with group-3 bit 4096; pauseWidget,
        // resetBack and deactivate use the same test.
        if (widget.hasBits(3, 4096))
            app.getScreenManager().setActive(true);

        // In stereo mode deferred rendering follows whether the secondary widget can draw.
        if (app.isStereoActive() && secondaryWidget != null)
            app.getRenderManager().setDeferredEnabled(secondaryWidget.canDraw());

        // update the motion sensing
        updateMotionSensing(widget, true);

        // update screen state
        setState(2);
    }

    /**
     * Called as the app pauses (BaseScene.suspend): it disables the screen manager, stops media
     * and pauses the widget timer.
     */
    public final void suspendWidget() {
        pauseWidget();
    }

    /**
     * Overridable body of suspendWidget; resetBack undoes it by reactivating the screen manager
     * and resuming media slots.
     */
    protected void pauseWidget() {
        AudioMixer media;

        SceneBase2 widget = getCurrentWidget();

        if (widget.hasBits(3, 4096))
            app.getScreenManager().setActive(false);
        media = getMediaController();
        if (media != null)
            media.stopAll();
        widget.pauseTimer();
    }

    public final void onEmptyHook() {
    }

    public final void handleBackPress() {
        // Group-3 bit 4 on the screen makes one back press skip key handling and clears itself; a
        // widget without bit 2048 always goes through resetBack. In every case the widget timer is
        // resumed afterwards.
        SceneBase2 v = getCurrentWidget();
        boolean handleKeys;
        if (v.hasAnyBit(3, 2048)) {
            if (!hasAnyBit(3, 4)) {
                handleKeys = true;
            } else {
                clearBits(3, 4);
                handleKeys = false;
            }
        } else {
            handleKeys = false;
        }

        if (handleKeys) handleKeyFlags(2);
        else resetBack();

        // update view state
        v.resumeTimer();
    }

    protected void resetBack() {
        if (getCurrentWidget().hasBits(3, 4096))
            app.getScreenManager().setActive(true);
        AudioMixer media = getMediaController();
        if (media != null)
            media.resumeSlots();
    }

    /**
     * Emptying the stack, hiding adverts and removing the listener happen only when the widget is
     * no longer active; the screen manager, overlay ids, motion sensing and state 0 are handled in
     * every case.
     */
    public void deactivate() {
        getGroupNode().clearSlots();
        SceneBase2 widget = getCurrentWidget();
        if (!widget.isActive3()) {
            AdCache adController = app.getSoundManager();
            if (adController != null && adController.noActiveModules())
                adController.hideAdverts(this);

            // reset layers
            reset();

            // remove listener
            removeListener((DrawListener) widget);
        }

        if (widget.hasBits(3, 4096))
            app.getScreenManager().setActive(false);

        // remove overlay ids
        widget.releaseOverlayIds();

        // update the motion sensing
        updateMotionSensing(widget, false);

        // update screen state
        setState(0);
    }

    /**
     * True while the screen is deactivated (state 0) or stopping (state 4); activate3 sets
     * state 2.
     */
    public final boolean isStoppedOrIdle() {
        return state == 0 || state == 4;
    }

    public boolean tryPush() {
        // Refuses while a request is pending; otherwise requests this screen's own key with its
        // value as the event's flags11 and option 1, on a fresh copy of the config.
        if (hasPendingEvent()) return false;
        setLayer(new ScreenEvent(getKey(), getValue(), 1, getConfig()));
        return true;
    }
}
