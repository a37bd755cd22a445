/*
 * Provides an entry screen that draws nothing and, on an event, hands control to the next screen.
 * That screen is the SCREEN_FIRST property when it holds a ScreenEvent, otherwise a default
 * ScreenEvent of kind 1 with config 565.
 */
package com.b.e.c.game;

import com.b.e.engine.AppScreen;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.ScreenFactory;
import com.b.e.q.transform2.Transform;
import com.b.e.view.Graphics;
import com.b.e.scene2.SceneBase2;

public class InitAppScreen extends AppScreen {

    public InitAppScreen(ScreenFactory factory, int screenType, int screenParam, ScreenConfig config) {
        super(factory, screenType, screenParam, config);
        setFlagBits(3, 1);
        setLanguage("AppScreenInit");
    }

    @Override
    protected void configureWidget(SceneBase2 sceneBase2) {
        super.configureWidget(sceneBase2);
        sceneBase2.clearBackground();
    }

    @Override
    public void draw(Graphics graphics, Transform transform, int z) {
    }

    @Override
    protected void onEvent(int w) {
        super.onEvent(w);
        // A null or non-ScreenEvent value fails the instanceof test, which selects the default
        // screen.
        Object next = getAspectX().getProperties().getValue("SCREEN_FIRST");
        if (next instanceof ScreenEvent) {
            setLayer((ScreenEvent) next);
        } else {
            setLayer(new ScreenEvent(1, new ScreenConfig(565)));
        }
    }
}
