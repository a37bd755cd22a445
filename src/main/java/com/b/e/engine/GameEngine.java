/*
 * Runs a game's lifecycle and frame loop on top of a SceneFactory supplied by the platform. The
 * constructor builds each subsystem in a fixed order and registers most of them as loaders on the
 * ResourceBank. It then creates and enters the game scene and reads that scene's frame rate. The
 * host calls runFrame repeatedly: it reads bit flags set by onPause, onResume, restart and
 * setFlags, ticks the subsystems with the current frame interval, paces with sleepMs and passes
 * each frame's on-time result to adjustFrameRate, which can switch between 60 and 30 fps.
 * onStart/onStop and onPause/onResume forward lifecycle events to the subsystems, and dispose
 * tears them all down.
 */
package com.b.e.engine;

import com.b.e.mediation.AdCache;
import com.app.engine.analytics.AppTracker;
import com.app.engine.config.RemoteConfig;
import com.app.engine.render.camera.CameraRig;
import com.dalravik.bank.AudioMixer;
import com.app.bits.BitArray;
import com.app.core.util.BitVector;
import com.b.e.buffer2.BufferUtils;
import com.b.e.buffer2.DirectBufferAllocator;
import com.util.array.ObjectList;
import com.core.util.Disposable;
import com.app.log.ConsoleLogSink;
import com.app.log.LogSink;
import com.app.log.Preconditions;
import com.b.e.numeric.MathUtils;
import com.b.e.numeric.SoftwareMath;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.scene2.Updatable;
import com.b.e.props.PropertyBag;
import com.b.e.purchase.PurchaseManager;
import com.b.e.resource.AbstractResourceLoader;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceLoader;
import com.b.e.aa.cache.ResourceCatalog;
import com.game.core.resource.loader.RecordStringLoader;
import com.b.e.social.SocialManager;
import com.app.tag.TaggedValue;
import com.b.e.al.input.InputManager;
import com.b.e.scene2.SceneBase;
import com.app.scene.SplashScene;
import com.net.url.UrlLoader;
import com.net.url.UrlUtil;
import com.b.e.view.Clippable;
import com.b.e.view.ControlBase;
import com.b.e.view.Graphics;
import com.b.e.view.Layer;
import com.b.e.view.Listener;
import com.app.engine.render.Renderer;
import com.b.e.tag.StringTable;
import com.b.e.view.Target;
import com.b.e.view.TweenHost;
import com.zaldarel.draw.ImageFactory;
import com.zaldarel.draw.RenderHost;
import com.zaldarel.draw.SpriteLoader;
import com.b.e.n.scene.DualPanel;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.PerspectiveCamera;
import com.b.e.n.scene.Renderer3D;
import com.b.e.n.scene.RenderPipeline;
import com.b.e.n.scene.TransformedNode;
import com.b.e.n.text.FontManager;

public abstract class GameEngine extends BitArray implements Listener, UrlLoader, Disposable {
    /**
     * Milliseconds spent in the subsystem updates of the last running frame, measured before the
     * flag-64 layer refresh.
     */
    private int frameUpdateMs;
    /**
     * Set by handlePause: with a null argument, the time the layer refresh itself took; with
     * false, the time since an earlier call with true.
     */
    private int pauseDurationMs;
    private int frameCounter;
    /**
     * Samples taken since start or since the last frame-rate switch; modulo the capacity of
     * frameTimes it also gives the slot to write next.
     */
    private int sampleCounter;
    /**
     * Sum of the nominal frame intervals of running frames, not measured wall time.
     */
    private long totalElapsedMs;
    /**
     * True only while handlePause runs the layer refresh.
     */
    private boolean inCallback;
    protected boolean exitRequested;
    private TaggedValue inputManager;
    protected final PropertyBag config;
    /**
     * 0 before the first onStart, 1 after onStart, 2 after onStop.
     */
    protected int lifecycleState;
    /**
     * Floor for the pacing sleep and the margin in the lateness test; configureStereo sets it to 0
     * when the pending tween has flag 128.
     */
    private int minFrameSleepMs;
    /**
     * Long.MIN_VALUE until handlePause records a start time.
     */
    private long lastResumeTime;
    /**
     * Long.MIN_VALUE means no frame has completed yet, so runFrame skips the overtime correction.
     */
    private long lastFrameTime;
    /**
     * Ring of on-time bits, one per sampled frame, created with 240 slots.
     */
    private BitVector frameTimes;
    /**
     * Clippable objects, each held once, that notifyListeners passes every window rectangle to.
     */
    ObjectList listeners;
    private CommandLineOptions settings;
    private SceneFactory platform;
    private final String deviceId;
    private DirectBufferAllocator resources;
    private ControlBase screenManager;
    private InputManager renderManager;
    private ResourceBank sceneGraph;
    private AudioMixer extension;
    private RenderHost cameraProvider;
    /**
     * Points to stereoModule when the platform supplies one, otherwise to cameraProvider; it is
     * never disposed on its own.
     */
    private TweenHost viewport;
    private RenderPipeline stereoModule;
    private AppTracker analytics;
    private FontManager featureModule;
    private ResourceCatalog commandPipeline;
    private SceneBase displayElement;
    private Updatable assetManager;
    private SocialManager updatable;
    private StoreKeyLookup uiLayer;
    private PurchaseManager sensorManager;
    private AdCache soundManager;
    private BaseScene game;
    /**
     * The game's FRAME_RATE property; it must not be zero, because runFrame divides 1000 by it
     * with integer division.
     */
    private final int targetFrameRate;
    /**
     * Starts equal to targetFrameRate; adjustFrameRate moves it between 60 and 30, and only when
     * the target is 60.
     */
    private int currentFrameRate;
    private final boolean variableFrameRate;
    private final FrameTracker frameTracker = new FrameTracker();
    private final Hud hud = new Hud();
    private final EventQueue eventQueue = new EventQueue();
    private RemoteConfig remoteConfig;

    public GameEngine(SceneFactory platform) {
        this(platform, new CommandLineOptions());
    }

    /**
     * Order matters here: the error logger is set first so later failures are reported, the device
     * id is resolved before initConfig stores it, and the buffer allocator and math implementation
     * are installed before any subsystem is created. resolveSetting, initConfig, initRatings and
     * the create methods are all called from this constructor, before any subclass field
     * initializers run, so overrides must not rely on subclass fields.
     */
    public GameEngine(SceneFactory platform, CommandLineOptions options) {
        this.inputManager = new TaggedValue();
        this.config = new PropertyBag(32);
        this.lifecycleState = 0;
        this.minFrameSleepMs = 2;
        this.lastResumeTime = -9223372036854775808L;
        this.lastFrameTime = -9223372036854775808L;
        this.frameTimes = new BitVector(240);
        this.listeners = new ObjectList();
        this.settings = options;
        this.platform = platform;
        Preconditions.setLogger(this.createErrorHandler());
        this.deviceId = this.getSettingOrDefault("DEVICE_ID");
        this.initConfig(this.config);
        this.initRatings(this.config, options);
        this.resources = this.createResources();
        BufferUtils.setAllocator(this.resources);
        this.screenManager = platform.getPlatformInfo();
        this.renderManager = this.createRenderManager();
        // The render manager is initialized and bound to the screen manager now; its alternate
        // controller is initialized only near the end, once the game scene exists.
        this.renderManager.initController();
        this.renderManager.setDevice(this.screenManager);
        SoftwareMath mathImpl = this.createCanvas();
        if (mathImpl != null) {
            MathUtils.setImpl(mathImpl);
        }

        AbstractResourceLoader commands = this.createCommandPipeline();
        this.sceneGraph = this.createSceneGraph();
        // Loaders are registered in this order: command pipeline, record strings, extension owner,
        // image factory, font manager, resource catalog, sprites, then the display element when it
        // is a ResourceLoader.
        this.sceneGraph.registerLoader(commands);
        this.sceneGraph.registerLoader(new RecordStringLoader(this.sceneGraph));
        this.extension = platform.createRenderConfig(this);
        if (this.extension != null) {
            this.sceneGraph.registerLoader(this.extension.getOwner());
        }

        this.cameraProvider = platform.createOverlayLayer(this);
        this.sceneGraph.registerLoader(this.cameraProvider.getImageFactory());
        // viewport starts as the 2D camera provider and is replaced by the stereo module when one
        // exists; every later viewport call goes to whichever of the two was kept.
        this.viewport = this.cameraProvider;
        this.stereoModule = platform.createStereoDisplay(this);
        if (this.stereoModule != null) {
            this.viewport = this.stereoModule;
        }

        this.analytics = platform.createStorage(this.sceneGraph);
        if (this.analytics != null) {
            // The stored first-start time is appended to the device id as a string: device id
            // "ab12" with time 1700 gives base path 1 the value "ab121700".
            long startTime = this.analytics.getStore().getLongValue("AppStartTimeFirst");
            this.sceneGraph.setBasePath(1, this.deviceId + startTime);
        }

        // createFeatureModule receives 1 when a stereo module exists, else 0.
        this.featureModule = this.createFeatureModule(this, this.getStereoFlag());
        this.sceneGraph.registerLoader(this.featureModule);
        // The catalog wraps the scene graph and receives the font manager before it is registered.
        this.commandPipeline = new ResourceCatalog(this.sceneGraph);
        this.commandPipeline.setFontManager(this.featureModule);
        this.sceneGraph.registerLoader(this.commandPipeline);
        this.updatable = this.createUpdatable(this);
        this.updatable.registerAll(platform, this);
        this.sceneGraph.registerLoader(new SpriteLoader(this.sceneGraph));
        this.assetManager = platform.getAssetLoader();
        this.displayElement = platform.createAudioManager(this);
        // Renderer.setContext is called even when displayElement is null.
        Renderer.setContext(this.displayElement);
        if (this.displayElement != null && this.displayElement instanceof ResourceLoader) {
            this.sceneGraph.registerLoader((ResourceLoader)this.displayElement);
        }

        this.uiLayer = platform.getFactoryRegistry();
        if (this.uiLayer != null) {
            this.uiLayer.bindStore(this.commandPipeline, platform.getVersion());
        }

        this.sensorManager = platform.createEventRouter(this);
        if (this.sensorManager != null) {
            this.sensorManager.start();
        }

        this.soundManager = platform.createAdvertSession(this);
        if (this.analytics != null) {
            // App info is "APP_NAME-PLATFORM" plus APP_VERSION, all read from the config, and it
            // is flushed at once.
            this.analytics.setAppInfo(this.config.getStringValue("APP_NAME") + "-" + this.config.getStringValue("PLATFORM"), this.config.getStringValue("APP_VERSION"));
            this.analytics.flush();
        }

        // platform.initialize runs after every subsystem exists and before createScene, so both
        // can use the getters.
        platform.initialize(this);
        this.game = this.platform.createScene(this);
        this.game.enter();
        // The target rate comes from the game's properties and is fixed for the engine's life; the
        // variable-rate switch comes from the engine config.
        this.targetFrameRate = this.game.getProperties().getIntValue("FRAME_RATE");
        this.currentFrameRate = this.targetFrameRate;
        this.variableFrameRate = this.getConfig().getBooleanValue("FRAME_RATE_VARIABLE");
        this.renderManager.initAlternateController();
        if (this.extension != null) {
            this.extension.update();
        }

        if (this.soundManager != null) {
            this.soundManager.refresh();
        }

        // Flag 32 makes runFrame sleep out each frame; flag 64 makes it refresh the game layer
        // through resume after each update.
        this.addFlags2(32);
        this.addFlags2(64);
        // Runs last because it needs both the game's properties and the final viewport.
        this.configureStereo();
    }

    /**
     * Passes mask 4 to the viewport when the game's STEREO_3D_ENABLED is true, otherwise 0. If the
     * resulting pending tween has flag 128, the sleep floor drops to 0. Frames then sleep only for
     * the time that remains, and the lateness test loses its 2 ms margin.
     */
    private void configureStereo() {
        boolean enabled = this.game.getProperties().getBooleanValue("STEREO_3D_ENABLED");
        int mask = enabled ? 4 : 0;
        this.viewport.setPendingTween(this, this.renderManager, mask);
        if (this.viewport.getPendingTween().hasAnyFlag(128)) {
            this.minFrameSleepMs = 0;
        }

    }

    private int getStereoFlag() {
        return this.stereoModule != null ? 1 : 0;
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public void dispose() {
        // The game is detached from the screen manager before anything is disposed. Parts are then
        // released mostly in reverse order of creation: game, services, modules, screen manager,
        // scene graph, render manager, allocator and platform. Nulled fields make their getters
        // return null afterwards, and onResize and onPaint do nothing.
        this.getScreenManager().setTarget(null);
        if (this.game != null) {
            this.game.dispose();
            this.game = null;
        }

        if (this.sensorManager != null) {
            this.sensorManager.dispose();
            this.sensorManager = null;
        }

        if (this.soundManager != null) {
            this.soundManager.dispose();
            this.soundManager = null;
        }

        if (this.uiLayer != null) {
            this.uiLayer.dispose();
            this.uiLayer = null;
        }

        if (this.displayElement != null) {
            this.displayElement.dispose();
            this.displayElement = null;
        }

        if (this.assetManager != null) {
            this.assetManager.dispose();
            this.assetManager = null;
        }

        if (this.featureModule != null) {
            this.featureModule.dispose();
            this.featureModule = null;
        }

        this.updatable.dispose();
        if (this.analytics != null) {
            this.analytics.dispose();
            this.analytics = null;
        }

        if (this.stereoModule != null) {
            this.stereoModule.dispose();
            this.stereoModule = null;
        }

        if (this.cameraProvider != null) {
            this.cameraProvider.dispose();
            this.cameraProvider = null;
        }

        // viewport only pointed at cameraProvider or stereoModule, both just disposed, so it is
        // cleared without a dispose of its own.
        this.viewport = null;
        if (this.extension != null) {
            // The extension gets one more refresh before it is disposed.
            this.extension.refresh();
            this.extension.dispose();
            this.extension = null;
        }

        if (this.screenManager != null) {
            this.screenManager.dispose();
            this.screenManager = null;
        }

        if (this.sceneGraph != null) {
            this.sceneGraph.dispose();
            this.sceneGraph = null;
        }

        if (this.renderManager != null) {
            this.renderManager.dispose();
            this.renderManager = null;
        }

        this.resources.dispose();
        this.platform.dispose();
        this.platform = null;
    }

    public final PropertyBag getConfig() {
        return this.config;
    }

    public final ControlBase getScreenManager() {
        return this.screenManager;
    }

    public final InputManager getRenderManager() {
        return this.renderManager;
    }

    public final ResourceBank getSceneGraph() {
        return this.sceneGraph;
    }

    public final ResourceCatalog getCommandPipeline() {
        return this.commandPipeline;
    }

    public final AudioMixer getExtension() {
        return this.extension;
    }

    public final FontManager getFeatureModule() {
        return this.featureModule;
    }

    public final SceneBase getDisplayElement() {
        return this.displayElement;
    }

    public final StoreKeyLookup getUiLayer() {
        return this.uiLayer;
    }

    public final AdCache getSoundManager() {
        return this.soundManager;
    }

    public final PurchaseManager getSensorManager() {
        return this.sensorManager;
    }

    public final AppTracker getAnalytics() {
        return this.analytics;
    }

    public final RenderHost getCameraProvider() {
        return this.cameraProvider;
    }

    public final RenderPipeline getStereoModule() {
        return this.stereoModule;
    }

    public final TweenHost getViewport() {
        return this.viewport;
    }

    public final SocialManager getUpdatable() {
        return this.updatable;
    }

    public final BaseScene getGame() {
        return this.game;
    }

    public final TaggedValue getInputManager() {
        return this.inputManager;
    }

    /**
     * The game scene; the same object as {@link #getGame()}.
     */
    public final BaseScene getScene() {
        return this.game;
    }

    /**
     * Another accessor for the same game scene as getGame.
     */
    public final BaseScene getScreen() {
        return this.game;
    }

    /**
     * The options the engine was started with.
     */
    public final CommandLineOptions getOptions() {
        return this.settings;
    }

    /**
     * The localized string table: the resource catalog.
     */
    public final StringTable getStrings() {
        return this.commandPipeline;
    }

    /**
     * Returns the stereo module, the same object as getDisplay and getShape.
     */
    public final RenderPipeline getSceneRoot() {
        return this.stereoModule;
    }

    public final BaseScene getMainScreen() {
        return this.game;
    }

    /**
     * The frame-time figures the game screen reports on each update.
     */
    public final FrameTracker getFrameTracker() {
        return this.frameTracker;
    }

    /**
     * The 3D display (render pipeline), or null when the platform has none.
     */
    public final RenderPipeline getDisplay() {
        return this.stereoModule;
    }

    /**
     * The feature settings last received from the server, read from the settings bank on first use.
     */
    public final RemoteConfig getRemoteConfig() {
        if (this.remoteConfig == null) {
            // Created once, from the scene graph, on the first call; later calls reuse it.
            this.remoteConfig = new RemoteConfig(this.sceneGraph);
        }
        return this.remoteConfig;
    }

    /**
     * The resource catalog, which holds the resource packs added with addResource.
     */
    public final ResourceCatalog getContentPacks() {
        return this.commandPipeline;
    }

    /**
     * The 3D renderer's default camera (its node 0), or null without a 3D pipeline or renderer.
     */
    public final PerspectiveCamera getCamera() {
        // The stereo module's active tween is cast to Renderer3D; a null tween gives a null
        // camera.
        Renderer3D renderer = this.stereoModule == null ? null : (Renderer3D)this.stereoModule.getActiveTween();
        return renderer == null ? null : renderer.getNode(0);
    }

    /**
     * The stereo eye pair of the default camera, or null when it is a single camera.
     */
    public final CameraRig getCameraRig() {
        PerspectiveCamera camera = this.getCamera();
        // Builds a new CameraRig on each call.
        return camera instanceof DualPanel ? new CameraRig((DualPanel)camera) : null;
    }

    public final Hud getHud() {
        return this.hud;
    }

    /**
     * Game events posted by scenes (for example each countdown step).
     */
    public final EventQueue getEventQueue() {
        return this.eventQueue;
    }

    /**
     * A restricted platform hides its 3D and VR features; platforms set PLATFORM_IS_RESTRICTED in
     * initConfig.
     */
    public final boolean isRestricted() {
        return this.getConfig().getBooleanValue("PLATFORM_IS_RESTRICTED");
    }

    /**
     * Opens the store page where the app is rated (the store lookup's label link).
     */
    public boolean setRatingStatus(String rateUri) {
        // Delegates to load, the same path openLink uses.
        return this.load(rateUri);
    }

    /**
     * Writes the game's persistent state if it changed, so what is read next matches the record.
     */
    public final boolean sync() {
        // Returns false without writing when the game has no persistent state; otherwise save
        // writes the record only if the state's mod count moved.
        PersistentState state = this.game.getState();
        return state != null && state.save();
    }

    /**
     * Same object as getUpdatable.
     */
    public final SocialManager getSocialManager() {
        return this.updatable;
    }

    /**
     * Same object as getSensorManager and getAdHost.
     */
    public final PurchaseManager getPurchaseManager() {
        return this.sensorManager;
    }

    /**
     * The purchase manager, which also decides whether adverts are shown.
     */
    public final PurchaseManager getAdHost() {
        return this.sensorManager;
    }

    /**
     * Same object as getUiLayer.
     */
    public final StoreKeyLookup getKeyLookup() {
        return this.uiLayer;
    }

    /**
     * The 3D render pipeline, or null when the platform has none.
     */
    public final RenderPipeline getShape() {
        return this.stereoModule;
    }

    /**
     * The engine settings: device, platform and application values.
     */
    public final PropertyBag getPlatformProperties() {
        return this.config;
    }

    /**
     * True when an advert has been loaded and can be shown now.
     */
    public final boolean isAdReady() {
        return this.soundManager != null && this.soundManager.hasPendingRequestLoaded();
    }

    /**
     * Sets engine flags for the next frame; flag 2 resets the render manager's input state.
     */
    public final void setFlags(int flags) {
        // Only adds bits; runFrame clears bit 2 and bits 16 and 4 itself as it handles them.
        this.addFlags2(flags);
    }

    /**
     * True between onStart and onStop.
     */
    public final boolean isActive() {
        return this.lifecycleState == 1;
    }

    public final boolean canOpenUri(String uri) {
        return this.canLoad(uri);
    }

    public final boolean openLink(String uri) {
        return this.load(uri);
    }

    /**
     * Asks the host to close the application after the current frame.
     */
    public final void finish() {
        this.requestExit();
    }

    public final int getTargetFrameRate() {
        return this.targetFrameRate;
    }

    public final int getCurrentFrameRate() {
        return this.currentFrameRate;
    }

    public final int getFrameIntervalMs() {
        // Rounds 1000 divided by the rate: 60 fps gives 17 ms, 30 fps gives 33 ms.
        return (int)MathUtils.round(1000.0F / (float)this.getCurrentFrameRate());
    }

    public final int getUpdateTimeMs() {
        return this.frameUpdateMs;
    }

    public final int getPauseDurationMs() {
        return this.pauseDurationMs;
    }

    public boolean isFirstRun() {
        // Requires analytics to exist; an AppRunNumber of 0 in its store means first run.
        int runNumber = this.getAnalytics().getStore().getIntValue("AppRunNumber");
        return runNumber == 0;
    }

    public abstract SocialManager createUpdatable(GameEngine engine);

    /**
     * Builds a 2D splash display from the camera provider's image factory; clipped selects mode 2,
     * otherwise mode 0.
     */
    public SceneBase createDisplay(int width, int height, boolean clipped) {
        ImageFactory factory = this.getCameraProvider().getImageFactory();
        Renderer image = (Renderer)factory.createTyped('i');
        return SplashScene.createScene(this, factory, image, width, height, clipped ? 2 : 0);
    }

    public abstract FontManager createFeatureModule(GameEngine engine, int stereoFlag);

    /**
     * Base defaults that subclasses can extend: FRAME_RATE_MAX 30, variable frame rate and the
     * app-exit and rate buttons on, every platform flag false. It runs inside the constructor, so
     * every subsystem field is still null here.
     */
    protected void initConfig(PropertyBag bag) {
        bag.putObject("DEVICE_ID", this.deviceId);
        bag.putInt("FRAME_RATE_MAX", 30);
        bag.putBoolean("FRAME_RATE_VARIABLE", true);
        bag.putBoolean("EXIT_APP_ENABLED", true);
        bag.putBoolean("PLATFORM_HAS_EXTERNAL_EULA", false);
        bag.putBoolean("FRAME_RATE_VARIABLE", true);
        bag.putBoolean("RATE_APP_BUTTON_ENABLED", true);
        bag.putBoolean("PLATFORM_IS_MOBILE", false);
        bag.putBoolean("PLATFORM_IS_TV", false);
        bag.putBoolean("PLATFORM_IS_RESTRICTED", false);
    }

    protected void initRatings(PropertyBag bag, CommandLineOptions options) {
        // Copies the CPU and memory ratings from the options into the config.
        bag.copyKey(options, "CPU_RATING");
        bag.copyKey(options, "MEMORY_RATING");
    }

    /**
     * The argument chooses which ends of the timing are taken. true only records the start, false
     * only computes pauseDurationMs from the last recorded start, and null does both around the
     * refresh, so pauseDurationMs becomes the refresh's own duration. The layer refresh runs in
     * every case whenever the screen manager's target has a layer.
     */
    public void handlePause(Boolean paused) {
        if (paused == null || paused) {
            this.lastResumeTime = System.currentTimeMillis();
        }

        Target target = this.screenManager.getTarget();
        if (target != null) {
            Layer layer = target.getLayer();
            if (layer != null) {
                this.inCallback = true;
                layer.refresh();
                this.inCallback = false;
            }
        }

        if (paused == null || !paused) {
            this.pauseDurationMs = (int)(System.currentTimeMillis() - this.lastResumeTime);
        }

    }

    /**
     * Makes the game the screen manager's target, then checks isRootLevel again after each
     * sleepMs(100) and returns the game's layer once that check turns false; the wait between
     * checks relies on sleepMs, which is empty in this class.
     */
    protected Layer awaitFrameReady() {
        this.getScreenManager().setTarget(this.game);

        for(; this.game.isRootLevel(); this.sleepMs(100)) {
        }

        return this.game.getLayer();
    }

    public final boolean isStereoActive() {
        if (this.stereoModule != null) {
            return this.stereoModule.isStereo3DEnabled();
        } else {
            return false;
        }
    }

    public final boolean isTvPlatform() {
        return this.getConfig().getBooleanValue("PLATFORM_IS_TV");
    }

    public boolean supportsPause() {
        return false;
    }

    /**
     * Requires stereoModule, which createDefaultDisplay checks first; the image node is sized 1 by
     * 2 before the scene is built.
     */
    public SceneBase createStereoDisplay(int width, int height, boolean clipped) {
        NodeFactory factory = this.stereoModule.getFactory();
        TransformedNode image = (TransformedNode)factory.createTyped('i');
        image.setSize(1, 2);
        return SplashScene.createScene(this, factory, image, width, height, clipped ? 2 : 0);
    }

    // Drops to 30 fps when fewer than 80% of the sampled frames were on time, and goes back to 60 fps otherwise.
    protected void adjustFrameRate(boolean success) {
        int sampleWindowSize = this.frameTimes.capacity();
        // Before the window fills, samples go to slots 0, 1, 2 and so on; after that they wrap, so
        // with 240 slots sample 250 lands in slot 10.
        int sampleIndex = this.sampleCounter < sampleWindowSize ? this.sampleCounter : this.sampleCounter % sampleWindowSize;
        int sampleCount = this.sampleCounter < sampleWindowSize ? this.sampleCounter : sampleWindowSize;
        if (success) {
            this.frameTimes.writeBit(sampleIndex, true);
        } else {
            this.frameTimes.writeBit(sampleIndex, false);
        }

        // No decision is made until a full window has been sampled, so the ratio always divides by
        // the window size here. With 240 slots, 190 set bits gives about 0.79 and drops 60 to 30,
        // while 200 gives about 0.83 and restores 60. A switch resets sampleCounter, so a full new
        // window must pass before the next one; old bits stay until they are overwritten.
        if (this.sampleCounter >= sampleWindowSize) {
            float successRatio = (float)this.frameTimes.countSetBits() / (float)sampleCount;
            // Applies only when variable frame rate is on and the game is absent or wants to
            // render; a target other than 60 never switches.
            if (this.variableFrameRate && (this.game == null || this.game.shouldRender())) {
                if (successRatio < 0.8F) {
                    if ((float)this.targetFrameRate == 60.0F && (float)this.currentFrameRate == 60.0F) {
                        this.currentFrameRate = 30;
                        this.sampleCounter = 0;
                    }
                } else if ((float)this.targetFrameRate == 60.0F && (float)this.currentFrameRate == 30.0F) {
                    this.currentFrameRate = 60;
                    this.sampleCounter = 0;
                }
            }
        }

        ++this.sampleCounter;
        ++this.frameCounter;
    }

    @Override
    public boolean canLoad(String uri) {
        // Accepts only URIs whose scheme UrlUtil reports as a web scheme; a URI with no scheme is
        // refused.
        String scheme = UrlUtil.getScheme(uri);
        return scheme != null && UrlUtil.isWebScheme(scheme);
    }

    public SceneBase createDefaultDisplay(boolean clipped) {
        // Uses a fixed 800 by 480 size and picks the stereo variant whenever a stereo module
        // exists.
        return this.stereoModule == null ? this.createDisplay(800, 480, clipped) : this.createStereoDisplay(800, 480, clipped);
    }

    public void restart() {
        // Refreshes the social manager, resumes the game and sets flag 1 for the next frame.
        this.updatable.refreshAll();
        this.game.resume();
        this.addFlags2(1);
    }

    public final String getSettingOrDefault(String name) {
        // Never returns null: a missing setting becomes "#UNKNOWN#", which is also what deviceId
        // holds when DEVICE_ID cannot be resolved.
        String value = this.resolveSetting(name);
        if (value == null) {
            value = "#UNKNOWN#";
        }

        return value;
    }

    public void logEvent(String name) {
        if (this.analytics != null) {
            this.analytics.track(name);
        }

    }

    protected LogSink createErrorHandler() {
        // Called first in the constructor, before any subsystem exists.
        return new ConsoleLogSink();
    }

    public abstract DirectBufferAllocator createResources();

    public abstract InputManager createRenderManager();

    public abstract SoftwareMath createCanvas();

    public ResourceBank createSceneGraph() {
        return new ResourceBank();
    }

    public abstract AbstractResourceLoader createCommandPipeline();

    public void onPause() {
        // Flag 4 makes runFrame skip every update until the flag 16 set by onResume is handled.
        this.addFlags2(4);
        if (this.screenManager != null) {
            this.screenManager.activate();
        }

        if (this.game != null) {
            this.game.suspend();
        }

        this.updatable.onHideAll();
        if (this.sensorManager != null) {
            this.sensorManager.pause();
        }

        if (this.soundManager != null) {
            this.soundManager.pauseModules();
        }

        this.renderManager.onStop();
        if (this.extension != null) {
            this.extension.resume();
        }

    }

    public void onResume() {
        // 18 is flags 16 and 2. On the next runFrame, 16 resumes the viewport, stops the game and
        // clears 16 and 4, and 2 resets the render manager's input before the update.
        this.addFlags2(18);
        if (this.screenManager != null) {
            this.screenManager.deactivate();
        }

        if (this.game != null) {
            this.game.resume();
        }

        this.updatable.onShowAll();
        if (this.sensorManager != null) {
            this.sensorManager.onReady();
        }

        if (this.soundManager != null) {
            this.soundManager.stopModules();
        }

        this.renderManager.onStart();
        if (this.extension != null) {
            this.extension.pause();
        }

    }

    public int getFrameLimit() {
        return 0;
    }

    public final SceneFactory getPlatform() {
        return this.platform;
    }

    public void onStart() {
        if (this.analytics != null) {
            this.analytics.start();
        }

        this.updatable.onStopAll();
        if (this.sensorManager != null) {
            this.sensorManager.onStart();
        }

        if (this.soundManager != null) {
            this.soundManager.initModules();
        }

        this.renderManager.update();
        // Marks the engine active only after the services have started.
        this.lifecycleState = 1;
    }

    public void onStop() {
        if (this.analytics != null) {
            this.analytics.stop();
        }

        this.updatable.onResumeAll();
        if (this.sensorManager != null) {
            this.sensorManager.endSession();
        }

        if (this.soundManager != null) {
            this.soundManager.resumeModules();
        }

        this.renderManager.suspend();
        // isActive turns false once this state is set.
        this.lifecycleState = 2;
    }

    public boolean isAnimating() {
        return this.soundManager != null ? this.soundManager.hasVisibleModule() : false;
    }

    public void requestExit() {
        // runFrame does not read this flag; it is exposed only through isExitRequested.
        this.exitRequested = true;
    }

    public final boolean isExitRequested() {
        return this.exitRequested;
    }

    public void runFrame() {
        // One pass of the main loop. Flag 16 is handled first, so a resumed engine updates in the
        // same call. With flag 4 set, nothing updates, and with flag 32 the call just sleeps 100
        // ms. Otherwise the subsystems tick in a fixed order and the lateness result goes to
        // adjustFrameRate; a stopped frame always counts as on time.
        int frameTime = this.getFrameIntervalMs();
        boolean pauseRequested = this.hasAnyFlag(16);
        if (pauseRequested) {
            this.viewport.onResume();
            this.game.stop();
            // 20 clears both 16 and the stop flag 4 that onPause set.
            this.removeFlags(20);
        }

        boolean paused = this.hasAnyFlag(32);
        boolean stopped = this.hasAnyFlag(4);
        boolean late = false;
        if (stopped) {
            if (paused) {
                this.sleepMs(100);
            }
        } else {
            long frameStartTime = System.currentTimeMillis();
            if (this.hasAnyFlag(2)) {
                // Cleared before the reset, so the reset runs once per setting of flag 2.
                this.removeFlags(2);
                this.renderManager.reset();
            }

            this.renderManager.onValue(frameTime);
            if (this.sensorManager != null) {
                this.sensorManager.onValue(frameTime);
            }

            boolean updateAllowed = true;
            if (this.soundManager != null) {
                this.soundManager.onValue(frameTime);
                // While the ad cache has a pending request, the game's update is skipped this
                // frame, but the other subsystems still tick.
                updateAllowed = !this.soundManager.hasPendingRequest();
            }

            if (this.updatable != null) {
                this.updatable.onValue(frameTime);
            }

            if (updateAllowed) {
                this.game.onValue(frameTime);
            }

            if (this.extension != null) {
                this.extension.onValue(frameTime);
            }

            // Covers only the updates; the flag-64 refresh below is excluded here but included in
            // frameElapsedTime.
            this.frameUpdateMs = (int)(System.currentTimeMillis() - frameStartTime);
            if (this.hasAnyFlag(64)) {
                this.resume();
            }

            long frameProcessedTime = System.currentTimeMillis();
            int frameElapsedTime = (int)(frameProcessedTime - frameStartTime);
            if (paused) {
                // Sleep for the rest of the frame, shortened by how late the previous frame ended.
                int sleepTime = frameTime - frameElapsedTime;
                // Example: a 17 ms interval with 5 ms of work leaves 12; if the previous frame
                // ended 20 ms ago, the 3 ms of overtime cut the sleep to 9.
                if (this.lastFrameTime != Long.MIN_VALUE) {
                    int timeSinceLastFrame = (int)(frameProcessedTime - this.lastFrameTime);
                    int overTime = timeSinceLastFrame - frameTime;
                    if (overTime > 0) {
                        sleepTime -= overTime;
                    }
                }

                // The floor keeps some sleep even after an overrun: a 30 ms frame at a 17 ms
                // interval still sleeps 2 ms.
                if (sleepTime < this.minFrameSleepMs) {
                    sleepTime = this.minFrameSleepMs;
                }

                if (sleepTime > 0) {
                    this.sleepMs(sleepTime);
                }
            }

            // Lateness uses the target rate with integer division: at 60 fps the budget is 16 ms,
            // so 14 ms of work plus the 2 ms floor already counts as late.
            late = frameElapsedTime + this.minFrameSleepMs >= 1000 / this.getTargetFrameRate();
            this.lastFrameTime = frameProcessedTime;
            // Adds the nominal interval, not the measured time.
            this.totalElapsedMs += (long)frameTime;
        }

        this.adjustFrameRate(!late);
    }

    public void resume() {
        // With null, handlePause records both ends around the layer refresh, so pauseDurationMs
        // becomes the refresh time.
        this.handlePause(null);
    }

    public abstract String resolveSetting(String name);

    /**
     * Empty here, so neither frame pacing nor the polling in awaitFrameReady waits unless a
     * subclass overrides it.
     */
    protected void sleepMs(int sleepTime) {
    }

    @Override
    public final void onResize(int width, int height) {
        if (this.game != null) {
            this.game.setViewSize(width, height);
        }

    }

    @Override
    public final void onPaint(Graphics g) {
        if (this.game != null) {
            this.game.render(g);
        }

    }

    public void addListener(Clippable listener) {
        // A listener that is already registered is ignored, so each one is notified once per call.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    void notifyListeners(Rect2D window) {
        // The size is read once, so listeners added during the loop are not notified on this pass.
        int size = this.listeners.size();

        for(int i = 0; i < size; ++i) {
            Clippable listener = (Clippable)this.listeners.get(i);
            listener.setClip(window.x, window.y, window.width, window.height);
        }

    }
}
