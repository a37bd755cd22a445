/*
 * Contract for a view that the engine draws frame by frame: it reports whether its surface can be
 * drawn, gives its listener and Android view, and is linked to the ViewSurface that owns it.
 */
package com.game.platform.view;

import android.view.View;

import com.b.e.view.Listener;
import com.game.platform.view.canvas.ViewSurface;

public interface DrawableView {

    public void drawFrame();

    public void onResume();

    public void onPause();

    public View getView();

    public Listener getListener();

    public boolean isInterruptible();

    public boolean isSurfaceReady();

    public void setDrawSurface(ViewSurface v);

}
