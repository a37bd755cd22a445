/*
 * Scene setup for Seltetix on top of SplashScene: the constructor fixes a 1536 by 2048 design size
 * and registers a custom font, and createInstance works as a factory keyed on instance id. Each
 * case either builds a project layer or adjusts what the base creates; when a case leaves the
 * instance null, the base factory is used instead. process derives the scaled font slots once,
 * after slot 0 exists, and picks a character set from the LOCALES_ENABLED property.
 * setGlyphInstance seeds default gaps, anchors and colours in the property bag, and
 * applyColorTheme later overwrites several of those colours from the wheel game's cache.
 */
package com.seltetix.scene;

import com.b.e.engine.GameEngine;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.ScreenConfig;
import com.app.core.pairs.RuleSet;
import com.app.core.pairs.PairSet;
import com.b.e.purchase.PurchaseManager;
import com.b.e.view.RectUtils;
import com.app.engine.render.Renderer;
import com.b.e.n.text.FontManager;
import com.b.e.n.text.FontFace;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.TextEntity;
import com.zaldarel.draw.TileSprite;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.app.engine.scene.layout.Container;
import com.b.e.props.PropertyBag;
import com.b.e.resource.ResourceBank;
import com.b.e.aa.uri.UriUtils;
import com.b.e.text.StringUtils;
import com.b.e.scene2.Style;
import com.b.e.scene2.StyleArray;
import com.b.e.scene2.TargetQuery;
import com.app.scene.AbstractListScene;
import com.app.scene.AppExitScene;
import com.app.scene.AdvertPrivacyScene;
import com.app.scene.SceneGameWorldFailed;
import com.app.scene.SplashScene;
import com.app.scene.MenuStyles;
import com.app.engine.game.ui.ProgressMeter;
import com.game.main.Suffixes;
import com.app.game.wheel.WheelActor;
import com.app.game.wheel.WheelGame;
import com.app.game.wheel.WheelMatch;

public class SeltetixScene extends SplashScene {
    
    // Pairs of instance id and flags
    private final static int[] layoutData = new int[] {
        503, 2,
        503, 4,
        526, 0,
        508, 22,
        508, 25,
        508, 26,
        601, 0,
    };

	public SeltetixScene(GameEngine pGame) {
		// The design size is 1536 by 2048. The sprite cast assumes kind 105 of the stereo module's
		// node factory is a Renderer.
		super(pGame, pGame.getStereoModule().getFactory(), (Renderer)pGame.getStereoModule().getFactory().createTyped(105), 1536,2048);
        // The menu styles are applied with a fade alpha of a quarter before the font is
        // registered.
        MenuStyles.applyTo(this, 0.25f);
        loadFont("Seltetix", "seltetix_bold");
	}
    
    private void loadFont(String fontName, String fontId) {
        // The font is registered under the asset path "Font/<fontId>" and is looked up later by
        // the family name, which is why "Seltetix" must match the name enabled in process.
        getContext().getFeatureModule().addCustomNativeFont(fontName, UriUtils.resolvePath("assets", "Font/"+fontId, null));
    }


    /**
     * Spacing is a tenth of the width the text's font measures for 'L'; if 'L' measures 40,
     * spacing is 4.
     */
    public float getSpacing(TextEntity textSprite) {
         return textSprite.getFont().measureChar('L') * 0.1f;
    }


    /**
     * Create view
     * @return view
     */
    @Override
    public SceneNode createFrame(int pId, int pFlags, TargetQuery pParentQuery) {
        // The base builds the frame first; the first TextEntity that findFirst returns for kind
        // 112 gets colour index 0 from colorBlack, and a frame without one is returned unchanged.
        final SceneNode view = super.createFrame(pId, pFlags, pParentQuery);

        TextEntity textSprite = (TextEntity) SentityHelper.findFirst(view, 112, -2);
        if (textSprite != null) {
            textSprite.setColor(0, getCache().getIntValue("colorBlack"));
        }
        return view;
    }

	
	/**
	 * Create new instance
	 */
    @Override   
	protected Object createInstance(int pId, int pFlags, Object pData){
		// A null instance after the switch is the signal to fall back to the base factory.
		Object instance = null;
		
        switch(pId){
            case 510:
            {
                // With flags 2 the layout is built from this id's sprite group at the average
                // scale; if no group is found the instance stays null and the base handles it.
                if (pFlags==2) {
                    FrameGroup lSystemGroup = this.findSprite(pId,pFlags);
                    if (lSystemGroup != null) {
                        float sz = getAverageScale();
                        instance = createLayout(lSystemGroup, sz);
                    }
                } else {
                    final LabelNode lLabel = new LabelNode(this, pId, pFlags);
                    instance  = lLabel;
                    lLabel.setFlags(lLabel.getFlags());
                    // Its target holds the main text and the caption (as the base's logo holds its text).
                    lLabel.setChild(0, lLabel.buildLabelNode());
                    // The label shows the app title, string 1634759785 as MainScene's title.
                    lLabel.setSequence( createDirectionItem(1634759785));
                }
            }
            break;

            case 521:
            {
                // This case and the other constructors given (Style)pData cast without checking,
                // so data of another type throws ClassCastException.
                final WorldScene lScene = new WorldScene(this, pId, pFlags, (Style)pData);
                instance = lScene;
            }
            break;

            case 526: {
                SocialButtonLayer lLayer = new SocialButtonLayer(this, pId, pFlags, (Style)pData);
                instance = lLayer;
            }
            break;

            case 527:
            {
                // Scrolling speed is zeroed and animation stays on only when the render bounds are
                // not wider than tall.
                AbstractListScene lArray = (AbstractListScene) super.createInstance(pId, pFlags, pData);
                lArray.setScrollSpeed(0.0f);
                lArray.setAnimated(!SceneStyles.isWideScreen(getContext()));
                instance = lArray;
            }
            break;

            case 529: {
                TitleLayer layer = new TitleLayer(this, pId, pFlags, (Style) pData);
                instance = layer;
            }
                break;

            case 530:
            case 585: {
                // Ids 530 and 585 accept any data: a non-Style value is wrapped with Style.of
                // before the layer is built.
                Style mergedStyle = pData instanceof Style ? (Style) pData : Style.of(pData);
                PlainLayer layer = new PlainLayer(this, pId, pFlags, mergedStyle);
                instance = layer;
            }
            break;

            case 532: {
                BackgroundLayer layer = new BackgroundLayer(this, pId, pFlags, (Style) pData);
                instance = layer;
            }
                break;

            case 552: {
                AppExitScene exitScene = (AppExitScene) super.createInstance(pId, pFlags, pData);
                // Gravity 0 is set only on wide screens; otherwise the base's setting remains.
                if (SceneStyles.isWideScreen(getContext())) {
                    exitScene.setGravity(0);
                }
                instance = exitScene;
            }
                break;
            case 536: {
                ControlPanel panel = new ControlPanel(this, pId, pFlags, (Style)pData);
                instance = panel;
            }
            break;
            case 561: {
                AdvertPrivacyScene lCtrl = ((AdvertPrivacyScene) super.createInstance(pId, pFlags, pData));
                // On screens that are not wide the gravity becomes 4, and flags 0 also expand the
                // scene.
                if (!SceneStyles.isWideScreen(getContext())) {
                    
                    if (pFlags == 0) {
                        lCtrl.setExpanded(true);
                    }
                    lCtrl.setGravity(4);
                }
                instance = lCtrl;
            }
                break;
             case 588: {
                // Id 588 builds a row of images from a rule set; a missing or empty set leaves the
                // instance null so the base factory runs.
                final RuleSet lQualifier =  getDrawableAt(pId, pFlags);
                 if (lQualifier!=null) {
                     final int lCount = lQualifier.size();
                     if (lCount>0) {
                         SceneNode node = createNodeFor(lCount, false);
                         instance = node;
                         node.setBits(2, 128);
                         float x = 0;
                         // Lay the images out side by side, sharing the total width
                         for(int i=0; i<lCount; i++) {
                             TileSprite lImage = getImageNode();
                             final Bitmap2 lImageSource = lQualifier.typedAt(i);
                             // Each image is scaled so its height becomes 2764.8 / count times
                             // getScaleAt(0). With 4 images of height 200, that is 691.2 / 200 =
                             // 3.456 times getScaleAt(0).
                             lImage.drawAt(lImageSource,0,2764.7998f/lCount / lImageSource.getHeight() *getScaleAt(0),0.0f,0.0f);
                             // Bounds are created after drawAt and before getPickShape is read, so
                             // the width used below belongs to the scaled image.
                             lImage.createBoundsRect();
                             // x grows by each image's width, so with widths 150 and 150 the
                             // images start at 0 and 150 and x ends at 300.
                             lImage.getTransformForUpdate().setTranslation(x, 0,0);
                             x+=lImage.getPickShape().width();
                             node.addChild(lImage);
                         }
                     }
                 }
             }
             break;
            case 543: {
                ChoicePanel panel = new ChoicePanel(this, pId, pFlags, (Style)pData);
                instance = panel;
            }
                break;
            case 590: {
                // The meter takes 100 as its range and scene slots 2 to 5 as its parts; direction
                // 1 is set before it is returned.
                ProgressMeter bar = new ProgressMeter(this, pId, pFlags, 100 , getNode(2),getNode(3), getNode(4), getNode(5));
                bar.setDirection(1);
                instance = bar;
            }
            break;

            case 539: {
                SceneGameWorldFailed failedScene = (SceneGameWorldFailed) super.createInstance(pId, pFlags, pData);
                // The failed-world scene from the base is marked exclusive before use.
                failedScene.setExclusive(true);
                instance = failedScene;
            }
                break;

            case 556: {
                LevelPanel panel = new LevelPanel(this, pId, pFlags, (Style)pData);
                instance = panel;
            }
                break;

            case 566: {
                // The array takes its duration from APP_TITLE_SCENE_DURATION, a ScreenEvent for
                // config 521, the id this factory turns into a WorldScene, and the single asset
                // path "UI/SS2"; pData is then pointed at the same array.
                StyleArray styles = new StyleArray(getCache().getIntValue("APP_TITLE_SCENE_DURATION"), new ScreenEvent(1,new ScreenConfig(521)), new String[] {"UI/SS2"});
                FrameLayer scene = new FrameLayer(this, pId, pFlags, styles);
                instance = scene;
                pData = styles;
            }
            break;

            case 589: {
                ResultScreen overlay = new ResultScreen(this, pId, pFlags, (Style)((Style)pData).copy());
                instance = overlay;
            }

            break;

            case 544: {
                TimedLayer layer = new TimedLayer(this, pId, pFlags, (Style)pData);
                instance = layer;
            }
            break;

            case 601: {
                OverlayNode info = new OverlayNode(this, pId, pFlags);
                instance = info;
            }

            break;

            case 600: {
                FrameGroup lSystemGroup = this.findSprite(pId, pFlags);
                // Unlike id 510, this case reads scale slot 1 and does not check the sprite group
                // for null before building the layout.
                float sz = getScaleAt(1);
                instance = createLayout(lSystemGroup, sz);
            }
            break;

            case 595: {
                FrameGroup group = findSprite(pId, pFlags);
                // The casts assume node 23 is a Container and that this id has a frame group.
                // Either one missing throws.
                Container panel = (Container) createTyped(23);
                instance = panel;
                // The container is sized for five children before the loop adds five layouts, each
                // built from the group's first typed entry and first frame at the average scale.
                panel.initChildren(5, false);
                panel.setLayout(0,0.0f,36);
                for (int i = 0; i < 5; i++) {
                    panel.addChild(createLayoutAt(group.firstTyped(), group.getFirstFrame(), getAverageScale()));
                }
            }
            break;
        }

        if(null == instance) {
            // Any id without a case, and any case that built nothing, goes to the base factory
            // with the original arguments.
            instance = super.createInstance(pId, pFlags, pData);
        }
        return instance;
    }

    @Override
    public String mapFlagName(int flags, String baseName) {
        // The flags are not used; the suffix depends only on the memory rating, so one base name
        // always maps to the same name on a device.
        return Suffixes.withSuffix(baseName, getMemoryRating());
    }

    @Override
    protected void getGlyphInstance() {
        super.getGlyphInstance();
        // The scene's drawables are registered again only after the base glyph step.
        refreshDrawables();
    }

    private boolean fontsLoaded;

    @Override
    public void process(ResourceBank pUpdateParams) {
        super.process(pUpdateParams);
        FontManager lFontManager = getHandler();
        // Fonts are derived once, as soon as the font pack slot is available
        if (!fontsLoaded && getNode(0) != null) {
            lFontManager.setFontName("Seltetix",true);
            final FontFace lPackFont = getNode(0).getFont();

            // Sizes are fractions of the 2048 design height: 163.84 is 8%, 81.92 is 4%, 61.44 is
            // 3% and 40.96 is 2%.
            attachNode(0x01, lFontManager.getInstanceScaled(lPackFont, -3, 163.84f));
            attachNode(0x02,lFontManager.getInstanceScaled(lPackFont, -3, 81.92f));
            attachNode(0x04, lFontManager.getInstanceScaled(lPackFont, -3, 61.44f));
            attachNode(0x0e, lFontManager.getInstanceScaled(lPackFont, -3, 81.92f));
            attachNode(0x08, lFontManager.getInstanceScaled(lPackFont, -3, 40.96f));
            // 92.16 is 4.5% and 102.4 is 5% of the 2048 design height; 77.824 below is 3.8%.
            attachNode(0x09, lFontManager.getInstanceScaled(lPackFont, -3, 92.16f));
            attachNode(0x0b, lFontManager.getInstanceScaled(lPackFont, -3, 102.4f));
            attachNode(0x0d, lFontManager.getInstanceScaled(lPackFont, -3, 92.16f));
            attachNode(0x0c, lFontManager.getInstanceScaled(lPackFont, -3, 77.824f));
            attachNode(0x0b, lFontManager.getInstanceScaled(lFontManager.getFont("Arial", 128, -3, 92.16f), -3, 92.16f));
            // These slots use mode -4 instead of -3; 241.66399 is about 11.8% and 36.2496 about
            // 1.77% of the 2048 design height.
            attachNode(0x0F, lFontManager.getInstanceScaled(lPackFont, -4, 36.2496f));
            attachNode(0x10, lFontManager.getInstanceScaled(lPackFont, -4, 241.66399f));
            attachNode(0x11, lFontManager.getInstanceScaled(lPackFont, -4, 241.66399f));
            attachNode(0x12, lFontManager.getInstanceScaled(lPackFont, -4, 157.08159f));
            attachNode(0x13, lFontManager.getInstanceScaled(lPackFont, -4, 48.332798f));
            attachNode(0x14, lFontManager.getInstanceScaled(lPackFont, -4, 42.2912f));

            // Exactly "en" selects the smaller printable ASCII set; any other locale value gets
            // printable Latin-1.
            if (this.getContext().getGame().getProperties().getStringValue("LOCALES_ENABLED").equals("en")) {
                lFontManager.applyCharSet(StringUtils.ASCII_PRINTABLE);
            } else {
                lFontManager.applyCharSet(StringUtils.LATIN1_PRINTABLE);
            }
            // The flag is set only after every slot and the character set are in place.
            fontsLoaded = true;
        }

    }
		
	@Override
	public void onAttachWith(ResourceBank pUpdateParams, PairSet pEntryScene) {
		super.onAttachWith(pUpdateParams, pEntryScene);
	}



    @Override
    public void applyScaleTo(SceneNode pMessage, float pViewOpacity, int pFlags) {
        super.applyScaleTo(pMessage, pViewOpacity, pFlags);
        // Wheel actors lose their match owner after every scaling into the UI.
        if (pMessage instanceof WheelActor) {
            ((WheelActor)pMessage).setOwner((WheelMatch) null);
        }
    }

    /**
     * Registers the layout pairs
     */
    @Override
    protected void onReset() {
        super.onReset();
        // After the base reset, handle 0 gets the seven id and flag pairs: 503 appears with flags
        // 2 and 4, 508 with 22, 25 and 26, and 526 and 601 with 0.
        addHandle(0, new PairSet(layoutData));
    }

    /**
     * Style initialization
     */
    @Override
    protected void setGlyphInstance(PropertyBag pProperties) {
        super.setGlyphInstance(pProperties);
        // These entries are written after the base's initialization, so they are the last values
        // placed for these keys.
        putFlags(pProperties, true, true);
        pProperties.putInt("fontFaceStyleFlagsText", 96);
        pProperties.putInt("fontFaceStyleFlagsTitle", 96); 
        pProperties.putInt("listDirectionDefault",1);
        // 38.4 is 2.5% of the 1536 design width; 61.44 and 348.16 below are 3% and 17% of the 2048
        // design height.
        pProperties.setFloatAt("listElementGapIdeal", 0, 38.4f);
        pProperties.setFloatAt("listEdgeGapIdealMin", 0, 38.4f);
        pProperties.setFloatAt("listEdgeGapIdealMin",1, 61.44f);
        pProperties.setFloatAt("listEdgeGapIdealMax",0, 38.4f);
        pProperties.setFloatAt("listEdgeGapIdealMax",1, 348.16f);
        pProperties.setFloatAt("buttonGroupEdgeGapIdeal",0, 38.4f);
        pProperties.setFloatAt("buttonGroupEdgeGapIdeal",1, 38.4f);
        pProperties.setFloatAt("buttonGroupSceneMainEdgeGapIdeal",0, 38.4f);
        pProperties.setFloatAt("buttonGroupSceneMainEdgeGapIdeal",1, 38.4f);
        // Each anchor key holds the transform RectUtils builds for its number, 9 and 10 for the
        // group and 33 and 34 for the group line.
        putVector(pProperties, "buttonGroupAnchorIdealPositive",RectUtils.createTransform(9));
        putVector(pProperties, "buttonGroupAnchorIdealNegative",RectUtils.createTransform(10));
        putVector(pProperties, "buttonGroupLineAnchorIdealPositive",RectUtils.createTransform(33));
        putVector(pProperties, "buttonGroupLineAnchorIdealNegative",RectUtils.createTransform(34));
        pProperties.putBoolean("sceneOverlayBBoxFullEnabled", false);
        // colorOverlay, colorOverlayTop, colorOverlayTopAlternate and colorBlack set here are
        // replaced when applyColorTheme runs.
        pProperties.putInt("colorOverlay", 0xFF000000);
        pProperties.putInt("colorOverlayTop", 0xFFff0000);
        pProperties.putInt("colorOverlayTopAlternate", 0xFFffffff);
        pProperties.putInt("colorBlack",0xFF000000);
        // colorTextDefault holds seven ARGB entries, opaque white and opaque 0x444444 grey.
        pProperties.putObject("colorTextDefault", new int[]  {
                0xFFFFFFFF,0xFF444444, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF444444, 0xFF444444, 0xFF444444
        });
        pProperties.putInt("colorTextTitleMinor",0xFFffffff);
        pProperties.putInt("colorTextTitleTitle", 0xFFffffff);
        pProperties.putInt("colorTextTitleLabel",0xFFffffff);
        // All four scroll bar colour values are passed as 0.
        defineScrollBarColors(pProperties,0,0,0,0);
        pProperties.putBoolean("sceneOpenerNullAll", true);
        pProperties.putBoolean("sceneTitleSplitLinesEnabledDefault", false);

    }

    /**
     * Receives the purchase manager but takes no action.
     */
    public void onReady(PurchaseManager pSceneManager) {

    }
    protected void applyColorTheme(String lTheme) {
        // The layout root is cast to WheelGame, so any other root type throws before a colour is
        // copied.
        final WheelGame lGame = (WheelGame)createLayoutRoot();
        final PropertyBag lProperties = getCache();

        final PropertyBag lGameProperties = lGame.getCache();

        // Seven scene colour keys are filled from the game's cache; colorOverlay and colorBlack
        // both take colorDark, so text styled with colorBlack follows the theme's dark colour.
        lProperties.putInt("colorBackgroundDefault", lGameProperties.getIntValue("colorBG"));
        lProperties.putInt("colorOverlay", lGameProperties.getIntValue("colorDark"));
        lProperties.putInt("colorOverlayTop", lGameProperties.getIntValue("colorBGAlternate"));

        lProperties.putInt("colorOverlayTopAlternate", lGameProperties.getIntValue("colorBGResultAlternate"));
        lProperties.putInt("colorResultText", lGameProperties.getIntValue("colorResult"));
        lProperties.putInt("colorBonusText", lGameProperties.getIntValue("colorBonus"));
        lProperties.putInt("colorBlack",lGameProperties.getIntValue("colorDark"));
    }



}
