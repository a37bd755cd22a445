package com.b.e.scene2;

import com.game.engine.math.vector.Vector3;
import com.app.engine.scene.layout.Container;
import com.util.array.ObjectList;

/**
 * Implements a track which stores selectable items.
 */
public class SelectionTracker extends Container {

    protected float minX;

    protected float minY;

    protected float maxX;

    protected float maxY;

    private float radius;

    /**
     * Each tracker owns its color vectors; setters copy values in rather than keep the caller's
     * vector.
     */
    private Vector3 upColor = new Vector3(0.0f, 1.0f, 0.0f);

    private Vector3 downColor = new Vector3(0.0f, 0.5f, 0.0f);

    private int sortOrder = 0;

    /**
     * Instantiates a new selection tracker.
     *
     * @param layer the layer
     * @param kind the kind
     * @param subKind the sub kind
     */
    public SelectionTracker(final SceneBase layer, final int kind, final int subKind) {
        super(layer, kind, subKind);
        // The constructor sets the same gravity value on all three arguments and adds flag 16.
        setGravity(1 << 1, 1 << 1, 1 << 1);
        addFlags(16);
    }

    /**
     * Sets the radius.
     *
     * @param f the new radius
     */
    public void setRadius(final float f) {
        this.radius = f;
    }

    /**
     * Sets the bounds.
     *
     * @param x1 the x 1
     * @param y1 the y 1
     * @param x2 the x 2
     * @param y2 the y 2
     */
    public void setBounds(final float x1, final float y1, final float x2, final float y2) {
        this.minX = x1;
        this.minY = y1;
        this.maxX = x2;
        this.maxY = y2;
    }

    /**
     * Swaps the colors and the sort order with the given tracker.
     *
     * @param tracker the tracker
     */
    public void copyFrom(final SelectionTracker tracker) {
        // Despite the name, this is a swap: values are saved into temporaries first so neither
        // side overwrites the other's.
        final Vector3 tempUp = new Vector3(this.upColor);
        final Vector3 tempDown = new Vector3(this.downColor);
        final int order = this.sortOrder;
        this.upColor.set(tracker.upColor);
        this.downColor.set(tracker.downColor);
        this.sortOrder = tracker.sortOrder;
        tracker.upColor.set(tempUp);
        tracker.downColor.set(tempDown);
        tracker.sortOrder = order;
    }

    /**
     * Adds the all.
     *
     * @param items the items
     */
    public final void addAll(final ObjectList items) {
        for (int count = items.size(), i = 0; i < count; ++i) {
            this.addItem((SelectableItem) items.get(i));
        }
    }

    /**
     * Sets the up color.
     *
     * @param col the new up color
     */
    public void setUpColor(final Vector3 col) {
        this.upColor.set(col);
    }

    /**
     * Sets the down color.
     *
     * @param col the new down color
     * @param priority the sort order
     */
    public void setDownColor(final Vector3 col, final int priority) {
        this.downColor.set(col);
        this.sortOrder = priority;
    }

    /**
     * Add an item to the tracker.
     *
     * @param item the new item
     * @return true, if the item was not tracked yet
     */
    public boolean addItem(final SelectableItem item) {
        boolean isNewItem;
        // Duplicates are ignored, so an item appears at most once.
        if (isNewItem = (this.indexOf(item) == -1)) {
            this.addChildAt(item);
        }
        return isNewItem;
    }

    /**
     * Removes the item.
     *
     * @param item the item
     */
    public void removeItem(final SelectableItem item) {
        // Removing an item that is not tracked does nothing.
        if (this.indexOf(item) != -1) {
            this.removeChild(item);
        }
    }

    /**
     * Copies the up color into the given vector.
     *
     * @param col the col
     */
    public final void readUpColor(final Vector3 col) {
        col.set(this.upColor);
    }

    /**
     * Removes the all.
     *
     * @param items the items
     */
    public final void removeAll(final ObjectList items) {
        for (int count = items.size(), i = 0; i < count; ++i) {
            this.removeItem((SelectableItem) items.get(i));
        }
    }

    /**
     * Return the total number of elements.
     *
     * @return the count
     */
    public final int getCount() {
        return this.getChildCount();
    }

    /**
     * Gets the down color.
     *
     * @return the down color
     */
    protected final Vector3 getDownColor() {
        return this.downColor;
    }

    /**
     * Gets the sort order.
     *
     * @return the sort order
     */
    protected final int getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Gets the radius.
     *
     * @return the radius
     */
    public final float getRadius() {
        return this.radius;
    }

    // Names other parts of the engine use for existing members.
    public final boolean containsItem(final com.b.e.scene.SceneNode item) {
        return this.indexOf(item) != -1;
    }
}
