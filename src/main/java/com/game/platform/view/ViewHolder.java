/*
 * Wraps a main view and an auxiliary view that a layer keeps in its slots; dispose drops only the
 * main view reference.
 */
package com.game.platform.view;

import android.view.View;

import com.core.util.Disposable;

public class ViewHolder implements Disposable {

    private View mainView, auxView;

    public ViewHolder(View mView) {
        mainView = mView;
    }

    @Override
    public void dispose() {
        // After dispose, getMainView returns null, while auxView is left unchanged.
        mainView = null;
    }

    public final View getMainView() {
        return mainView;
    }

    public final View getAuxView() {
        return auxView;
    }

}
