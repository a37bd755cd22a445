/*
 * A layer that holds up to two views in ViewHolder slots, read by index through getSlot. The
 * constructor links each DrawableView back to this layer. refresh, and the view listener lookup,
 * both use the main view in slot 0.
 */
package com.game.platform.view.canvas;

import android.view.View;

import com.core.util.DisposeUtil;
import com.b.e.view.Layer;
import com.b.e.view.Listener;
import com.b.e.view.TweenHost;
import com.game.platform.view.DrawableView;
import com.game.platform.view.ViewHolder;

public class ViewSurface extends Layer {

    private ViewHolder[] viewHandles;

    public ViewSurface(TweenHost host, View mainView) {
        this(host, new View[] { mainView });
    }

    public ViewSurface(TweenHost tween, View[] views) {
        super(tween);

        // There are always two slots; ActivityViewRoot reads slot 0 as the leading view and slot 1
        // as the trailing view.
        final ViewHolder[] handles = new ViewHolder[2];
        viewHandles = handles;
        int rw = views.length;
        addFlags(16);
        for (int i = 0; i < rw; ++i) {
            View v = views[i];
            if (v instanceof DrawableView) {
                ((DrawableView) v).setDrawSurface(this);
            }
            handles[i] = new ViewHolder(v);
        }
    }

    @Override
    public void dispose() {
        DisposeUtil.disposeAll(viewHandles, true);
    }

    @Override
    public void setSlot(int id, Object value) {
        viewHandles[id] = (ViewHolder) value;
    }

    /**
     * An id past the array gives null instead of an exception.
     */
    @Override
    public Object getSlot(int id) {
        final ViewHolder[] handles = viewHandles;
        return id < handles.length ? handles[id] : null;
    }

    /**
     * Draws a frame only when the main view in slot 0 is a DrawableView.
     */
    @Override
    public void refresh() {
        final View v = viewHandles[0].getMainView();
        if (v instanceof DrawableView) ((DrawableView) v).drawFrame();
    }

    /**
     * GameSurfaceView calls this when its surface size changes; the body is empty here.
     */
    public void onResize(int w2, int h) {

    }

    /**
     * GameSurfaceView calls this when its surface is destroyed; the body is empty here.
     */
    public void onFinish() {

    }

    public Listener getViewListener() {
        final View v = viewHandles[0].getMainView();
        if (v instanceof DrawableView) return ((DrawableView) v).getListener();
        return null;
    }

}
