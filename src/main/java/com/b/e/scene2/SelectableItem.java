package com.b.e.scene2;

import com.b.e.al.visitors.InputNode;
import com.b.e.behavior.Behavior;
import com.b.e.n.text.TextBase;
import com.b.e.numeric.MathUtils;

/**
 * A UI element able to accept focus and select predefined actions, it is also
 * able to activate/deactivate (disable) itself.
 */
public abstract class SelectableItem extends SceneObject {

    /**
     * Target element selected when activating the item.
     */
    private final TargetQuery query;

    /**
     * The index step applied on the next layout pass.
     */
    private int pendingIndex;

    private int mode = 2;

    /**
     * The index applied after a selection, or -1 if not defined.
     */
    private int defaultIndex = -1;

    /**
     * Instantiates a new selectable item.
     *
     * @param layer
     *            the layer
     * @param kind
     *            the kind
     * @param subKind
     *            the sub kind
     * @param targetQuery
     *            the target query
     */
    protected SelectableItem(final SceneBase layer, final int kind, final int subKind, final TargetQuery targetQuery) {
        super(layer, kind, subKind);
        this.query = targetQuery;
        if (targetQuery.target != null) {
            this.setSequence(targetQuery.target);
        }
    }

    /**
     * Applies the pending or the default frame index when the state changes.
     *
     * @param widthChanged
     *            the width changed
     * @param heightChanged
     *            the height changed
     */
    @Override
    protected void onLayout(final int widthChanged, final int heightChanged) {
        super.onLayout(widthChanged, heightChanged);
        // Index changes apply only to items with more than one frame.
        if (this.getFrameCount() > 1) {
            // State 2 applies the pending step, then clears it to 0; state 0 applies the default
            // target if one is defined.
            if (heightChanged == 2) {
                final int index = this.computeNext(this.pendingIndex);
                if (index != -1) {
                    this.setFrameIndex(index);
                }
                this.pendingIndex = 0;
            } else if (heightChanged == 0) {
                final int index = this.getDefaultTarget();
                if (index != -1) {
                    this.setFrameIndex(index);
                }
            }
        }
        // Any state other than 0 sets flag 12, unless flag 9 is set.
        if (heightChanged != 0 && !this.hasFlag(1 << 9)) {
            this.addFlag(1 << 12);
        }
    }

    /**
     * Returns the state following the current one.
     *
     * @return the next state
     */
    @Override
    protected int getNextState() {
        // State 2 leads to 4, state 3 leads to 2, and every other state leads to 0.
        switch (this.state) {
        case 2:
            return 4;
        case 3:
            return 2;
        default:
            return 0;
        }
    }

    /**
     * Enable/disable state explicitly.
     *
     * @param enabled
     *            the enabled
     */
    public void setEnabledState(final boolean enabled) {
        this.applyEnabled(enabled);
        // State 7 is the disabled state that isNotMode7 checks.
        this.setState(enabled ? 0 : 7);
    }

    /**
     * Sets the state (enabled/disabled).
     *
     * @param active
     *            the state
     */
    public final void setActive(final boolean active) {
        // Only acts when the requested state differs from the current one, so repeated calls do
        // nothing.
        if (this.isNotMode7() != active) {
            this.setEnabledState(active);
        }
    }

    /**
     * Apply enabled state to the layer and cache it.
     *
     * @param enabled
     *            the new enabled
     */
    public void applyEnabled(final boolean enabled) {
        // Flag 24 is the disabled bit checked by isIdle and selectIndex.
        this.setFlag(1 << 24, !enabled);
        this.getLayer().setInteractive(enabled);
    }

    /**
     * Apply enabled state to the element.
     *
     * @param enabled
     *            the new enabled
     */
    public void applyState(final boolean enabled) {
        this.setEnabled(false);
        final InputNode layer = this.getLayer();
        layer.setLayerEnabled(enabled);
        layer.initialize(enabled ? 1 | 2 | 4 | 8 : 0);
        layer.deactivate();
    }

    /**
     * Compute the next index.
     *
     * @param index
     *            the index
     * @return the int
     */
    protected int computeNext(final int index) {
        if (index != 0) {
            // With flag 25 set the index clamps at the ends; otherwise it wraps. Example with 4
            // frames at index 3 and a step of 1: clamp gives 3, wrap gives 0.
            return this.hasFlag(1 << 25) ? MathUtils.clampInt(this.getFrameIndex() + index, 0, this.getFrameCount() - 1)
                    : MathUtils.wrapInt(this.getFrameIndex() + index, 0, this.getFrameCount());
        }
        // A zero step yields -1, so the current index is kept.
        return -1;
    }

    /**
     * Return the containing layer.
     *
     * @return the scene base
     */
    public final SceneBase findLayer() {
        return (SceneBase) this.getRoot();
    }

    /**
     * Select the specified index and advance the state.
     *
     * @param index
     *            the new index
     */
    protected void selectIndex(final int index) {
        // Disabled items, those with flag 24 set, ignore selection.
        if (!this.hasFlag(1 << 24)) {
            if ((this.state == 0) || (this.state == 4)) {
                this.pendingIndex = index;
                this.setState(3);
            } else if (this.state == 2) {
                this.setState(4);
            } else {
                if (this.state == 3) {
                    this.setState(2);
                }
                this.pendingIndex = index;
                this.setState(3);
            }
            // The loop follows getPreferredHeight until no flags are pending, so the state may
            // move through several steps before the default index is applied.
            while (this.hasPendingFlags()) {
                if (!this.setState(this.getNextState())) break;
            }
            if (this.defaultIndex != -1) {
                this.applyIndex(this.defaultIndex);
            }
        }
    }

    /**
     * Applies the specified index.
     *
     * @param newIndex
     *            the new index
     */
    protected abstract void applyIndex(int newIndex);

    /**
     * Returns whether this item is not disabled.
     *
     * @return true, if is idle
     */
    public final boolean isIdle() {
        return !this.hasFlag(1 << 24);
    }

    /**
     * Return the query of this item.
     *
     * @return the query
     */
    public final TargetQuery getAspectX() {
        return this.query;
    }

    /**
     * Reset states and return to the elements initial state.
     */
    public final void reset() {
        this.applyState(true);
    }

    /**
     * Sets the default index. This is the index which is applied after a
     * selection.
     *
     * @param index
     *            the new default index
     */
    public void setDefaultIndex(final int index) {
        this.defaultIndex = index;
    }

    /**
     * Return the frame index to use in idle state.
     *
     * @return the default target index, or -1 if not defined
     */
    protected int getDefaultTarget() {
        // Flag 22 makes frame 0 the idle frame; otherwise -1 means keep the current frame.
        return this.hasFlag(1 << 22) ? 0 : -1;
    }

    /**
     * Returns a value indicating whether this item is not in an inactive state.
     *
     * @return true, if this item is not in an inactive state.
     */
    protected final boolean isNotMode7() {
        return this.getState() != 7;
    }

    /**
     * Disable the element.
     */
    public void disable() {
        this.setEnabled(false);
    }

    // Names other parts of the engine use for existing members.
    public final InputNode getView() {
        return getLayer();
    }

    public final void performAction(final int index) {
        selectIndex(index);
    }

    // Lets the scene watch this item's state changes, as SceneBase2.addEntity does for its own items.
    public final void applyTo(final Behavior scene) {
        addBehavior(scene);
    }

    protected final int getMode() {
        return this.mode;
    }

    // A two-frame toggle is on when it shows its second frame.
    public final boolean isOn() {
        return this.getFrameIndex() != 0;
    }

    public final void setSelectedIndex(final int index) {
        this.setFrameIndex(index);
    }

    public final TextBase getText() {
        return this.getTextBase();
    }

    public final void setOwner(final Behavior owner) {
        this.addBehavior(owner);
    }
}
