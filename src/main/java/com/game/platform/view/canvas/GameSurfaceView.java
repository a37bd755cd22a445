/*
 * Provides a SurfaceView where engine frames are drawn and which passes user input to the engine.
 * The surface callbacks set surfaceReady, and drawFrame draws only while it is true. drawFrame
 * locks the holder's canvas, draws through the owning host's runTween while synchronized on the
 * holder, and posts the canvas in finally. Key, touch and generic motion events go to the
 * AndroidInputHandler. Focus and window visibility changes report onShow or onHide to the
 * listener. Size changes reach the linked ViewSurface and the listener.
 */
package com.game.platform.view.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.b.e.tag.TagUtils;
import com.b.e.view.Listener;
import com.game.platform.android.input.AndroidInputHandler;
import com.game.platform.view.DrawableView;

/*
 * a view containing a drawing game
 */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
    DrawableView {

    private Listener listener;
    private AndroidInputHandler inputHandler;
    private SurfaceHolder holder;
    private ViewSurface drawSurface;
    /**
     * Controls whether surfaceChanged forwards the new size to the listener; it starts true.
     */
    private boolean notifyResize = true;
    private boolean surfaceReady;

    /**
     * Registers itself as the holder callback so that surface events update surfaceReady, and
     * becomes focusable so that it receives key events.
     */
    public GameSurfaceView(Context context, Listener l, AndroidInputHandler inputMan) {
        super(context);

        this.listener = l;
        this.inputHandler = inputMan;
        SurfaceHolder holder = getHolder();
        this.holder = holder;
        holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setId(TagUtils.packString("BOBW"));
    }

    /**
     * setDrawSurface must have been called before this, because drawSurface is used without a null
     * check.
     */
    public void drawCanvas(Canvas canvas) {
        ViewSurface draw = drawSurface;
        draw.getOwner().runTween(draw, canvas, listener);
    }

    @Override
    public boolean isInterruptible() {
        return false;
    }

    @Override
    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    /**
     * lockCanvas can return null, and then nothing is drawn. Any exception while drawing is
     * dropped, and the finally block still posts a locked canvas so the surface is not left
     * locked.
     */
    @Override
    public void drawFrame() {
        if (isSurfaceReady()) {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    synchronized (holder) {
                        drawCanvas(canvas);
                    }
                }
            }
            catch (Exception e) {
            }
            finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public Listener getListener() {
        return listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // A shown view sends onShow and a hidden one sends onHide, in both this handler and the
        // visibility handler.
        if (this.isShown()) {
            listener.onShow();
        }
        else {
            listener.onHide();
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return inputHandler.handleGenericMotion(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return inputHandler.handleKey(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return inputHandler.handleKeyUp(keyCode, event);
    }

    /**
     * Always returns true, so the view keeps receiving the rest of each touch gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        inputHandler.handleTouch(event);
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.isShown()) {
            listener.onShow();
        }
        else {
            listener.onHide();
        }
    }

    @Override
    public void setDrawSurface(ViewSurface v) {
        this.drawSurface = v;
    }

    /**
     * Left empty: frames are drawn on the surface through drawFrame, not through the normal view
     * draw pass.
     */
    @Override
    protected void onDraw(Canvas c) {

    }

    /**
     * The resize reaches the ViewSurface before the listener, and surfaceReady is also set here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        ViewSurface surf = drawSurface;
        if (surf != null) {
            surf.onResize(width, height);
        }
        if (notifyResize) listener.onResize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceReady is cleared first so that drawFrame stops locking the canvas, and then the
        // ViewSurface is told to finish.
        surfaceReady = false;
        ViewSurface finishable = drawSurface;
        if (finishable != null) {
            finishable.onFinish();
        }
    }
}
