/*
 * Puts the views of the engine's current target into the host Activity and keeps the screen on
 * while the root is active. setTarget passes the new target to the UI thread, where applyState
 * reads slots 0 and 1 of the target's layer through ViewHolder objects. Without a root layout,
 * only the leading view becomes the activity content. With a root layout, the leading view is
 * swapped into position 0 and the trailing view into position 1 of a FrameLayout, which then
 * becomes the content view. Extra views added through addChildView are tracked in childViews so
 * the same view is not added twice.
 */
package com.game.platform.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.util.array.ObjectList;
import com.b.e.view.ControlBase;
import com.b.e.view.Layer;
import com.b.e.view.Target;

public class ActivityViewRoot extends ControlBase {

    private Activity activity;
    /**
     * contentView is updated only through setActivityContent; leadingView and trailingView are the
     * views currently placed in rootLayout.
     */
    private View contentView, leadingView, trailingView;
    private ViewGroup rootLayout;
    /**
     * Holds the extra views added through addChildView and is checked to reject duplicates.
     */
    private ObjectList childViews = new ObjectList(4, 8);

    private final Display display;

    /**
     * The display's horizontal and vertical dpi go to setRadius; rootLayout is created only when
     * rootLayoutActive is true, and the other methods that use it expect it to be set.
     */
    public ActivityViewRoot(Activity host, boolean addFlag, boolean rootLayoutActive) {
        activity = host;
        Display newDisplay = activity.getWindowManager().getDefaultDisplay();
        display = newDisplay;
        DisplayMetrics pix = new DisplayMetrics();
        newDisplay.getMetrics(pix);
        setRadius(pix.xdpi, pix.ydpi);
        host.runOnUiThread(new Runnable() {
            public void run() {

                createRootLayout();

            }
        });
        if (rootLayoutActive) {
            rootLayout = createRootLayout();
        }
    }

    /**
     * Replaces the old view with the new one in rootLayout and returns the new one, which the
     * caller stores as its current view. Identical views cause no change. A null new view only
     * removes the old one. The insert index is clamped to the child count, so position 1 in an
     * empty layout becomes index 0. Any exception from the view calls is ignored, and the new view
     * is still returned.
     */
    private View swapView(View viewAdd, View from, View child, int position) {
        if (viewAdd != from) {
            try {
                if (from == null) {
                    rootLayout.removeView(viewAdd);
                }
                else {
                    if (viewAdd != null) {
                        rootLayout.removeView(viewAdd);
                    }
                    rootLayout.addView(from, Math.min(position, rootLayout.getChildCount()));
                    if (from instanceof ViewGroup) {
                        if (child != null) {
                            ((ViewGroup) from).addView(child);
                        }
                    }
                }
            }
            catch (Exception ex) {
            }
        }
        return from;
    }

    /**
     * Returns null when the layer has no holder in that slot; if an array is given, its first
     * element receives the holder's auxiliary view.
     */
    private View resolveView(Layer l, int type, View[] supertype) {
        ViewHolder vSurface = (ViewHolder) l.getSlot(type);
        if (vSurface == null) return null;
        final View mainView = vSurface.getMainView();
        if (supertype != null) supertype[0] = vSurface.getAuxView();
        return mainView;
    }

    private void setActivityContent(Activity activity, View content) {
        activity.setContentView(content);
        contentView = content;
    }

    /**
     * Runs on the UI thread. A null target yields null leading and trailing views, which removes
     * both from the root layout.
     */
    private void applyState(Target state) {
        final View leading, trailing;
        View[] auxioy = new View[1];
        Activity activity = this.activity;
        {
            if (state == null) {
                leading = trailing = null;
            }
            else {
                Layer cl = state.getLayer();
                leading = resolveView(cl, 0, null);
                trailing = resolveView(cl, 1, auxioy);
            }
        }
        // Without a root layout, the leading view is set as content only when it differs from both
        // the tracked leading view and the tracked content view.
        if (rootLayout == null) {
            if (leading != leadingView && contentView != leading) {
                activity.setContentView(leading);
            }
        }
        else {
            // The previously placed views are passed as the ones to remove, and the results become
            // the new tracked views.
            View anchor = leadingView;
            leadingView = swapView(anchor, leading, null, 0);
            anchor = trailingView;
            // The trailing view also receives the auxiliary view from slot 1 as its child, if it
            // is a ViewGroup.
            trailingView = swapView(anchor, trailing, auxioy[0], 1);
            if (contentView != rootLayout) {
                setActivityContent(activity, rootLayout);
            }
        }
        // The leading view takes focus so that key input reaches it.
        if (leading != null) {
            leading.requestFocus();
            leading.setVisibility(View.VISIBLE);
        }
        if (trailing != null) {
            trailing.setVisibility(View.VISIBLE);
        }
    }

    private ViewGroup createRootLayout() {
        ViewGroup layout = new FrameLayout(activity.getApplicationContext());
        return layout;
    }

    /**
     * The target is recorded by the superclass at once, but the views change later on the UI
     * thread.
     */
    @Override
    public void setTarget(final Target newState) {
        super.setTarget(newState);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                applyState(newState);
            }
        });
    }

    /**
     * True adds FLAG_KEEP_SCREEN_ON to the window and false clears it; window changes are posted
     * to the UI thread.
     */
    @Override
    public void setActive(boolean active) {
        Activity activity = this.activity;
        if (active) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });

        }
        else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });

        }
    }

    public final boolean containsView(View v) {
        return childViews.contains(v);
    }

    /**
     * The index is computed before the add. With two children already in the layout, the first
     * extra view gets min(1, 2) = 1. A view already in childViews is ignored.
     */
    public void addChildView(View v) {
        ViewGroup rl = rootLayout;
        if (childViews.indexOf(v) == -1) {
            int index = childViews.size() + 1;
            childViews.add(v);
            rl.addView(v, Math.min(index, rl.getChildCount()));
        }

    }

    /**
     * The view is dropped from both the tracking list and the root layout.
     */
    public void removeChildView(View v) {

        childViews.remove(v);
        rootLayout.removeView(v);

    }
}
