/*
 * Shows a screen that only fills with a background color, read once from the widget cache key
 * colorBackgroundDefault. It clears its scene's own background, and on any event it finishes its
 * layer after the base handling.
 */
package com.b.e.c.game;

import com.b.e.engine.AppScreen;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenFactory;
import com.b.e.q.transform2.Transform;
import com.b.e.view.Graphics;
import com.b.e.scene2.SceneBase2;

public class CloseAppScreen extends AppScreen {

    /**
     * Evaluated once per instance, after the AppScreen constructor returns and before setLanguage
     * runs, so later cache changes are not seen.
     */
    private final int backgroundColor = getWidgetFactory().getCache().getIntValue("colorBackgroundDefault");

    public CloseAppScreen(ScreenFactory factory, int screenType, int screenParam, ScreenConfig config) {
        super(factory, screenType, screenParam, config);
        setLanguage("AppScreenClose");
    }

    @Override
    protected void configureWidget(SceneBase2 sceneBase2) {
        super.configureWidget(sceneBase2);
        sceneBase2.clearBackground();
    }

    @Override
    public void draw(Graphics graphics, Transform transform, int z) {
        // The transform and z are ignored; drawing is only the stored color passed to
        // setAlphaForce.
        graphics.setAlphaForce(backgroundColor);
    }

    @Override
    protected void onEvent(int x) {
        super.onEvent(x);
        findLayer().finish();
    }
}
