/*
 * Base for named flag sets that are driven by integer steps through onValue. Each step adds to
 * count and, only while enabled, is passed to the onAdvance hook that subclasses override.
 */
package com.b.e.scene;

import com.app.bits.FlagSet;
import com.core.util.Copyable;
import com.core.util.IntTarget;

public abstract class NodeBase extends FlagSet implements Copyable, IntTarget {

    private final String name;

    private boolean enabled = true;
    private boolean visible;

    private int count;
    private int remaining;

    private SceneNode owner;

    public NodeBase() {
        this(null);
    }

    public NodeBase(String name) {
        this.name = name;
    }

    public void setOwner(SceneNode node) {
        this.owner = node;
    }

    /**
     * Only a real change of the enabled state restarts count at zero; any pending countdown in
     * remaining is cancelled in every case.
     */
    public void setActive(boolean flag) {
        if (enabled != flag) {
            count = 0;
        }
        enabled = flag;
        remaining = 0;
    }

    @Override
    public void onValue(int value) {
        this.count += value;
        // A nonzero remaining counts down; once it reaches zero or below, enabled takes the value
        // of visible.
        if (remaining != 0) {
            remaining -= value;
            if (remaining <= 0) {
                setActive(visible);
            }
        }
        if (enabled) {
            onAdvance(value);
        }
    }

    protected void onAdvance(int time) {
    }

    public final String getName() {
        return name;
    }

}
