/*
 * Maintains a tree of nodes whose children sit in a slotted list that may contain null gaps, so
 * most loops count live children until they reach count() instead of scanning to the array length.
 * Each node has a local and a world transform, an optional pick shape, an optional layer mirrored
 * into the nearest ancestor layer, behaviors that may veto state changes, and an optional clip
 * object. Dirty bits in flag word 2 are set by markDirty and by child edits and are consumed
 * top-down by updateTransforms, attachShape and invalidate. Picking runs through pick,
 * drawChildren and renderSelf, and visibility and distance queries go through updateVisibility and
 * computeDistance. Static scratch objects are shared by every instance, so renderSelf,
 * orientTowards and applyFilter reuse the same storage on each call.
 */
package com.b.e.scene;

import com.b.e.behavior.Behavior;
import com.b.e.behavior.BehaviorList;
import com.b.e.behavior.Component;
import com.util.array.ObjectFactory;
import com.util.array.ObjectList;
import com.app.core.pairs.Matches;
import com.app.entity.Entity;
import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.ContactCache;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.geom.Shape;
import com.b.e.q.geom.Shape2D;
import com.b.e.q.scene.PickHelper;
import com.b.e.q.scene.PickNode;
import com.b.e.q.scene.Pickable;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.Transform;
import com.b.e.q.transform2.TransformStack;
import com.game.engine.math.vector.Vector3;
import com.b.e.al.input.EventFilter;
import com.b.e.al.visitors.InputNode;
import com.b.e.al.visitors.PaintNode;
import com.app.pool.Poolable;
import com.b.e.props.PropertyReader;
import com.b.e.props.PropertyWriter;
import com.b.e.view.Drawable;
import com.b.e.view.TargetProvider;
import com.ui.sprite.anim.AnimMapperState;
import com.ui.sprite.anim.ChannelFactory;
import com.ui.sprite.anim.FrameSet;
import com.ui.sprite.anim.Sampler;
import com.b.e.m.TreeWalker;
import com.core.util.Activatable;
import com.core.util.CloneUtil;
import com.core.util.Filter;
import com.core.util.Releasable;
import com.core.util.TargetNotifier;
import com.core.util.ValueSink;

/**
 * Entity that can be attached as a child of another entity.
 */
public class SceneNode extends Entity implements ChildContainer, Component, EventFilter, Sampler, Pickable, Releasable, Activatable {

    // Receives the common ancestor found by applyFilter
    private static SceneNode[] tempNodes = new SceneNode[1];

    // Shared scratch structures for target picking
    private static final ContactCache sharedTransform  = new ContactCache();
    /**
     * Hit list that out.setup binds to the shared contact cache in renderSelf; it is cleared
     * before each use, so only the current query's hits are read.
     */
    private static final ObjectList sharedList   = new ObjectList(8, 16);
    private static final Filter sharedRegion = new Filter();

    // Scratch vector for ray transformation
    private static final Vector3 sharedVector = new Vector3();

    // Orientation mode used by orientTowards
    private short billboardMode;

    // Last result of computeDistance
    protected int cachedDepth;

    private int layoutKey = Integer.MIN_VALUE;

    // Alpha (0-255) for inherited transparency
    private short alpha = (short) 0xFF;

    // Current state index
    protected int state;

    // Time accumulated since the last state change
    private int elapsed;

    // A single behavior or a BehaviorList
    private Behavior behavior;

    // Parent node in the hierarchy (null if root)
    protected SceneNode parent;

    // Controller for frame-based animations
    protected FrameSet controller;

    // Local transformation (relative to parent)
    Transform localTransform;

    // Accumulated world transformation
    protected Transform worldTransform;

    // Node to orient towards, if set
    private SceneNode sourceNode;

    // Node-level picking shape
    protected PickNode appearance;

    // Child nodes
    protected ObjectList children;

    // Layer node bound to this node
    InputNode layer;

    // Optional clip shape
    private com.b.e.q.scene2.SceneNode clipper;

    // Owned elements notified on sampling
    private ObjectList effects;

    // Create a new SceneNode identical to the given one.
    public SceneNode(SceneNode other) {
        // The superclass copies the entity state first; the fields below are then copied or reset
        // one by one.
        super(other);

        this.state = other.state;
        this.elapsed = other.elapsed;
        // The copy starts with no behaviors and no parent; the children copied below get this copy
        // as their parent explicitly.
        this.behavior = null;
        this.parent = null;
        this.layoutKey = other.layoutKey;

        // Clone controller, transforms
        this.controller = (FrameSet) CloneUtil.cloneOf(other.controller);
        this.localTransform = (Transform) CloneUtil.cloneOf(other.localTransform);
        // When the source uses one object for both transforms, the copy shares one object as well,
        // so updateTransforms still skips the world copy (it checks world != local).
        if (other.worldTransform == other.localTransform)
            this.worldTransform = this.localTransform;
        else
            this.worldTransform = (Transform) CloneUtil.cloneOf(other.worldTransform);

        // The orientation source is shared, not copied
        this.sourceNode = other.sourceNode;

        this.appearance = (PickNode) CloneUtil.cloneOf(other.appearance);

        // Deep-copy children
        if (other.children != null) {
            // found counts the non-null slots seen; the loop ends once all count() live children
            // were visited, since the backing array can have null gaps before them.
            int count = other.children.count(), found = 0;

            // The copied list starts out holding the source's entries; in the non-paint branch
            // each live slot is then overwritten with a fresh copy at the same index.
            this.children = (ObjectList) other.children.copy();
            this.children.trimToSize();

            if (count > 0) {
                SceneNode[] srcChildren = (SceneNode[]) other.children.backingArray();

                for (int i = 0; found < count; i++) {
                    SceneNode child = srcChildren[i];

                    if (child != null) {
                        // For kind-10 (paint), only persist paint-type children
                        if (getKey() == 10) {
                            if (child instanceof PaintNode) {
                                SceneNode copy = (SceneNode) child.copy();
                                // false skips invalidateTree on this node while it is still being
                                // built; the copy is not yet part of any tree.
                                copy.setParent(this, false);
                                // Paint children are appended after the current live entries
                                // rather than written back to their source slot.
                                this.children.replaceAt(copy, this.children.count());
                            }
                        } else {
                            SceneNode copy = (SceneNode) child.copy();
                            copy.setParent(this, false);
                            // Writing back at slot i keeps the source's gaps, so slot indexes
                            // match between the source and the copy.
                            this.children.replaceAt(copy, i);
                        }
                        found++;
                    }
                }
            }
        }

        // Copy the layer if present, re-attach to this new node
        this.layer = (InputNode) CloneUtil.cloneOf(other.layer);
        // attachTo binds the copied layer to this new node instead of the source node.
        if (this.layer != null) this.layer.attachTo(this);

        // Copy the clipper and bind it to this node
        if (other.clipper == null) this.clipper = null;
        else {
            this.clipper = (com.b.e.q.scene2.SceneNode) other.clipper.copy();
            // The copied clip object is linked back to this node through its user data.
            this.clipper.setUserData(this);
        }

        // Set up effect stack with proper ownership
        this.effects = ObjectList.copyOf(other.effects);
        if (this.effects != null) {
            // Each entry must be a NodeBase, or the cast throws ClassCastException; every copied
            // effect gets this node as its owner.
            for (int i = 0, cap = this.effects.getSize(); i < cap; i++)
                ((NodeBase) this.effects.get(i)).setOwner(this);
        }
    }

    // Construct a new SceneNode with the specified parent.
    public SceneNode(Scene parent, int kind) {
        // Uses key 0 when the caller gives none.
        this(parent, kind, 0);
    }

    // Construct a new SceneNode with the specified parent and optional reference key.
    public SceneNode(Scene parent, int kind, int key) {
        super(parent, kind, key);
        // -1 means no state has been entered yet, so the first setState call passes -1 as the
        // former state to canTransition, onLayout and onTransition.
        this.state = -1;

        // All nodes start in visible state
        addFlags(1024);

        // Mark as drawable if this type can render
        if (this instanceof Drawable)
            addFlags(2048);
    }

    // Inserts the child before the first slot that compares with the requested order, or appends it.
    private int insertChild(SceneNode child, boolean enabled) {
        SceneNode temp;
        int i;

        SceneNode[] nodes = (SceneNode[]) children.backingArray();
        // Matches.compare must return exactly this marker at the insertion point; addChildAt
        // passes true, so the child goes before the first node that compares as 2.
        int marker = enabled ? 2 : 1;
        int count = children.count();

        for (i = 0; i < count; i++) {
            temp = nodes[i];

            if (Matches.compare(temp, child) == marker) {
                // insertChildAt shifts the later slots up by one and fills slot i through
                // setChild.
                insertChildAt(i, child);
                break;
            }
        }

        // If nothing matched, i equals count after the loop and the child is appended at slot
        // count; the return value is the slot used in either case.
        if (i == count) setChild(count, child);
        return i;
    }

    // Register or deregister the layers of the child sub-hierarchy with the given layer.
    private void attachLayer(InputNode elem, boolean flags) {
        SceneNode node;
        InputNode temp;

        if (children != null) {
            // Recurses through the subtree, stopping at each node that has its own layer, so only
            // the topmost layers below elem are linked to or unlinked from it.
            for (int i = 0, found = 0, length = children.count(); found < length; i++) {
                node = ((SceneNode[]) children.backingArray())[i];
                if (node == null) continue;

                // If the child has no layer yet, descend to assign one
                temp = node.layer;
                // A child without a layer is transparent here: the layers of its descendants
                // belong directly under elem.
                if (temp == null)
                    node.attachLayer(elem, flags);
                    // Otherwise, toggle layer membership based on enable flag
                else {
                    SceneNode layerParent = temp.parent;
                    if (flags) {
                        // Adds only a layer that has no parent yet and takes only one that has a
                        // parent, so repeated calls do not add or remove the same layer twice.
                        if (layerParent == null)
                            elem.addChildAt(temp);
                    } else {
                        if (layerParent != null)
                            elem.takeChild(temp);
                    }
                }

                found++;
            }
        }
    }

    /**
     * Picks each child that has an appearance and flag 1024 through PickHelper with the child's
     * world transform; unlike pick, it does not recurse into the child's own children.
     */
    public static void drawChildren(ObjectList list, Ray3D ray, ValueSink result, boolean enabled) {
        SceneNode node;

        if (list != null) {
            int count = list.count();

            if (count > 0) {
                SceneNode[] nodes = (SceneNode[]) list.backingArray();
                int step = 1;
                int index;

                // Start from the last slot if reverse order is requested
                if (enabled) {
                    // In reverse mode the walk starts at the last slot, getSize()-1, and steps
                    // back, so later slots are tested first; in both directions the loop stops
                    // after count() non-null entries.
                    index = list.getSize() - 1;
                    step = -1;
                } else index = 0;

                for (int found = 0; found < count; index += step) {
                    node = nodes[index];
                    if (node == null) continue;

                    // Perform Pick
                    if ((node.appearance != null) && (node.hasFlag(1024)))
                        PickHelper.renderWithTransform(node, node.worldTransform,
                                ray, result);

                    found++;
                }
            }
        }
    }

    // Links or unlinks this node's layer with the nearest ancestor layer.
    private void updateLayerAttachment(boolean enabled, SceneNode exempt) {
        // Links the layers of this subtree with the nearest ancestor layer, found from the parent
        // through findLayer; exempt is only tested against null, and setLayer passes the parent
        // while setParent passes null.
        InputNode epParent, selLayer = layer;
        SceneNode node = parent;

        if (node != null)
            epParent = node.findLayer();
        else epParent = null;

        // Without its own layer, this node passes the descendants' layers straight to the ancestor
        // layer.
        if (selLayer == null) {
            if (epParent != null)
                attachLayer(epParent, enabled);
        } else {
            if (epParent != null) {
                if (!enabled) {
                    // Disabling takes this node's layer out of the ancestor layer; with exempt
                    // set, the descendants' layers are also unlinked from this node's layer.
                    epParent.takeChild(selLayer);

                    if (exempt != null) {
                        attachLayer(selLayer, false);
                    }

                    return;
                } else {
                    // Enabling puts this layer under the ancestor layer; with exempt set, the
                    // descendants' layers are first moved off the ancestor layer and then linked
                    // under this layer by the final call.
                    epParent.addChildAt(selLayer);

                    if (exempt == null) return;
                    else {
                        attachLayer(epParent, false);
                        enabled = true;
                    }
                }
            }

            // Also reached when no ancestor layer exists: then only the descendants' layers are
            // linked to or unlinked from this node's layer.
            attachLayer(selLayer, enabled);
        }
    }

    protected static PickNode createAppearance() {
        return new PickNode();
    }

    // Accumulate the transform from the given ancestor down to this node.
    private void applyTransform(SceneNode based, Transform result) {
        Transform local = localTransform;

        if ((parent == null) || (parent == based)) {
            // Identity or missing local transforms contribute nothing; result is reset instead of
            // being copied.
            if ((local == null) || (local.isIdentity()))
                result.reset();
            else result.setTransform(local);
        }

        // Otherwise, recursively propagate mapping
        else {
            parent.applyTransform(based, result);
            if ((local == null) || (local.isIdentity()))
                return;
            result.applyTransform(0, local);
        }
    }

    // Sets the parent of this node and updates layer links.
    private void setParent(SceneNode elem, boolean flags) {
        // Paint-kind nodes (kind 10) leave layer links untouched
        boolean key = (getKey() == 10);

        // Unlinking happens while parent still points at the old parent, because
        // updateLayerAttachment finds the ancestor layer through this field.
        if (parent != null) {
            if (!key) {
                // An attached layer is deactivated with flag 2 before it leaves the old ancestor
                // layer.
                if ((layer != null) && (layer.isAttached()))
                    layer.deactivateWithFlags(2);

                updateLayerAttachment(false, null);
            }

            // With flags true, the old parent is invalidated after this node leaves it and the new
            // parent is invalidated after this node joins it.
            if (flags) parent.invalidateTree();
        }

        // Update the reference field with the new parent instance.
        parent = elem;

        if (elem != null) {
            if (!key) updateLayerAttachment(true, null);
            if (flags) parent.invalidateTree();
        }
    }

    // Releases every node in the list that lacks flag 4.
    public static void refreshAll(ObjectList list) {
        SceneNode node;
        int i, count;

        // Reads every slot up to getSize() and calls hasFlag on it, so the list must contain no
        // null entries; flag 4 keeps a node from being released here.
        for (i = 0, count = list.getSize(); i < count; i++) {
            node = (SceneNode) list.get(i);
            if (!node.hasFlag(4)) node.release();
        }
    }

    // Picks the children of this node in reverse order.
    private final void renderSubtree(Ray3D ray, ValueSink result) {
        // true makes drawChildren walk from the last slot back.
        drawChildren(children, ray, result, true);
    }

    /**
     * Gives the size argument for createChildren: 0 when value is false, the length when it is
     * positive, and 4 otherwise. Example: resolveSize(6, true) is 6, resolveSize(0, true) is 4 and
     * resolveSize(6, false) is 0.
     */
    static int resolveSize(int length, boolean value) {
        if (!value) return 0;
        return (length > 0) ? length : 4;
    }

    // Returns this node's layer, or the nearest one among its ancestors.
    private InputNode findLayer() {
        // Returns null when neither this node nor any ancestor has a layer.
        InputNode layer = this.layer;

        if (layer == null) {
            if (parent != null) {
                layer = parent.findLayer();
            }
        }

        return layer;
    }

    private void refreshChildBounds() {
        SceneNode node;
        int count;

        // Bit 2 of word 2 is cleared before the walk, so a flag set again during the walk is kept.
        clearMasked(2, 2);

        if (children != null) {
            count = children.count();

            for (int i = 0, found = 0; found < count; i++) {
                node = ((SceneNode[]) children.backingArray())[i];
                if (node == null) continue;

                // A child with bit 1 gets its own shape attached again, which needs a non-null
                // appearance; a child with only bit 2 repeats this pass over its own children
                // through invalidate.
                if (node.testMasked(2, 1))
                    node.attachShape(node.appearance.getShape());
                else if (node.testMasked(2, 2))
                    node.invalidate();

                found++;
            }
        }
    }

    // Releases the children, detaches from the parent and disposes the layer.
    @Override
    public void dispose() {
        // Children are released first, each one cached or disposed by release, so none of them
        // still points at this node.
        detachChildren();

        if (parent != null) {
            // takeChild runs setParent(null), which unlinks the layers while the layer still
            // exists; the layer is disposed only after that.
            parent.takeChild(this);
        }

        super.dispose();

        if (layer != null) {
            layer.dispose();
            layer = null;
        }
    }

    @Override
    protected int defaultSize() {
        // Word 3 holds the node's state bits (set by screens, scenes and widgets).
        return 4;
    }

    @Override
    public final BoundingBox getPickShape() {
        // null when the node has no appearance.
        return (appearance == null) ? null : appearance.getShape();
    }

    @Override
    public void release() {
        // Nodes flagged 262144 are handed to the scene's node cache instead of being disposed
        if (hasFlag(262144)) {
            // The node leaves its parent before the scene takes it; its own children stay attached
            // to it.
            if (parent != null)
                parent.takeChild(this);
            getRoot().attachNode(this);
        }

        // Otherwise, destroy it
        else dispose();
    }

    @Override
    public int size() {
        // Counts the live children, not the slots.
        return getChildCount();
    }

    // Returns the distance from the pick shape to the given shape.
    public float measureDistance(Shape uiRef, Vector3 vector) {
        // Returns 0 when there is no pick shape or the box is zero-sized.
        BoundingBox bounds = getPickShape();
        float distance = 0.0F;

        if ((bounds == null) || (bounds.isZero()))
            return distance;

        // For a 2D target the box is turned into a pooled 2D rectangle, and the pool is released
        // right after the distance is read.
        if (uiRef instanceof Shape2D) {
            distance = BoundingBox2.fromRect(bounds).
                    distanceTo(uiRef, vector);
            BoundingBox2.releasePool();
        }

        else distance = bounds.distanceTo(uiRef, vector);

        return distance;
    }

    // Puts the element at the given slot and returns the node it replaced.
    public SceneNode setChild(int id, SceneNode elem) {
        // A null element makes this call a removal of that slot.
        if (elem == null)
            return removeChildAt(id);

        if (id > children.getCapacity())
            children.ensureCapacity(id + 1);

        int length = children.getSize();
        SceneNode result = null;

        // Replace the object at this position with the new element
        if (id < length) {
            // Replacing an occupied slot detaches the old node with invalidation and returns it to
            // the caller.
            result = (SceneNode) children.replaceAt(elem, id);

            if (result != null)
                result.setParent(null, true);
        } else {
            // Fill gap with empty slots, if gap exists
            if (id > length) {
                // Gaps are padded with empty slots. Example: size 3 and id 5 add two nulls, so the
                // element lands at index 5.
                children.addNulls(id - length);
            }

            children.add(elem);
        }

        // Called after the slot is written; with true, both the old and the new parent are
        // invalidated.
        elem.setParent(this, true);
        elem.markDirty();

        // Flag 256 on this node's chain makes the next updateVisibility recompute; a child with
        // flag 8192 or 16384 (24576 combines both) also gets 16384 on the chain, so
        // updateOrientation reaches it.
        SentityHelper.setFlagsChain(this, 0, 256);
        if (elem.hasFlag(24576))
            SentityHelper.setFlagsChain(this, 0, 16384);

        // Flag 32 is set whenever a child is stored; takeChildAt clears it once no live child is
        // left.
        addFlags(32);
        return result;
    }

    // Removes the child at the given slot, either taking it out or leaving the slot empty.
    public SceneNode takeChildAt(int index, boolean detach) {
        // detach true removes the entry and shifts the later ones down; false nulls the slot so
        // other indexes stay the same. An empty slot returns null and changes nothing.
        SceneNode result = (detach) ?
                (SceneNode) children.removeIndex(index) :
                (SceneNode) children.replaceAt(null, index);

        if (result != null) {
            result.setParent(null, true);

            if (children.count() == 0)
                removeFlags(32);

            SentityHelper.setFlagsChain(this, 0, 256);
        }

        return result;
    }

    public final BoundingBox computeBounds(SceneNode refNode,
                                           BoundingBox inBounds, BoundingBox bounds) {
        // Borrows one scratch transform from the local transform's pool, so localTransform must be
        // non-null; the scratch is released before returning.
        Transform lookup = getLocalTransform();
        bounds = computeChildBounds(refNode, inBounds, bounds,
                lookup.obtain(1));

        lookup.release(1);
        return bounds;
    }

    public BoundingBox computeChildBounds(SceneNode refNode,
                                          BoundingBox inBounds, BoundingBox bounds, Transform lookup) {
        // The result of applyFilter is ignored; for unrelated nodes lookup is used as it comes in.
        applyFilter(refNode, lookup);

        // With no box given, the pick shape is used, so one of the two must be non-null.
        if (inBounds == null) inBounds = getPickShape();

        Vector3 center = Vector3.obtainTemp();
        Vector3 h0 = Vector3.obtainTemp();
        Vector3 h1 = Vector3.obtainTemp();
        Vector3 d = Vector3.obtainTemp();
        inBounds.getCenter(center);

        // The center is transformed as a point (1) and the three extents as directions (0), so a
        // translation moves only the center.
        lookup.transformVector(center, 1);

        // Transform the three box extents
        h0.set(inBounds.width(), 0.0F, 0.0F);
        h1.set(0.0F, inBounds.height(), 0.0F);
        d.set(0.0F, 0.0F, inBounds.getZ());
        lookup.transformVector(h0, 0);
        lookup.transformVector(h1, 0);
        lookup.transformVector(d, 0);

        // Half sizes of the transformed box along each axis
        float xp = (Math.abs(h0.x) + Math.abs(h1.x) + Math.abs(d.x)) / 2.0F;
        float yp = (Math.abs(h0.y) + Math.abs(h1.y) + Math.abs(d.y)) / 2.0F;
        float zp = (Math.abs(h0.z) + Math.abs(h1.z) + Math.abs(d.z)) / 2.0F;

        if (bounds == null) bounds = new BoundingBox();
        bounds.setBounds(center.x - xp, center.y - yp, center.z - zp,
                center.x + xp, center.y + yp, center.z + zp);

        // Releases the four temporaries obtained above; the counts must match.
        Vector3.releaseTemps(4);
        return bounds;
    }

    protected BoundingBox computeBounds(BoundingBox result,
                                            BoundingBox local) {
        // Yields no bounds, so in attachShape a clipped node that does not override this ends with
        // a null result.
        return null;
    }

    public Vector3 transformPoint(SceneNode refNode, Vector3 stackPos) {
        Transform lookup = getLocalTransform();
        Transform scratch = lookup.obtain(1);

        // Compute the transformation between the two nodes
        applyFilter(refNode, scratch);
        // With a null argument a new vector is transformed and returned; otherwise the given
        // vector is changed in place.
        if (stackPos == null)
            stackPos = new Vector3();

        scratch.transformVector(stackPos, 1);

        lookup.release(1);
        return stackPos;
    }

    // Called when a node transitions between states.
    protected void onLayout(int formerState, int newState) {
    }

    // Sets consecutive children starting at the given slot.
    public final void setChildren(int idx, SceneNode[] child) {
        // Null entries remove the children at those slots, since setChild treats null as a
        // removal.
        for (int x = 0; x < child.length; x++)
            setChild(idx + x, child[x]);
    }

    public void applyToChildren(SentityWorld state) {
        if (children != null) {
            SceneNode node;
            int count;

            // count is read again on each check, so a change in the live count during the walk
            // changes the bound. In this class the call only recurses.
            for (int i = 0, found = 0;
                 found < (count = children.count()); i++) {
                node = ((SceneNode[]) children.backingArray())[i];

                if (node != null) {
                    node.applyToChildren(state);
                    found += 1;
                }
            }
        }
    }

    // Adds a behavior, turning the single slot into a list when needed.
    public final void addBehavior(Behavior component) {
        // The first behavior is kept directly; the second one turns the slot into a
        // BehaviorList(4, 8) that holds both.
        if (behavior == null) behavior = component;
        else {
            BehaviorList container;

            if (!(behavior instanceof BehaviorList)) {
                container = new BehaviorList(4, 8);
                container.add(behavior);
                behavior = container;
            } else container = (BehaviorList) behavior;

            container.add(component);
        }

        // Flag 512 records an attached AnimMapperState; removeBehavior and removeAllBehaviors
        // clear it.
        if (component instanceof AnimMapperState)
            addFlags(512);
    }

    public void setLayer(InputNode selLayer) {
        if (layer != null) {
            // The old layer is unlinked only when the layer is being cleared and there is a parent
            // or the layer has children.
            if (selLayer == null) {
                if ((parent != null) || (layer.getChildCount() > 0))
                    updateLayerAttachment(false, parent);
            }
        }

        layer = selLayer;

        if (selLayer != null) {
            selLayer.attachTo(this);

            // Passing the parent as exempt moves descendant layers that sat under the ancestor
            // layer so they sit under the new layer.
            if ((parent != null) || (layer.getChildCount() > 0))
                updateLayerAttachment(true, parent);
        }
    }

    public void onChildrenChanged(ObjectList obj, int index) {
    }

    @Override
    public void setSequence(Poolable source) {
    }

    // Attach an animation controller to this instance.
    public void setController(FrameSet c) {
        controller = c;
        // Flag 256 on the chain makes updateVisibility recompute, since hasRenderer depends on the
        // controller.
        SentityHelper.setFlagsChain(this, 0, 256);
    }

    public void setAppearance(PickNode shape) {
        appearance = shape;

        InputNode select = layer;
        if (select != null) {
            // The layer follows the new pick shape only when this node owns it.
            if (select.getOwner() == this) {
                select.setPickNode(shape);
            }
        }

        invalidateTree();
    }

    protected void applyClip(BoundingBox reference) {
    }

    protected void applyClipShape(com.b.e.q.scene2.SceneNode clip, BoundingBox matrix) {
        clip.applyIfNonZero(matrix);
    }

    public void renderSelf(Ray3D ray, float z, ValueSink picked) {
        // With bit 256 of word 2 the hit is recorded directly along +Z at distance z. With bit 512
        // the node stands in for the target from TargetProvider, so it must implement that
        // interface.
        if (testMasked(2, 256)) {
            PickHelper.renderEntity(this, Vector3.UNIT_Z, z, picked, 0);
        } else if (testMasked(2, 512)) {
            SceneNode ref = ((TargetProvider) this).getTarget();

            // Clear all queried entries for the next scan
            ObjectList results = sharedList;
            // The shared list and cache are reset for this query; the target is then picked with
            // its own world transform.
            results.clear();
            ContactCache out = sharedTransform;
            out.setup(results, sharedRegion);

            PickHelper.renderWithTransform(ref, ref.getWorldTransform(),
                    ray, out);

            if (results.size() > 0) {
                // On a hit, this node is recorded with the reversed ray direction and the first
                // cached value.
                Vector3 flip = sharedVector;
                flip.set(-ray.dx, -ray.dy, -ray.dz);
                PickHelper.renderEntity(this, flip, out.getCache().
                        get(0), picked, 0);
            }

            // Releases the shared cache after every target query, whether or not it hit.
            out.release();
        }
    }

    // Intersect a ray against this node and its children.
    @Override
    public void pick(Ray3D entry, ValueSink picked) {
        PickNode shape = appearance;
        float z;

        // Shape must be initialized and hit by the ray
        if ((shape != null) && ((z = shape.pickDistance(entry)) >= 0.0F) &&
                (z != Float.MAX_VALUE)) {
            // Children are picked before the node itself unless word 2 has bit 512 or 1024 (1536
            // combines both).
            if (!testMasked(2, 1536))
                renderSubtree(entry, picked);

            if (picked.accepts(this))
                renderSelf(entry, z, picked);
        }
    }

    // Updates the local transform from the stack and the derived transforms, then recurses into children.
    public void updateTransforms(TransformStack stack, boolean force) {
        Transform local = this.localTransform;
        // Only a non-identity local transform is pushed, and pop at the end runs under the same
        // condition, so the stack stays balanced.
        boolean pushed = (local != null) && !local.isIdentity();
        Transform top;

        if (pushed) {
            top = stack.pushCopy();
            top.applyTransform(0, this.localTransform);
        } else top = null;

        if (force) {
            Transform world = this.worldTransform;
            // A world transform shared with the local one is not overwritten.
            if ((world != null) && (world != this.localTransform)) {
                Transform source = (top == null) ? stack.getCurrent() : top;
                this.worldTransform.setTransform(source);
            }

            PickNode shape = this.appearance;
            if (shape != null)
                shape.applyTransform(this.worldTransform);

            com.b.e.q.scene2.SceneNode clip = this.clipper;
            // The clip receives the local transform only when it has a simulation and word-2 bit
            // 131072 is set.
            if ((clip != null) && (clip.getSimulation() != null) && testMasked(2, 131072))
                this.clipper.accept(this.localTransform);
        }

        // Clears bits 131072, 65536 and 32768 of word 2 (229376 combines them) before visiting the
        // children, which markDirty and setFlagsChain set.
        clearMasked(2, 229376);

        if (children != null) {
            int count = children.count();

            if (count > 0) {
                SceneNode[] nodes = (SceneNode[]) children.backingArray();

                for (int i = 0, found = 0; found < count; i++) {
                    SceneNode node = nodes[i];
                    if (node == null) continue;

                    // A child is visited when the pass is forced or it has bit 32768 or 65536
                    // (98304 combines them); it is forced when it has 32768. Example: markDirty on
                    // C sets 32768 on C and 65536 on its parent P, so an unforced pass enters P
                    // and forces C.
                    if (force || node.testMasked(2, 98304))
                        node.updateTransforms(stack, force || node.testMasked(2, 32768));
                    found++;
                }
            }
        }

        if (pushed) stack.pop();
    }

    // Sprite base has no additional properties to load
    public void readProperties(PropertyReader data) {
    }

    // Sprite base has no additional properties to save
    public void writeProperties(PropertyWriter out) {
    }

    // Applies an animated channel value to this node.
    @Override
    public boolean applyValues(int id, float[] values) {
        // A transform channel is tried first; without a local transform only channels 15 and 19
        // can apply.
        Transform mtx = localTransform;
        boolean invalidate = (mtx != null) &&
                (ChannelFactory.applyDrawCommand(mtx, id, values));

        if (invalidate) {
            markDirty();

            // A transform change marks this node dirty and invalidates the parent, then returns
            // true.
            if (parent != null) parent.invalidateTree();
        }
        // Otherwise, handle the enable and alpha channels
        else {
            // Ignore all unrecognized IDs
            switch (id) {
                case 15: {
                    // Values of 0.5 or more enable the node.
                    setEnabled((values[0] >= 0.5F) ? true : false);
                    break;
                }

                case 19: {
                    // The int cast truncates: 0.5 gives 127; setAlpha clamps values outside the
                    // range.
                    setAlpha((int) (values[0] * 255.0F));
                    break;
                }

                default: {
                    return false;
                }
            }

            return true;
        }

        return invalidate;
    }

    // Computes the transform that maps the given node into this node's space.
    public boolean applyFilter(SceneNode child, Transform mtx) {
        // Find how the two nodes relate and their common ancestor
        int result = SentityHelper.
                linkRelation(this, child, tempNodes);
        // For unrelated nodes mtx is left unchanged and false is returned.
        if (result == 0)
            return false;

        // child is an ancestor: the local transforms from child down to this node are composed
        // directly.
        if (TreeWalker.hasBitOne(result))
            applyTransform(child, mtx);

        else if (TreeWalker.hasBitTwo(result)) {
            // This node is an ancestor: child's path from this node is composed and then negated.
            child.applyTransform(this, mtx);
            mtx.negate();
        } else {
            // Go through the common ancestor
            Transform lookup = mtx.obtain(1);
            // tempNodes is static, so this branch reads the common ancestor that linkRelation has
            // just written there.
            applyTransform(tempNodes[0], lookup);

            child.applyTransform(tempNodes[0], mtx);
            // The child's path from the common ancestor is negated and then combined with this
            // node's path, held in the borrowed scratch.
            mtx.negate();

            mtx.applyTransform(0, lookup);

            mtx.release(1);
        }

        return true;
    }

    // Hook for subclasses that provide a layer; returns null here.
    public InputNode getLayerOrNull() {
        return null;
    }

    public void ensureLayer() {
        // In this class the call has no effect, since getLayerOrNull returns null and the result
        // is discarded.
        if (getLayer() == null)
            getLayerOrNull();
    }

    public final InputNode getLayer() {
        return layer;
    }

    protected ObjectFactory createChildArray() {
        // Supplies the backing-array factory that createChildren passes to the child list.
        return NodeArrayFactory.getInstance();
    }

    // Removes all children; returns false if any removal returned nothing.
    public boolean removeAllChildren() {
        boolean allRemoved = true;
        SceneNode[] nodes;
        int length;

        if (children != null) {
            if ((length = children.count()) > 0) {
                nodes = (SceneNode[]) children.backingArray();

                // When children are taken out rather than nulled, the slot index stays put
                boolean swapEntity = hasFlagSet(16);

                for (int c = 0, p = 0; c < length; ) {
                    if (nodes[p] != null) {
                        // allRemoved turns false if any removal returns null, but the walk
                        // continues.
                        if (removeChildAt(p) == null) allRemoved = false;

                        c++;
                    }

                    if (!swapEntity) p += 1;
                }
            }
        }

        return allRemoved;
    }

    public final ObjectList getChildren() {
        return children;
    }

    // Returns the number of immediate children.
    public final int getChildCount() {
        // Live children only; null slots are not counted.
        return (this.children == null)
                ? 0 : this.children.count();
    }

    // Returns the capacity of the child list.
    public int getChildCapacity() {
        // Capacity includes empty slots.
        return (children == null) ?
                0 : children.capacity();
    }

    public final SceneNode getParent() {
        return parent;
    }

    // Flag-word names used inside this class.
    private boolean testMasked(int index, int mask) {
        return hasAnyBit(index, mask);
    }

    private boolean hasAnyMasked(int index, int mask) {
        return hasAnyBit(index, mask);
    }

    private void setMasked(int index, int mask) {
        setBits(index, mask);
    }

    private void clearMasked(int index, int mask) {
        clearBits(index, mask);
    }

    private boolean hasFlagSet(int flag) {
        return hasFlag(flag);
    }

    private void setFlagValue(int flag, boolean on) {
        setFlag(flag, on);
    }

    // Names other parts of the engine use for existing members.
    public final Scene getOwnerScene() {
        return getRoot();
    }

    public final int getSubType() {
        return getValue();
    }

    public final int getSubtypeId() {
        return getValue();
    }

    /**
     * Passes the value straight to setFlags.
     */
    public final void setId(int tag) {
        setFlags(tag);
    }

    public final void invalidate2() {
        invalidateTree();
    }

    /** Adds to this node's own children, past any addChild override (RowWidget, ProgressMeter). */
    public final void appendChild(SceneNode child) {
        addChildAt(child);
    }

    public final void addNode(SceneNode child) {
        addChild(child);
    }

    public void setOption(int flag, boolean on) {
        setFlag(flag, on);
    }

    public final InputNode getLayerBase() {
        return getLayer();
    }

    public final void dispatch(Poolable event) {
        setSequence(event);
    }

    public final void removeFlag(int flag) {
        removeFlags(flag);
    }

    public final ObjectList getChildList() {
        return getChildren();
    }

    public final void setPickShape(PickNode shape) {
        setAppearance(shape);
    }

    public final void recycle() {
        release();
    }

    // Takes this node out of its parent's children; a node without a parent is left as it is.
    public final void unlinkFromParent() {
        if (parent != null)
            parent.takeChild(this);
    }

    public final FrameSet getController() {
        return controller;
    }

    // Recomputes flags 64 (own renderer) and 128 (a child is visible) when flag 256 is set.
    public boolean updateVisibility() {
        boolean hasVisible, deepVisible;
        SceneNode node;
        int delta;

        if (hasFlag(256)) {
            // Cleared first, so a flag 256 set during the walk is kept for the next call.
            removeFlags(256);

            // Flag 64 stores whether this node has a renderer; the return value also covers the
            // descendants.
            hasVisible = hasRenderer();
            setFlagValue(64, hasVisible);

            deepVisible = false;

            if ((children != null) && ((delta = children.count()) > 0)) {
                SceneNode[] nodes = (SceneNode[]) children.backingArray();

                // Process each child node in sequence
                for (int i = 0, found = 0; found < delta; i++) {
                    node = nodes[i];
                    if (node == null) continue;

                    if (node.updateVisibility())
                        deepVisible = true;
                    found += 1;
                }
            }

            setFlagValue(128, deepVisible);
            hasVisible |= deepVisible;
        }
        else hasVisible = hasFlag(192);

        return hasVisible;
    }

    public final Transform getLocalTransform() {
        return localTransform;
    }

    public final Transform getTransformForUpdate() {
        // Marks the node dirty before handing out the transform, so changes the caller makes are
        // picked up by the next updateTransforms.
        markDirty();
        return localTransform;
    }

    public final Transform getWorldTransform() {
        return worldTransform;
    }

    public final void markDirty() {
        // Sets bits 131072 and 32768 of word 2 (163840 combines them) on this node and 65536 on
        // its parent chain, which updateTransforms reads to find and force dirty subtrees.
        setMasked(2, 163840);
        SentityHelper.setFlagsChain(parent, 2, 65536);
    }

    public final PickNode getAppearance() {
        return appearance;
    }

    public final void invalidateTree() {
        SentityHelper.markDirty(this);
    }

    // Counts the children that have flag 1024 set.
    public int countVisibleChildren() {
        int count = 0;

        if (children != null) {
            SceneNode node;
            int length;

            if ((length = children.count()) > 0) {
                SceneNode[] nodes = (SceneNode[]) children.backingArray();

                // p walks the slots and i counts live children, so gaps are skipped.
                for (int i = 0, p = 0; i < length; p++) {
                    node = nodes[p];
                    if (node == null) continue;

                    if (node.hasFlag(1024))
                        count += 1;

                    i += 1;
                }
            }
        }

        return count;
    }

    public boolean isPickable() {
        return hasFlag(131072);
    }

    public final int getAlpha() {
        return alpha;
    }

    public final com.b.e.q.scene2.SceneNode getClipper() {
        return clipper;
    }

    public final void updateClip() {
        // Word-2 bit 4096 clips to this node's own box and bit 8192 to the box of its
        // TargetProvider target; clipper must be non-null.
        if (testMasked(2, 4096))
            applyClipShape(clipper, getPickShape());
        else if (testMasked(2, 8192)) {
            SceneNode ref = ((TargetProvider) this).getTarget();
            applyClipShape(clipper, ref.getPickShape());
        }
    }

    public void clearChildren() {
        removeAllChildren();
    }

    public void setEnabled(boolean vis) {
        if (!vis) {
            // The layer's enabled state mirrors flag 1024 when a layer exists.
            removeFlags(1024);

            if (layer == null)
                return;
            layer.setEnabled(false);
        } else {
            addFlags(1024);

            if (layer == null)
                return;
            layer.setEnabled(true);
        }
    }

    @Override
    public void onValue(int value) {
        super.onValue(value);

        // Forward sampling value to the bound layer
        if (layer != null)
            layer.onValue(value);

        // Only children with flag 1 receive the value, and paint-kind nodes do not pass it on; the
        // loop is bounded by both the live count and the array length.
        if (children != null && getKey() != 10) {
            SceneNode node;
            int count;

            if ((count = children.count()) > 0) {
                SceneNode[] cs = (SceneNode[]) children.backingArray();

                for (int x = 0, i = 0;
                     x < count && i < cs.length; i++) {
                    node = cs[i];
                    if (node == null) continue;

                    if (node.hasFlag(1))
                        node.onValue(value);
                    x += 1;
                }
            }
        }

        // Effects are not notified in state 1
        if (state != 1) {
            if (effects != null) {
                TargetNotifier.notifyTargets(effects, value);
            }
        }
    }

    public final Scene getRoot() {
        // getShape must return a Scene, or the cast throws.
        return (Scene) getShape();
    }

    // Releases all children, last slot first.
    public final void detachChildren() {
        SceneNode node;
        int length, p, i;

        if (children != null) {
            if ((length = children.count()) > 0) {
                // Walks from the last slot back, because each release removes the child from this
                // list; with flag 16 the later entries shift down, and those have already been
                // visited.
                for (i = 0, p = children.getSize() - 1;
                     i < length; p--) {
                    // The backing array is read again on each step, since removals can change it.
                    node = ((SceneNode[]) children.backingArray())[p];
                    if (node == null) continue;

                    node.release();
                    i++;
                }
            }
        }
    }

    public Object getUserData() {
        return null;
    }

    public final int getState() {
        return state;
    }

    public boolean hasPendingFlags() {
        return hasFlag(4096);
    }

    protected int getPreferredWidth() {
        return 0;
    }

    // State entered while a state change is pending.
    protected int getNextState() {
        return 0;
    }

    public final int getElapsed() {
        return elapsed;
    }

    // The number of behaviors currently attached to this node.
    public final int getBehaviorCount() {
        // A list with one entry and a single direct behavior both count as 1.
        if (behavior instanceof BehaviorList)
            return ((BehaviorList) behavior).size();
        else if (behavior != null) return 1;

        return 0;
    }

    // Removes every attached AnimMapperState behavior.
    public void removeAnimBehaviors() {
        // Walks from the last index down, so when a removal shifts later entries, none that are
        // still to be visited move.
        for (int i = getBehaviorCount() - 1; i >= 0; i--) {
            Behavior c2 = getBehavior(i);

            if (c2 instanceof AnimMapperState)
                removeBehavior(c2);
        }
    }

    public InputNode getFirstLayer() {
        // getLayerAt creates a layer when there is none.
        return getLayerAt(0);
    }

    public final int insertChildAt(int index, SceneNode element) {
        // A null placeholder shifts the later slots up; setChild then fills it, and since the slot
        // was empty no old node is detached.
        children.insertAt(null, index);
        setChild(index, element);
        return index;
    }

    // Detaches every behavior at once.
    public final void removeAllBehaviors() {
        behavior = null;
        // No AnimMapperState is left attached either.
        removeFlags(512);
    }

    // Sets the orientation mode used by orientTowards (0 along +Z, 1 along -Z, 2 toward the source).
    public final void setBillboardMode(int mode) {
        billboardMode = (short) mode;
    }

    public void removeBehavior(Behavior comp) {
        // A behavior stored directly clears the slot; once a list exists it stays a list, even
        // with one entry left.
        if (behavior == comp)
            behavior = null;

        else if (behavior instanceof BehaviorList)
            ((BehaviorList) behavior).remove(comp);

        if (comp instanceof AnimMapperState)
            removeFlags(512);
    }

    /**
     * Pushes a box down the subtree and fixes this node's pick shape. Children with word-2 bit 1
     * get the box right away, except those with bit 16 or 32 (48 combines them): a child with bit
     * 16 is deferred until this node's own box is known, and one with only bit 32 is skipped. A
     * child with only bit 2 refreshes its own children.
     */
    @Override
    public final void attachShape(BoundingBox reference) {
        BoundingBox result = null;
        BoundingBox clip;
        SceneNode[] rootChildren;
        SceneNode node;
        int delta, live;

        if (reference != null) {
            live = (children == null) ? 0 : children.count();

            if (live > 0) {
                rootChildren = (SceneNode[]) children.backingArray();
                delta = 0;

                for (int i = 0, x = 0; i < live; x++) {
                    node = rootChildren[x];
                    if (node == null) continue;

                    if (node.testMasked(2, 1)) {
                        if (node.testMasked(2, 48)) {
                            // Children flagged 16 get this node's bounds afterwards
                            if (node.testMasked(2, 16))
                                delta++;
                        } else node.attachShape(reference);
                    } else if (node.testMasked(2, 2))
                        node.refreshChildBounds();

                    i++;
                }
            } else {
                rootChildren = null;
                delta = 0;
            }

            clip = BoundingBox.obtainPooled();

            // Bit 4 asks computeBounds for a clipped box; bit 128 checks the box against the
            // children through intersectsBounds.
            boolean isClipped = testMasked(2, 4);
            boolean valid = testMasked(2, 128);

            // Compute clip bounds from any attached clip shape
            if (isClipped)
                result = computeBounds(reference, clip);

            if (valid) {
                // delta children are deferred, so live - delta is the number of children already
                // handled.
                if ((live - delta) > 0) {
                    applyClip(result);

                    if (result != null) {
                        if (result != clip) {
                            // A result other than the pooled box is copied into it, so reference
                            // always ends as the pooled box here.
                            clip.setTo(result);
                            reference = clip;
                        } else reference = result;

                        intersectsBounds(reference);
                    } else {
                        // With no clip result, an empty box is tested, and it is kept only if
                        // intersectsBounds returns true; otherwise reference becomes null.
                        clip.reset();
                        if (intersectsBounds(clip))
                            reference = clip;
                        else reference = result;
                    }
                } else reference = result;
            }
            else if ((result != null) || (isClipped))
                reference = result;

            // Pass the computed bounds to the deferred children
            if (delta > 0) {
                // Deferred children with bit 1 or 16 (17 combines them) receive the final box; a
                // null box makes their pick shape cleared.
                for (int i = 0, x = 0; i < live; x++) {
                    node = rootChildren[x];
                    if (node == null) continue;

                    if (node.hasAnyMasked(2, 17))
                        node.attachShape(reference);
                    i += 1;
                }
            }

            if (reference != null) {
                // Nodes with bit 128 already called applyClip above.
                if (!valid) applyClip(reference);
            }

            result = reference;
        } else {
            clip = null;
        }

        // A null result clears the pick-shape flags, which requires a non-null appearance.
        if (result == null)
            appearance.setFlags(0);

        else {
            appearance.setShapeAndRefresh(result);

            if (clipper != null) updateClip();
        }

        // The pooled box is valid only until this point.
        if (clip != null) BoundingBox.clearPool();

        // Clears the pending bit so invalidate does not attach the shape again.
        clearMasked(2, 1);
    }

    public void setLocalTransform(Transform lookup) {
        // This does not mark the node dirty; call markDirty to have updateTransforms pick up the
        // change.
        localTransform = lookup;

        InputNode select = layer;

        if ((select != null) && (select.getOwner() == this)) {
            select.setTransform(lookup);
        }
    }

    public boolean canAdopt(SceneNode elem) {
        return false;
    }

    @Override
    public boolean accepts(Poolable inst) {
        // Also tests a bit in word 1 chosen by the instance's index, so acceptance can differ per
        // instance.
        return (hasFlag(1024)) && (testBits(1, inst.index, 1));
    }

    public boolean intersectsBounds(BoundingBox reference) {
        ObjectList children;

        // Returns false when the node has no child list.
        if ((children = this.children) == null)
            return false;

        return SentityHelper.applyToAll(reference,
                (SceneNode[]) children.backingArray(),
                children.count());
    }

    public final boolean hasBehavior(Behavior comp) {
        if (behavior instanceof BehaviorList)
            return ((BehaviorList) behavior).contains(comp);
        else
            return (comp == behavior);
    }

    public void initChildren(int a, boolean b) {
        // a is used as both index and length. Example: initChildren(0, true) calls
        // createChildren(0, 0, 4), and initChildren(5, false) calls createChildren(5, 5, 0).
        createChildren(a, a, resolveSize(a, b));
    }

    public void createChildren(int idx, int length, int size) {
        this.children = new ObjectList(length, size,
                createChildArray());

        // A positive idx reserves capacity up front; zero or less leaves the new list as created.
        if (idx > 0) this.children.ensureCapacity(idx);
    }

    public void setWorldTransform(Transform m) {
        // Passing the local transform makes both fields share one object, which updateTransforms
        // treats as having no separate world copy.
        worldTransform = m;

        InputNode select = layer;

        if ((select != null) && (select.getOwner() == this)) {
            select.setTransformTarget(m);
        }
    }

    // Adds the behavior unless it is already attached.
    public final void addBehaviorIfMissing(Behavior component) {
        if (!hasBehavior(component))
            addBehavior(component);
    }

    public void applyTransformOnly(Transform target) {
        applyTransform(null, target);
    }

    // Sets the alpha, clamped to 0..255
    public void setAlpha(int value) {
        // Example: 300 becomes 255 and -5 becomes 0.
        alpha = (short) MathUtils.clampInt(value, 0, 0xFF);
    }

    @Override
    public void addChild(SceneNode inst) {
        addChildAt(inst);
    }

    @Override
    protected void onEvent(int delta) {
        com.b.e.q.scene2.SceneNode clip = clipper;

        if (clip != null) {
            if (clip.getSimulation() != null) {
                // When the clip handles the local transform, the same dirty bits as in markDirty
                // are set, except 131072.
                if (clip.handle(localTransform)) {
                    setMasked(2, 32768);
                    SentityHelper.setFlagsChain(parent, 2, 65536);
                }
            }
        }

        // Apply pending state changes
        while (hasPendingFlags())
            if (!setState(getNextState())) break;

        // Added after the transitions, so a state entered in this call starts at elapsed = delta.
        elapsed += delta;
    }

    @Override
    public int computeDistance(int depth) {
        // Result is the minimum of this node's queryDepth (with flag 64) and its children's
        // results (with flag 128), or Integer.MAX_VALUE when neither flag is set. Example: own 40
        // and children 25 and MAX give 25.
        int value = Integer.MAX_VALUE;
        int len;

        if (hasFlag(64))
            value = queryDepth(depth);

        if (hasFlag(128)) {
            // Flag 128 comes from updateVisibility finding a live child, so children is non-null
            // here.
            if ((len = children.count()) > 0) {
                SceneNode node;
                int result;

                for (int i = 0, count = 0;
                     count < len; i++) {
                    node = ((SceneNode[]) children.backingArray())[i];
                    if (node == null) continue;

                    // Children flagged 1 use their own elapsed time
                    if (node.hasFlag(1)) {
                        result = node.computeDistance(node.elapsed);
                    } else result = node.computeDistance(depth);

                    if (result < value) value = result;
                    count += 1;
                }
            }
        }

        cachedDepth = value;
        return value;
    }

    @Override
    public void removeChild(SceneNode elem) {
        takeChild(elem);
    }

    // Changes the enabled state; returns whether it changed.
    public final boolean setFlag(boolean vis) {
        // Flag 1024 is the enabled flag that setEnabled keeps in step with the layer.
        if (hasFlag(1024) != vis) {
            setEnabled(vis);
            return true;
        }

        return false;
    }

    // Adds the child in order or in the first free slot; returns its slot or -1.
    public final int addChildAt(SceneNode obj) {
        int index = -1;

        // Returns -1 when there is no child list.
        if (children != null) {
            if (hasFlag(32768)) {
                // Flag 32768 inserts by Matches order instead of using the first free slot.
                index = insertChild(obj, true);
            } else {
                int max, status = children.indexOf(null, 0);

                // No empty slot: grow the list or use a free slot at the end
                if (status == -1) {
                    // A full list grows when it has spare capacity or a positive increment;
                    // otherwise -1 is returned. Example: size 4, capacity 4, increment 0 and no
                    // null slot give -1.
                    max = children.getSize();

                    if (children.getCapacity() > max) {
                        children.ensureCapacity(max + 1);
                        status = max;
                    } else if (children.getIncrement() > 0)
                        status = children.getSize();
                }

                if (status != -1) {
                    setChild(status, obj);
                    index = status;
                }
            }
        }

        return index;
    }

    protected int queryDepth(int delta) {
        FrameSet lc = controller;

        // Without a controller the node reports Integer.MAX_VALUE, which never lowers a minimum.
        if (lc != null)
            return lc.evaluateFrames(this, delta);

        return Integer.MAX_VALUE;
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        FrameSet lc = controller;

        // The controller is disposed after the superclass release.
        if (lc != null)
            lc.dispose();
    }

    public final SceneNode takeChild(SceneNode child) {
        // Requires a non-null child list; returns null when the child is not found.
        int index = children.indexOf(child, 0);

        if (index == -1)
            return null;

        return removeChildAt(index);
    }

    public void onUpdate() {
        // Subclasses may override to execute per-update logic
    }

    public final int indexOf(SceneNode elem) {
        // Unlike containsChild, this needs a non-null child list.
        return children.indexOf(elem, 0);
    }

    public final boolean containsChild(SceneNode elem) {
        return (children == null)
                ? false : (children.indexOf(elem, 0) != -1);
    }

    @Override
    public SceneNode getChild(int index) {
        return getChildAt(index);
    }

    public void onChildAdded(SceneNode sprite) {
        // Flag 4096 is what hasPendingFlags reports, so the next onEvent runs a state change.
        addFlags(4096);
    }

    // Orients this node (flag 8192) and, with flag 16384, its children.
    public void updateOrientation(SceneNode node) {
        if (hasFlag(8192)) {
            SceneNode ref = sourceNode;

            // A set source node takes precedence over the node passed in.
            if (ref == null) {
                orientTowards(node);
            } else {
                orientTowards(ref);
            }
        }

        // Children are visited only with flag 16384, which setChild sets on the parent chain for
        // children that need orienting.
        if ((children != null) && (hasFlag(16384))) {
            SceneNode n;
            int count;

            if ((count = children.count()) > 0) {
                for (int i = 0, found = 0;
                     found < count; i++) {
                    n = ((SceneNode[]) children.backingArray())[i];
                    if (n == null) continue;

                    n.updateOrientation(node);
                    found += 1;
                }
            }
        }
    }

    protected boolean hasRenderer() {
        return (controller != null);
    }

    public final boolean setState(int value) {
        int former = state;

        // Check whether the object can transition
        if (behavior != null)
            if (!behavior.canTransition(this, former, value))
                return false;

        // Entering the current state again is allowed, and it resets elapsed as well.
        state = value;

        // Reset the elapsed time
        elapsed = 0;
        removeFlags(4096);

        // onLayout runs after the fields are updated and before the behavior's onTransition.
        onLayout(former, value);

        if (behavior != null)
            behavior.onTransition(this, former, value);
        return true;
    }

    public final Behavior getBehavior(int element) {
        if (behavior instanceof BehaviorList) {
            return ((BehaviorList) behavior).get(element);
        } else if (behavior != null) {
            // A single behavior answers only index 0.
            if (element == 0) return behavior;
        }
        return null;
    }

    // Rotates the local transform to face the given node, or along the world transform.
    public void orientTowards(SceneNode node) {
        // getTransformForUpdate marks the node dirty; the scratch comes from the local transform's
        // pool and is released at the end.
        Transform local = getTransformForUpdate();
        Transform existing = local.obtain(1);

        local.reset();
        // With no node, the world transform is the reference; otherwise node.applyFilter maps this
        // node into node's space.
        if (node == null) existing.setTransform(getWorldTransform());
        else node.applyFilter(this, existing);

        if (billboardMode == 2) {
            Vector3 dir = sharedVector;
            // Mode 2 aims the local transform along the vector read from the mapping, with +Y as
            // up.
            existing.readVector(dir);
            local.setThreeVectors(Vector3.ZERO, dir, Vector3.UNIT_Y);
        }
        else {
            // Other modes need the mapping to be a Matrix4; its Z axis is used, negated in mode 1.
            Matrix4 mtx = (Matrix4) existing;
            Vector3 zAxis = sharedVector;
            mtx.extractAxes(null, null, zAxis, 0, false);

            if (billboardMode == 1)
                zAxis.negate();
            local.setTwoVectors(zAxis, Vector3.UNIT_Y);
        }

        local.release(1);
    }

    // Returns the layer, creating a kind-10 layer first if there is none.
    public InputNode getLayerAt(int id) {
        // id is used only when a new layer is created; an existing layer is returned as it is.
        if (layer == null)
            setLayer((InputNode) getShape().createTyped(10, id));

        return layer;
    }

    @Override
    public Object copy() {
        // The copy starts detached; see the copy constructor for what is shared and what is
        // cloned.
        return new SceneNode(this);
    }

    @Override
    public void activate() {
        if (localTransform != null) {
            // Resets the local transform without marking the node dirty.
            localTransform.reset();
        }
    }

    // Re-enters the current state.
    public void reapplyState(int time) {
        // time is ignored; re-entering goes through setState, so behaviors may veto it and elapsed
        // resets on success.
        setState(state);
    }

    @Override
    public final void invalidate() {
        if (testMasked(2, 1)) {
            // Nodes with bit 4 or 128 (132 combines them) start from an empty box instead of their
            // own shape.
            attachShape((testMasked(2, 132)
                    ? BoundingBox.EMPTY :
                    appearance.getShape()));
        } else if (testMasked(2, 2))
            refreshChildBounds();
    }

    public final SceneNode removeChildAt(int index) {
        // Flag 16 removes the entry outright; otherwise the slot is left null.
        return takeChildAt(index, hasFlagSet(16));
    }

    @Override
    public final boolean isActive() {
        return (hasFlag(1024));
    }

    public final SceneNode getChildAt(int index) {
        // null without a child list; the index is passed to ObjectList.get unchanged.
        return (children == null) ?
                null : (SceneNode) children.get(index);
    }

    // Returns the root of the tree if it is a SentityWorld.
    public SentityWorld findOwnerNode() {
        // Follows the parent links, not getRoot, so it finds the top of the node tree itself.
        SceneNode node = this;

        // Find the top-most node within the tree
        while (node.parent != null)
            node = node.parent;

        if (node instanceof SentityWorld)
            return (SentityWorld) node;

        return null;
    }

    // Returns the id-th non-empty child.
    public SceneNode getNthChild(int id) {
        // id counts live children only. Example: slots [A, null, B] with id 1 return B; an id
        // outside 0 to count-1 returns null.
        if (children != null) {
            SceneNode node;
            int count;

            if ((count = children.count()) > 0) {
                for (int i = 0, found = 0;
                     found < count; i++) {
                    node = ((SceneNode[]) children.backingArray())[i];
                    if (node == null) continue;

                    if (found == id) return node;
                    found += 1;
                }
            }
        }

        return null;
    }
}
