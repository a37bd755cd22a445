package com.b.e.q.scene;

import com.app.bits.BitUtils;
import com.app.bits.FlagSet;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.CollisionUtil;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.geom.Shape;
import com.b.e.q.geom.Sphere3D;
import com.game.engine.math.vector.Vector3;
import com.b.e.q.transform2.Transform;
import com.core.util.Copyable;

/**
 * A basic component used for picking objects by direct intersection
 * testing against a ray.
 */
public class PickNode extends FlagSet implements Copyable {

    /**
     * Bounds after the last transform.
     */
    protected Sphere3D boundsCache;
    /**
     * Picking shape (local)
     */
    protected BoundingBox shape;
    /**
     * Bounds derived from the picking shape.
     */
    protected Sphere3D bounds;

    /**
     * Creates a new instance with flags 1, 2 and 4 set.
     */
    public PickNode() {
        // Flags 1, 2 and 4 match the components bounds, boundsCache and shape, so a new node
        // starts with all three created.
        this(0x00000007);
    }

    protected PickNode(int flags) {
        // Runs the component checks, so each component named by the flags is created before the
        // constructor returns.
        setFlags(flags);
    }

    /**
     * Copy constructor.
     */
    public PickNode(PickNode other) {
        // The fields are still null here, so each merge takes its value from the other node alone.
        copyFrom(other);
        setFlag(other.getFlags());
    }

    /**
     * Creates or drops a component and updates the matching flag.
     */
    private Shape resolveChild(Shape child, boolean create, int flag, int kind) {
        if (create) {
            if (child == null) {
                // A new component sets its flag only when it was actually created; an existing one
                // is kept as it is.
                child = CollisionUtil.createShape(kind, 4);
                setFlag(flag);
            }
        } else if (child != null) {
            // Clearing a flag that is already clear is skipped, since a null child takes neither
            // branch.
            child = null;
            clearFlag(flag);
        }
        return child;
    }

    private void copyFrom(PickNode other) {
        // All three components go through the merge, so a null field in the other node is passed
        // straight to it.
        bounds = (Sphere3D) Shape.copyInto(other.bounds, bounds);
        boundsCache = (Sphere3D) Shape.copyInto(other.boundsCache, boundsCache);
        shape = (BoundingBox) Shape.copyInto((Shape) other.shape, (Shape) shape);
    }

    /**
     * Tests the given ray against the bounds first, then against the shape.
     * @return Distance from origin to the nearest contact point.
     * Returns {@link Float#MAX_VALUE} if no collision occurred.
     */
    public float pickDistance(Ray3D ray) {
        Sphere3D currentBounds = this.bounds;
        float distance = Float.MAX_VALUE;
        if (currentBounds != null) {
            // The sphere acts as a cheap early test; a miss returns MAX_VALUE without testing the
            // shape.
            distance = currentBounds.raycast(ray, (Vector3) null);
            if (distance != Float.MAX_VALUE) {
                BoundingBox currentShape = shape;
                if (currentShape != null) {
                    // After a sphere hit, the shape distance replaces the sphere distance, so the
                    // result is the distance to the shape when one exists.
                    distance = currentShape.raycast(ray, (Vector3) null);
                }
            }
        } else {
            // With no bounds, the shape is tested directly.
            BoundingBox currentShape = this.shape;
            if (currentShape != null) {
                distance = currentShape.raycast(ray, (Vector3) null);
            }
        }
        return distance;
    }

    public void setFlags(int flags) {
        // Equal flags skip all work. Otherwise the flags are applied by creating or dropping each
        // component, not by storing the value directly.
        if (getFlags() != flags) {
            ensureComponent(1, BitUtils.hasAllBits(flags, 1));
            ensureComponent(2, BitUtils.hasAllBits(flags, 2));
            ensureComponent(4, BitUtils.hasAllBits(flags, 4));
        }
    }

    /**
     * Sets the local picking shape. A null shape drops the shape when flag 16
     * is set, otherwise it zeroes the current one.
     */
    public void setShape(BoundingBox newShape) {
        BoundingBox current = shape;
        int dropFlag = 16;
        if (newShape == null) {
            // shape destroyed
            if (hasAnyFlag(dropFlag)) {
                // Flag 16 means a null shape removes the component instead of keeping a zeroed
                // box.
                ensureComponent(4, false);
            } else {
                // Without flag 16 the shape must already exist, since a null current shape here is
                // dereferenced.
                current.setZero();
            }
        } else {
            // With flags 8 and 16 set, a new shape whose outcode has bit 0 set drops the component
            // instead of being copied.
            if (hasAnyFlag(8) && (newShape.getOutcode() & 1) != 0 && hasAnyFlag(dropFlag)) {
                ensureComponent(4, false);
                return;
            }
            BoundingBox target = current == null
                    ? (BoundingBox) ensureComponent(4, true)
                    : current;
            // The new shape's values are copied into the owned box, so the caller keeps its own
            // instance.
            target.setTo(newShape);
        }
    }

    /**
     * Applies a shape onto the given bounds.
     */
    protected void applyBounds(Sphere3D target, BoundingBox source) {
        target.setFromBox(source);
    }

    /**
     * Copies the bounds into the cached bounds and transforms them.
     */
    public void applyTransform(Transform transform) {
        if (bounds == null) {
            if (boundsCache != null) {
                // Without bounds, any cached copy is stale and is dropped.
                ensureComponent(2, false);
            }
        } else {
            Sphere3D cache = boundsCache;
            if (cache == null) {
                cache = (Sphere3D) ensureComponent(2, true);
            }

            // The cache is overwritten on every call, so transforms never stack up across calls.
            cache.x = bounds.x;
            cache.y = bounds.y;
            cache.z = bounds.z;
            cache.radius = bounds.radius;

            if (transform != null) {
                transform.addTo(cache);
            }
        }
    }

    /**
     * Creates or removes a component as required.
     */
    protected Shape ensureComponent(int component, boolean create) {
        // Components 2 and 4 select the cache and the shape; any other value falls through to
        // bounds under flag 1.
        if (component == 2) {
            Shape result = resolveChild(boundsCache, create, 2, 0);
            boundsCache = (Sphere3D) result;
            return result;
        } else if (component == 4) {
            Shape result = resolveChild(shape, create, 4, 1);
            shape = (BoundingBox) result;
            return result;
        } else {
            Shape result = resolveChild(bounds, create, 1, 0);
            bounds = (Sphere3D) result;
            return result;
        }
    }

    public final Sphere3D getBoundsCache() {
        return boundsCache;
    }

    /**
     * Sets the local shape and refreshes the bounds.
     */
    public void setShapeAndRefresh(BoundingBox newShape) {
        setShape(newShape);
        // Must follow setShape, since refresh reads the shape it just set and may drop the bounds.
        refresh();
    }

    /**
     * Local picking shape.
     */
    public final BoundingBox getShape() {
        return shape;
    }

    /**
     * Rebuilds the bounds from the shape, or drops them when there is no shape.
     */
    public void refresh() {
        if (shape == null) {
            // Dropping the bounds makes pickDistance test the shape alone.
            ensureComponent(1, false);
        } else {
            if (bounds == null) {
                ensureComponent(1, true);
            }
            applyBounds(bounds, shape);
        }
    }

    @Override
    public Object copy() {
        return new PickNode(this);
    }
}
