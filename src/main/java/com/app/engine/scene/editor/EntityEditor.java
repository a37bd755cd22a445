/*
 * Runs an in-scene entity editor layered over a game scene: it binds itself into a SentityWorld
 * when laid out active and unbinds when laid out inactive, keeps a list of editable entities, and
 * turns toolbar key presses into scene edits such as copy, paste, rotate, reorder and window
 * switching. Pointer events arrive through setSequence and onRecycle, and drag rectangles arrive
 * through onPosition while editing is on. Those inputs feed a pending action, a drag path and the
 * group node's current selection. Subclasses supply the concrete entity operations
 * (applyOperation, transformEntity, resolveRenderer, handleSingleAction). Many helpers return the
 * shared tempSelection list, so a result is only valid until the next such call.
 */
package com.app.engine.scene.editor;

import com.b.e.engine.AppScreen;
import com.b.e.c.game.GameSession;
import com.util.array.IntList;
import com.util.array.ObjectList;
import com.app.core.pairs.ArrayFactory;
import com.app.core.pairs.Callback;
import com.app.core.pairs.Matches;
import com.app.core.pairs.PairSet;
import com.b.e.behavior.Component;
import com.app.tag.TaggedValue;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.scene.SentityWorld;
import com.app.pool.Poolable;
import com.app.pool.RecycleListener;
import com.game.level.GameWorld;
import com.b.e.tag.LocaleLookup;
import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.Shape;
import com.b.e.q.scene.PickHelper;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.b.e.al.input.InputManager;
import com.b.e.al.input.Pointer;
import com.b.e.al.input.PointerEvent;
import com.b.e.al.input.PositionListener;
import com.b.e.al.visitors.Hook;
import com.b.e.al.visitors.InputNode;
import com.b.e.al.visitors.MultiTouchNode;
import com.b.e.al.visitors.RenderVisitor;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.SelectionTracker;
import com.app.scene.GameScene;
import com.app.engine.view.list.GridView;
import com.app.scene.SceneOverlayController;
import com.core.util.CloneUtil;
import com.core.util.Filter;
import com.core.util.ValueSink;

import java.util.Hashtable;

public abstract class EntityEditor extends SceneOverlayController
        implements Callback, PositionListener, RenderVisitor, RecycleListener {
    private static final PairSet actionIds = new PairSet(new int[]{508, 101, 508, 102, 508, 103, 508, 104, 508, 105, 508, 106, 508, 107, 508, 108, 508, 109, 508, 110, 508, 111, 508, 112, 508, 113, 508, 114, 508, 115, 508, 116, 508, 117, 508, 118});
    /**
     * Shared by every instance as scratch space for applyMatrix: four floats holding two corner
     * points.
     */
    private static final float[] tempFloats = new float[4];
    private SentityWorld scene;
    /**
     * Counter behind nextTempName; it only grows, so a number is tried at most once per editor.
     */
    private int idCounter;
    private int currentMode;
    /**
     * Visible widget count recorded in onEnter; windows counted above it form this editor's own
     * stack.
     */
    private int baseOffset;
    /**
     * Set when onLayout requested render entry data 2, so a later inactive layout calls
     * findLoader(2).
     */
    private boolean hasPendingBatch;
    private int pageIndex;
    private int pageCount;
    /**
     * pendingX of -1 means no pending action; resetPending stores -1 in both coordinates.
     */
    private int pendingX;
    private int pendingY;
    private Object pendingData;
    private String pendingName;
    /**
     * Editable entities gathered by initScene; replaceEntity and adoptChild keep it in step with
     * the scene.
     */
    private ObjectList allItems;
    private TouchRotator inputHandler;
    private String label3;
    private TaggedValue dataStore;
    /**
     * Filled by createTrackedButton; updateGroupControl moves these items into or out of
     * groupControl as one block.
     */
    private ObjectList selection;
    private SelectionTracker groupControl;
    private Listener listener2;
    private Vector3 pointer;
    /**
     * Float.MAX_VALUE in lastX marks that no drag anchor is set yet; setEditing restores that
     * sentinel.
     */
    private float lastX;
    private float lastY;
    /**
     * Windows keyed by their id, looked up by getWindowById when a 508 element is pressed.
     */
    private Hashtable windowsById;
    /**
     * Reused by createLayerState on every call, so its contents are replaced each time a selection
     * is read.
     */
    private ObjectList tempSelection;
    private int primaryIconId;
    private int resolveIconId;
    private int copyIconId;
    private int pasteIconId;
    private int selectIconId;
    private int singleActionIconId;
    private int rotateSmallBackIconId;
    private int rotateSmallIconId;
    private int rotateQuarterBackIconId;
    private SelectableItem primaryAction;
    private SelectableItem resolveAction;
    private SelectableItem copyAction;
    private SelectableItem pasteAction;
    private SelectableItem directAction;
    private SelectableItem selectAction;
    private SelectableItem pageAction;
    private SelectableItem rotateQuarterAction;
    private SelectableItem rotateSmallAction;
    private SelectableItem rotateSmallBackAction;
    private SelectableItem rotateQuarterBackAction;
    private SelectableItem singleAction;
    private SelectableItem raiseAction;
    private SelectableItem lowerAction;
    private SelectableItem menuAction;
    private GridView menu;
    /**
     * Rectangle from the drag anchor to the latest pointer position, in the coordinates dragTo
     * receives.
     */
    private BoundingBox2 dragPath;
    /**
     * Rotation output of Transform.getRotation; onRender reads the angle from index 0.
     */
    private float[] matrixTemp;

    /**
     * Quietly does nothing when no scene is bound or the scene has no group node.
     */
    private void setEditorMode(int mode) {
        SentityWorld scene = this.scene;
        if (scene != null) {
            MultiTouchNode node = scene.getGroupNode();
            if (node != null) {
                node.setMode(mode);
            }
        }
    }

    /**
     * A node with no layer of its own uses its parent's layer; only nodes that end up with a layer
     * get their children passed to freeGraphics.
     */
    private void refreshGraphics(ObjectList list) {
        int count = list.size();
        for (int i = 0; i < count; ++i) {
            SceneNode node = (SceneNode) list.get(i);
            InputNode layer = node.getLayer();
            if (layer == null) {
                layer = node.getParent().getLayer();
            }
            if (layer != null) {
                this.freeGraphics(node.getChildren());
            }
        }

    }

    protected void refreshSelected() {
        this.refreshGraphics(this.getAllItems());
    }

    /**
     * Pi/4 radians, a 45 degree step; keys 107 and 109 rotate by this amount.
     */
    protected float getQuarterAngle() {
        return 0.7853982f;
    }

    /**
     * Pi/90 radians, a 2 degree step; keys 108 and 110 rotate by this amount.
     */
    protected float getSmallAngle() {
        return 0.034906585f;
    }

    public boolean isActive7() {
        return this.state == 2;
    }

    protected final int getCurrentMode() {
        return this.currentMode;
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    protected GridView createMenu2() {
        return (GridView) this.createWindow(576, 0, 114);
    }

    protected void onViewChanged() {
        this.updateViewState();
    }

    /**
     * Returns null when no window sits above baseOffset, so callers must check for null before
     * using the result.
     */
    protected SceneBase2 getActiveWindow() {
        AppScreen screenController = this.getSceneStore().currentNode();
        if (screenController.getVisibleCount() <= this.baseOffset) {
            return null;
        }
        return screenController.getPreviousWidget();
    }

    /**
     * Zero or less means no editor window is open; updateViewState enables keys only at zero.
     */
    protected final int getStackDepth() {
        return this.getSceneStore().currentNode().getVisibleCount() - this.baseOffset;
    }

    /**
     * Casts the current widget to GameScene, so it expects a GameScene to be on top when key 101
     * is pressed.
     */
    public boolean onPrimaryAction() {
        GameScene g = (GameScene) getSceneStore().currentNode().getCurrentWidget();
        g.handlePending();
        return true;
    }

    protected final void resetPending() {
        this.setPendingAction(-1, -1, null, null);
    }

    /**
     * The group node's children are cleared before the mode changes, so no selection is carried
     * from one mode into the next.
     */
    protected void setCurrentMode(int i1) {
        this.resetCamera();
        this.currentMode = i1;
    }

    /**
     * Draws names until one is unused as a tag-2 match in the scene: with idCounter at 3 and "#3"
     * already present, "#3" is skipped and "#4" is returned, leaving idCounter at 5.
     */
    protected final String nextTempName() {
        String s2;
        SentityWorld level = this.getScene();
        do {
            s2 = "#" + Integer.toString(this.idCounter++);
        } while (SentityHelper.findByTag(level, 2, s2) != null);
        return s2;
    }

    protected final String getLabel() {
        return this.label3;
    }

    protected void setLabel(String string) {
        this.label3 = string;
    }

    /**
     * Editing is allowed only while element 0 carries flag 1024; key 32 pointer events check this
     * before ending an edit.
     */
    protected boolean isEditable() {
        return this.findElement(0).hasFlag(1024);
    }

    protected int getMaxSelection() {
        return 1;
    }

    /**
     * Clears the group node's children, which drops the current selection the helpers read from
     * it.
     */
    protected void resetCamera() {
        this.scene.getGroupNode().clearChildren();
    }

    public final SentityWorld getScene() {
        return this.scene;
    }

    protected void setScene(SentityWorld world) {
        this.scene = world;
    }

    /**
     * Updates key state first, then resets the input handler's world groups, and only then lets
     * the superclass run its leave logic.
     */
    @Override
    protected void onLeave() {
        this.updateViewState();
        this.getInputHandler().getWorld().resetGroups();
        super.onLeave();
    }

    @Override
    public int matchesAny(SceneNode iScreenNode, int n2) {
        // Level 0 never matches here; any other level falls through to the superclass rule.
        if (n2 == 0) {
            return 0;
        }
        return super.matchesAny(iScreenNode, n2);
    }

    /**
     * The default keeps the third candidate; subclasses can override to choose another.
     */
    protected SceneNode chooseTarget(SceneNode iScreenNode, SceneNode iScreenNode2, SceneNode iScreenNode3) {
        return iScreenNode3;
    }

    /**
     * Puts node where existing stands in the world (or adds it to the world when there is none)
     * and tracks it in the item list in its place.
     */
    protected final void replaceEntity(SceneNode existing, SceneNode node) {
        // With a parent, the new node takes the old node's slot index, so sibling order is kept.
        SceneNode parent = (existing != null) ? existing.getParent() : null;
        if (parent != null) {
            parent.setChild(parent.indexOf(existing), node);
        } else {
            this.getScene().addChild(node);
        }
        // Removing first and then adding puts the node at the end of allItems, so list order can
        // differ from scene order.
        this.allItems.remove(existing);
        this.allItems.add(node);
        this.processEntity(node);
    }

    protected final SceneNode findEntityByName(String name) {
        // Lookup runs over allItems only, so an entity the editor has not collected is not found.
        return (SceneNode) LocaleLookup.findLocale(this.allItems, name, 0);
    }

    /**
     * Each window gets a NodeHolder listener bound to this editor and fixed flag bits, and is cast
     * to SceneOverlayController, so addWidget must return that type.
     */
    public SceneBase2 createWindow(int activityId, int flags, final int id) {
        NodeHolder listener = new NodeHolder(this);
        SceneBase2 window1 = getGameContext().addWidget(activityId, flags, listener);
        window1.setFlagBits(2, 16);
        window1.setFlagBits(3, 192);
        // A window created with this id is not put in windowsById, so key 508 can never switch to
        // it.
        if (id != 589505315) {
            this.registerWindow(window1, id);
        }
        SceneOverlayController controller2 = (SceneOverlayController) window1;
        controller2.configureOverlayBox("sceneOverlayBBoxEditor", "sceneOverlayBBoxCoverageEditor");
        return window1;
    }

    protected SceneBase2 registerWindow(SceneBase2 window, final int id) {
        window.setFlags(id);
        // A second window with the same id replaces the earlier one in the table.
        this.windowsById.put(new Integer(id), window);
        return window;
    }

    /**
     * Fills tempSelection with the nodes matched under node and applies updateAll with flags; the
     * returned list is tempSelection itself, so the next call overwrites it.
     */
    protected final ObjectList createLayerState(InputNode node, int flags) {
        this.tempSelection.clear();
        this.attachToGroup(node, this.tempSelection);
        SentityHelper.updateAll(this.tempSelection, flags);
        return this.tempSelection;
    }

    @Override
    public void onPosition(float x, float y) {
        this.dragTo(x, y);
    }

    @Override
    protected void onLayout(int newState, int reason) {
        super.onLayout(newState, reason);
        SentityWorld scene = this.getScene();
        // Reason 0 tears down the editor and reason 2 sets it up; other reasons only reach the
        // superclass.
        switch (reason) {
            case 0: {
                // Each updateState call is expected to pop the top window; the loop runs until no
                // editor window is left open.
                while (this.getStackDepth() > 0) {
                    this.getActiveWindow().updateState();
                }
                this.setActive4(false);
                // Mode 0, no pending action, a cleared camera and an unbound scene restore the
                // world to its non-editing state.
                if (scene != null) {
                    this.setEditorMode(0);
                    this.resetPending();
                    scene.clearCamera();
                    this.bindScene(scene, false);
                }
                if (!this.hasPendingBatch)
                    break;
                this.getGameContext().getContext().getRenderManager().findLoader(2);
                break;
            }
            case 2: {
                InputManager manager = this.getGameContext().getContext().getRenderManager();
                // Entry data 2 is requested only once; the flag records that it must be released
                // when the editor is laid out inactive.
                if (!manager.hasAnyFlag(2)) {
                    manager.getEntryData(2);
                    this.hasPendingBatch = true;
                }
                this.setActive4(true);
                if (scene == null)
                    break;
                // Mode 2 is set before binding, and setCurrentMode(0) then clears the group
                // selection so editing starts empty.
                this.setEditorMode(2);
                this.bindScene(scene, true);
                this.setCurrentMode(0);
                break;
            }
        }
    }

    public void setPendingAction(int x, int y, Object object, String string) {
        this.pendingX = x;
        this.pendingY = y;
        this.pendingData = object;
        this.pendingName = string;
    }

    public void setListener(Listener listener) {
        this.listener2 = listener;
    }

    protected void attachChild(SceneNode parent, SceneNode child) {
        parent.addChildAt(child);
    }

    @Override
    public void onRender(SceneNode iScreenNode, Vector3 offset, Vector3 extent, boolean grow) {
        ObjectList list = this.createLayerState(iScreenNode.getLayer(), 2);
        int count = list.size();
        BoundingBox dynbox = BoundingBox.obtain();
        Transform localTransform = iScreenNode.getLocalTransform();
        Transform transform = localTransform.acquireTemp(1);
        Vector3 nodeOffset = Vector3.obtain();
        Vector3 nodeExtent = Vector3.obtain();
        for (int i = 0; i < count; ++i) {
            SceneNode stackable = (SceneNode) list.get(i);
            if (stackable == iScreenNode)
                continue;
            // Puts the target's frame into the temporary transform, so offset is measured from
            // this node relative to the target.
            iScreenNode.applyFilter(stackable, transform);
            nodeOffset.copyFrom(offset);
            transform.transformVector(nodeOffset, 1);
            transform.getRotation(this.matrixTemp);
            // snap the rotation to the nearest quarter turn
            float snappedAngle = (float) Math.floor((this.matrixTemp[0] + 0.7853982f) / 1.5707964f) * 1.5707964f;
            nodeExtent.copyFrom(extent);
            nodeExtent.rotateAbout(nodeExtent, snappedAngle);
            // The extent is made positive so the snapped rotation cannot flip the direction of
            // growth; shrinking is then expressed by negating it.
            nodeExtent.abs();
            if (!grow) {
                nodeExtent.negate();
            }
            dynbox.reset();
            dynbox.unionWith(stackable.getPickShape());
            // Each axis scales by extent + 1, so a zero extent leaves the box unchanged and a
            // negative one shrinks it.
            dynbox.scale(nodeExtent.x + 1.0f, nodeExtent.y + 1.0f, nodeExtent.z + 1.0f);
            SentityHelper.setFlagsRecursive(stackable, 2, 1);
            stackable.attachShape(dynbox);
            // Moves the node opposite to the offset, scaled per axis, so the side named by offset
            // stays in place while the box changes size.
            nodeOffset.set(-nodeOffset.x * nodeExtent.x, -nodeOffset.y * nodeExtent.y, -nodeOffset.z * nodeExtent.z);
            stackable.getLocalTransform().transformVector(nodeOffset, 0);
            stackable.getTransformForUpdate().setVector(1, nodeOffset);
        }
        // Releases the one transform temp and two vector temps obtained above and empties the
        // bounding box pool.
        localTransform.release(1);
        Vector3.releaseTemps(2);
        BoundingBox.clearPool();
    }

    protected void bindScene(SentityWorld level, boolean bind) {
        // Groups are cleared before the editor joins or leaves the world, so no old grouping
        // survives a bind change.
        level.resetGroups();
        if (bind) {
            level.addEntity(this);
        } else {
            level.removeEntity(this);
        }
        if (level instanceof GameWorld) {
            ((GameWorld) level).nextStage();
        }
        level.setState(0);
        this.initScene(level);
        // Only binding walks the children, giving each entity's flagged children their layer hook
        // through processEntity.
        if (bind) {
            ObjectList list = this.getAllItems();
            int count = list.size();
            for (int i = 0; i < count; ++i) {
                ObjectList children = ((SceneNode) list.get(i)).getChildren();
                if (children == null)
                    continue;
                this.applyToAll(children);
            }
        }
    }

    protected void initScene(SentityWorld level) {
        // The scratch list copies allItems' size and growth, so refilling allItems does not change
        // its capacity settings.
        ObjectList collected = new ObjectList(this.allItems.size(), this.allItems.growth(), ArrayFactory.defaultFactory());
        SentityHelper.collectEntities(level, collected);
        this.allItems.clear();
        // allItems is cleared before refilling, so entities removed from the level drop out of the
        // list.
        Matches.collectMatches(collected, true, 13, -2, this.allItems);
    }

    @Override
    public void onTransition(Component component, int n2, int n3) {
        super.onTransition(component, n2, n3);
        // Only a SceneBase2 reaching state 0 counts as a view change that re-checks key enabling.
        if (component instanceof SceneBase2 && n3 == 0) {
            this.onViewChanged();
        }
    }

    protected abstract void applyOperation(Pointer var1, SceneNode var2, int var3, int var4, Object var5);

    /**
     * Both corners are copied into the scratch array before bBox22 is written, so bBox2 and bBox22
     * may be the same object, as setEditing passes them.
     */
    protected void applyMatrix(Pointer pointer, BoundingBox2 bBox2, BoundingBox2 bBox22) {
        float[] fArray = tempFloats;
        fArray[0] = bBox2.minX;
        fArray[1] = bBox2.minY;
        fArray[2] = bBox2.maxX;
        fArray[3] = bBox2.maxY;
        // Maps two points, minimum and maximum, through the pointer into the scratch array.
        pointer.mapPoints(fArray, 2, 1);
        bBox22.set(fArray[0], fArray[1], fArray[2], fArray[3]);
    }

    protected final void attachToGroup(InputNode hierarchyNode, ObjectList list) {
        this.scene.countMatching(hierarchyNode, list);
    }

    protected void rebuildLayout(ObjectList list, Shape shape) {
        // The sink writes nodes into list2 that pass SelectionFilter, so only nodes with
        // selectable layer bits are visited.
        ValueSink instructions = new ValueSink();
        SelectionFilter selectionFilter = new SelectionFilter();
        ObjectList list2 = new ObjectList(32);
        list2.clear();
        instructions.setup(list2, selectionFilter);
        int n4 = 0;
        this.layoutItems(list, shape, instructions, 0);
        // count() is taken as the number of non-null slots; the loop walks slots, skipping nulls,
        // until that many nodes are seen.
        int n2 = list2.count();
        int n3 = 0;
        while (n4 < n2) {
            SceneNode node = (SceneNode) list2.get(n3);
            if (node != null) {
                InputNode node2 = node.getLayer();
                // Layers already marked are left alone, and nodes with key 2005 never mark their
                // layer.
                if (node2 != null && !node2.isMarked() && node.getKey() != 2005) {
                    node2.markDirty();
                }
                n4++;
            }
            n3++;
        }
    }

    protected void layoutItems(ObjectList list, Shape shape, ValueSink instructions, int i2) {
        SentityHelper.collectInRange(shape, list, instructions, i2);
    }

    @Override
    public void setSequence(Poolable object) {
        if (object instanceof PointerEvent) {
            PointerEvent pointerEvent = (PointerEvent) object;
            Pointer p = pointerEvent.getPointer();
            // Event index 16 closes the top editor window, 32 ends an edit, and 64 copies device
            // data into the pointer field.
            switch (object.index) {
                case 16: {
                    SceneBase2 activity = this.getActiveWindow();
                    if (activity == null || p.isEnded())
                        break;
                    // The event is claimed and the pointer released even when the window is
                    // already idle and is not finished.
                    object.acquire(this);
                    p.release();
                    if (activity.isStoppedOrIdle())
                        break;
                    activity.finishScene();
                    // Pending action is cleared after finishing, so a later pointer event cannot
                    // apply an action chosen for the closed window.
                    this.resetPending();
                    break;
                }
                case 32: {
                    if (!this.isEditable()) break;
                    this.setEditing(false, pointerEvent.getPointer());
                    object.acquire(this);
                    break;
                }
                case 64: {
                    p.applyDevice(this.pointer);
                }
            }
        }
    }

    /**
     * Converts the rectangle to a shape once and reuses it for every item, then recycles it.
     */
    protected void setGlyphInstance(BoundingBox2 matrix) {
        Shape conventional = this.getScene().getRenderNode().toShape(matrix);
        ObjectList list = this.getAllItems();
        int n2 = list.size();
        for (int n3 = 0; n3 < n2; ++n3) {
            SceneNode node = (SceneNode) list.get(n3);
            InputNode node2 = node.getLayer();
            if (node2 == null) {
                node2 = node.getParent().getLayer();
            }
            // Only items whose own or parent layer is marked are rebuilt.
            if (node2 == null || !node2.isMarked())
                continue;
            this.rebuildLayout(node.getChildren(), conventional);
        }
        conventional.recycle();
    }

    @Override
    public void invoke(Object object, int x, int y, Object data) {
        // Stores coordinates and data with no name, so applyOperation later looks up a null name.
        this.setPendingAction(x, y, data, null);
    }

    /**
     * Passing false with a pointer applies the finished drag rectangle; passing true routes
     * position updates to dragTo through the input handler.
     */
    protected void setEditing(boolean bl2, Pointer pointer) {
        SceneNode edits = (SceneNode) this.findElement(0);
        if (!bl2) {
            // An empty drag path or a null pointer skips the rebuild, so a tap without movement
            // does nothing.
            if (pointer != null && !this.dragPath.isEmpty()) {
                // Works on a temporary copy so dragPath itself keeps input coordinates until it is
                // reset below.
                BoundingBox2 matrix = BoundingBox2.copyOf(this.dragPath);
                this.applyMatrix(pointer, matrix, matrix);
                this.setGlyphInstance(matrix);
                BoundingBox2.releaseTemp();
            }
            this.inputHandler.setHandler(null);
        } else {
            this.inputHandler.setHandler((PositionListener) this);
        }
        // Element 0 is reset to the unit rectangle and enabled only while editing.
        PickHelper.addRect(edits, 0.0f, 0.0f, 1.0f, 1.0f);
        edits.setEnabled(bl2);
        // Restoring the sentinel makes the next dragTo take its point as the new anchor.
        this.lastX = Float.MAX_VALUE;
        this.lastY = Float.MAX_VALUE;
        this.dragPath.reset();
    }

    protected abstract boolean transformEntity(SceneNode var1, float var2, Vector3 var3);

    @Override
    public boolean tryRender(SceneNode iScreenNode, Vector3 vector3, Pointer pointer) {
        this.inputHandler.setPoint(pointer, vector3);
        return false;
    }

    /**
     * True only for exactly one node, after calling isDirectlyRenderable on it; the call's result
     * does not change the return value.
     */
    protected boolean matches(ObjectList list) {
        int n2 = list.size();
        if (n2 == 1) {
            this.isDirectlyRenderable((SceneNode) list.first());
            return true;
        }
        return false;
    }

    @Override
    protected boolean acceptsElement(SceneNode element) {
        // Superclass handling comes first; the editor's keys are tried only when it declined.
        boolean handled = super.acceptsElement(element);
        if (!handled) {
            InputNode activeNode;
            int key = element.getKey();

            switch (key) {
                case 101: {
                    handled = this.onPrimaryAction();
                    break;
                }
                case 102: {
                    activeNode = this.getScene().getGroupNode().getActiveNode();
                    if (activeNode == null) break;
                    // Kind 1 of the active group node lists the nodes passed to resolveRenderer.
                    ObjectList list = this.createLayerState(activeNode, 1);
                    int size = list.size();
                    for (int i = 0; i < size; ++i) {
                        SceneNode node = (SceneNode) list.get(i);
                        this.resolveRenderer(node);
                    }
                    handled = true;
                    break;
                }
                case 103: {
                    ObjectList list = this.getSelectionOfKind(1);
                    int size = list.size();
                    // With an empty kind-1 selection the press is left unhandled and the data
                    // store stays as it was.
                    if (size > 0) {
                        SceneNode[] sceneNodes = new SceneNode[size];
                        SceneNode[] sceneNodes2 = new SceneNode[size];
                        list.toArray(sceneNodes);
                        // Copies are stored, not the live nodes, so later edits in the scene do
                        // not change what gets pasted.
                        CloneUtil.copyCopyables(sceneNodes, sceneNodes2);
                        String[] stringArray = new String[size];
                        for (int i2 = 0; i2 < size; ++i2) {
                            SceneNode node = sceneNodes[i2].getParent();
                            // Parent locales are stored in the same order as the copies, one per
                            // node, for PropertyApplier to place each copy.
                            stringArray[i2] = node.getLocale();
                        }
                        this.getDataStore().set("SENTITIES_AND_PARENT_INDICES", new PropertyApplier(sceneNodes2, stringArray));
                        this.setLabel(null);
                        handled = true;
                        break;
                    }
                    break;
                }
                case 104: {
                    TaggedValue value = this.getDataStore();
                    // Paste needs an entry stored under the copy key; otherwise it is left
                    // unhandled.
                    if (!value.matchesName("SENTITIES_AND_PARENT_INDICES"))
                        break;
                    PropertyApplier propertyApplier = (PropertyApplier) value.getValue();
                    // The selection is cleared before pasting so new nodes are not added to the
                    // old group.
                    this.scene.getGroupNode().clearChildren();
                    propertyApplier.apply(this);
                    handled = true;
                    break;
                }
                case 115: {
                    ObjectList list = this.getSelectionOfKind(3);
                    this.matches(list);
                    handled = true;
                    break;
                }
                case 105: {
                    this.setEditing(true, null);
                    handled = true;
                    break;
                }
                case 106: {
                    int maxSelection = this.getMaxSelection();
                    // Adds one to the page index with bounds 0 and getMaxSelection() through
                    // MathUtils.wrapInt; setPageIndex also clears the group selection.
                    this.setPageIndex(MathUtils.wrapInt(this.pageIndex + 1, 0, maxSelection));
                    handled = true;
                    break;
                }
                case 107:
                case 108:
                case 109:
                case 110: {
                    ObjectList list = this.getSelectionOfKind(2);
                    int count = list.size();
                    if (count > 0) {
                        // Key 109 gives -pi/4 and key 110 gives -pi/90, so the paired keys rotate
                        // in opposite directions by the same step.
                        float angle = switch (key) {
                            case 107 -> this.getQuarterAngle();
                            case 108 -> this.getSmallAngle();
                            case 109 -> -this.getQuarterAngle();
                            default -> -this.getSmallAngle();
                        };
                        Vector3 pivot = Vector3.obtain();
                        ((SceneNode) list.get(0)).getWorldTransform().readVector(pivot);
                        for (int i = 0; i < count; ++i) {
                            this.transformEntity((SceneNode) list.get(i), angle, pivot);
                        }
                        // Releases the one vector obtained for the pivot.
                        Vector3.releaseTemp();
                        handled = true;
                    }
                    break;
                }
                case 111: {
                    ObjectList list = this.getSelectionOfKind(2);
                    if (list.size() == 1) {
                        this.handleSingleAction((SceneNode) list.get(0));
                        handled = true;
                    }
                    break;
                }
                case 112:
                case 113: {
                    // 112 moves each selected child to the front of its parent, 113 to the back
                    ObjectList list = this.getSelectionOfKind(2);
                    int nodeCount = list.size();
                    if (nodeCount > 0) {
                        // parents and indices are parallel lists: each parent is stored once, and
                        // its entry in indices holds the next front slot.
                        ObjectList parents = new ObjectList(1, 4);
                        IntList indices = new IntList(1, 4);
                        for (int i = 0; i < nodeCount; i++) {
                            SceneNode child = (SceneNode) list.get(i);
                            SceneNode parent = child.getParent();
                            // Children of parents flagged 32768 are never reordered, though the
                            // press still counts as handled.
                            if (!parent.hasFlag(32768)) {
                                int parentIndex = parents.indexOf(parent);
                                if (parentIndex == -1) {
                                    parents.add(parent);
                                    parentIndex = indices.size();
                                    indices.add(0);
                                }
                                int frontIndex = indices.get(parentIndex);
                                ObjectList parentList = parent.getChildren();
                                int childIndex = parentList.indexOf(child);
                                // For key 112 with selected children at 3 and 5, the first goes to
                                // slot 0 and the counter becomes 1, then the second goes to slot
                                // 1, so their relative order is kept.
                                if (key == 112) {
                                    if (childIndex != frontIndex) {
                                        parentList.move(childIndex, frontIndex);
                                    }
                                } else {
                                    // Key 113 always targets the last slot, so each later child
                                    // moved goes behind the one moved before it.
                                    int sz = parentList.size() - 1;
                                    if (childIndex != sz) {
                                        parentList.move(childIndex, sz);
                                    }
                                }
                                // IntList.set takes the value first and then the index, so the
                                // counter of parent parentIndex advances by one.
                                indices.set(frontIndex + 1, parentIndex);
                            }
                            handled = true;
                        }
                    }
                }
            }
            // Key 508 elements switch to the window registered under that key, and only when no
            // case above handled the press.
            if (!handled && element.getKey() == 508) {
                SceneBase2 window = this.getWindowById(key);
                if (window != null) {
                    this.switchWindow(window);
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * Always returns 0 here, whatever name is given.
     */
    public int getIndexByName(String nodeName) {
        return 0;
    }

    protected void dragTo(float f2, float f3) {
        // First call after setEditing anchors the drag at this point, giving a zero-size path.
        SceneNode edits = (SceneNode) this.findElement(0);
        if (this.lastX == Float.MAX_VALUE) {
            this.lastX = f2;
            this.lastY = f3;
        }
        this.dragPath.setCorners(this.lastX, this.lastY, f2, f3);
        SceneNode iScreenNode = edits.getParent();
        Transform transform = iScreenNode.getWorldTransform();
        Transform transform2 = transform.acquireTemp(1);
        BoundingBox2 bBox2 = BoundingBox2.obtainTemp();
        // The scene's filter for the parent is applied to a temporary transform, so the parent's
        // world transform itself is not changed.
        this.getScene().applyFilter(iScreenNode, transform2);
        bBox2.copyFrom(this.dragPath);
        bBox2.applyTransform(transform2);
        // The pick shape is the drag path in the frame of element 0's parent.
        PickHelper.addShape(edits, bBox2);
        BoundingBox2.releaseTemp();
        transform.release(1);
    }

    @Override
    protected void applyCommands(SceneNode root) {
        // Buttons are created after the superclass commands; only 101 uses createButton, so it
        // stays out of the selection list the others join.
        super.applyCommands(root);
        this.primaryAction = this.createButton(101, this.primaryIconId);
        this.resolveAction = this.createTrackedItem(102, this.resolveIconId);
        this.copyAction = this.createTrackedItem(103, this.copyIconId);
        this.pasteAction = this.createTrackedItem(104, this.pasteIconId);
        // Integer.MIN_VALUE as icon id is used for the keys given no icon field.
        this.directAction = this.createTrackedItem(115, Integer.MIN_VALUE);
        this.selectAction = this.createTrackedItem(105, this.selectIconId);
        this.pageAction = this.createTrackedItem(106, Integer.MIN_VALUE);
        this.rotateQuarterAction = this.createTrackedItem(107, Integer.MIN_VALUE);
        // The two small rotation keys use style 4, while the other tracked items use style 1.
        this.rotateSmallAction = this.createTrackedButton(108, this.rotateSmallIconId, 4);
        this.rotateSmallBackAction = this.createTrackedButton(110, this.rotateSmallBackIconId, 4);
        this.rotateQuarterBackAction = this.createTrackedItem(109, this.rotateQuarterBackIconId);
        this.singleAction = this.createTrackedItem(111, this.singleActionIconId);
        this.raiseAction = this.createTrackedItem(112, Integer.MIN_VALUE);
        this.lowerAction = this.createTrackedItem(113, Integer.MIN_VALUE);
        this.menuAction = this.createTrackedItem(114, Integer.MIN_VALUE);
    }

    protected void adoptChild(SceneNode parent, SceneNode child) {
        // Clearing the layer before attaching makes processEntity build a fresh one in the new
        // parent.
        child.setLayer(null);
        this.attachChild(parent, child);
        this.processEntity(child);
        // Expects processEntity to have given the child a layer, which happens when shouldProcess
        // accepts it.
        child.getLayer().markDirty();
    }

    @Override
    public void onFinish(SceneNode iScreenNode, Vector3 vector3) {
        // Kind-2 nodes in this node's layer all receive the same vector through switchWindowInput.
        ObjectList list = this.createLayerState(iScreenNode.getLayer(), 2);
        int n2 = list.size();
        for (int n3 = 0; n3 < n2; ++n3) {
            this.switchWindowInput((SceneNode) list.get(n3), vector3);
        }
    }

    @Override
    public void onRecycle(Poolable object) {
        // Only acts in state 2 and for event indices with a bit in mask 7152; index 256 is the
        // only one handled.
        if (this.state == 2) {
            if ((object.index & 7152) != 0) {
                Pointer pointer = ((PointerEvent) object).getPointer();
                switch (object.index) {
                    case 256: {
                        if (pointer.isEnded())
                            break;
                        MultiTouchNode multiTouchNode = this.scene.getGroupNode();
                        // An existing group selection is cleared on this event instead of applying
                        // the pending action.
                        if (this.scene.countMatching(multiTouchNode, null) > 0) {
                            this.resetCamera();
                            break;
                        }
                        if (this.pendingX == -1 || this.pendingX == -1)
                            break;
                        // The entity is looked up by pendingName, and the event is claimed after
                        // the subclass applies the operation.
                        this.applyOperation(pointer, this.findEntityByName(this.pendingName), this.pendingX, this.pendingY, this.pendingData);
                        object.acquire(this);
                    }
                }
            }
        }
    }

    /**
     * Uses the first tracked item as the test for the whole list, so items are added or removed
     * together; it expects the list to hold at least one item.
     */
    protected void updateGroupControl(boolean bl2) {
        if (this.groupControl != null) {
            if (bl2) {
                if (!this.groupControl.containsItem((SceneNode) this.selection.get(0))) {
                    this.groupControl.addAll(this.selection);
                }
            } else if (this.groupControl.containsItem((SceneNode) this.selection.get(0))) {
                this.groupControl.removeAll(this.selection);
            }
        }
    }

    @Override
    public boolean tryFinish(SceneNode iScreenNode, Vector3 vector3, Pointer pointer) {
        // The point is stored whether or not a listener is waiting.
        this.inputHandler.setPoint(pointer, vector3);
        boolean bl2 = false;
        // The listener is one-shot: it gets one node, is cleared, and only then does the method
        // report true.
        if (this.listener2 != null) {
            this.listener2.handleNode(iScreenNode);
            this.setListener(null);
            bl2 = true;
        }
        return bl2;
    }

    /**
     * Windows that are starting, running or stopping are refused; others get this editor as a
     * behavior and lose any pending action or listener.
     */
    public boolean tryAttach(SceneBase2 window) {
        if (!window.isStartingOrRunning() && !window.isStopping()) {
            this.resetPending();
            this.setListener(null);
            window.addBehavior(this);
            AppScreen app = this.getSceneStore().currentNode();
            // The window is attached only when the screen has no back stack, yet true is returned
            // either way.
            if (app.getBackStackSize() == 0) {
                app.attachWidget(window);
                this.onViewChanged();
            }
            return true;
        }
        return false;
    }

    /**
     * Untracked variant with style 1; the item does not join selection or groupControl.
     */
    protected final SelectableItem createButton(int id, int iconId) {
        return this.createToggle(id, iconId, 1);
    }

    protected void switchWindowInput(SceneNode node, Vector3 offset) {
        node.getTransformForUpdate().setVector(1, offset);
    }

    protected void switchWindow(SceneBase2 window) {
        SceneBase2 window2 = this.getActiveWindow();
        // The current window is finished unless it is a Callback and the target is an Item, or it
        // is already stopped or idle.
        if (window2 != null && (!(window2 instanceof Callback) || !(window instanceof Item)) && !window2.isStoppedOrIdle()) {
            window2.finishScene();
            window2.updateState();
        }
        // Switching to the window already on top only finishes it and does not re-attach it.
        if (window2 != window) {
            this.tryAttach(window);
        }
    }

    protected final void applyToAll(ObjectList list) {
        // Walks slots, skipping nulls, until count() non-null nodes have been processed.
        int n2 = list.count();
        int n4 = 0;
        int n3 = 0;
        while (n4 < n2) {
            SceneNode node = (SceneNode) list.get(n3);
            if (node != null) {
                this.processEntity(node);
                n4++;
            }
            n3++;
        }
    }

    /**
     * One switch for both: group items join groupControl and the input handler is enabled, or both
     * are undone.
     */
    protected void setActive4(boolean active) {
        this.updateGroupControl(active);
        this.getInputHandler().setEnabled(active);
    }

    protected abstract boolean resolveRenderer(SceneNode node);

    protected final SelectableItem createTrackedItem(int id, int iconId) {
        return this.createTrackedButton(id, iconId, 1);
    }

    protected SelectableItem createToggle(int id, int iconId, int style) {
        SelectableItem item = this.getGameContext().addEmptyItem(id);
        // iconId is the key (button id) that presses the toggle, MIN_VALUE none; style the key event index it answers.
        item.getLayer().setStatusFlags(iconId);
        item.getLayer().setGroup(style);
        item.setFlags(id);
        item.addBehavior(this);
        return item;
    }

    protected void freeGraphics(ObjectList list) {
        // Same sparse walk as applyToAll; only nodes flagged 65536 with an unmarked layer are
        // marked dirty.
        int n2 = list.count();
        int n4 = 0;
        int n3 = 0;
        while (n4 < n2) {
            SceneNode node = (SceneNode) list.get(n3);
            if (node != null) {
                if (node.hasFlag(65536)) {
                    InputNode hierarchyNode = node.getLayer();
                    if (hierarchyNode != null && !hierarchyNode.isMarked()) {
                        hierarchyNode.markDirty();
                    }
                }
                n4++;
            }
            n3++;
        }
    }

    protected boolean isDirectlyRenderable(SceneNode iScreenNode) {
        return false;
    }

    /**
     * Tracked items are added to selection, which updateGroupControl hands to groupControl.
     */
    protected final SelectableItem createTrackedButton(int id, int toggleState, int stringId) {
        SelectableItem button = this.createToggle(id, toggleState, stringId);
        this.selection.add(button);
        return button;
    }

    protected SceneBase2 getWindowById(int id) {
        // Returns null for ids never registered, including windows created with the excluded id.
        return (SceneBase2) this.windowsById.get(new Integer(id));
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // The game context is cleared after every superclass update.
        this.getGameContext().clear();
    }

    protected final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        // The selection is cleared before subclasses hear of the new page.
        this.resetCamera();
        this.onPageChanged(this.pageIndex);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // The input handler is taken out of its world and the window base is recorded before key
        // state is computed from it.
        this.getInputHandler().getWorld().removeEntity(this.getInputHandler());
        this.baseOffset = this.getSceneController().getVisibleCount();
        this.updateViewState();
    }

    protected void onPageChanged(int pageIndex) {
        // Only page 0 refreshes the graphics of all items.
        if (pageIndex == 0) {
            this.refreshSelected();
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Menu is built when created, through createMenu2 and so createWindow with id 114.
        this.menu = this.createMenu2();
    }

    protected final void processEntity(SceneNode iScreenNode) {
        // Nodes rejected by shouldProcess get no layer; an accepted node whose layer is a Hook
        // gets this editor as its sequence target.
        if (this.shouldProcess(iScreenNode)) {
            iScreenNode.ensureLayer();
            InputNode vnode = iScreenNode.getLayer();
            if (vnode instanceof Hook) {
                ((Hook) vnode).setSequence(this);
            }
        }
    }

    protected boolean shouldProcess(SceneNode iScreenNode) {
        return iScreenNode.hasFlag(65536);
    }

    protected abstract boolean handleSingleAction(SceneNode var1);

    @Override
    public void onStarted() {
        // Scene is set before calling super so it is already in place when the superclass start
        // logic runs.
        this.setScene(((GameSession) this.getSceneStore().getState()).getLevel().getTask());
        super.onStarted();
    }

    protected final TaggedValue getDataStore() {
        return this.dataStore;
    }

    protected final TouchRotator getInputHandler() {
        return this.inputHandler;
    }

    protected void updateViewState() {
        TouchRotator inputHandler = this.inputHandler;
        if (inputHandler != null) {
            // Keys work only when no editor window is open above the recorded base.
            inputHandler.setKeysEnabled(this.getStackDepth() == 0);
        }
    }

    protected final ObjectList getAllItems() {
        return this.allItems;
    }

    /**
     * Result is the shared tempSelection list, so a second call replaces an earlier result.
     */
    protected final ObjectList getSelectionOfKind(int nodeType) {
        return this.createLayerState(this.scene.getGroupNode(), nodeType);
    }

    protected EntityEditor() {
        // Starts the superclass with null and zero arguments; the scene is supplied later in
        // onStarted.
        super(null, 0, 0, null);
    }

    /**
     * Accepts scene nodes whose layer carries the selectable flag bits.
     */
    class SelectionFilter extends Filter {
        @Override
        public boolean accepts(Object obj) {
            if (obj instanceof SceneNode) {
                InputNode v = ((SceneNode) obj).getLayer();
                if (v != null && v.hasFlagBits(1049600)) {
                    return true;
                }
            }
            return false;
        }
    }
}
