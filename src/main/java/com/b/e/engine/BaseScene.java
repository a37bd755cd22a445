/*
 * Runs a stack of AppScreen nodes and the per-tick work around it. Callers queue one ScreenEvent
 * at a time, and onValue ticks the persistent state and the top node, then drains the queued
 * request through processRequest. processRequest pops, searches for or builds a node through the
 * ScreenFactory, finishes the old top, attaches the new node, may put a 1906 screen in front of
 * it, then pushes and readies the result. Deferred viewport and layout work is kept as bits in
 * word 1 of the inherited BitArray and carried out later in onValue. The constructor calls
 * populateDefaults, createFactory and createRenderer, so these overrides run before any subclass
 * constructor body.
 */
package com.b.e.engine;

import com.dalravik.bank.AudioMixer;
import com.dalravik.bank.Renderer;
import com.app.bits.BitArray;
import com.app.bits.BitUtils;
import com.util.array.ObjectList;
import com.b.e.view.Graphics;
import com.b.e.view.Layer;
import com.b.e.view.Target;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.BitmapListener;
import com.b.e.n.scene.RenderPipeline;
import com.b.e.n.scene.RenderUtil;
import com.b.e.locale.LocaleUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.geom.Shape;
import com.b.e.q.transform2.DefaultPaint;
import com.b.e.props.PropertyBag;
import com.b.e.purchase.Order;
import com.b.e.purchase.OrderListener;
import com.b.e.purchase.PurchaseManager;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceUtil;
import com.b.e.aa.cache.ResourceCatalog;
import com.game.core.stack.ObjectStack;
import com.b.e.text.StringUtils;
import com.b.e.al.input.InputManager;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.Style;
import com.b.e.al.visitors.MultiTouchNode;
import com.b.e.al.visitors.InputNode;
import com.core.util.Disposable;
import com.core.util.IntTarget;

public abstract class BaseScene extends BitArray implements Target, Disposable, IntTarget, OrderListener {
    private final GameEngine context;
    private final PropertyBag properties;
    private PersistentState currentState;
    private Renderer renderer;
    private String pendingSceneName;
    private ObjectStack stack;
    private BitmapListener pendingOverlay;
    private ScreenFactory factory;
    /**
     * Widget key and value of the last node finished by finishEvent; -1 until then, and left
     * unchanged by nodes whose widget key is 520.
     */
    private int lastEventType = -1;
    private int lastEventSubtype = -1;
    private Rect2D baseBounds;
    private Rect2D displayBounds;
    private int viewWidth;
    private int viewHeight;
    /**
     * Pending StateHandler objects; onValue reads them from index 0 while holding a lock on this
     * list and gives each the current state through shouldLoad.
     */
    private ObjectList listeners;
    /**
     * A single slot: queueRequest overwrites any request not yet processed, and onValue keeps
     * draining until processing queues nothing more.
     */
    private ScreenEvent pendingRequest;

    /**
     * The stack, bounds, property bag and listener list are built before populateDefaults runs,
     * since that hook writes into properties; the renderer is created last and is only initialised
     * when the hook returned one.
     */
    public BaseScene(GameEngine context) {
        this.stack = new ObjectStack(8, 16, new AppScreenArrayFactory());
        this.baseBounds = new Rect2D();
        this.displayBounds = new Rect2D();
        this.properties = new PropertyBag(16);
        this.listeners = new ObjectList(4, 8);
        this.context = context;
        this.populateDefaults(this.properties);
        this.factory = this.createFactory();
        AudioMixer DEFAULT_EVENT_WIDTH = context.getExtension();
        this.renderer = this.createRenderer(DEFAULT_EVENT_WIDTH);
        if (this.renderer != null) {
            this.renderer.init();
        }

    }

    /**
     * May return null, in which case no init is done and getRenderer returns null.
     */
    protected abstract Renderer createRenderer(AudioMixer extension);

    /**
     * Flag 3 sets bits 1 and 2, so the next onValue rebuilds the viewport as (0, 0, width, height)
     * and then recomputes the feature layout.
     */
    final void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.setPendingFlag(3);
    }

    /**
     * Counterpart of attachNode: the node, the command pipeline and the sound manager each get the
     * scene graph, in that order.
     */
    protected void detachNode(ResourceBank graph, AppScreen node) {
        node.process(graph);
        this.context.getCommandPipeline().process(graph);
        ResourceUtil.notifyProcessor(graph, this.context.getSoundManager());
    }

    /**
     * Nothing happens when current is null or its event id is -1. Otherwise a transient node is
     * detached, the node is deactivated, the state is restored if changed, and the node is
     * disposed when destroy is set (processRequest passes whether it popped the node). Its widget
     * key and value become the last event unless the key is 520.
     */
    private void finishEvent(AppScreen current, boolean destroy) {
        ResourceBank graph = this.context.getSceneGraph();
        int event = current == null ? -1 : current.getEventId();
        if (event != -1) {
            if (current.isTransient()) {
                this.detachNode(graph, current);
            }

            current.deactivate();
            this.getState().restoreIfChanged();
            if (destroy) {
                current.dispose();
            }

            SceneBase2 currentDisplay = current.getCurrentWidget();
            if (currentDisplay.getKey() != 520) {
                this.lastEventType = currentDisplay.getKey();
                this.lastEventSubtype = currentDisplay.getValue();
            }
        }

    }

    /**
     * Depth counts down from the top: 0 is the current node and 1 the one beneath it; with three
     * nodes, depth 1 reads index 1.
     */
    protected final AppScreen peekNode(int depth) {
        return (AppScreen)this.stack.getAt(this.stack.size() - depth - 1);
    }

    /**
     * Called by processRequest for the node about to be shown, but never for the very first node,
     * because that step only runs when a current node exists.
     */
    protected void attachNode(ResourceBank graph, AppScreen current) {
        current.dispatchInput(graph);
        this.context.getCommandPipeline().resolveIds(graph);
        ResourceUtil.notifyOne(this.context.getSoundManager(), graph, current);
    }

    protected void onStateChanged(PersistentState newState) {
    }

    protected void onNodeReady(AppScreen node) {
    }

    @Override
    public final Layer getLayer() {
        return this.context.getViewport().getPendingTween();
    }

    public final AppScreen currentNode() {
        return this.stack.isEmpty() ? null : (AppScreen)this.stack.peek();
    }

    protected final int nodeCount() {
        return this.stack.size();
    }

    /**
     * The flags from getFlags choose the path. Without bit 2 the current top is popped first, so
     * the request replaces it; with bit 2 it stays and the new node goes above it. Bit 4 returns
     * to an existing node instead of building one. Example: a stack A, B, C with flags 4 and
     * target -1 pops C, then takes and pops B, and pushes B back at the end, leaving A, B, with C
     * disposed by finishEvent.
     */
    private void processRequest(ScreenEvent request) {
        int id = request.getScreenId();
        int subId = request.getFlags6();
        int eventType = request.getFlags();
        ScreenConfig config = request.getConfig();
        boolean popped = false;
        AppScreen current = this.currentNode();
        if (!BitUtils.hasAllBits(eventType, 2) && !this.stack.isEmpty()) {
            this.stack.pop();
            popped = true;
        }

        AppScreen app;
        if (BitUtils.hasAllBits(eventType, 4)) {
            int target = config.getScreenType();
            if (target == -1) {
                app = (AppScreen)this.stack.peek();
                int finishedId = app.getEventId();
                int finishedSub = app.getEventSubtype();
                if (current.isTransient()) {
                    this.detachNode(this.context.getSceneGraph(), app);
                }

                this.stack.pop();
                popped = true;
            } else {
                app = null;

                // Pops nodes, disposing each, until one whose widget key equals the target; that
                // node leaves the stack here and is pushed again at the end.
                boolean found = false;
                while (!found && !this.stack.isEmpty()) {
                    app = (AppScreen)this.stack.pop();
                    if (app.getCurrentWidget().getKey() == target) {
                        found = true;
                    } else {
                        app.dispose();
                    }
                }
            }
        } else {
            // Without bit 4 the factory builds a new screen from the id, sub id and config.
            app = this.factory.createScreen(id, subId, config);
        }

        AppScreen appToCreate = app;
        // For the first node there is no current node, so it is pushed without finishEvent,
        // attachNode or the intermediate-screen check.
        if (current != null) {
            this.finishEvent(current, popped);
            ResourceBank graph = this.context.getSceneGraph();
            // A node carrying flags (3, 2) was already attached when it was parked under a
            // transient screen, so the flag is only cleared instead of attaching again.
            if (app.hasBits(3, 2)) {
                app.clearBits(3, 2);
            } else {
                this.attachNode(graph, app);
            }

            graph.applyFlags(0, 0);
            // An intermediate screen is needed when the new node was visible (it is hidden here)
            // or, failing that, when the graph reports loaded items. For a non-transient node the
            // intermediate is a 1906 screen built with the node's transition mode and argument,
            // and a transient node is used as it is. When none is needed, the node is detached
            // again.
            boolean markForDispatch = app.isVisible();
            if (markForDispatch) {
                app.setVisible(false);
            } else {
                int count = graph.getLoadedCount();
                markForDispatch = count > 0;
            }

            if (markForDispatch) {
                if (!app.isTransient()) {
                    appToCreate = this.factory.createScreen(1906, 0, new ScreenConfig(app.getTransitionMode(), app.getTransitionArg(), new Style()));
                    appToCreate.dispatchInputToWidget(graph);
                } else {
                    appToCreate = app;
                }
            } else {
                this.detachNode(graph, app);
                appToCreate = app;
            }
        }

        // The viewport and the audio extension are told of every transition, whichever path
        // produced the node.
        this.context.getViewport().onUpdate();
        AudioMixer DEFAULT_EVENT_WIDTH = this.context.getExtension();
        if (DEFAULT_EVENT_WIDTH != null) {
            DEFAULT_EVENT_WIDTH.onStart();
        }

        // When an intermediate screen was made and it is transient, the real target is pushed
        // underneath it and the intermediate screen goes on top, carrying a copy of its state with
        // flags 7 cleared and flag 4 set.
        if (appToCreate != app) {
            if (appToCreate.isTransient()) {
                ScreenEvent state = appToCreate.getWidgetState();
                if (state != null) {
                    ScreenEvent asTransient = (ScreenEvent)state.copy();
                    asTransient.clearOption(7);
                    asTransient.addOption(4);
                    appToCreate.setWidgetEvent(asTransient);
                }

                this.stack.push(app);
                app.setBits(3, 2);
            }

            appToCreate.getEventId();
            appToCreate.getEventSubtype();
            app = appToCreate;
        }

        // The pushed node becomes currentNode, so updateNode and later hooks see it as the top.
        this.stack.push(app);
        this.updateNode(app);
    }

    /**
     * Activates the node and calls onNodeReady, then records flags: 4 unless the node is event
     * 1900 or transient, and 8 for a widget key of 521. If flag 8 is still unset on a
     * stereo-active context, bit 4194304 of the root widget's word 3 is cleared.
     */
    protected void updateNode(AppScreen node) {
        node.activate3();
        this.onNodeReady(node);
        if (node.getEventId() != 1900 && !node.isTransient()) {
            this.setPendingFlag(4);
        }

        if (node.getCurrentWidget().getKey() == 521) {
            this.setPendingFlag(8);
        }

        if (!this.hasPendingFlag(8) && this.getContext().isStereoActive()) {
            node.getRootWidget().clearBits(3, 4194304);
        }

        // Layout, the first tick and input routing are skipped while another request waits,
        // because the onValue loop processes that request next.
        if (!this.hasPendingRequest()) {
            node.setViewport(this.displayBounds.x, this.displayBounds.y, this.displayBounds.width, this.displayBounds.height);
            node.onValue(0);
            InputNode sceneNode = node.getFirstLayer();
            InputManager inputManager = this.context.getRenderManager();
            if (sceneNode != null) {
                // Slots of a multi-touch first layer are cleared before it becomes the input
                // filter.
                if (sceneNode instanceof MultiTouchNode) {
                    ((MultiTouchNode)sceneNode).clearSlots();
                }

                inputManager.setFilter(sceneNode);
            }

            this.context.setFlags(2);
        }

    }

    /**
     * Stores request.copy() rather than the caller's object, replacing any request still waiting.
     */
    protected final void queueRequest(ScreenEvent request) {
        this.pendingRequest = (ScreenEvent)request.copy();
    }

    protected final boolean hasPendingRequest() {
        return this.pendingRequest != null;
    }

    /**
     * A default request, queued only while the current node has no event of its own pending: a
     * node released while another request is carried out (the node under it pushed, so holds one)
     * does not replace that request.
     */
    protected final void pushDefault(ScreenEvent request) {
        if (this.currentNode() == null || !this.currentNode().hasPendingEvent()) {
            this.queueRequest(request);
        }
    }

    /**
     * suspend, resume and stop each forward only to the top node, and do nothing while the stack
     * is empty.
     */
    public void suspend() {
        AppScreen current = this.currentNode();
        if (current != null) {
            current.suspendWidget();
        }

    }

    public void resume() {
        AppScreen current = this.currentNode();
        if (current != null) {
            current.onEmptyHook();
        }

    }

    public void stop() {
        AppScreen current = this.currentNode();
        if (current != null) {
            current.handleBackPress();
        }

    }

    @Override
    public void onOrderUpdate(Order order) {
    }

    public final int getLastEventType() {
        return this.lastEventType;
    }

    public final int getLastEventSubtype() {
        return this.lastEventSubtype;
    }

    /**
     * Always returns true; the queued 1901 request replaces any waiting one and runs on the next
     * onValue.
     */
    public final boolean requestRefresh() {
        this.queueRequest(new ScreenEvent(1901, 1));
        return true;
    }

    /**
     * Width 0 means no view size has been set through setViewSize yet, or a zero width was set.
     */
    public final boolean isRootLevel() {
        return this.viewWidth == 0;
    }

    /**
     * True once the host has given the game a view, so it runs and may save.
     */
    public final boolean isReady() {
        return !this.isRootLevel();
    }

    /**
     * Both copy methods write into the caller's rectangle instead of handing out the internal
     * bounds objects.
     */
    public final void copyBaseBounds(Rect2D bounds) {
        bounds.setFromShape((Shape) this.baseBounds);
    }

    public final void copyRenderBounds(Rect2D bounds) {
        bounds.setFromShape((Shape) this.displayBounds);
    }

    public final PropertyBag getProperties() {
        return this.properties;
    }

    public final PersistentState getState() {
        return this.currentState;
    }

    protected GameSettings createSettings() {
        return new GameSettings(this);
    }

    /**
     * Builds a new state with new settings on every call; switchLayer only calls it when the key
     * changes.
     */
    protected PersistentState createLayer(String key) {
        return new PersistentState(this.context, key, this.createSettings());
    }

    public final Renderer getRenderer() {
        return this.renderer;
    }

    protected boolean shouldRender() {
        return true;
    }

    /**
     * Draws only the top node, clipped to baseBounds at full alpha 255. A waiting overlay listener
     * gets one snapshot of that node and is then cleared even when the snapshot is null, so
     * trySetOverlay can accept a new listener.
     */
    final void render(Graphics g) {
        g.setClipArea(this.baseBounds.x, this.baseBounds.y, this.baseBounds.width, this.baseBounds.height);
        AppScreen current = this.currentNode();
        if (current != null) {
            current.draw(g, DefaultPaint.DEFAULT, 255);
        }

        if (this.pendingOverlay != null) {
            Bitmap2 bitmap = current.createSnapshot();
            if (bitmap != null) {
                this.pendingOverlay.onBitmapReady(bitmap);
            }

            this.pendingOverlay = null;
        }

    }

    public final GameEngine getContext() {
        return this.context;
    }

    protected void onCreate() {
    }

    /**
     * Runs inside the constructor, after properties exists but before the factory and renderer.
     * AUDIO_ENABLED is only written when the engine has an extension. EXTERNAL_LINKS_ENABLED is 48
     * on TV and 63 otherwise: 63 has bits 0 to 5 set, 48 only bits 4 and 5.
     */
    protected void populateDefaults(PropertyBag out) {
        out.putObject("LOCALES_ENABLED", "en");
        out.putBoolean("LOCALE_CHANGE_ENABLED", true);
        AudioMixer renderConfig = this.context.getExtension();
        if (renderConfig != null) {
            out.putBoolean("AUDIO_ENABLED", renderConfig.getSettings().getBooleanValue("supportAudio"));
        }

        out.putBoolean("VIBRATION_ENABLED", false);
        out.putBoolean("MOTION_SENSING_ENABLED", false);
        out.putInt("FRAME_RATE", 30);
        RenderPipeline stereoDisplay = this.context.getStereoModule();
        out.putBoolean("STEREO_3D_ENABLED", stereoDisplay != null && stereoDisplay.isStereo());
        out.putBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED", true);
        out.putInt("EXTERNAL_LINKS_ENABLED", this.context.getConfig().getBooleanValue("PLATFORM_IS_TV") ? 48 : 63);
        out.putBoolean("SCREEN_ADD_SCENE_TRANSPARENCY", false);
    }

    /**
     * Holds one listener at a time: a second call made before render has used the first returns
     * false and keeps the first.
     */
    public boolean trySetOverlay(BitmapListener listener) {
        if (this.pendingOverlay == null) {
            this.pendingOverlay = listener;
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when there is no node; otherwise false while the top widget has bit 4096 set in word 3.
     */
    public boolean canAcceptInput() {
        AppScreen node = this.currentNode();
        return node == null || !node.getCurrentWidget().hasBits(3, 4096);
    }

    /**
     * Order matters: the state and top node tick first, then a waiting scene name switches layer,
     * then the viewport is rebuilt, then requests are drained, then the feature layout runs.
     * Because the viewport is rebuilt before draining, nodes pushed in this tick are sized by
     * updateNode with the new display bounds.
     */
    @Override
    public void onValue(int dt) {
        AppScreen activeNode = this.currentNode();
        if (activeNode == null) {
            // An empty stack queues the 1900 request, so the first node is made by the drain loop
            // later in this same call.
            ScreenEvent request = new ScreenEvent(1900, 1);
            this.queueRequest(request);
        } else {

            PersistentState state = this.getState();
            if (state != null) {
                state.onValue(dt);
                if (this.listeners.size() > 0) {
                    synchronized (this.listeners) {
                        while (this.listeners.size() > 0) {
                            StateHandler listener = (StateHandler)this.listeners.get(0);
                            listener.shouldLoad(state);
                        }
                    }
                }
            }

            activeNode.onValue(dt);
            String pendingScene = this.pendingSceneName;
            if (pendingScene != null) {
                this.switchLayer(pendingScene);
                this.pendingSceneName = null;
                // After the layer switch, a top widget with key 521 gets tryPush. Otherwise a
                // flags-4 request with target 521 pops the current node and then keeps popping
                // until it finds a 521 widget.
                if (activeNode.getCurrentWidget().getKey() == 521) {
                    activeNode.tryPush();
                } else {
                    ScreenEvent request = new ScreenEvent(4, new ScreenConfig(521));
                    this.queueRequest(request);
                }
            }
        }

        if (this.hasPendingFlag(1)) {
            this.setViewport(0, 0, this.viewWidth, this.viewHeight);
        }

        // Processing a request may queue another one from node hooks; the loop runs until the slot
        // stays empty.
        while(this.hasPendingRequest()) {
            ScreenEvent request = this.pendingRequest;
            this.pendingRequest = null;
            this.processRequest(request);
        }

        if (this.hasPendingFlag(2)) {
            float scaleX = 1.0F;
            float scaleY = 1.0F;
            SceneBase displayElement = this.context.getDisplayElement();
            if (displayElement != null) {
                scaleX = displayElement.getAverageScale();
                scaleY = displayElement.getScaleAt(1);
            }

            // Scales stay 1.0 when there is no display element, and the full view is reported
            // without a coverage lookup.
            BoundingBox coverage = displayElement == null ? null : displayElement.getOverlayBBox("sceneOverlayControllerBBoxCoverage");
            this.clearPendingFlag(2);
            if (displayElement != null) {
                // Layout size is the display size times the coverage box, e.g. width 1280 with
                // coverage width 0.5 gives 640.
                this.context.getFeatureModule().setLayout(this.displayBounds.width * coverage.width(), this.displayBounds.height * coverage.height(), scaleX, scaleY, this.context.getScreenManager().getRadius());
            } else {
                this.context.getFeatureModule().setLayout(this.displayBounds.width, this.displayBounds.height, scaleX, scaleY, this.context.getScreenManager().getRadius());
            }
        }

    }

    @Override
    public void dispose() {
        this.unregisterScene();
    }

    /**
     * Reverses the listener registration made in enter and disposes the current state; the state
     * reference itself is kept.
     */
    protected void unregisterScene() {
        PurchaseManager sensorManager = this.context.getSensorManager();
        if (sensorManager != null) {
            sensorManager.removeListener(this);
        }

        PersistentState layer = this.getState();
        if (layer != null) {
            layer.dispose();
        }

    }

    /**
     * Switches to slot "0" before applying the locale list and before registering for order
     * updates.
     */
    protected void enter() {
        this.switchLayer("0");
        this.applyLocale();
        PurchaseManager sensorManager = this.context.getSensorManager();
        if (sensorManager != null) {
            sensorManager.addListener(this);
        }

    }

    /**
     * With the same key nothing happens. With a new key a new state is built, saveIfChanged is
     * called, and then onStateChanged is told.
     */
    protected void switchLayer(String key) {
        if (this.currentState == null || !this.currentState.getKey().equals(key)) {
            this.currentState = this.createLayer(key);
            this.currentState.saveIfChanged();
            this.onStateChanged(this.currentState);
        }

    }

    /**
     * Clears flag 1 first, so a call from outside onValue also cancels a queued rebuild. Display
     * bounds equal the base bounds unless the stereo type is 2, where RenderUtil.copyViewport
     * derives them. The display element, the context listeners and the top node all receive the
     * display bounds.
     */
    public void setViewport(int x, int y, int width, int height) {
        this.clearPendingFlag(1);
        this.baseBounds.setRect(x, y, width, height);
        Rect2D bounds = this.displayBounds;
        RenderPipeline stereo = this.getContext().getStereoModule();
        int stereoMode = 0;
        if (stereo != null) {
            stereoMode = stereo.getDrawList().getIntValue("stereo3DType");
        }

        if (stereoMode == 2) {
            RenderUtil.copyViewport(this.baseBounds, bounds, stereoMode, 0);
        } else {
            bounds.setFromShape((Shape) this.baseBounds);
        }

        SceneBase element = this.context.getDisplayElement();
        if (element != null) {
            element.setSize(bounds.width, bounds.height);
        }

        this.getContext().notifyListeners(bounds);
        AppScreen currentNode = this.currentNode();
        if (currentNode != null) {
            currentNode.setViewport(bounds.x, bounds.y, bounds.width, bounds.height);
        }

    }

    /**
     * Two words; word 1 holds the pending flags described below.
     */
    @Override
    protected int defaultSize() {
        return 2;
    }

    /**
     * Pending work for the next onValue is kept in word 1: bit 1 viewport rebuild, bit 2 feature
     * view update, bit 4 a regular screen was shown, bit 8 a type 521 widget was shown.
     */
    private void setPendingFlag(int flag) {
        this.setBits(1, flag);
    }

    /**
     * True when any bit of the mask is set, so hasPendingFlag(3) holds when either bit 1 or bit 2
     * is pending.
     */
    private boolean hasPendingFlag(int flag) {
        return this.hasAnyBit(1, flag);
    }

    /**
     * Tests the word 1 flags, e.g. 8: a type 521 widget has been shown.
     */
    public final boolean hasFeature(int flag) {
        return this.hasPendingFlag(flag);
    }

    /**
     * Rebuilds the viewport and the feature view on the next onValue, as after a view size change.
     */
    public final void refresh() {
        this.setPendingFlag(3);
    }

    /**
     * Rebuilds the viewport on the next onValue.
     */
    public final void invalidate() {
        this.setPendingFlag(1);
    }

    private void clearPendingFlag(int flag) {
        this.clearBits(1, flag);
    }

    protected abstract ScreenFactory createFactory();

    /**
     * Skipped when LOCALES_ENABLED is exactly "en". Otherwise the split list becomes the
     * pipeline's locales, and if the pipeline's current locale is not in that list the first entry
     * is selected, e.g. a list of two that lacks the current locale selects the first.
     */
    protected void applyLocale() {
        String initValue = this.getProperties().getStringValue("LOCALES_ENABLED");
        if (!initValue.equals("en")) {
            ResourceCatalog pipeline = this.getContext().getCommandPipeline();
            String[] locales = LocaleUtils.splitLocales(initValue);
            int defaultIndex = StringUtils.indexOfString(locales, pipeline.getLocale());
            pipeline.setLocales(locales);
            if (defaultIndex == -1) {
                pipeline.setLocale(locales[0]);
            }
        }

    }
}
