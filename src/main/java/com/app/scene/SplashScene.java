/*
 * Builds and styles the menu and splash scenes: a (type, subtype) pair passed to createInstance
 * picks the node, widget or scene class to make, and createFrame, createLabel and createTiledView
 * assemble button frames from the sprite parts that registerSocialParts and the inherited drawable
 * registry hold. createScene runs the constructor, which registers the layer type pairs in
 * setupLayers, then MenuStyles and, if asked, the UI animations. setGlyphInstance seeds the style
 * sheet with defaults such as colors, durations and splash timings, and the timed splash specs
 * chain publisher screen 564 to developer screen 565 to main scene 521. The session field, set
 * through setSession, is shared by the lives button, the timer widget and the pointer view, so it
 * must be set before those are built.
 */
package com.app.scene;

import com.app.engine.audio.SoundCue;
import com.app.core.pairs.PairSet;
import com.b.e.purchase.Holdings;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseManager;
import com.b.e.engine.GameEngine;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.GameSettings;

import com.b.e.c.game.BaseGameScreen;
import com.core.util.Box;
import com.b.e.behavior.Behavior;
import com.game.level.GameWorld;
import com.game.level.LevelManager;
import com.b.e.c.game.GameSession;
import com.app.engine.game.ui.ProgressMeter;
import com.game.engine.level.data.LevelSetItemInfo;
import com.app.engine.game.ui.list.RecordGridView;
import com.app.engine.game.ui.list.RecordListView;
import com.app.engine.game.ui.list.RecordView;
import com.b.e.view.ColorMath;
import com.b.e.view.ColorLayer;
import com.b.e.view.SceneContainer;
import com.app.engine.render.Renderer;
import com.app.engine.graphics.loader.PackedResourceLoader;
import com.zaldarel.draw.OutlineSprite;
import com.zaldarel.draw.TileSprite;
import com.b.e.scene.SceneNode;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.ColorFrameGroup;
import com.zaldarel.draw.TextEntity;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.GridLayout;
import com.zaldarel.draw.ImageFragment;
import com.b.e.n.text.TextBase;
import com.util.array.IntList;
import com.b.e.q.geom.BoundingBox;
import com.game.engine.math.vector.Vector3;
import com.b.e.social.SocialButtonBase;
import com.b.e.props.PropertyBag;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.RangeListSequence;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.TargetQuery;
import com.b.e.scene2.KeyFrame;
import com.b.e.scene2.IndexedQuery;
import com.b.e.al.visitors.InputNode;
import com.app.engine.ui.scene.PanelTypes;
import com.b.e.scene2.Applicator;
import com.b.e.scene2.SelectionTracker;
import com.b.e.scene2.Style;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.StyleArray;
import com.b.e.tag.TagUtils;
import com.b.e.tag.StringTable;
import com.b.e.scene.SentityWorldView;
import com.b.e.scene.SceneNode;
import com.app.engine.view.list.CarouselView;
import com.app.engine.view.list.GridView;
import com.app.engine.view.list.ListModel;
import com.app.engine.view.list.ListView;

/**
 * Each case of createInstance either returns its object at once or, for types 512 and 590, breaks
 * out to a shared tail that returns the view.
 */
public class SplashScene extends SceneBase {
    /**
     * Holds its default of zero until the static initialisers below call nextTag, so the tags get
     * 0 to 14 in declaration order; inserting a tag in the middle renumbers every tag after it.
     */
    private static int tagCounter;
    /**
     * Animation channel tags: MenuStyles pairs each button and scene state with one of these and
     * builds the matching keyframe curve under the same tag, so they only need to be distinct.
     */
    public static final int buttonUiIdTag = nextTag();
    public static final int buttonActionTag = nextTag();
    public static final int buttonIconFrameTag = nextTag();
    public static final int buttonActiveFrameTag = nextTag();
    public static final int buttonActiveValueTag = nextTag();
    public static final int buttonDownValueTag = nextTag();
    public static final int buttonUnusedTag = nextTag();
    public static final int buttonUnusedFrameTag = nextTag();
    public static final int titleTag = nextTag();
    public static final int sceneBgIdTag = nextTag();
    public static final int sceneBgActionTag = nextTag();
    public static final int sceneBgDescTag = nextTag();
    public static final int sceneVisualIdTag = nextTag();
    public static final int sceneVisualActionTag = nextTag();
    /**
     * Last tag, so after class loading tagCounter stands at 15.
     */
    public static final int sceneVisualDescTag = nextTag();
    /**
     * Indices of the animations in the "anim_ui" set, in the order AnimUiHelper lists them.
     */
    public static final int ANIM_IN = 0;
    public static final int ANIM_FOCUS_IN = 1;
    public static final int ANIM_OUT = 2;
    public static final int ANIM_FOCUS_OUT = 3;
    public static final int ANIM_PRESSED = 4;
    public static final int ANIM_DISABLED = 5;
    public static final int ANIM_STATIC = 6;
    /**
     * Each code is a four-character string packed into an int by TagUtils.packString, computed
     * once when the class loads.
     */
    static final int CODE_SBID = TagUtils.packString("sbid");
    static final int CODE_SBAC = TagUtils.packString("sbac");
    static final int CODE_SBDE = TagUtils.packString("sbde");
    static final int CODE_SVID = TagUtils.packString("svid");
    static final int CODE_SVAC = TagUtils.packString("svac");
    static final int CODE_SVDE = TagUtils.packString("svde");
    static final int CODE_BUID = TagUtils.packString("buid");
    static final int CODE_BUAC = TagUtils.packString("buac");
    static final int CODE_BUIF = TagUtils.packString("buif");
    static final int CODE_BUAF = TagUtils.packString("buaf");
    static final int CODE_BUAV = TagUtils.packString("buav");
    static final int CODE_BUDV = TagUtils.packString("budv");
    static final int CODE_BUUN = TagUtils.packString("buun");
    static final int CODE_BUUF = TagUtils.packString("buuf");
    static final int CODE_TITL = TagUtils.packString("titl");
    /**
     * Shared by every call to registerSocialParts, which reads its cellHeight to size the square
     * social icons.
     */
    private static final GridLayout SQUARE_TILES = new GridLayout(1.0F, 1.0F, 126.0F, 126.0F, 128.0F, 128.0F, 2, 2, 36);
    /**
     * Must be declared after SQUARE_TILES: static fields initialise in text order, so swapping the
     * two lines would call scaled on a still-null field.
     */
    private static final GridLayout SQUARE_TILES_SCALED = SplashScene.SQUARE_TILES.scaled(256, 256);
    private static final GridLayout WIDE_TILES = new GridLayout(1.0F, 1.0F, 254.0F, 126.0F, 256.0F, 128.0F, 1, 2, 36);
    /**
     * Same ordering rule as SQUARE_TILES_SCALED, here with WIDE_TILES as its source.
     */
    private static final GridLayout WIDE_TILES_SCALED = SplashScene.WIDE_TILES.scaled(256, 256);
    /**
     * Read two values at a time as type/subtype pairs: 500/0, 501/0, the four 508 buttons with
     * subtypes 0, 3, 7 and 65, then 510/0 and 503/2; setupLayers registers them on layer 0.
     */
    private static final int[] BASE_LAYER = {500, 0, 501, 0, 508, 0, 508, 3, 508, 7, 508, 65, 510, 0, 503, 2};
    /**
     * A single pair, 503/1, which setupLayers registers on layer 1.
     */
    private static final int[] TOP_LAYER = {503, 1};
    /**
     * Asset lists handed to timedSpec; the title list has four entries for the ImageTopBottomScene
     * built for type 566, the other two one each for SceneImage.
     */
    private static final String[] PUBLISHER_SCREEN = {"UI/PublisherScreen"};
    private static final String[] DEVELOPER_SCREEN = {"UI/DeveloperScreen"};
    private static final String[] TITLE_SCREEN = {"UI/TitleScreen", "UI/TitleScreenCenter", "UI/TitleScreenTop",
            "UI/TitleScreenBottom"};
    /**
     * Null until setSession is called; getSession returns it without a check, so building 508/76
     * or 524/4 before then fails.
     */
    private GameSession session;

    protected SplashScene(GameEngine application, SceneContainer display, Renderer loader, int width, int height) {
        // The superclass runs first so that getContext, used by setupLayers, already works when
        // the layers are set up.
        super(application, display, loader, width, height);
        setupLayers();
        // Only a PackedResourceLoader is given the platform's assets; other renderers are used as
        // passed.
        if (loader instanceof PackedResourceLoader) {
            ((PackedResourceLoader) loader).attach(application.getPlatform().getAssets());
        }
    }

    public static SplashScene createScene(GameEngine application, SceneContainer display, Renderer loader, int width,
            int height, int options) {
        SplashScene skin = new SplashScene(application, display, loader, width, height);
        // MenuStyles is applied on every path, before any animations, so the animations are added
        // to an already styled skin.
        MenuStyles.applyTo(skin);
        // Bit value 2 of options turns on the animations: options 3 gives 3 & 2 = 2 and adds them,
        // options 1 gives 0 and skips them.
        if ((options & 2) != 0) {
            AnimUiHelper.addAnimations(skin, display);
        }
        return skin;
    }

    protected void registerSocialParts() {
        // Icon size follows the screen height
        float iconSize = getBaseSize(1) / 480.0F * 52.173916F;
        GridLayout squareScaled;
        GridLayout square;
        // The inline assignments give squareScaled and square their values here, and the calls
        // below reuse them; moving this line after them would leave the locals unassigned and stop
        // compiling.
        addDrawable(new ColorFrameGroup(508, 67, "Social/social_0", new ImageFragment(squareScaled = SQUARE_TILES_SCALED, square = SplashScene.SQUARE_TILES, 0, 1).setScale(iconSize / square.cellHeight))
                .setTint(new BoundingBox(0.05F, 0.0F, 0.95F, 1.0F)));
        GridLayout wideScaled;
        GridLayout wide;
        // The wide grid gets the same inline assignment for wideScaled and wide, and setMode(4)
        // gives this part a mode that createLabel later reads as a style id.
        addDrawable(new ColorFrameGroup(508, 68, "Social/social_0", new ImageFragment(wideScaled = SplashScene.WIDE_TILES_SCALED, wide = WIDE_TILES, 1, 1).setScale(iconSize / wide.cellHeight))
                .setTint(new BoundingBox(0.3F, 0.0F, 0.95F, 1.0F)).setMode(4));
        // A plain FrameGroup, unlike the ColorFrameGroups around it, so createLabel never shows
        // text on this part.
        addDrawable(new FrameGroup(508, 69, "Social/social_0", new ImageFragment(squareScaled, square, 1, 1).setScale(iconSize / square.cellHeight)));
        // The array form registers one drawable under the two pairs 508/70 and 508/71.
        addDrawable(new ColorFrameGroup(new int[]{508, 70, 508, 71}, "Social/social_1",
                new ImageFragment(wideScaled, wide, 0, 1).setScale(iconSize / wide.cellHeight)).setTint(new BoundingBox(0.3F, 0.0F, 0.95F, 1.0F)).setMode(4));
        addDrawable(new ColorFrameGroup(new int[]{508, 72, 508, 73}, "Social/social_1",
                new ImageFragment(wideScaled, wide, 1, 1).setScale(iconSize / wide.cellHeight)).setTint(new BoundingBox(0.3F, 0.0F, 0.95F, 1.0F)).setMode(4));
        // Same wide cell as 508/68 but from the Social/social_2 sheet, with the narrower tint
        // range of 508/67.
        addDrawable(new ColorFrameGroup(508, 13, "Social/social_2", new ImageFragment(wideScaled, wide, 1, 1).setScale(iconSize / wide.cellHeight))
                .setTint(new BoundingBox(0.05F, 0.0F, 0.95F, 1.0F)));
    }

    protected void unregisterSocialParts() {
        // Each PairSet matches one registration in registerSocialParts pair for pair, including
        // the two-pair arrays; a part added there has to be removed here the same way.
        removeDrawable(new PairSet(new int[]{508, 67}));
        removeDrawable(new PairSet(new int[]{508, 68}));
        removeDrawable(new PairSet(new int[]{508, 69}));
        removeDrawable(new PairSet(new int[]{508, 70, 508, 71}));
        removeDrawable(new PairSet(new int[]{508, 72, 508, 73}));
        removeDrawable(new PairSet(new int[]{508, 13}));
    }

    /**
     * Final so subclasses read the session only through this accessor; the value is null until
     * setSession runs.
     */
    protected final GameSession getSession() {
        return session;
    }

    private static int nextTag() {
        // Post-increment returns the old value, so the first tag is 0 and the counter ends one
        // past the last tag.
        return tagCounter++;
    }

    public SceneNode createFrame(int type, int subtype, TargetQuery spec) {
        // The registered part for this pair names the frame to build through its first and second
        // values.
        FrameGroup part = findSprite(type, subtype);
        int frameType;
        int frameSubtype;
        // A part whose first value is -1 counts as absent, the same as a missing part.
        if (part != null && part.getFirst() != -1) {
            frameType = part.getFirst();
            frameSubtype = part.getSecond();
        } else {
            // Fallback pair 524/0, which createInstance's 524 case builds as a SlotLayoutWidget.
            frameType = 524;
            frameSubtype = 0;
        }
        SceneNode frame = (SceneNode) createTyped(frameType, frameSubtype);
        // Only frames that implement Applicator receive the part and spec, and the part passed
        // here can be null when the fallback was taken.
        if (frame instanceof Applicator) {
            ((Applicator) frame).apply(part, spec);
        }
        return frame;
    }

    protected SceneNode createTiledView(FrameGroup part, int count, int cells) {
        // Builds a cell map of cells entries and hands it to the IntList overload, which does the
        // work.
        IntList cellMap = new IntList(cells, 0);
        cellMap.setRange(0, cells, 0, 1);
        return createTiledView(part, count, cellMap);
    }

    protected SceneNode createTiledView(FrameGroup part, int count, IntList cellMap) {
        // Every view, and every cell of every view, is cut from this one texture of the part.
        Bitmap2 texture = part.firstTyped();
        float size = getAverageScale();
        SceneNode result = null;
        int offset = 0;
        // For count 2, cellMap [0, 1] and both spans 2, view 0 uses frames 0 and 1 and view 1 uses
        // frames 2 and 3, since offset moves by each view's span.
        for (int index = 0; index < count; index++) {
            int span = part.getOffsetAt(index);
            int cellCount = cellMap.size();
            SceneNode view;
            // With one cell the view is the leaf itself, with no container.
            if (cellCount == 1) {
                view = createLayoutAt(texture, part.getFrame(cellMap.get(0) + offset), size);
            } else {
                // With several cells a container sized to cellCount holds one leaf per cell, each
                // at offset plus that cell's map entry.
                view = getNodeById(cellCount);
                view.setBits(2, 128);
                for (int cell = 0; cell < cellCount; cell++) {
                    view.setChild(cell, createLayoutAt(texture, part.getFrame(offset + cellMap.get(cell)), size));
                }
            }
            // A single view is returned as is; two or more are collected as children of a
            // container made on the first pass.
            if (count == 1) {
                result = view;
            } else {
                if (result == null) {
                    result = getNodeById(count);
                    result.setBits(2, 128);
                }
                result.setChild(index, view);
            }
            // Advancing after the view is built keeps frame numbers relative to where this view
            // starts.
            offset += span;
        }
        // With count 0 the loop never runs and null comes back.
        return result;
    }

    protected TargetQuery withText(TargetQuery spec, int textId) {
        // Only a spec without a target gets the default text, and it goes on a copy so the
        // caller's spec is never changed; a spec that already has a target is returned unchanged.
        if (spec.target == null) {
            spec = (TargetQuery) spec.copy();
            spec.target = createDirectionItem(textId);
        }
        return spec;
    }

    @Override
    public SelectableItem addItem(int type, TargetQuery spec) {
        SelectableItem panel = super.addItem(type, spec);
        // The label string is the sound name: items with a label get a SoundCue, items without one
        // stay silent.
        if (spec.label != null) {
            attachSound(panel, spec.label);
        }
        return panel;
    }

    @Override
    public SelectableItem createItem(int type, TextBase style, Behavior listener) {
        PurchaseManager store = getContext().getPurchaseManager();
        SelectableItem panel;
        // The item is only built when a store exists, lists at least one product and its settings
        // flag VISIBLE as true; otherwise null comes back, and callers must allow for that.
        if (store != null && store.getProductCount() > 0 && store.getSettings().getBooleanValue("VISIBLE")) {
            panel = addQueryItem(type, 1886745187, style);
            // 544 is the type createInstance builds as a PurchaseMenuScene.
            SceneBase2.pushScene(panel.getView(), 2, 544, 0);
            if (listener != null) {
                panel.addBehavior(listener);
            }
            // Started as the scene's own items are (SceneBase2.addEntity), so it builds its frame.
            panel.start();
        } else {
            panel = null;
        }
        return panel;
    }

    protected StyleArray publisherSpec(Object spec) {
        // The publisher screen's timer moves on to scene 565, the developer screen, whose own spec
        // then moves on to 521.
        return timedSpec(spec, getCache().getIntValue("APP_DEVELOPER_SCENE_DURATION"), 565, PUBLISHER_SCREEN);
    }

    protected StyleArray timedSpec(Object spec, int duration, int nextScene, String[] assets) {
        // A spec that is already a StyleArray is used as is, and duration, nextScene and assets
        // are then ignored; anything else, null included, gets a new timed spec whose ScreenEvent
        // opens nextScene.
        return spec instanceof StyleArray ? (StyleArray) spec
                : new StyleArray(duration, new ScreenEvent(1, new ScreenConfig(nextScene)), assets);
    }

    protected TextEntity createLabel(FrameGroup part, TargetQuery spec) {
        // Style comes from the spec first; for a ColorFrameGroup without a spec color it falls
        // back to the node named by the part's mode.
        TextBase style = spec.color;
        boolean showText;
        // Text is shown with no part at all, with a ColorFrameGroup only when it has a tint, and
        // never with any other FrameGroup.
        if (part != null) {
            if (part instanceof ColorFrameGroup) {
                ColorFrameGroup styledPart = (ColorFrameGroup) part;
                showText = styledPart.hasTint();
                if (style == null) {
                    int styleId = styledPart.getMode();
                    // Mode -1 means no style node, so the style stays null and node 7 is used
                    // below if a label is made.
                    if (styleId != -1) {
                        style = getNode(styleId);
                    }
                }
            } else {
                showText = false;
            }
        } else {
            showText = true;
        }
        TextEntity label;
        // Even where text may show, a label is only made when there is a target or a style to
        // draw.
        if (showText && (spec.target != null || style != null)) {
            label = getTextNode();
            // Node 7 is the style when neither the spec nor the part gave one.
            label.setGlyphInstance(style == null ? getNode(7) : style);
            label.setPositionFromIndex(36);
            label.setBits(3, 32);
        } else {
            label = null;
        }
        return label;
    }

    @Override
    protected Object createInstance(int type, int subtype, Object data) {
        ColorLayer node = null;
        ControlWidget button = null;
        Object result = null;
        SceneNode view;
        // Types 500 and 501 differ only in the layer class; both put a 520 rectangle as child 0
        // after applyFrame has set up the layer with it.
        switch (type) {
            case 500:
                {
                    OutlineSprite fill = getRectNode(520);
                    OverlayAxisScaler layer = new OverlayAxisScaler(this);
                    result = layer;
                    applyFrame(layer, fill);
                    layer.setChild(0, fill);
                    return result;
                }
            case 501:
                {
                    OutlineSprite fill = getRectNode(520);
                    OverlayFrame layer = new OverlayFrame(this);
                    result = layer;
                    applyFrame(layer, fill);
                    layer.setChild(0, fill);
                    return result;
                }
            case 502:
                // The subtype is handed to OverlayLayoutGroup as is.
                return new OverlayLayoutGroup(this, subtype);
            case 503:
                // Subtype 5 becomes the pointer view, which is null without a session, a level or
                // a non-empty board.
                if (subtype == 5) {
                    return createPointerView(type, subtype);
                }
                // Subtype 4 never uses a sprite, so it always drops to the default background
                // rectangle below.
                if (subtype != 4) {
                    FrameGroup part = findSprite(type, subtype);
                    if (part != null) {
                        ImageFragment tile = part.getFirstFrame();
                        TileSprite patch = getImageNode();
                        node = patch;
                        result = node;
                        // The patch is drawn from the part's first frame with the frame's own
                        // flags, image, offset and scale.
                        patch.drawWithClip(part.firstTyped(), tile.getFlags(), tile.getImage(), tile.getOffset(), null, tile.getScale(), 0.0F, 0.0F);
                        patch.setMode(4);
                        patch.setFlags(2, 16);
                    }
                }
                // Reached when there is no registered part, or for subtype 4; the rectangle takes
                // colorBackgroundDefault from the cache.
                if (result == null) {
                    OutlineSprite fill = getRectRoot();
                    fill.setColor(0, getCache().getIntValue("colorBackgroundDefault"));
                    fill.setFlags(2, 16);
                    node = fill;
                    result = node;
                }
                // For subtype 4 node is the fallback rectangle, so it is never null here; its
                // color becomes -1 with alpha scaled by 0.5.
                if (subtype == 4) {
                    node.setColor(0, ColorMath.scaleAlpha(-1, 0.5F));
                }
                return result;
            case 504:
                return new PlainNode(this, subtype);
            case 505:
                return new RowWidget(this);
            case 506:
                {
                    KeyFrame listSpec = (KeyFrame) data;
                    // Without a KeyFrame the list takes its direction from listDirectionDefault
                    // and its gap from listElementGapIdeal scaled along that direction; with one,
                    // all three come from the KeyFrame.
                    if (listSpec == null) {
                        int direction = getCache().getIntValue("listDirectionDefault");
                        return new HighlightOverlay(this, subtype, 0, direction, scaledMetric("listElementGapIdeal", direction));
                    }
                    return new HighlightOverlay(this, subtype, listSpec.mode, listSpec.count, listSpec.amount);
                }
            case 508:
                {
                    // Pick the button class and its default text for each button subtype
                    TargetQuery spec = (TargetQuery) data;
                    // The labelled blocks route each subtype. Breaking to textSelected applies a
                    // default text id through withText, breaking to configured skips it, and a
                    // generic ControlWidget is made below when no specialised class was chosen.
                    configured: {
                        int textId;
                        textSelected: {
                            // Subtypes 3, 8 and 14 fall through these ifs to the else branches
                            // near the end, which set a text id and go through withText.
                            if (subtype != 3) {
                                if (subtype != 8) {
                                    if (subtype != 14) {
                                        if (subtype != 16) {
                                            if (subtype != 23) {
                                                if (subtype != 46) {
                                                    // Subtype 57 only gets a default style and then
                                                    // falls through to a generic ControlWidget.
                                                    if (subtype == 57) {
                                                        if (spec.color == null) {
                                                            spec = (TargetQuery) spec.copy();
                                                            spec.color = getNode(11);
                                                        }
                                                        break configured;
                                                    }
                                                    if (subtype == 85) {
                                                        button = new EffectWidget(this, type, subtype, spec);
                                                        result = button;
                                                        break configured;
                                                    }
                                                    if (subtype == 87) {
                                                        button = new GenericWidget(this, type, subtype, spec);
                                                        result = button;
                                                        break configured;
                                                    }
                                                    // Subtype 18 gets its own widget; 19, 20 and 21
                                                    // leave this switch and drop to the slider code
                                                    // after the if blocks.
                                                    switch (subtype) {
                                                        case 18:
                                                            button = new ActionWidget(this, type, subtype, spec);
                                                            result = button;
                                                            break configured;
                                                        case 19:
                                                        case 20:
                                                        case 21:
                                                            break;
                                                        default:
                                                            switch (subtype) {
                                                                // Subtypes 33 to 35 each set a default text through
                                                                // withText and then their own widget class; the
                                                                // breaks lead on to break configured.
                                                                case 33:
                                                                    spec = withText(spec, 1818583396);
                                                                    button = new AdSlotWidget(this, type, subtype, spec);
                                                                    result = button;
                                                                    break;
                                                                case 34:
                                                                    spec = withText(spec, 1633904745);
                                                                    button = new SceneLayerFlusher(this, type, subtype, spec);
                                                                    result = button;
                                                                    break;
                                                                case 35:
                                                                    spec = withText(spec, 1818324583);
                                                                    button = new EffectWidget(this, type, subtype, spec);
                                                                    result = button;
                                                                    break;
                                                                default:
                                                                    switch (subtype) {
                                                                        case 60:
                                                                            // Subtype 60 follows the same pattern as 33 to 35:
                                                                            // default text, then a TimedWidget.
                                                                            spec = withText(spec, 1886741359);
                                                                            button = new TimedWidget(this, type, subtype, spec);
                                                                            result = button;
                                                                            break;
                                                                        case 61:
                                                                            // Subtypes 61, 62 and 64 only choose a text id and
                                                                            // leave to textSelected, so they end up as plain
                                                                            // ControlWidgets with that text; 62, for example,
                                                                            // gets withText(spec, 1852143201) and then the
                                                                            // generic widget.
                                                                            textId = 1818326117;
                                                                            break textSelected;
                                                                        case 62:
                                                                            textId = 1852143201;
                                                                            break textSelected;
                                                                        default:
                                                                            switch (subtype) {
                                                                                case 64:
                                                                                    textId = 1918989413;
                                                                                    break textSelected;
                                                                                case 65:
                                                                                    spec = withText(spec, 1936220530);
                                                                                    button = new FacebookWidget(this, type, subtype, spec);
                                                                                    result = button;
                                                                                    break;
                                                                                case 66:
                                                                                    spec = withText(spec, 1768846953);
                                                                                    button = new SignalWidget(this, type, subtype, spec);
                                                                                    result = button;
                                                                                    break;
                                                                                case 67:
                                                                                // spec.value must be a SocialButtonBase for these
                                                                                // subtypes, or the cast fails.
                                                                                case 69:
                                                                                case 74:
                                                                                    button = new ToggleButtonWidget(this, type, subtype, spec,
                                                                                            (SocialButtonBase) spec.value);
                                                                                    result = button;
                                                                                    break;
                                                                                case 68:
                                                                                case 70:
                                                                                case 72:
                                                                                    // Subtypes 68, 70 and 72 get a default target built
                                                                                    // from two string table ids, on a copy of the spec,
                                                                                    // before the same toggle widget.
                                                                                    if (spec.target == null) {
                                                                                        spec = (TargetQuery) spec.copy();
                                                                                        spec.target = new RangeListSequence(getStringTable(),
                                                                                                new int[]{1936158313, 1936158319});
                                                                                    }
                                                                                    button = new ToggleButtonWidget(this, type, subtype, spec,
                                                                                            (SocialButtonBase) spec.value);
                                                                                    result = button;
                                                                                    break;
                                                                                case 71:
                                                                                // Subtypes 71 and 73 share one text id and become
                                                                                // generic ControlWidgets.
                                                                                case 73:
                                                                                    textId = 1936028788;
                                                                                    break textSelected;
                                                                                case 75:
                                                                                    // Style node 3 is the default for subtype 75, put on
                                                                                    // a copy so the caller's spec stays as it was.
                                                                                    if (spec.color == null) {
                                                                                        spec = (TargetQuery) spec.copy();
                                                                                        spec.color = getNode(3);
                                                                                    }
                                                                                    // Assumes a store exists and that its catalog holds
                                                                                    // IAC_DEFAULT as a Holdings source; otherwise the call or
                                                                                    // the cast fails.
                                                                                    button = new RewardWidget(this, type, subtype, spec,
                                                                                            (Holdings) getContext().getPurchaseManager().getProductStore()
                                                                                            .getSourceByKey("IAC_DEFAULT"));
                                                                                    result = button;
                                                                                    break;
                                                                                case 76:
                                                                                    // The lives button: its frame (the game's 508/76 part, made as 524/4)
                                                                                    // shows the session's lives, as 524/4 reads them.
                                                                                    button = new LivesWidget(this, type, subtype, spec, getSession().getLevel());
                                                                                    result = button;
                                                                                    break;
                                                                                default:
                                                                                    switch (subtype) {
                                                                                        // Subtype 79 formats one string table entry with
                                                                                        // another as its argument and uses the result as the
                                                                                        // target; it then becomes a generic ControlWidget.
                                                                                        case 79:
                                                                                            if (spec.target == null) {
                                                                                                StringTable stringTable = getStringTable();
                                                                                                String label = StringUtils.format(stringTable.get(1936419192),
                                                                                                        (Object) stringTable.get(1818588780));
                                                                                                spec = (TargetQuery) spec.copy();
                                                                                                spec.target = createNamedItem(label);
                                                                                            }
                                                                                            break configured;
                                                                                        case 80:
                                                                                            // Subtypes 80 to 82 and 101 to 114 only choose a
                                                                                            // text id; the break chain below carries them to
                                                                                            // textSelected and so to withText.
                                                                                            textId = 1633972345;
                                                                                            break;
                                                                                        case 81:
                                                                                            textId = 1633972334;
                                                                                            break;
                                                                                        case 82:
                                                                                            textId = 1633972338;
                                                                                            break;
                                                                                        case 83:
                                                                                            // Subtype 83 uses the same class as 87.
                                                                                            button = new GenericWidget(this, type, subtype, spec);
                                                                                            result = button;
                                                                                            break configured;
                                                                                        default:
                                                                                            switch (subtype) {
                                                                                                case 101:
                                                                                                textId = 1701079412;
                                                                                                break;
                                                                                                case 102:
                                                                                                textId = 1684368499;
                                                                                                break;
                                                                                                case 103:
                                                                                                textId = 1668247673;
                                                                                                break;
                                                                                                case 104:
                                                                                                textId = 1885434740;
                                                                                                break;
                                                                                                case 105:
                                                                                                textId = 1936026738;
                                                                                                break;
                                                                                                case 106:
                                                                                                textId = 1936026739;
                                                                                                break;
                                                                                                case 107:
                                                                                                textId = 1918985017;
                                                                                                break;
                                                                                                case 108:
                                                                                                textId = 1918985075;
                                                                                                break;
                                                                                                case 109:
                                                                                                textId = 1919118393;
                                                                                                break;
                                                                                                case 110:
                                                                                                textId = 1919118451;
                                                                                                break;
                                                                                                case 111:
                                                                                                textId = 1718382712;
                                                                                                break;
                                                                                                case 112:
                                                                                                textId = 1886741089;
                                                                                                break;
                                                                                                case 113:
                                                                                                textId = 1886742127;
                                                                                                break;
                                                                                                case 114:
                                                                                                textId = 1986618743;
                                                                                                break;
                                                                                                default:
                                                                                                // Unknown subtypes skip default text and become a
                                                                                                // plain ControlWidget.
                                                                                                break configured;
                                                                                            }
                                                                                            // Leaves the outer switch so control reaches break
                                                                                            // textSelected with textId set.
                                                                                            break;
                                                                                    }
                                                                                    break textSelected;
                                                                            }
                                                                            break;
                                                                    }
                                                                    break;
                                                            }
                                                            break configured;
                                                    }
                                                }
                                                // Slider subtypes 19, 20, 21 and 46 read and write
                                                // their volumes through the game state's store.
                                                GameSettings preferences = getContext().getGame().getState().getStore();
                                                // Subtype 20 gets SOUND_VOLUME only, 21 gets
                                                // SOUND_VOLUME_BACKGROUND only, and 19 and 46 get
                                                // both keys.
                                                String[] volumeKeys = subtype != 19 && subtype != 46
                                                        ? subtype == 20 ? new String[]{"SOUND_VOLUME"}
                                                        : new String[]{"SOUND_VOLUME_BACKGROUND"}
                                                        : new String[]{"SOUND_VOLUME", "SOUND_VOLUME_BACKGROUND"};
                                                button = new KeyedSliderWidget(this, type, subtype, spec, preferences, volumeKeys);
                                                result = button;
                                                break configured;
                                            }
                                            // Subtype 16 requires the spec to be an IndexedQuery.
                                            // Each default is applied to a fresh copy, so the
                                            // caller's spec stays unchanged.
                                            IndexedQuery offerSpec = (IndexedQuery) spec;
                                            // Reached only for subtype 23: every other subtype
                                            // past the 16 check leaves through the if (subtype !=
                                            // 23) block, which ends with break configured.
                                            Product offer = offerSpec.getSource();
                                            int quantity = offerSpec.getIndex();
                                            if (spec.target == null) {
                                                spec = (TargetQuery) spec.copy();
                                                // A default action is built from the product and
                                                // quantity only when the spec has no target.
                                                spec.target = AchievementWidget.createAchievementAction(this, offer, quantity);
                                            }
                                            if (spec.color == null) {
                                                spec = (TargetQuery) spec.copy();
                                                spec.color = getNode(11);
                                            }
                                            // The widget also needs the purchase manager, which
                                            // can be null when there is no store.
                                            button = new AchievementWidget(this, type, subtype, spec, getContext().getPurchaseManager(), offer, quantity);
                                            result = button;
                                            break configured;
                                        }
                                        // Subtype 14 requires a LevelSetItemInfo.
                                        button = new LevelSetButtonWidget(this, type, subtype, (LevelSetItemInfo) spec);
                                        result = button;
                                        break configured;
                                    }
                                    // Subtype 14 takes this text id; the else branches below hold
                                    // the ids for 8 and 3.
                                    textId = 1836020327;
                                } else {
                                    textId = 1667329635;
                                }
                            } else {
                                textId = 1869308281;
                            }
                        }
                        // Every path that breaks to textSelected applies its text id here; the
                        // copy inside withText happens only when the spec has no target.
                        spec = withText(spec, textId);
                    }
                    // Subtypes that chose no class, such as 57, 79, the text-only ones and unknown
                    // ones, become a generic ControlWidget here.
                    if (result == null) {
                        button = new ControlWidget(this, type, subtype, spec);
                        result = button;
                    }
                    // A framed spec needs a non-null button. Subtype 57 and 79 still reach this
                    // point with a button, because the generic ControlWidget is created first.
                    if (spec.autoSelect) {
                        addFrame(button);
                    }
                    return result;
                }
            case 509:
                {
                    SelectionTracker group = new BarRenderWidget(this, type, subtype);
                    result = group;
                    String gapKey;
                    // Subtype 3 reads the main-scene gap key, all other subtypes the general one.
                    if (subtype == 3) {
                        gapKey = "buttonGroupSceneMainEdgeGapIdeal";
                    } else {
                        gapKey = "buttonGroupEdgeGapIdeal";
                    }
                    // Axis 0 gives the horizontal gap and axis 1 the vertical one; the same pair
                    // sets both the start and end bounds.
                    float horizontalGap = scaledMetric(gapKey, 0);
                    float verticalGap = scaledMetric(gapKey, 1);
                    group.setBounds(horizontalGap, verticalGap, horizontalGap, verticalGap);
                    // The radius is the unscaled buttonGroupGapIdeal times the scale factor, so it
                    // grows with the screen as the gaps do.
                    group.setRadius(getCache().getFloatValue("buttonGroupGapIdeal") * getScaleFactor());
                    return result;
                }
            case 510:
                // Only subtype 2 tries an image; it also needs a registered part whose texture is
                // not null.
                if (subtype == 2) {
                    FrameGroup part = findSprite(type, subtype);
                    if (part != null) {
                        Bitmap2 texture = part.firstTyped();
                        if (texture != null) {
                            result = createLayoutAt(texture, part.getFirstFrame(), getScaleFactor());
                        }
                    }
                }
                // Without an image the node is a ProxyWidget holding a text node as child 0.
                if (result == null) {
                    TextEntity label = getTextNode();
                    ProxyWidget logo = new ProxyWidget(this, type, subtype);
                    logo.setChild(0, label);
                    result = logo;
                }
                return result;
            case 511:
                {
                    FrameGroup part = findSprite(type, subtype);
                    // The indicator uses the part's texture when there is one and a 520 rectangle
                    // otherwise; setupLayers only registers 511/0 when pointers are reported.
                    SceneNode indicatorNode = part != null && part.firstTyped() != null ? createLayout(part, getScaleFactor()) : getRectNode(520);
                    return new ShadowSprite(this, type, subtype, indicatorNode);
                }
            case 512:
                {
                    PropertyBag styleSheet = getCache();
                    // Frame flags come from data when it supplies them and from itemFrameFlags
                    // otherwise.
                    ListWidget bar = new ListWidget(this, type, subtype, getIntOr(data, 0, styleSheet.getIntValue("itemFrameFlags")));
                    view = bar;
                    Vector3 anchorPositive;
                    Vector3 anchorNegative;
                    Vector3 lineAnchorPositive;
                    Vector3 lineAnchorNegative;
                    // Subtype 3 uses fixed anchors with no negative side; other subtypes read all
                    // four anchor vectors from the style sheet.
                    if (subtype == 3) {
                        anchorPositive = new Vector3(1.0F, 0.0F, 0.0F);
                        anchorNegative = null;
                        lineAnchorPositive = new Vector3(1.0F, 0.5F, 0.0F);
                        lineAnchorNegative = null;
                    } else {
                        anchorPositive = readColorVector(styleSheet, "buttonGroupAnchorIdealPositive");
                        anchorNegative = readColorVector(styleSheet, "buttonGroupAnchorIdealNegative");
                        lineAnchorPositive = readColorVector(styleSheet, "buttonGroupLineAnchorIdealPositive");
                        lineAnchorNegative = readColorVector(styleSheet, "buttonGroupLineAnchorIdealNegative");
                    }
                    bar.setTransition(true, anchorPositive, anchorNegative, lineAnchorPositive, lineAnchorNegative);
                    // Breaks to the shared tail, which returns view, the ListWidget.
                    break;
                }
            case 516:
                return new DefaultScene(this, type, subtype, (Style) data);
            case 517:
                {
                    DefaultScene overlay = new DefaultScene(this, type, subtype, (Style) data);
                    result = overlay;
                    // The overlay starts with its layer disabled, gets two sets of bits and is
                    // marked dirty, so it is laid out again before use.
                    overlay.getLayer().setEnabled(false);
                    overlay.setBits(3, 704);
                    overlay.setBits(3, 25165824);
                    overlay.markDirty2();
                    return result;
                }
            case 518:
                return new MenuScene(this, type, subtype, (Style) data);
            case 519:
                return new MenuScene(this, type, subtype, (Style) data);
            case 520:
                return new LoadScene(this, type, subtype, (Style) data);
            case 521:
                return new MainScene(this, type, subtype, (Style) data, false);
            case 522:
                return new PointerScene(this, type, subtype, (Style) data);
            case 524:
                // Subtypes 1, 2, 4 and 8 get their own classes; 4 needs the session's level
                // tracker, so setSession must come first.
                if (subtype == 1) {
                    return new TripleSlotLayoutWidget(this, type, subtype);
                }
                if (subtype == 2) {
                    return new TripleSlotLevelWidget(this, type, subtype);
                }
                if (subtype == 4) {
                    return new TimerWidget(this, type, subtype, getSession().getLevel().getTracker());
                }
                if (subtype == 8) {
                    return new CounterNode(this, type, subtype);
                }
                // Every other subtype, including the 524/0 fallback of createFrame, becomes a
                // SlotLayoutWidget.
                return new SlotLayoutWidget(this, type, subtype);
            case 526:
                return new ShareMenuScene(this, type, subtype, (Style) data, true);
            case 527:
                return new ButtonGroupScene(this, type, subtype, (Style) data);
            case 529:
                return new RateAppScene(this, type, subtype, (Style) data);
            case 530:
                {
                    PurchaseProductScene about = new PurchaseProductScene(this, type, subtype, (Style) data);
                    result = about;
                    // The purchase product scene is always made non-scrollable.
                    about.setScrollable(false);
                    return result;
                }
            case 531:
                return new PromoScene(this, type, subtype, (Style) data);
            case 532:
                return new MoreGamesScene(this, type, subtype, (Style) data);
            case 533:
                return new LivesRewardScene(this, type, subtype, (Style) data);
            case 535:
                return new AppLanguageScene(this, type, subtype, (Style) data);
            case 536:
                return new SceneGamePaused(this, type, subtype, (Style) data, true);
            case 537:
                return new WorldExitScene(this, type, subtype, (Style) data);
            case 538:
                return new SceneGameWorldRestart(this, type, subtype, (Style) data);
            case 539:
                return new SceneGameWorldFailed(this, type, subtype, (Style) data, getNode(4));
            case 540:
                return new ScoreResultScene(this, type, subtype, (Style) data);
            case 541:
                return new GameCompletedScene(this, type, subtype, (Style) data);
            case 542:
                return new LevelSetSelectScene(this, type, subtype, (Style) data);
            case 543:
                return new LevelChoiceScene(this, type, subtype, (Style) data);
            case 544:
                return new PurchaseMenuScene(this, type, subtype, (Style) data, false);
            case 545:
                return new AboutScene(this, type, subtype, (Style) data);
            case 546:
                return new DefaultScene(this, type, subtype, (Style) data);
            case 547:
                return new DefaultScene(this, type, subtype, (Style) data);
            case 548:
                return new TitledTextScene(this, type, subtype, (Style) data);
            case 549:
                return new SceneHelpMenu(this, type, subtype, (Style) data);
            case 550:
                return new SceneHelpInstructions(this, type, subtype, (Style) data);
            case 551:
                return new OptionsScene(this, type, subtype, (Style) data);
            case 552:
                return new AppExitScene(this, type, subtype, (Style) data);
            case 553:
                {
                    Style sceneSpec = (Style) data;
                    return new StoryScene(this, type, subtype, sceneSpec);
                }
            case 555:
                return new AdvertScene(this, type, subtype, (Style) data);
            case 556:
                return new GameScene(this, type, subtype, (Style) data);
            case 558:
                return new SceneImage(this, type, subtype, (StyleArray) data);
            case 559:
                return new ImageTopBottomScene(this, type, subtype, (StyleArray) data);
            case 561:
                return new AdvertPrivacyScene(this, type, subtype, (Style) data);
            case 564:
                // Types 564, 565 and 566 accept a ready StyleArray or build a timed one through
                // the spec helpers below.
                return new SceneImage(this, type, subtype, publisherSpec(data));
            case 565:
                return new SceneImage(this, type, subtype, developerSpec(data));
            case 566:
                return new ImageTopBottomScene(this, type, subtype, titleSpec(data));
            case 567:
                return new GameModeScene(this, type, subtype, (Style) data);
            case 575:
                return new ListView(this, type, subtype, (ListModel) data);
            case 576:
                return new GridView(this, type, subtype, (ListModel) data);
            case 577:
                return new RecordView(this, type, subtype, (ListModel) data);
            case 578:
                return new CarouselView(this, type, subtype, (ListModel) data);
            case 579:
                return new RecordListView(this, type, subtype, (ListModel) data);
            case 580:
                return new RecordGridView(this, type, subtype, (ListModel) data);
            case 590:
                // 100 is passed to the meter alongside style nodes 2 to 5; the break leads to the
                // shared tail that returns view.
                view = new ProgressMeter(this, type, subtype, 100, getNode(2), getNode(3), getNode(4), getNode(5));
                break;
            case 591:
                {
                    Box holder = (Box) data;
                    GroupWidget bar = new GroupWidget(this, type, subtype);
                    FrameGroup part = findSprite(type, subtype);
                    // The Box must carry an Integer, and this type needs a registered part with
                    // at least two tiles.
                    bar.setChild(0, bar.createChildren(part.firstTyped(), part.getFrame(0), part.getFrame(1), null, ((Integer) holder.value).intValue()));
                    return bar;
                }
            case 594:
                {
                    IconWidget icon = new IconWidget(this, type, subtype);
                    result = icon;
                    FrameGroup part = findSprite(type, subtype);
                    // Type 594 needs a registered part, as findSprite's result is used without a
                    // null check.
                    icon.setChild(0, icon.createIcon(part.firstTyped(), part.getFirstFrame()));
                    return result;
                }
            case 599:
                {
                    Product offer = (Product) data;
                    // The product's key and value act as the sprite type and subtype; with no
                    // matching part null comes back.
                    FrameGroup part = findSprite(offer.getKey(), offer.getValue());
                    if (part != null) {
                        result = createLayoutAt(part.firstTyped(), part.getFirstFrame(), getScaleFactor());
                    }
                    return result;
                }
            default:
                // Types not handled here, for example 507 or 513, are left to the superclass.
                return super.createInstance(type, subtype, data);
        }
        // Only types 512 and 590 reach this tail, both having set view.
        result = view;
        return result;
    }

    protected void attachSound(SceneNode view, String sound) {
        // Each call adds a new SoundCue behavior, so calling it twice on one view adds two cues.
        view.addBehavior(new SoundCue(getResources(), sound, 2));
    }

    protected void addFrame(ControlWidget button) {
        // The frame's pair comes from the button's own key and value, and getAspectX supplies the
        // spec for createFrame.
        setFrame(button, createFrame(button.getKey(), button.getValue(), button.getAspectX()));
    }

    protected void setFrame(ControlWidget button, SceneNode frame) {
        // applyEffects decorates the frame before it becomes the button's primary child.
        button.setPrimaryChild(applyEffects(button, frame));
    }

    /**
     * Takes back the frame a stopping button let go (the reverse of setFrame): the button's tree is
     * laid out again without it, as applyEffects does after it decorates a frame.
     */
    protected void attachRoot(ControlWidget button, SceneNode frame) {
        button.invalidate2();
    }

    void configurePanel(ControlWidget panel, TargetQuery spec) {
        // Panels whose subtype PanelTypes does not class as floating get flag 8388608.
        if (!PanelTypes.isFloating(panel.getSubtypeId())) {
            panel.addFlags(8388608);
        }
        InputNode controller = panel.getLayer();
        // Subtype 3 sets mode 16 before initialize runs; the other settings below apply to every
        // panel.
        if (panel.getSubtypeId() == 3) {
            controller.setMode(16);
        }
        controller.initialize(7167);
        controller.setStatusFlags(65540);
        controller.setWrap(true);
    }

    public void setSession(GameSession session) {
        // Must run before anything that calls getSession, such as the lives button or the 524/4
        // timer.
        this.session = session;
    }

    @Override
    protected void setGlyphInstance(PropertyBag styleSheet) {
        // The superclass fills the sheet first, then putDefaultFlags, so the puts below are the
        // last ones made.
        super.setGlyphInstance(styleSheet);
        putDefaultFlags(styleSheet);
        // Seven text colors as ARGB ints, the first, sixth and seventh the same.
        styleSheet.putObject("colorTextDefault", new int[]{-12303292, -7829368, -3355444, -1, -256, -12303292, -12303292});
        // Both start colors are 0; only the end colors differ.
        defineScrollBarColors(styleSheet, 0, -12303292, 0, -3355444);
        styleSheet.putInt("activatingDuration", 100);
        styleSheet.putInt("deactivatingDuration", 0);
        styleSheet.putInt("scrollBarDeactivatingDuration", 1000);
        styleSheet.putInt("buttonActiveDuration", 0);
        styleSheet.putInt("sceneDividerTypeDefault", -1);
        styleSheet.putInt("sceneDividerSubTypeDefault", -1);
        styleSheet.putInt("sceneBGSubTypeOverlayDefault", 2);
        styleSheet.putInt("sceneBGSubTypeFullScreenDefault", 3);
        styleSheet.putBoolean("sceneOpenerNullAll", false);
        styleSheet.putInt("sceneOpenerSubTypeOverlayDefault", 5);
        styleSheet.putInt("sceneOpenerSubTypeFullScreenDefault", 3);
        // These two durations are what publisherSpec, developerSpec and titleSpec read from the
        // cache, 4000 each.
        styleSheet.putInt("APP_DEVELOPER_SCENE_DURATION", 4000);
        styleSheet.putInt("APP_TITLE_SCENE_DURATION", 4000);
    }

    protected void defineScrollBarColors(PropertyBag styleSheet, int barStart, int barEnd, int visibleStart, int visibleEnd) {
        // Fresh arrays on every call, so two style sheets never share one color array.
        int[] barColors = new int[2];
        int[] visibleColors = new int[2];
        barColors[0] = barStart;
        barColors[1] = barEnd;
        styleSheet.putObject("colorScrollBar", barColors);
        visibleColors[0] = visibleStart;
        visibleColors[1] = visibleEnd;
        styleSheet.putObject("colorScrollBarVisibleRegion", visibleColors);
    }

    protected StyleArray developerSpec(Object spec) {
        return timedSpec(spec, getCache().getIntValue("APP_DEVELOPER_SCENE_DURATION"), 521, DEVELOPER_SCREEN);
    }

    @Override
    public void refreshDrawables() {
        // The social parts are registered again after every refresh, following the superclass's
        // own registrations.
        super.refreshDrawables();
        registerSocialParts();
    }

    protected StyleArray titleSpec(Object spec) {
        return timedSpec(spec, getCache().getIntValue("APP_TITLE_SCENE_DURATION"), 521, TITLE_SCREEN);
    }

    protected SentityWorldView createPointerView(int type, int subtype) {
        // A local copy keeps the null checks and the uses below on the same session.
        GameSession currentSession = session;
        if (currentSession != null && currentSession.getLevel() != null) {
            GameWorld board = currentSession.getLevel().getTask();
            // A null or empty board yields no pointer view, and the 503/5 case then returns null.
            if (board != null && board.size() != 0) {
                SentityWorldView pointerView = new SentityWorldView(this, type, subtype);
                pointerView.attach(board, createLayoutRoot().getSprite());
                // The flag is set when the board lacks bits 3/16 and the current widget's key is
                // not 556, the GameScene type.
                if (!board.hasBits(3, 16) && getContext().getGame().currentNode().getCurrentWidget().getKey() != 556) {
                    pointerView.setFlagBits(2097152);
                }
                return pointerView;
            }
        }
        return null;
    }

    /**
     * Sets the type pairs of layers 0 and 1; the constructor calls it once.
     */
    protected void setupLayers() {
        // Both sets are built fresh from the static arrays, so addPair below never changes
        // BASE_LAYER.
        PairSet baseTypes = new PairSet(BASE_LAYER);
        PairSet topTypes = new PairSet(TOP_LAYER);
        // Touch indicator only on devices that report pointer input
        if (getContext().getRenderManager().getSettings().getIntValue("NUM_POINTERS_MAX") > 0) {
            // Adds 511/0, the touch indicator that createInstance builds.
            baseTypes.addPair(511, 0);
        }
        // Layer 0 takes the base pairs and layer 1 the top ones.
        addHandle(0, baseTypes);
        addHandle(1, topTypes);
    }

    /**
     * createPointerView takes the sprite for the pointer view from this level manager.
     */
    @Override
    public final LevelManager createLayoutRoot() {
        // Assumes the game is a BaseGameScreen; its controller is the level manager.
        return ((BaseGameScreen) getContext().getGame()).getController();
    }
}
