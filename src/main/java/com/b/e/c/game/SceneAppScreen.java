/*
 * Shows a single scene, either as the root widget or, when the cache flag singleSceneScreensNested
 * is set, as a child created under a root of type 518. The constructor picks the root type, builds
 * or reuses the scene widget and adjusts root flags and backgrounds. attachRoot attaches a nested
 * scene after the root. A transition value of 100 followed by 0 from the scene calls
 * handleKeyFlags, which moves to the scene's ScreenEvent when one exists and no host binding is
 * present.
 */
package com.b.e.c.game;

import com.b.e.engine.AppScreen;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.ScreenFactory;
import com.b.e.behavior.Component;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.Style;

public class SceneAppScreen extends AppScreen {
    /**
     * Set when the scene reports value 100; a later value of 0 from the scene then triggers
     * handleKeyFlags(1).
     */
    private boolean pendingDismiss;
    private final SceneBase2 sceneView;

    public SceneAppScreen(ScreenFactory factory, int screenType, int screenParam, ScreenConfig config, int sceneType, int sceneParam) {
        this(factory, screenType, screenParam, config, sceneType, sceneParam, config.getProperties());
    }

    public SceneAppScreen(ScreenFactory factory, int screenType, int screenParam, ScreenConfig config, int sceneType, int sceneParam, Style style) {
        // The nested flag is read inside the super call, which must come first. When it is set,
        // the root gets type 518 and parameter 0, and the requested type and parameter go to the
        // child created below.
        super(factory, screenType, screenParam, config, factory.getWidgetFactory().getCache().getBooleanValue("singleSceneScreensNested") ? 518 : sceneType, factory.getWidgetFactory().getCache().getBooleanValue("singleSceneScreensNested") ? 0 : sceneParam, style);
        setLanguage("AppScreenScene");
        SceneBase widgetFactory = factory.getWidgetFactory();
        // nested scenes get their own widget inside the root widget
        sceneView = widgetFactory.getCache().getBooleanValue("singleSceneScreensNested") ? createWidget(sceneType, sceneParam, style) : getRootWidget();
        SceneBase2 root = getRootWidget();
        SceneBase2 scene = sceneView;
        // Only the nested case changes frames, flags and backgrounds, since otherwise the scene is
        // the root.
        if (scene != root) {
            boolean isFullScreen = scene.isFullScreen();
            if (isFullScreen) {
                scene.setFrameBounds(widgetFactory.getOverlayBBox("sceneOverlayControllerBBoxCoverage"));
            }
            root.setFlagBits(3, 2);
            // Type 556 gets root flag 256 and background type 5. Other full-screen scenes with a
            // type id and full coverage clear the root background and their own divider.
            if (sceneType == 556) {
                root.setFlagBits(3, 256);
                root.setBackgroundType(5);
            } else if (isFullScreen && scene.getTypeId() != -1 && scene.isFullCoverage()) {
                root.clearBackground();
                scene.clearDivider();
            }

            SceneBase2 scene2D = getSecondaryWidget();
            if (scene2D != null && scene.canDraw()) {
                scene2D.setFlagBits(3, 25165824);
            }
        }
    }

    @Override
    public SceneBase2 getCurrentWidget() {
        return sceneView;
    }

    @Override
    public void onTransition(Component component, int eventType, int eventValue) {
        super.onTransition(component, eventType, eventValue);
        if (component == sceneView) {
            if (eventValue == 100) {
                pendingDismiss = true;
            } else if (eventValue == 0 && pendingDismiss) {
                handleKeyFlags(1);
            }
        }
    }

    @Override
    public boolean handleKeyFlags(int i) {
        ScreenEvent sceneEvent = getCurrentWidget().getSceneData();
        // Falls back to the base handling when the scene has no ScreenEvent or a host binding
        // exists. Otherwise it switches layer and reports the key as handled.
        if (sceneEvent == null || getHostBinding() != null) {
            return super.handleKeyFlags(i);
        }
        setLayer(sceneEvent);
        return true;
    }

    @Override
    protected void attachRoot() {
        // The base attaches the root first, so a nested scene is attached into an already attached
        // root.
        super.attachRoot();
        SceneBase2 root = getRootWidget();
        SceneBase2 scene = sceneView;
        if (root != scene) {
            attachWidget(scene);
        }
    }
}
