package com.app.scene;

import com.app.engine.audio.SoundCue;
import com.app.engine.collection.IntPairList;
import com.app.engine.commerce.Currency;
import com.app.engine.commerce.Offer;
import com.app.engine.commerce.Store;
import com.b.e.engine.GameEngine;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.ScreenConfig;
import com.app.engine.core.Preferences;
import com.app.engine.core.app.AppConfig;
import com.app.engine.core.app.AppState;
import com.app.engine.data.Holder;
import com.b.e.view.Listener;
import com.app.engine.game.Board;
import com.app.engine.game.GameContext;
import com.b.e.c.game.GameSession;
import com.app.engine.game.ui.ProgressMeter;
import com.app.engine.game.ui.ScoreSpec;
import com.app.engine.game.ui.list.RecordGridView;
import com.app.engine.game.ui.list.RecordListView;
import com.app.engine.game.ui.list.RecordView;
import com.app.engine.graphics.Colors;
import com.b.e.view.SceneContainer;
import com.b.e.view.Sprite;
import com.app.engine.graphics.loader.PackedResourceLoader;
import com.app.engine.graphics.node.FillNode;
import com.app.engine.graphics.node.NinePatchNode;
import com.app.engine.graphics.node.Node;
import com.app.engine.graphics.node.SkinPart;
import com.app.engine.graphics.node.StyledSkinPart;
import com.app.engine.graphics.node.TextNode;
import com.app.engine.graphics.node.Texture;
import com.app.engine.graphics.node.TileGrid;
import com.app.engine.graphics.node.TileRef;
import com.app.engine.graphics.style.TextStyle;
import com.app.engine.layout.CellMap;
import com.app.engine.math.geom.Rect;
import com.app.engine.math.vector.Vec3;
import com.app.engine.social.SocialService;
import com.app.engine.style.StyleSheet;
import com.b.e.text.StringUtils;
import com.app.engine.text.compose.ConcatText;
import com.app.engine.ui.control.Controller;
import com.app.engine.ui.scene.Controls;
import com.b.e.scene2.TargetQuery;
import com.app.engine.ui.scene.ListSpec;
import com.app.engine.ui.scene.OfferSpec;
import com.app.engine.ui.scene.Panel;
import com.app.engine.ui.scene.PanelTypes;
import com.app.engine.ui.scene.PartBindable;
import com.b.e.scene2.Style;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.StyleArray;
import com.app.engine.util.FourCC;
import com.b.e.tag.StringTable;
import com.app.engine.view.PointerView;
import com.app.engine.view.View;
import com.app.engine.view.list.CarouselView;
import com.app.engine.view.list.GridView;
import com.app.engine.view.list.ListModel;
import com.app.engine.view.list.ListView;

/**
 * Skin for the splash, title and menu scenes: builds each view, button and scene from a (type,
 * subtype) pair in create, and owns the social parts registered at init.
 */
public class SplashScene extends SceneBase {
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
    static final int CODE_SBID = FourCC.pack("sbid");
    static final int CODE_SBAC = FourCC.pack("sbac");
    static final int CODE_SBDE = FourCC.pack("sbde");
    static final int CODE_SVID = FourCC.pack("svid");
    static final int CODE_SVAC = FourCC.pack("svac");
    static final int CODE_SVDE = FourCC.pack("svde");
    static final int CODE_BUID = FourCC.pack("buid");
    static final int CODE_BUAC = FourCC.pack("buac");
    static final int CODE_BUIF = FourCC.pack("buif");
    static final int CODE_BUAF = FourCC.pack("buaf");
    static final int CODE_BUAV = FourCC.pack("buav");
    static final int CODE_BUDV = FourCC.pack("budv");
    static final int CODE_BUUN = FourCC.pack("buun");
    static final int CODE_BUUF = FourCC.pack("buuf");
    static final int CODE_TITL = FourCC.pack("titl");
    /**
     * Square cells are 126 by 126 at a 128 pitch, starting at offset 1, so a 1-pixel border around
     * each cell keeps sampling from bleeding into neighbouring cells.
     */
    private static final TileGrid SQUARE_TILES = new TileGrid(1.0F, 1.0F, 126.0F, 126.0F, 128.0F, 128.0F, 2, 2, 36);
    private static final TileGrid SQUARE_TILES_SCALED = SplashScene.SQUARE_TILES.scaledTo(256, 256);
    /**
     * Wide cells use the same 1-pixel inset at a 256 by 128 pitch, so a wide tile is two square
     * tiles side by side.
     */
    private static final TileGrid WIDE_TILES = new TileGrid(1.0F, 1.0F, 254.0F, 126.0F, 256.0F, 128.0F, 1, 2, 36);
    private static final TileGrid WIDE_TILES_SCALED = SplashScene.WIDE_TILES.scaledTo(256, 256);
    /**
     * Flat list of (type, subtype) pairs, read two entries at a time, that go into layer 0;
     * setupLayers may append a touch indicator pair.
     */
    private static final int[] BASE_LAYER = {500, 0, 501, 0, 508, 0, 508, 3, 508, 7, 508, 65, 510, 0, 503, 2};
    private static final int[] TOP_LAYER = {503, 1};
    private static final String[] PUBLISHER_SCREEN = {"UI/PublisherScreen"};
    private static final String[] DEVELOPER_SCREEN = {"UI/DeveloperScreen"};
    /**
     * The title scene preloads all four assets, while the publisher and developer screens each
     * load one.
     */
    private static final String[] TITLE_SCREEN = {"UI/TitleScreen", "UI/TitleScreenCenter", "UI/TitleScreenTop",
            "UI/TitleScreenBottom"};
    private GameSession session;

    protected SplashScene(GameEngine application, SceneContainer display, Sprite loader, int width, int height) {
        super(application, display, loader, width, height);
        if (loader instanceof PackedResourceLoader) {
            ((PackedResourceLoader) loader).attach(application.getPlatform().getAssets());
        }
    }

    /**
     * Bit 2 of options turns on display adaptation. The skin defaults are installed before it, so
     * adaptation works on the installed defaults.
     */
    public static SplashScene createScene(GameEngine application, SceneContainer display, Sprite loader, int width,
            int height, int options) {
        SplashScene skin = new SplashScene(application, display, loader, width, height);
        SkinDefaults.install(skin);
        if ((options & 2) != 0) {
            DisplayAdapter.adapt(skin, display);
        }
        return skin;
    }

    protected void registerSocialParts() {
        // Icon size follows the screen height
        float iconSize = screenSize(1) / 480.0F * 52.173916F;
        TileGrid squareScaled;
        TileGrid square;
        // The scale divides the target icon size by the unscaled cell height, so one icon size
        // fits both square and wide tiles, whatever grid the texture is sampled from.
        addPart(new StyledSkinPart(508, 67, "Social/social_0", new TileRef(squareScaled = SQUARE_TILES_SCALED, square = SplashScene.SQUARE_TILES, 0, 1).withScale(iconSize / square.height))
                .setTextArea(new Rect(0.05F, 0.0F, 0.95F, 1.0F)));
        TileGrid wideScaled;
        TileGrid wide;
        addPart(new StyledSkinPart(508, 68, "Social/social_0", new TileRef(wideScaled = SplashScene.WIDE_TILES_SCALED, wide = WIDE_TILES, 1, 1).withScale(iconSize / wide.height))
                .setTextArea(new Rect(0.3F, 0.0F, 0.95F, 1.0F)).setTextAlign(4));
        addPart(new SkinPart(508, 69, "Social/social_0", new TileRef(squareScaled, square, 1, 1).withScale(iconSize / square.height)));
        // One part serves two (type, subtype) pairs, so 70 and 71 share the same tile and text
        // layout.
        addPart(new StyledSkinPart(new int[]{508, 70, 508, 71}, "Social/social_1",
                new TileRef(wideScaled, wide, 0, 1).withScale(iconSize / wide.height)).setTextArea(new Rect(0.3F, 0.0F, 0.95F, 1.0F)).setTextAlign(4));
        addPart(new StyledSkinPart(new int[]{508, 72, 508, 73}, "Social/social_1",
                new TileRef(wideScaled, wide, 1, 1).withScale(iconSize / wide.height)).setTextArea(new Rect(0.3F, 0.0F, 0.95F, 1.0F)).setTextAlign(4));
        addPart(new StyledSkinPart(508, 13, "Social/social_2", new TileRef(wideScaled, wide, 1, 1).withScale(iconSize / wide.height))
                .setTextArea(new Rect(0.05F, 0.0F, 0.95F, 1.0F)));
    }

    /**
     * Removal keys must match the pair lists used in registerSocialParts exactly, including the
     * grouped pairs, or parts are left registered.
     */
    protected void unregisterSocialParts() {
        removeParts(new IntPairList(new int[]{508, 67}));
        removeParts(new IntPairList(new int[]{508, 68}));
        removeParts(new IntPairList(new int[]{508, 69}));
        removeParts(new IntPairList(new int[]{508, 70, 508, 71}));
        removeParts(new IntPairList(new int[]{508, 72, 508, 73}));
        removeParts(new IntPairList(new int[]{508, 13}));
    }

    protected final GameSession getSession() {
        return session;
    }

    private static int nextTag() {
        return tagCounter++;
    }

    /**
     * With no registered part, or a part with no target type, this falls back to the plain frame
     * (524, 0). In that case bind still receives a null part.
     */
    public View createFrame(int type, int subtype, TargetQuery spec) {
        SkinPart part = findPart(type, subtype);
        int frameType;
        int frameSubtype;
        if (part != null && part.getTargetType() != -1) {
            frameType = part.getTargetType();
            frameSubtype = part.getTargetSubtype();
        } else {
            frameType = 524;
            frameSubtype = 0;
        }
        View frame = (View) createTyped(frameType, frameSubtype);
        if (frame instanceof PartBindable) {
            ((PartBindable) frame).bind(part, spec);
        }
        return frame;
    }

    /**
     * Convenience overload: the map covers cells 0 to cells-1 in a single row.
     */
    protected View createTiledView(SkinPart part, int count, int cells) {
        CellMap cellMap = new CellMap(cells, 0);
        cellMap.fill(0, cells, 0, 1);
        return createTiledView(part, count, cellMap);
    }

    /**
     * Builds count views from consecutive tiles of part. Each view takes cellMap.count() tiles,
     * starting at the running offset, and the offset then advances by that view's span.
     */
    protected View createTiledView(SkinPart part, int count, CellMap cellMap) {
        Texture texture = part.getTexture();
        float size = measure(part.getSizeKey());
        View result = null;
        int offset = 0;
        for (int index = 0; index < count; index++) {
            int span = part.getSpan(index);
            int cellCount = cellMap.count();
            View view;
            // A single-cell map gives a bare sprite instead of a one-child group.
            if (cellCount == 1) {
                view = createSprite(texture, part.getTile(cellMap.first() + offset), size);
            } else {
                view = createGroup(cellCount);
                view.setFlags(2, 128);
                for (int cell = 0; cell < cellCount; cell++) {
                    view.setChild(cell, createSprite(texture, part.getTile(offset + cellMap.indexAt(cell)), size));
                }
            }
            // When count is 1 the lone view is returned as it is; otherwise all views are wrapped
            // in one group created lazily on the first pass. When count is 0 this returns null.
            if (count == 1) {
                result = view;
            } else {
                if (result == null) {
                    result = createGroup(count);
                    result.setFlags(2, 128);
                }
                result.setChild(index, view);
            }
            offset += span;
        }
        return result;
    }

    /**
     * Copies the spec before filling in default text, so the caller's shared spec is never
     * modified. Text that is already set wins.
     */
    protected TargetQuery withText(TargetQuery spec, int textId) {
        if (spec.text == null) {
            spec = (TargetQuery) spec.copy();
            spec.text = text(textId);
        }
        return spec;
    }

    @Override
    public Panel createPanel(int type, TargetQuery spec) {
        Panel panel = super.createPanel(type, spec);
        if (spec.sound != null) {
            attachSound(panel, spec.sound);
        }
        return panel;
    }

    @Override
    public Panel createStorePanel(int type, TextStyle style, Listener listener) {
        Store store = engine().getStore();
        Panel panel;
        // A store panel is made only when a store exists, has offers and its properties mark it
        // VISIBLE; otherwise the caller gets null.
        if (store != null && store.getOfferCount() > 0 && store.getProperties().getBoolean("VISIBLE")) {
            panel = createPanel(type, 1886745187, style);
            Controls.bind(panel.getController(), 2, 544, 0);
            if (listener != null) {
                panel.setListener(listener);
            }
        } else {
            panel = null;
        }
        return panel;
    }

    /**
     * The publisher screen reads the developer duration key, so both screens always run for the
     * same time. When it finishes, scene 565, the developer screen, opens.
     */
    protected StyleArray publisherSpec(Object spec) {
        return timedSpec(spec, styles().getInt("APP_DEVELOPER_SCENE_DURATION"), 565, PUBLISHER_SCREEN);
    }

    /**
     * A spec that is already timed passes through unchanged; anything else, including null, is
     * replaced by a default that opens nextScene after duration.
     */
    protected StyleArray timedSpec(Object spec, int duration, int nextScene, String[] assets) {
        return spec instanceof StyleArray ? (StyleArray) spec
                : new StyleArray(duration, new ScreenEvent(1, new ScreenConfig(nextScene)), assets);
    }

    /**
     * Returns null when the part cannot show text, or when there is neither text nor a style. With
     * no part at all, text is allowed.
     */
    protected TextNode createLabel(SkinPart part, TargetQuery spec) {
        TextStyle style = spec.style;
        boolean showText;
        if (part != null) {
            if (part instanceof StyledSkinPart) {
                StyledSkinPart styledPart = (StyledSkinPart) part;
                showText = styledPart.hasText();
                // A style already on the spec takes precedence over the part's style id; -1 means
                // the part has no style.
                if (style == null) {
                    int styleId = styledPart.getTextStyleId();
                    if (styleId != -1) {
                        style = textStyle(styleId);
                    }
                }
            } else {
                showText = false;
            }
        } else {
            showText = true;
        }
        TextNode label;
        if (showText && (spec.text != null || style != null)) {
            label = createTextNode();
            label.setStyle(style == null ? textStyle(7) : style);
            label.setAlign(36);
            label.addFlags(3, 32);
        } else {
            label = null;
        }
        return label;
    }

    @Override
    protected Object createInstance(int type, int subtype, Object data) {
        Node node = null;
        ButtonView button = null;
        Object result = null;
        View view;
        switch (type) {
            case 500:
                {
                    FillNode fill = createFill(520);
                    RootLayer layer = new RootLayer(this);
                    result = layer;
                    applyBackground(layer, fill);
                    layer.setContent(fill);
                    return result;
                }
            case 501:
                {
                    FillNode fill = createFill(520);
                    ContentLayer layer = new ContentLayer(this);
                    result = layer;
                    applyBackground(layer, fill);
                    layer.setContent(fill);
                    return result;
                }
            case 502:
                return new DividerView(this, subtype);
            case 503:
                // Subtype 5 is a pointer view and can return null when there is no session or the
                // board is empty.
                if (subtype == 5) {
                    return createPointerView(type, subtype);
                }
                // Subtype 4 never uses a nine-patch: it always falls back to a default fill, which
                // the step below tints half-transparent white.
                if (subtype != 4) {
                    SkinPart part = findPart(type, subtype);
                    if (part != null) {
                        TileRef tile = part.getTile();
                        NinePatchNode patch = createNinePatch();
                        node = patch;
                        result = node;
                        patch.setup(part.getTexture(), tile.getGrid(), tile.getColumn(), tile.getRow(), null, tile.getScale(), 0.0F, 0.0F);
                        patch.setScaleMode(4);
                        patch.setFlags(2, 16);
                    }
                }
                if (result == null) {
                    FillNode fill = createFill();
                    fill.setColor(0, styles().getInt("colorBackgroundDefault"));
                    fill.setFlags(2, 16);
                    node = fill;
                    result = node;
                }
                // node is set on every path that reaches here, because the fill branch runs
                // whenever no nine-patch was made.
                if (subtype == 4) {
                    node.setColor(0, Colors.withAlpha(-1, 0.5F));
                }
                return result;
            case 504:
                return new OpenerView(this, subtype);
            case 505:
                return new FadeView(this);
            case 506:
                {
                    ListSpec listSpec = (ListSpec) data;
                    // With no list spec, the default direction also chooses which axis the ideal
                    // gap metric is read from.
                    if (listSpec == null) {
                        int direction = styles().getInt("listDirectionDefault");
                        return new ListContainer(this, subtype, 0, direction, metric("listElementGapIdeal", direction));
                    }
                    return new ListContainer(this, subtype, listSpec.mode, listSpec.direction, listSpec.gap);
                }
            case 508:
                {
                    // Pick the button class and its default text for each button subtype
                    TargetQuery spec = (TargetQuery) data;
                    // The labelled blocks route each subtype. Breaking to textSelected applies a
                    // default text id through withText, breaking to configured skips it, and a
                    // generic ButtonView is made below when no specialised class was chosen.
                    configured: {
                        int textId;
                        textSelected: {
                            if (subtype != 3) {
                                if (subtype != 8) {
                                    if (subtype != 14) {
                                        if (subtype != 16) {
                                            if (subtype != 23) {
                                                if (subtype != 46) {
                                                    // Subtype 57 only gets a default style and then
                                                    // falls through to a generic ButtonView.
                                                    if (subtype == 57) {
                                                        if (spec.style == null) {
                                                            spec = (TargetQuery) spec.copy();
                                                            spec.style = textStyle(11);
                                                        }
                                                        break configured;
                                                    }
                                                    if (subtype == 85) {
                                                        button = new IconButton(this, type, subtype, spec);
                                                        result = button;
                                                        break configured;
                                                    }
                                                    if (subtype == 87) {
                                                        button = new LinkButton(this, type, subtype, spec);
                                                        result = button;
                                                        break configured;
                                                    }
                                                    switch (subtype) {
                                                        case 18:
                                                            button = new StatusButton(this, type, subtype, spec);
                                                            result = button;
                                                            break configured;
                                                        case 19:
                                                        case 20:
                                                        case 21:
                                                            // Subtypes 19 to 21 fall out of the switch to the
                                                            // volume-button code below, shared with 46.
                                                            break;
                                                        default:
                                                            switch (subtype) {
                                                                case 33:
                                                                    spec = withText(spec, 1818583396);
                                                                    button = new LeaderboardButton(this, type, subtype, spec);
                                                                    result = button;
                                                                    break;
                                                                case 34:
                                                                    spec = withText(spec, 1633904745);
                                                                    button = new AchievementsButton(this, type, subtype, spec);
                                                                    result = button;
                                                                    break;
                                                                case 35:
                                                                    spec = withText(spec, 1818324583);
                                                                    button = new LanguageButton(this, type, subtype, spec);
                                                                    result = button;
                                                                    break;
                                                                default:
                                                                    switch (subtype) {
                                                                        case 60:
                                                                            spec = withText(spec, 1886741359);
                                                                            button = new RedeemButton(this, type, subtype, spec);
                                                                            result = button;
                                                                            break;
                                                                        case 61:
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
                                                                                    button = new ShareButton(this, type, subtype, spec);
                                                                                    result = button;
                                                                                    break;
                                                                                case 66:
                                                                                    spec = withText(spec, 1768846953);
                                                                                    button = new InviteButton(this, type, subtype, spec);
                                                                                    result = button;
                                                                                    break;
                                                                                case 67:
                                                                                case 69:
                                                                                case 74:
                                                                                    button = new SocialButton(this, type, subtype, spec,
                                                                                            (SocialService) spec.data);
                                                                                    result = button;
                                                                                    break;
                                                                                case 68:
                                                                                case 70:
                                                                                case 72:
                                                                                    // These social buttons get a two-part concatenated
                                                                                    // label unless text was given.
                                                                                    if (spec.text == null) {
                                                                                        spec = (TargetQuery) spec.copy();
                                                                                        spec.text = new ConcatText(strings(),
                                                                                                new int[]{1936158313, 1936158319});
                                                                                    }
                                                                                    button = new SocialButton(this, type, subtype, spec,
                                                                                            (SocialService) spec.data);
                                                                                    result = button;
                                                                                    break;
                                                                                case 71:
                                                                                case 73:
                                                                                    textId = 1936028788;
                                                                                    break textSelected;
                                                                                case 75:
                                                                                    if (spec.style == null) {
                                                                                        spec = (TargetQuery) spec.copy();
                                                                                        spec.style = textStyle(3);
                                                                                    }
                                                                                    // Assumes a store exists and that its catalog holds
                                                                                    // IAC_DEFAULT as a Currency; otherwise the call or
                                                                                    // the cast fails.
                                                                                    button = new CurrencyButton(this, type, subtype, spec,
                                                                                            (Currency) engine().getStore().getCatalog()
                                                                                            .get("IAC_DEFAULT"));
                                                                                    result = button;
                                                                                    break;
                                                                                default:
                                                                                    switch (subtype) {
                                                                                        case 79:
                                                                                            if (spec.text == null) {
                                                                                                StringTable stringTable = strings();
                                                                                                String label = StringUtils.format(stringTable.get(1936419192),
                                                                                                        (Object) stringTable.get(1818588780));
                                                                                                spec = (TargetQuery) spec.copy();
                                                                                                spec.text = text(label);
                                                                                            }
                                                                                            // Subtype 79 formats one string into another as its
                                                                                            // label and keeps the generic button class.
                                                                                            break configured;
                                                                                        case 80:
                                                                                            textId = 1633972345;
                                                                                            break;
                                                                                        case 81:
                                                                                            textId = 1633972334;
                                                                                            break;
                                                                                        case 82:
                                                                                            textId = 1633972338;
                                                                                            break;
                                                                                        case 83:
                                                                                            button = new AccountButton(this, type, subtype, spec,
                                                                                                    ((AppConfig) engine().getApp().getConfig()).getAccountService());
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
                                                                                                // plain ButtonView.
                                                                                                break configured;
                                                                                            }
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
                                                Preferences preferences = engine().getApp().getConfig().getPreferences();
                                                // Subtypes 19 and 46 control both volumes, 20 only
                                                // SOUND_VOLUME, and the rest (21, 23) only the
                                                // background volume.
                                                String[] volumeKeys = subtype != 19 && subtype != 46
                                                        ? subtype == 20 ? new String[]{"SOUND_VOLUME"}
                                                        : new String[]{"SOUND_VOLUME_BACKGROUND"}
                                                        : new String[]{"SOUND_VOLUME", "SOUND_VOLUME_BACKGROUND"};
                                                button = new VolumeButton(this, type, subtype, spec, preferences, volumeKeys);
                                                result = button;
                                                break configured;
                                            }
                                            // Subtype 16 requires the spec to be an OfferSpec.
                                            // Each default is applied to a fresh copy, so the
                                            // caller's spec stays unchanged.
                                            OfferSpec offerSpec = (OfferSpec) spec;
                                            Offer offer = offerSpec.getOffer();
                                            int quantity = offerSpec.getQuantity();
                                            if (spec.text == null) {
                                                spec = (TargetQuery) spec.copy();
                                                spec.text = OfferButton.describe(this, offer, quantity);
                                            }
                                            if (spec.style == null) {
                                                spec = (TargetQuery) spec.copy();
                                                spec.style = textStyle(11);
                                            }
                                            button = new OfferButton(this, type, subtype, spec, engine().getStore(), offer, quantity);
                                            result = button;
                                            break configured;
                                        }
                                        // Subtype 14 requires a ScoreSpec.
                                        button = new ScoreButton(this, type, subtype, (ScoreSpec) spec);
                                        result = button;
                                        break configured;
                                    }
                                    textId = 1836020327;
                                } else {
                                    textId = 1667329635;
                                }
                            } else {
                                textId = 1869308281;
                            }
                        }
                        spec = withText(spec, textId);
                    }
                    if (result == null) {
                        button = new ButtonView(this, type, subtype, spec);
                        result = button;
                    }
                    // A framed spec needs a non-null button. Subtype 57 and 79 still reach this
                    // point with a button, because the generic ButtonView is created first.
                    if (spec.framed) {
                        addFrame(button);
                    }
                    return result;
                }
            case 509:
                {
                    ButtonGroup group = new ButtonGroup(this, type, subtype);
                    result = group;
                    String gapKey;
                    // Subtype 3 uses the main-scene edge gap. Horizontal and vertical padding read
                    // the same key on axes 0 and 1.
                    if (subtype == 3) {
                        gapKey = "buttonGroupSceneMainEdgeGapIdeal";
                    } else {
                        gapKey = "buttonGroupEdgeGapIdeal";
                    }
                    float horizontalGap = metric(gapKey, 0);
                    float verticalGap = metric(gapKey, 1);
                    group.setPadding(horizontalGap, verticalGap, horizontalGap, verticalGap);
                    group.setGap(styles().getFloat("buttonGroupGapIdeal") * scale());
                    return result;
                }
            case 510:
                // Only subtype 2 may use a textured logo sprite. Every other subtype, or a missing
                // texture, gets a text logo.
                if (subtype == 2) {
                    SkinPart part = findPart(type, subtype);
                    if (part != null) {
                        Texture texture = part.getTexture();
                        if (texture != null) {
                            result = createSprite(texture, part.getTile(), scale());
                        }
                    }
                }
                if (result == null) {
                    TextNode label = createTextNode();
                    LogoView logo = new LogoView(this, type, subtype);
                    logo.setContent(label);
                    result = logo;
                }
                return result;
            case 511:
                {
                    SkinPart part = findPart(type, subtype);
                    Node indicatorNode = part != null && part.getTexture() != null ? createNode(part, scale()) : createFill(520);
                    return new TouchIndicator(this, type, subtype, indicatorNode);
                }
            case 512:
                {
                    StyleSheet styleSheet = styles();
                    ButtonBar bar = new ButtonBar(this, type, subtype, sceneSpec(data, 0, styleSheet.getInt("itemFrameFlags")));
                    view = bar;
                    Vec3 anchorPositive;
                    Vec3 anchorNegative;
                    Vec3 lineAnchorPositive;
                    Vec3 lineAnchorNegative;
                    // Subtype 3 pins the bar to fixed positive anchors and leaves the negative
                    // ones null; other subtypes read all four anchors from the style sheet.
                    if (subtype == 3) {
                        anchorPositive = new Vec3(1.0F, 0.0F, 0.0F);
                        anchorNegative = null;
                        lineAnchorPositive = new Vec3(1.0F, 0.5F, 0.0F);
                        lineAnchorNegative = null;
                    } else {
                        anchorPositive = readAnchor(styleSheet, "buttonGroupAnchorIdealPositive");
                        anchorNegative = readAnchor(styleSheet, "buttonGroupAnchorIdealNegative");
                        lineAnchorPositive = readAnchor(styleSheet, "buttonGroupLineAnchorIdealPositive");
                        lineAnchorNegative = readAnchor(styleSheet, "buttonGroupLineAnchorIdealNegative");
                    }
                    bar.setAnchors(true, anchorPositive, anchorNegative, lineAnchorPositive, lineAnchorNegative);
                    break;
                }
            case 516:
                return new OverlayScene(this, type, subtype, (Style) data);
            case 517:
                {
                    // Same scene as 516, but with input disabled and extra flags set; refresh
                    // applies them at once.
                    OverlayScene overlay = new OverlayScene(this, type, subtype, (Style) data);
                    result = overlay;
                    overlay.getController().setEnabled(false);
                    overlay.setFlags(3, 704);
                    overlay.addFlags(3, 25165824);
                    overlay.refresh();
                    return result;
                }
            case 518:
                return new PanelScene(this, type, subtype, (Style) data);
            case 519:
                return new PanelScene(this, type, subtype, (Style) data);
            case 520:
                return new StartScene(this, type, subtype, (Style) data);
            case 521:
                return new HomeScene(this, type, subtype, (Style) data, false);
            case 522:
                return new PauseScene(this, type, subtype, (Style) data);
            case 524:
                if (subtype == 1) {
                    return new RoundFrame(this, type, subtype);
                }
                if (subtype == 2) {
                    return new ShadowFrame(this, type, subtype);
                }
                if (subtype == 4) {
                    // Requires setSession to have been called first; otherwise getSession() is
                    // null here.
                    return new SessionFrame(this, type, subtype, getSession().getProfile());
                }
                if (subtype == 8) {
                    return new GlowFrame(this, type, subtype);
                }
                return new PlainFrame(this, type, subtype);
            case 526:
                return new SettingsScene(this, type, subtype, (Style) data, true);
            case 527:
                return new OptionsScene(this, type, subtype, (Style) data);
            case 529:
                return new HelpScene(this, type, subtype, (Style) data);
            case 530:
                {
                    AboutScene about = new AboutScene(this, type, subtype, (Style) data);
                    result = about;
                    about.setScrollable(false);
                    return result;
                }
            case 531:
                return new CreditsScene(this, type, subtype, (Style) data);
            case 532:
                return new LanguageScene(this, type, subtype, (Style) data);
            case 533:
                return new ConfirmScene(this, type, subtype, (Style) data);
            case 535:
                return new MessageScene(this, type, subtype, (Style) data);
            case 536:
                return new LevelScene(this, type, subtype, (Style) data, true);
            case 537:
                return new ResultScene(this, type, subtype, (Style) data);
            case 538:
                return new RankScene(this, type, subtype, (Style) data);
            case 539:
                return new StatsScene(this, type, subtype, (Style) data, textStyle(4));
            case 540:
                return new ProfileScene(this, type, subtype, (Style) data);
            case 541:
                return new ShopScene(this, type, subtype, (Style) data);
            case 542:
                return new RewardScene(this, type, subtype, (Style) data);
            case 543:
                return new RatingScene(this, type, subtype, (Style) data);
            case 544:
                return new StoreScene(this, type, subtype, (Style) data, false);
            case 545:
                return new LoginScene(this, type, subtype, (Style) data);
            case 546:
                return new LogoutScene(this, type, subtype, (Style) data);
            case 547:
                return new ErrorScene(this, type, subtype, (Style) data);
            case 548:
                return new UpdateScene(this, type, subtype, (Style) data);
            case 549:
                return new InviteScene(this, type, subtype, (Style) data);
            case 550:
                return new ShareScene(this, type, subtype, (Style) data);
            case 551:
                return new NewsScene(this, type, subtype, (Style) data);
            case 552:
                return new TutorialScene(this, type, subtype, (Style) data);
            case 553:
                {
                    Style sceneSpec = (Style) data;
                    return new PrivacyScene(this, type, subtype, sceneSpec);
                }
            case 555:
                return new LoadingScene(this, type, subtype, (Style) data);
            case 558:
                return new SplashScreen(this, type, subtype, (StyleArray) data);
            case 559:
                return new TitleScene(this, type, subtype, (StyleArray) data);
            case 561:
                return new ExitScene(this, type, subtype, (Style) data);
            case 564:
                return new SplashScreen(this, type, subtype, publisherSpec(data));
            case 565:
                return new SplashScreen(this, type, subtype, developerSpec(data));
            case 566:
                return new TitleScene(this, type, subtype, titleSpec(data));
            case 567:
                return new BonusScene(this, type, subtype, (Style) data);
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
                view = new ProgressMeter(this, type, subtype, 100, textStyle(2), textStyle(3), textStyle(4), textStyle(5));
                break;
            case 591:
                {
                    Holder holder = (Holder) data;
                    ProgressBar bar = new ProgressBar(this, type, subtype);
                    SkinPart part = findPart(type, subtype);
                    // The Holder must carry an Integer, and this type needs a registered part with
                    // at least two tiles.
                    bar.setContent(bar.createBar(part.getTexture(), part.getTile(0), part.getTile(1), null, ((Integer) holder.value).intValue()));
                    return bar;
                }
            case 594:
                {
                    IconView icon = new IconView(this, type, subtype);
                    result = icon;
                    SkinPart part = findPart(type, subtype);
                    icon.setContent(icon.createImage(part.getTexture(), part.getTile()));
                    return result;
                }
            case 599:
                {
                    Offer offer = (Offer) data;
                    // The sprite is looked up by the offer's own type ids; when no part is
                    // registered this returns null.
                    SkinPart part = findPart(offer.getTypeId(), offer.getSubtypeId());
                    if (part != null) {
                        result = createSprite(part.getTexture(), part.getTile(), scale());
                    }
                    return result;
                }
            default:
                return super.createInstance(type, subtype, data);
        }
        result = view;
        return result;
    }

    protected void attachSound(View view, String sound) {
        view.attach(new SoundCue(audio(), sound, 2));
    }

    protected void addFrame(ButtonView button) {
        setFrame(button, createBackground((View) button, button.getSpec()));
    }

    protected void setFrame(ButtonView button, View frame) {
        button.setContent(frame);
    }

    /**
     * Non-floating panels get an extra state, and subtype 3 switches the controller mode; the key
     * mask, behaviour and wrap setting are the same for all panels.
     */
    void configurePanel(Panel panel, TargetQuery spec) {
        if (!PanelTypes.isFloating(panel.getSubtypeId())) {
            panel.addState(8388608);
        }
        Controller controller = panel.getController();
        if (panel.getSubtypeId() == 3) {
            controller.setMode(16);
        }
        controller.setKeyMask(7167);
        controller.setBehavior(65540);
        controller.setWrap(true);
    }

    public void setSession(GameSession session) {
        this.session = session;
    }

    @Override
    protected void defineStyles(StyleSheet styleSheet) {
        super.defineStyles(styleSheet);
        defineBaseStyles(styleSheet);
        // One text colour per state index, seven entries in all.
        styleSheet.putInts("colorTextDefault", new int[]{-12303292, -7829368, -3355444, -1, -256, -12303292, -12303292});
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
        styleSheet.putInt("APP_DEVELOPER_SCENE_DURATION", 4000);
        styleSheet.putInt("APP_TITLE_SCENE_DURATION", 4000);
    }

    protected void defineScrollBarColors(StyleSheet styleSheet, int barStart, int barEnd, int visibleStart, int visibleEnd) {
        int[] barColors = new int[2];
        int[] visibleColors = new int[2];
        barColors[0] = barStart;
        barColors[1] = barEnd;
        styleSheet.putInts("colorScrollBar", barColors);
        visibleColors[0] = visibleStart;
        visibleColors[1] = visibleEnd;
        styleSheet.putInts("colorScrollBarVisibleRegion", visibleColors);
    }

    /**
     * After the developer screen, scene 521, the home scene, opens.
     */
    protected StyleArray developerSpec(Object spec) {
        return timedSpec(spec, styles().getInt("APP_DEVELOPER_SCENE_DURATION"), 521, DEVELOPER_SCREEN);
    }

    @Override
    protected void init() {
        // Social parts are registered after base init, so they are added on top of whatever the
        // parent set up.
        super.init();
        registerSocialParts();
    }

    protected StyleArray titleSpec(Object spec) {
        return timedSpec(spec, styles().getInt("APP_TITLE_SCENE_DURATION"), 521, TITLE_SCREEN);
    }

    /**
     * Returns null unless a session with a non-empty board exists. The hint is skipped when the
     * board has flag 16 or the top scene is type 556.
     */
    protected PointerView createPointerView(int type, int subtype) {
        GameSession currentSession = session;
        if (currentSession != null) {
            Board board = currentSession.getBoard();
            if (board != null && board.size() != 0) {
                PointerView pointerView = new PointerView(this, type, subtype);
                pointerView.bind(board, getGameContext().getInput());
                if (!board.hasFlags(3, 16) && engine().getApp().getSceneManager().getTop().getTypeId() != 556) {
                    pointerView.setHint(2097152);
                }
                return pointerView;
            }
        }
        return null;
    }

    @Override
    protected void setupLayers() {
        super.setupLayers();
        IntPairList baseTypes = new IntPairList(BASE_LAYER);
        IntPairList topTypes = new IntPairList(TOP_LAYER);
        // Touch indicator only on devices that report pointer input
        if (engine().getDevice().getInfo().getInt("NUM_POINTERS_MAX") > 0) {
            baseTypes.add(511, 0);
        }
        setLayer(0, baseTypes);
        setLayer(1, topTypes);
    }

    @Override
    public final GameContext getGameContext() {
        // Assumes the app is an AppState whose game is a GameContext; otherwise the cast fails.
        return (GameContext) ((AppState) engine().getApp()).getGame();
    }
}
