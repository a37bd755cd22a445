/*
 * A scene node that stands in for a target node when input is handled. It copies the target's
 * transforms and pick shape, forwards events to the target, and tracks selection. A node whose
 * selection list exists acts as an owner. findRootOwner finds the nearest such ancestor, or a
 * MultiTouchNode, and that owner's mode controls reparent: mode 1 keeps one selected node and mode
 * 2 keeps many. setSequence is where dispatch starts. With a render program and owner, it either
 * routes pointer events through renderNode, which picks hits along a ray and dispatches to each
 * hit, or passes other events to the owner. Otherwise handleEvent runs the handler, forwards the
 * event to the target, and may select the node or consume the event. Static scratch arrays indexed
 * by renderDepth are shared by all instances.
 */
package com.b.e.al.visitors;

import com.util.array.GridPool;
import com.util.array.ObjectList;
import com.b.e.al.input.EventHandler;
import com.b.e.al.input.EventTargetFilter;
import com.b.e.al.input.InputManager;
import com.b.e.al.input.Pointer;
import com.b.e.al.input.PointerEvent;
import com.b.e.al.b.frames.Frame;
import com.b.e.scene2.Matcher;
import com.b.e.scene2.MatcherGroup;
import com.app.pool.Poolable;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.scene.SentityWorld;
import com.b.e.q.geom.ContactCache;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.scene.PickHelper;
import com.b.e.q.scene.PickNode;
import com.b.e.q.transform2.Transform;
import com.core.util.ValueSink;
import com.app.engine.render.Renderer;

public class InputNode extends SceneNode {

    /**
     * Nesting depth of pointer dispatch through render owners.
     */
    static int renderDepth;
    /**
     * There is one entry for each nesting level of renderNode, indexed by renderDepth - 1.
     * renderDepth must therefore be 1 or 2 while renderNode runs.
     */
    private static final Ray3D[] frameQueues = new Ray3D[2];
    private static final Renderer[] frameUniforms = new Renderer[2];
    private static final EventTargetFilter sharedOps = new EventTargetFilter();
    /**
     * This shared list is refilled by every popPending call on any node, so its contents hold only
     * until the next such call.
     */
    private static final ObjectList scratchNodes = new ObjectList(16, 32);
    static {
        for (int i = 0; i < 2; i++) {
            frameQueues[i] = new Ray3D();
        }
    }
    /**
     * Integer.MIN_VALUE means no override. In that case matchesStatus returns false, while accepts
     * lets every frame event through.
     */
    private int overrideFlag = Integer.MIN_VALUE;
    /**
     * For frame events, handleEvent reacts only when the event index equals this id.
     */
    private int groupId = 1;
    private int handleIndex = -1;
    private int orderIndex = -1;
    
    private Renderer program;
    protected EventHandler handler;
    protected Matcher filter;
    int mode = 0;
    // Key navigation past the last candidate wraps around to the other end.
    boolean wrap;
    /**
     * Holds the id of the pointer that selected this node, recorded on index 16 events. It stays
     * -1 until then.
     */
    private int slot = -1;
    protected SceneNode target;
    private Object userData;
    private MultiTouchNode owner;
    /**
     * Non-null only on owner nodes. findRootOwner and hasChildren test for its presence, not for
     * its size.
     */
    private ObjectList selection;

    public InputNode(Scene sys, int handleIndex) {
        super(sys, 10, handleIndex);
        initChildren(0, true);
        addFlags(25165840);
        // Flag 33554432 is added only when the render manager returned by findLayer has flag 32.
        if (findLayer().hasAnyFlag(32)) {
            addFlags(33554432);
        }
        initialize(31743);
    }

    /**
     * The copy takes ids, mode, wrap, userData and a copy of the selection list. It starts with no
     * target, handler, filter, program or owner, slot -1, and flag 2097152 cleared, so isAttached
     * is false.
     */
    public InputNode(InputNode copy) {
        super(copy);
        this.target = null;
        this.handler = null;
        this.filter = null;
        this.overrideFlag = copy.overrideFlag;
        this.groupId = copy.groupId;
        this.handleIndex = copy.handleIndex;
        this.orderIndex = copy.orderIndex;
        this.userData = copy.userData;
        if (copy.selection != null) {
            this.selection = (ObjectList) copy.selection.copy();
        }
        this.mode = copy.mode;
        this.wrap = copy.wrap;
        clearFlags(2097152);
    }
    
    /**
     * Appends each node's target to dest, not the node itself, and returns the size of src. For
     * example, three nodes add three targets.
     */
    public static int copyChildren(ObjectList src, ObjectList dest) {
        int count = src.size();
        for(int i = 0; i < count; i++)
            dest.add(((InputNode) src.get(i)).target);
        return count;
    }

    /**
     * renderDepth was already incremented by setSequence, so j is 0 at the outermost level. The
     * ray comes from the event's points when generation bit 8 is set and the owner has focus.
     * Otherwise the camera projects the pointer's last position. The owner collects hits into its
     * hitList, with distances in its ContactCache, and then each hit is dispatched in turn.
     */
    private void renderNode(PointerEvent event) {
        Pointer pointer = event.getPointer();
        int j = renderDepth - 1;
        Ray3D ray = frameQueues[j];
        Renderer camera = frameUniforms[j] = program;
        boolean poly = (event.generation & 8) != 0 && owner.hasFocusFlag();
        if (poly) {
            event.applyPointsTo(ray);
        } else {
            camera.drawTo(pointer.getLastX(), pointer.getLastY(), ray);
        }
        // Only the outermost level hands both shared arrays to the pointer and sets the event on
        // sharedOps. Nested levels reuse them.
        if (j == 0) {
            pointer.setTransforms(frameQueues, frameUniforms);
        }
        pointer.setCurrentIndex(j);
        ObjectList hits = owner.hitList;
        ContactCache cache = owner.contactCache;
        if (j == 0) {
            sharedOps.setTarget(event);
        }
        // Clearing first keeps hits from an earlier pass out of this one.
        hits.clear();
        cache.setup(hits, sharedOps, 0);
        owner.drawSelf(event, ray, cache);
        int count = hits.size();
        GridPool distances = cache.getCache();
        if (poly) {
            // The owner itself is moved to the end and gets the farthest distance.
            int offset = count - 1;
            // With 3 hits and the owner at index 0, entries 0 and 2 and their distances are
            // swapped. Index 2 then gets Float.MAX_VALUE.
            if (count > 1) {
                int ownerIndex = hits.indexOf(owner);
                if (ownerIndex != -1 && ownerIndex != offset) {
                    hits.swap(ownerIndex, offset);
                    float ownerDistance = distances.get(ownerIndex);
                    distances.set(distances.get(offset), ownerIndex);
                    distances.set(ownerDistance, offset);
                }
            }
            // With zero hits there is no entry to write.
            if (count > 0) {
                distances.set(Float.MAX_VALUE, offset);
            }
        }
        // Dispatch stops at the first hit after the event becomes pooled, and the remaining hits
        // are skipped.
        for (int m = 0; m < count; m++) {
            InputNode child = (InputNode) hits.get(m);
            if (event.pooled) {
                break;
            }
            // Each hit's distance from the cache, read through getValue(m, 0), becomes the pointer
            // gain before that hit receives the event.
            pointer.setGain(distances.getValue(m, 0));
            owner.drawChild(event, child);
        }
        // Returns the pointer to the outer level's index. At the outermost level, the index is
        // left at 0.
        if (j > 0) {
            pointer.setCurrentIndex(j - 1);
        }
    }

    protected static void drawNode(PointerEvent event, InputNode node, Ray3D queue,
            ContactCache cache) {
        // Picks the node with its world transform along the ray and records the results in the
        // cache.
        PickHelper.renderWithTransform(node, node.worldTransform, queue, cache);
    }

    /**
     * If this node is the active node of its MultiTouchNode root, that root's active node reverts
     * to getRootNode(). Without such a root, nothing happens.
     */
    public void detach() {
        MultiTouchNode root = findRootNode();
        if (root != null) {
            if (root.getActiveNode() == this) {
                root.setActiveNode(root.getRootNode());
            }
        }
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Returns 0 unless a filter exists and matchesAll(index) holds. In that case it returns the
     * filter's matchesAny result for the target. updateChildren treats 1 as success.
     */
    protected final int queryChannel(int index) {
        if (filter != null && filter.matchesAll(index)) {
            return filter.matchesAny(target, index);
        }
        return 0;
    }

    /**
     * Has the nearest owner reparent this node, but only when the owner's mode is not 0. reparent
     * calls reapplyState(1) on this node, which decides flag 2097152, and the result reports that
     * flag.
     */
    public boolean select() {
        InputNode parent = findRootOwner();
        if (parent != null && parent.mode != 0) {
            parent.reparent(this);
            return hasFlag(2097152);
        }
        return false;
    }

    /**
     * Existing selections are cleared through reparent(null) under the old mode, before the mode
     * changes.
     */
    public void setMode(int newMode) {
        if (selection.size() > 0) {
            reparent(null);
        }
        mode = newMode;
    }

    /**
     * An owner still in mode 0 is switched to mode 1 first, because select does nothing under mode
     * 0. The call returns the attached flag whether or not anything changed.
     */
    public boolean activate2() {
        if (!hasFlag(2097152)) {
            InputNode parent = findRootOwner();
            if (parent != null) {
                if (parent.mode == 0) {
                    parent.setMode(1);
                }
                select();
            }
        }
        return hasFlag(2097152);
    }

    public void deactivate() {
        deactivateWithFlags(0);
    }

    /**
     * Acts only while attached. Bit 2 in flags makes removeSelected skip notifyRoot, and makes
     * reapplyState skip the target update.
     */
    public void deactivateWithFlags(int flags) {
        if (hasFlag(2097152)) {
            InputNode parent = findRootOwner();
            if (parent != null) {
                parent.removeSelected(this, flags);
            }
        }
    }

    /**
     * Returns this node's own list when it is an owner, otherwise the nearest owner's list, or
     * null when no owner exists.
     */
    public final ObjectList getSelection() {
        if (selection != null) {
            return selection;
        }
        InputNode owningNode = findRootOwner();
        if (owningNode != null) {
            return owningNode.selection;
        }
        return null;
    }

    @Override
    protected final int defaultSize() {
        return 4;
    }

    public final boolean isAttached() {
        return hasFlag(2097152);
    }

    public final int getSlot() {
        return slot;
    }

    public final int getHandleIndex() {
        return handleIndex;
    }

    public final Object getUserData() {
        return userData;
    }

    public final void configure(int flags, int handle, int index) {
        configureWithData(flags, handle, index, null);
    }

    /**
     * Field 3 is cleared with -1 and then set. The handle and index are recorded, and userData is
     * replaced even when input is null.
     */
    public final void configureWithData(int flags, int handle, int index, Object input) {
        clearField(3, -1);
        setField(3, flags);
        setLocation(handle, index);
        userData = input;
    }

    /**
     * The first matcher is stored directly. The second wraps both matchers in a new MatcherGroup,
     * and later ones join that group. For example, adding A, B and C gives the group [A, B, C].
     */
    public void addFilter(Matcher input) {
        if (filter == null) {
            filter = input;
        } else {
            MatcherGroup group;
            if (!(filter instanceof MatcherGroup)) {
                group = new MatcherGroup(2, 4);
                group.add(filter);
                filter = group;
            } else {
                group = (MatcherGroup) filter;
            }
            group.add(input);
        }
    }

    /**
     * When the hit is the owner, the event goes to the owner's target instead of the owner. Null
     * hits are ignored.
     */
    protected void drawChild(PointerEvent event, InputNode ch) {
        if (ch != null) {
            if (ch == owner) {
                ch.target.dispatch(event);
            } else {
                ch.dispatch(event);
            }
        }
    }

    protected void drawSelf(PointerEvent event, Ray3D queue, ContactCache cache) {
        drawNode(event, this, queue, cache);
    }

    /**
     * select is true for any event whose index has a bit of 0x1bf0; renderNode casts such events
     * to PointerEvent. The render path needs a program, an owner that accepts the event, and
     * either a pointer event or a node that is not its own owner. That path returns before the
     * children are visited.
     */
    @Override
    public void setSequence(Poolable next) {
        boolean select = (next.index & 0x1bf0) != 0;
        if (this.accepts(next)) {
            if (program != null && (owner != this || select) && owner.accepts(next)) {
                renderDepth++;
                if (select) {
                    renderNode((PointerEvent) next);
                } else {
                    owner.dispatch(next);
                }
                renderDepth--;
                return;
            }
            this.handleEvent(next);
        }
        // Children are visited from last to first, and only for events that are neither pooled nor
        // pointer events. Pointer events reach children only as hits in renderNode. The loop stops
        // as soon as the event becomes pooled.
        if (!next.pooled && !select && children != null) {
            int i = children.count();
            if (i > 0) {
                SceneNode[] list = (SceneNode[]) children.backingArray();
                for (int k = i - 1; k >= 0; k--) {
                    if (next.pooled) {
                        break;
                    }
                    SceneNode node = list[k];
                    if (node.accepts(next)) {
                        node.dispatch(next);
                    }
                }
            }
        }
    }

    /**
     * Flags are passed on to reapplyState. notifyRoot runs unless bit 2 is set.
     */
    protected void removeSelected(InputNode ch, int flags) {
        selection.remove(ch);
        ch.reapplyState(flags);
        if ((flags & 2) == 0) {
            notifyRoot();
        }
    }

    /**
     * The list is cleared first and then filled by SentityHelper.collectInBox with masks 0,
     * 1049600 and 0, the same masks ModelFilter sets.
     */
    protected void collectChildren(ObjectList list) {
        list.clear();
        SentityHelper.collectInBox(this, 0, 1049600, 0, list);
    }

    public void setHandler(EventHandler handler) {
        this.handler = handler;
    }

    /**
     * setSequence takes its render path only when a program is set here. The owner is then
     * dereferenced, so both values should be set together.
     */
    public void setRenderState(Renderer rasterState, MultiTouchNode owner) {
        program = rasterState;
        this.owner = owner;
    }

    /**
     * The target answers the pick, and any result that names the target is rewritten to name this
     * node instead. That covers a single stored value, or the first occurrence of the target in a
     * result list.
     */
    @Override
    public void renderSelf(Ray3D queue, float dist, ValueSink sink) {
        target.renderSelf(queue, dist, sink);
        Object ref = sink.getContents();
        if (ref == target) {
            sink.store(this);
        } else if (ref instanceof ObjectList) {
            ObjectList list = (ObjectList) ref;
            int position = list.indexOf(target, 0);
            if (position != -1) {
                list.set(this, position);
            }
        }
    }

    /**
     * The transform is copied unless flag 8388608 is set, in which case the instance is shared.
     * setTransformTarget follows the same rule, and setPickNode does the same with flag 16777216.
     */
    public void setTransform(Transform t) {
        setLocalTransform(!hasFlag(8388608) ? (Transform) t.copy() : t);
    }

    /**
     * Disabling an attached node whose target is not an InputNode deselects it. If its owner is in
     * mode 1, the owner gets flag 67108864, and the owner's onEvent later answers that flag with
     * takeNext.
     */
    @Override
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        if (!flag && isAttached() && !(target instanceof InputNode)) {
            deactivate();
            InputNode owningNode = findRootOwner();
            if (owningNode.getMode() == 1) {
                owningNode.addFlags(67108864);
            }
        }
    }

    protected final void setLocation(int handle, int index) {
        handleIndex = handle;
        orderIndex = index;
    }

    /**
     * A target that is also a Matcher becomes one of this node's filters. The target's local
     * transform, world transform and appearance are then copied in.
     */
    public void attachTo(SceneNode parent) {
        this.target = parent;
        if (parent instanceof Matcher) {
            addFilter((Matcher) parent);
        }
        setTransform(parent.getLocalTransform());
        setTransformTarget(parent.getWorldTransform());
        setPickNode(parent.getAppearance());
    }

    /**
     * Recurses through getChildList: each child adds the matcher and passes it on to its own
     * children. Every entry must be an InputNode.
     */
    public void applyFilter(Matcher criteria) {
        addFilter(criteria);
        applyFilterToChildren(criteria);
    }

    /**
     * Mode 1 with an entry replaces or removes entry 0, and the displaced node gets
     * reapplyState(0). For example, with [A], reparent(B) detaches A and leaves [B]. Mode 2
     * appends ch, or detaches and clears every entry when ch is null. ch is then attached, and
     * this owner becomes the root's active node.
     */
    protected void reparent(InputNode ch) {
        int count = selection.size();
        if (mode == 1) {
            if (count > 0) {
                ObjectList list = selection;
                InputNode popped = ch == null ? (InputNode) list.removeIndex(0) : (InputNode) list.set(ch,
                        0);
                popped.reapplyState(0);
            } else if (ch != null) {
                selection.add(ch);
            }
        } else if (mode == 2) {
            if (ch == null) {
                for (int i = 0; i < count; i++) {
                    InputNode child = (InputNode) selection.get(i);
                    child.reapplyState(0);
                }
                selection.clear();
            } else {
                selection.add(ch);
            }
        }
        // A non-null ch under mode 0 switches the owner to mode 1 after ch is attached.
        if (ch != null) {
            ch.reapplyState(1);
            if (mode == 0) setMode(1);
        }
        if (ch != null) {
            notifyRoot();
        }
    }

    /**
     * 0x300000 covers flag 1048576, set by setSelectable, and flag 2097152, the attached flag. So
     * 1048576 means selectable but not attached, and 3145728 means both. Index 16 events select a
     * selectable node that is not attached and record the pointer id. The handler runs next, and
     * the event is forwarded to the target unless it is pooled.
     */
    public void handleEvent(Poolable e) {
        if (filter != null && (e.index == 16)) {
            if ((getFlags() & 0x300000) == 1048576) {
                select();
                slot = ((PointerEvent) e).getPointer().getId();
            }
        }
        if (handler != null) {
            handler.onEvent(e, this);
        }
        if (!e.pooled) {
            target.dispatch(e);
        }
        // The remaining filter logic may consume the event. Consuming means the target acquires
        // the event if it is not pooled, and, for pointer events, the pointer is suppressed.
        if (filter != null) {
            if ((e.index & 0x1bf0) != 0) {
                if (e.index != 256) {
                    return;
                }
                Pointer p = ((PointerEvent) e).getPointer();
                boolean flag = false;
                // Among pointer events, only index 256 gets this far. Under a mode 2 owner, such
                // an event from a pointer other than the recorded slot deselects the node. Either
                // way the event is consumed.
                if ((getFlags() & 0x300000) == 3145728 && findRootOwner().mode == 2) {
                    if (this.slot != p.getId()) {
                        deactivate();
                    }
                    flag = true;
                } else if (updateChildren()) {
                    flag = true;
                }
                if (flag) {
                    if (!e.pooled) {
                        e.acquire(target);
                    }
                    if (!p.isSuppressed()) {
                        p.setSuppressed(true);
                    }
                }
            } else if ((e.index & 0xf) != 0) {
                // Frame events are handled only when their index equals groupId. Their kind must
                // also map to no device type, pass matchesStatus and see updateChildren succeed.
                if (e.index != groupId)
                    return;
                Frame event = (Frame) e;
                int type = event.kind;
                if (InputManager.mapDeviceType(type) == -1 && matchesStatus(type)
                        && updateChildren()) {
                    if ((getFlags() & 0x300000) == 1048576) {
                        select();
                    }
                    if (!e.pooled) {
                        e.acquire(target);
                    }
                }
            }
        }
    }

    public void setPickNode(PickNode m) {
        setPickShape(!hasFlag(16777216) ? (PickNode) m.copy() : m);
    }

    /**
     * Flag 1024 and the enabled state always change together, so unmarking also runs the deselect
     * logic in setEnabled.
     */
    public final void setMarked(boolean flag) {
        setFlag(1024, flag);
        setEnabled(flag);
    }

    public void applyFilterToChildren(Matcher criteria) {
        ObjectList list = getChildList();
        if (list != null) {
            int count = list.size();
            for (int k = 0; k < count; k++) {
                InputNode node = (InputNode) list.get(k);
                node.applyFilter(criteria);
            }
        }
    }

    /**
     * Candidates whose target is itself an InputNode are dropped. Walking backwards means each
     * removal shifts only indices that have already been visited.
     */
    protected void collectCandidates(ObjectList ch) {
        collectChildren(ch);
        ObjectList nodes = ch;
        for (int k = nodes.size() - 1; k >= 0; k--) {
            InputNode node = (InputNode) nodes.get(k);
            if (node.getTarget() instanceof InputNode) {
                nodes.removeIndex(k);
            }
        }
    }

    public void setSelectable(boolean flag) {
        setFlag(1048576, flag);
    }

    /**
     * Events with no bit in 0xf always pass once super accepts them. The other events are read as
     * Frame objects and pass when there is no override or when their kind matches.
     */
    @Override
    public final boolean accepts(Poolable in) {
        if (super.accepts(in)) {
            return (in.index & 0xf) == 0
                    || overrideFlag == Integer.MIN_VALUE || matchesStatus(((Frame) in).kind);
        }
        return false;
    }

    /**
     * While flag 4194304 is set, matchesStatus can succeed only while the node is attached.
     */
    public void setOverride(int flags, boolean enabled) {
        overrideFlag = flags;
        setFlag(4194304, enabled);
    }

    public void setTransformTarget(Transform t) {
        setWorldTransform(!hasFlag(8388608) ? (Transform) t.copy() : t);
    }

    /**
     * Flag 67108864 is cleared before takeNext runs, so a nested onEvent does not take a second
     * candidate.
     */
    @Override
    protected void onEvent(int event) {
        super.onEvent(event);
        if (hasFlag(67108864)) {
            clearFlags(67108864);
            takeNext();
        }
    }

    protected final InputManager findLayer() {
        return getRoot().getEngine().getRenderManager();
    }

    public final void setStatusFlags(int flags) {
        // Only status 65540 enables the override flag: such a layer answers the select key only
        // with the focus, so it is a focus candidate; one that answers its key without the focus
        // (65541, a scene's back item) is not.
        setOverride(flags, flags == 65540);
        setSelectable(flags == 65540);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    public void setGroup(int id) {
        groupId = id;
    }

    // Names other parts of the engine use for existing members.
    public final SceneNode getOwner() {
        return target;
    }

    public final SceneNode getAspectX() {
        return target;
    }

    public final void setFlag2(boolean flag) {
        setEnabled(flag);
    }

    public final void setLayerEnabled(boolean flag) {
        setEnabled(flag);
    }

    public final void setInteractive(boolean flag) {
        setSelectable(flag);
    }

    public final ObjectList getEntries() {
        return getSelection();
    }

    public final ObjectList getChildren3() {
        return getSelection();
    }

    public final void clearChildren() {
        clearSelection();
    }

    public final void clear() {
        clearSelection();
    }

    public final int getStatus(int index) {
        return getWord(index);
    }

    public final Object getUserData2() {
        return userData;
    }

    public final void applyState(int flags, int handle, int index) {
        configure(flags, handle, index);
    }

    public final void setTransition(int flags, int handle, int index, Object data) {
        configureWithData(flags, handle, index, data);
    }

    public final void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public final void setStateFlags(int fills) {
        initialize(fills);
    }

    public final SceneNode getTarget() {
        return target;
    }

    public final void resetTo(int flags) {
        configure(flags, -1, -1);
    }

    /**
     * Integer.MIN_VALUE is not 65540, so this removes the override and also clears flag 4194304
     * and the selectable flag.
     */
    public final void clearOverride() {
        setStatusFlags(Integer.MIN_VALUE);
    }

    public void initialize(int fills) {
        clearField(1, 31743);
        setField(1, fills);
    }

    public final int getOverrideFlag() {
        return overrideFlag;
    }

    public final void reset() {
        configure(0, -1, -1);
    }

    public final boolean isMarked() {
        return hasFlag(1024);
    }

    public final int getRank() {
        return getField(1);
    }

    /**
     * Succeeds only when queryChannel(0) returns 1. When testField(3, 16) also holds, every other
     * node in the selection gets queryChannel(0) too, and those results are ignored.
     */
    public boolean updateChildren() {
        boolean flag = true;
        int state = queryChannel(0);
        if (state == 1) {
            if (testField(3, 16)) {
                ObjectList selected = getSelection();
                if (selected != null) {
                    int count = selected.size();
                    for (int k = 0; k < count; k++) {
                        InputNode node = (InputNode) selected.get(k);
                        if (node != this) {
                            node.queryChannel(0);
                        }
                    }
                }
            }
        } else
            flag = false;
        return flag;
    }

    /**
     * The scene root must be an InputNode for the cast. The result is null unless that root is a
     * MultiTouchNode.
     */
    public MultiTouchNode findRootNode() {
        InputNode r = (InputNode) SentityHelper.getRoot(this);
        if (r instanceof MultiTouchNode) return (MultiTouchNode) r;
        return null;
    }

    /**
     * Creating the list turns this node into an owner. hasChildren reports that state, while
     * hasChildNodes also requires a non-empty list.
     */
    public void ensureChildren() {
        if (this.selection == null) {
            this.selection = new ObjectList(1, 16);
        }
    }

    public final boolean hasChildren() {
        return this.selection != null;
    }

    public final boolean hasChildNodes() {
        return this.selection != null && this.selection.size() > 0;
    }

    @Override
    public Object copy() {
        return new InputNode(this);
    }

    /**
     * A MultiTouchNode owns itself. Any other node searches from its parent upward, so its own
     * selection list never makes it its own owner. Every ancestor is cast to InputNode.
     */
    public final InputNode findRootOwner() {
        if (this instanceof MultiTouchNode) {
            return this;
        }
        for (SceneNode currentNode = this.parent;
                currentNode != null;
                currentNode = ((InputNode) currentNode).parent) {
            InputNode node = (InputNode) currentNode;
            if (node.hasChildren()) {
                return node;
            }
        }
        return null;
    }

    public void clearSelection() {
        reparent(null);
    }

    /**
     * Bit 1 of flags decides flag 2097152 through updateFlags. Unless bit 2 is set, the target
     * gets the same flags, then channel 1 is queried when attaching and channel 2 when detaching.
     */
    @Override
    public void reapplyState(int flags) {
        boolean outside = (flags & 1) != 0;
        updateFlags(0, 2097152, outside);
        if ((flags & 2) == 0) {
            target.reapplyState(flags);
            if (outside) {
                queryChannel(1);
            } else {
                queryChannel(2);
            }
        }
    }

    /**
     * Returns the candidate even if select fails, for example under an owner in mode 0.
     */
    public final InputNode takeNext() {
        InputNode next = popPending();
        if (next != null) {
            next.select();
        }
        return next;
    }

    public InputNode popPending() {
        InputNode next = null;
        ObjectList list = scratchNodes;
        collectCandidates(list);
        int size = list.size();
        if (size > 0) {
            // Nodes owned by another group are moved towards the end of the list.
            int offset = 0;
            // offset counts the foreign nodes found so far, so the k-th one from the end is aimed
            // at index size-1-k. For example, with 4 candidates and foreign nodes at 3 and 1,
            // index 3 stays put and index 1 is aimed at 2.
            for (int i = size - 1; i >= 0; i--) {
                InputNode node = (InputNode) list.get(i);
                if (node.findRootOwner() != this) {
                    int to = size - 1 - offset;
                    if (to != i) {
                        list.move(i, to);
                    }
                    offset++;
                }
            }
            // The returned candidate is whatever ends up last. An empty candidate list yields
            // null.
            next = (InputNode) list.last();
        }
        return next;
    }

    @Override
    public SentityWorld findOwnerNode() {
        if (target != null) {
            // The target answers for this node. Without a target, the result is null.
            return target.findOwnerNode();
        } else {
            return null;
        }
    }

    /**
     * Every node that NodeUtils.collectChildren returns for this node has its selection cleared
     * through reparent(null).
     */
    public void releaseAll() {
        ObjectList list = NodeUtils.collectChildren(this);
        int count = list.size();
        for (int i = 0; i < count; i++) {
            InputNode ch = (InputNode) list.get(i);
            ch.reparent(null);
        }
    }

    public void notifyRoot() {
        MultiTouchNode root = findRootNode();
        if (root != null) {
            root.setActiveNode(this);
        }
    }

    /**
     * Always false while there is no override. Otherwise, when the node is attached or flag
     * 4194304 is clear, a value matches if it equals the override. Four other cases also match:
     * the node is attached and the value is 65540, the override is Integer.MIN_VALUE + 1, or the
     * override is Integer.MIN_VALUE + 2 and the type is unsupported. For example, after
     * setStatusFlags(65540), 65540 matches only once the node is attached.
     */
    protected boolean matchesStatus(int value) {
        if (overrideFlag == Integer.MIN_VALUE) {
            return false;
        }
        boolean active = hasFlag(2097152);
        if (active || !hasFlag(4194304)) {
            return value == overrideFlag
                    || (active && value == 65540)
                    || overrideFlag == -2147483647
                    || (overrideFlag == -2147483646 && !InputManager.isSupportedType(value));
        }
        return false;
    }

}
