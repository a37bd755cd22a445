/*
 * Drives a SceneBase2's enter (state 3) and exit (state 4) from its elapsed time, each lasting 500
 * by default. handle turns elapsed time into progress for applyProgress. Once progress reaches 1,
 * a transition seen since the last finish earns one call at exactly 1. The next call resets the
 * local transform and then sets state 2 or calls onLeave.
 */
package com.b.e.scene2;

import com.b.e.behavior.Component;

/**
 * 时间动画，在一段时间内进入和退出{SceneBase2}.
 */
public abstract class TimedAction extends StateListener {
    private int inDuration = 500;
    private int outDuration = 500;
    private boolean pending = false;

    public TimedAction() {
    }

    public TimedAction(TimedAction src) {
        super(src);
        // Durations are copied but pending is not, so a copy starts without a pending final call.
        this.inDuration = src.inDuration;
        this.outDuration = src.outDuration;
    }

    protected float progressOf(SceneBase2 target, int state) {
        if (state == 3) {
            // Example: 250 elapsed with a 500 in-duration gives 0.5.
            return (float) target.getElapsed() / inDuration;
        } else if (state == 4) {
            return (float) target.getElapsed() / outDuration;
        }
        return 0f;
    }

    @Override
    public void onTransition(Component emitter, int param, int data) {
        super.onTransition(emitter, param, data);
        // Set after every transition callback, whatever the emitter or data.
        pending = true;
    }

    @Override
    protected void handle(SceneBase2 target, int state, int type) {
        if (state == 3 || state == 4) {
            float percents = progressOf(target, state);
            if (percents < 1.0f) {
                applyProgress(target, state, percents);
            } else if (pending) {
                applyProgress(target, state, 1.0f);
                pending = false;
            } else {
                target.getLocalTransform().reset();
                if (state == 3) {
                    target.setState(2);
                } else if (state == 4) {
                    target.onLeave();
                }
            }
        }
    }

    protected abstract void applyProgress(SceneBase2 target, int state, float percents);

}
