/*
 * Moves a scene node along x and y through two ScrollPhysics objects held in slots 0 and 1 of a
 * three-slot array, which subclasses fill through setSprite, typically with instances from
 * createScrollPhysics. Pointer move events fling both axes, while setPosition and alignWith scroll
 * them to a target. drawWithOffset passes each axis position plus a fixed offset to the subclass's
 * drawAt. Slots 0 and 1 must be filled before any of these run, because getSprite returns the raw
 * array entry.
 */
package com.b.e.scene2;

import com.app.pool.Poolable;
import com.b.e.view.PagedScrollPhysics;
import com.b.e.view.ScrollPhysics;
import com.b.e.q.geom.BoundingBox;
import com.game.engine.math.vector.Vector3;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.al.input.Pointer;
import com.b.e.al.input.PointerEvent;

public abstract class PositionedActor extends SceneNode {
    private float offsetX;
    private float offsetY;
    private ChildContainer parentGroup;
    /**
     * Slot 0 is the x axis and slot 1 the y axis in every method here; entries stay null until
     * setSprite fills them.
     */
    private ScrollPhysics[] sprites = new ScrollPhysics[3];
    private int lastEventType = 0;
    private float frameDuration;

    public PositionedActor(SceneBase base, int group, int handleIndex) {
        super(base, group, handleIndex);
        // Scroll duration scales with the base's scale factor, e.g. a factor of 1.5 gives 1500.
        frameDuration = 1000 * base.getScaleFactor();
        getFirstLayer().initialize(7167);
    }

    protected void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setPosition(float x, float y, float dur) {
        // Both axes scroll over frameDuration, so every call animates for the same time.
        getSprite(0).scrollTo(x, frameDuration);
        getSprite(1).scrollTo(y, frameDuration);
    }

    protected void setSprite(int index, ScrollPhysics value) {
        sprites[index] = value;
    }

    public void setParentGroup(ChildContainer parentGroup) {
        this.parentGroup = parentGroup;
    }

    @Override
    public void setSequence(Poolable event) {
        int eventType = event.index;
        // Only event types in mask 7152 are taken. Type 128 is a pointer move (a release is 32):
        // each move sets x and y going at the pointer's velocity, which they keep after release.
        if ((eventType & 7152) != 0) {
            if (event.index == 128) {
                Pointer pointer = ((PointerEvent) event).getPointer();
                for (int i = 0; i < 2; i++) {
                    ScrollPhysics aspect = getSprite(i);
                    float position, distance;
                    if (i == 0) {
                        position = pointer.getLastX();
                        distance = pointer.getX(1);
                    } else {
                        position = pointer.getLastY();
                        distance = pointer.getY(1);
                    }
                    // Each axis fling starts from the pointer's last coordinate on that axis, with
                    // the pointer's velocity taken for the same axis number.
                    aspect.startFling(position, distance, pointer.getVelocity(i));
                }
            }
            // Every accepted event type in the mask is acquired by this actor, not only moves.
            event.acquire(this);
            lastEventType = event.index;
        }
    }

    protected abstract void drawAt(BoundingBox bb, float x, float y);

    protected void drawWithOffset(BoundingBox bb, boolean constrain) {
        ScrollPhysics aspectX = getSprite(0);
        ScrollPhysics aspectY = getSprite(1);
        // Drawing is skipped unless forced or at least one axis reports a range, so an actor with
        // no scroll range on either axis draws only when constrain is true.
        if (constrain || (aspectX.hasRange() || aspectY.hasRange())) {
            drawAt(bb, offsetX + aspectX.getPosition(), offsetY + aspectY.getPosition());
        }
    }

    protected void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public abstract boolean acceptsElement(SceneNode handle);

    public void alignWith(SceneNode source) {
        SceneNode handle = findLayer();
        Vector3 handlePosition = Vector3.obtainTemp();
        BoundingBox handleBounds = handle.getPickShape();
        BoundingBox sourceBounds = source.getPickShape();
        handlePosition.set(sourceBounds.getX(), sourceBounds.getY(), 0);
        source.transformPoint(handle, handlePosition);
        // Subtracting the layer's min corner makes the source's origin land at the layer's origin;
        // e.g. a source origin mapped to (40, 30) with layer min (10, 5) scrolls to (30, 25).
        setPosition(handlePosition.x - handleBounds.minX, handlePosition.y - handleBounds.minY, 0);
        // The temporary vector is released only after the last read of handlePosition.
        Vector3.releaseTemp();
    }

    @Override
    protected void onEvent(int id) {
        super.onEvent(id);
        // Each event redraws at the current scroll positions using the node's pick shape, without
        // forcing.
        drawWithOffset(getPickShape(), false);
    }

    public abstract SceneNode findLayer();

    public final ScrollPhysics getSprite(int key) {
        return sprites[key];
    }

    protected ScrollPhysics createScrollPhysics() {
        // A value of 1 selects paging physics; any other value gives the plain kind.
        boolean horizontal = getValue() == 1;
        if (horizontal) {
            return new PagedScrollPhysics();
        }
        return new ScrollPhysics();
    }

    public final float getFrameDuration() {
        return frameDuration;
    }

    public final ChildContainer getParentGroup() {
        return parentGroup;
    }

    // Names other parts of the engine use for existing members.
    public void setContent(ChildContainer group) {
        setParentGroup(group);
    }

    public void addAll(ChildContainer group) {
        setParentGroup(group);
    }

    public void setTarget(ChildContainer group) {
        setParentGroup(group);
    }
}
