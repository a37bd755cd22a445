/*
 * Links the engine's rendering to Android. Images come from a BitmapLoader, and each layer is a
 * GameSurfaceView wrapped in a ViewSurface.
 */
package com.game.platform.view.canvas;

import android.content.Context;

import com.b.e.al.input.InputManager;
import com.b.e.engine.GameEngine;
import com.b.e.view.Layer;
import com.b.e.view.Listener;
import com.zaldarel.draw.RenderHost;
import com.game.platform.android.input.AndroidInputHandler;

public class CanvasFactory extends RenderHost {

    public CanvasFactory(GameEngine host, Context context) {
        super(host, new BitmapLoader(host, context));
        this.context4 = context;
    }

    @Override
    protected Layer createTween(Listener action, InputManager input, int dropFlags) {
        AndroidInputHandler inputM = (AndroidInputHandler) input;
        GameSurfaceView view = new GameSurfaceView(context4, action, inputM);
        return new ViewSurface(this, view);
    }

    private final Context context4;

}
