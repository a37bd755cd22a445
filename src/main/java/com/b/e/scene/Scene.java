/*
 * Abstract scene that builds SceneNodes by cell id, pools them in a lazily created NodeLayer and
 * keeps an ordered list of RuleSet drawables. The UpdateVisitor registered at construction gives
 * each offered node a local transform that matches its category, a world transform derived from
 * it, an appearance and a first state. Drawables are evaluated on attach and on getGlyphInstance,
 * processed after each process call, and searched from newest to oldest for hits at a point. The
 * three pick methods share pickBuffer, so a hit list is only valid until the next pick.
 */
package com.b.e.scene;

import com.util.array.ObjectList;
import com.dalravik.bank.AudioMixer;
import com.b.e.behavior.Behavior;
import com.b.e.engine.GameEngine;
import com.app.entity.EntityLayer;
import com.b.e.q.scene.PickNode;
import com.b.e.q.transform2.ArrayStack;
import com.b.e.q.transform2.ComposedTransform;
import com.b.e.q.transform2.DefaultPaint;
import com.b.e.q.transform2.Transform;
import com.b.e.q.transform2.TransformStack;
import com.b.e.resource.ResourceBank;
import com.app.core.pairs.PairSet;
import com.app.core.pairs.QualifiedResolver;
import com.app.core.pairs.RuleSet;
import com.game.core.scene.widget.Box;
import com.game.core.scene.widget.Command;
import com.app.engine.scene.layout.Container;
import com.game.core.scene.widget.Content;
import com.game.core.scene.widget.Meta;
import com.game.core.scene.widget.Outline;
import com.b.e.tag.StringTable;
import com.b.e.al.input.InputManager;
import com.b.e.al.visitors.BorderNode;
import com.b.e.al.visitors.EventForwardNode;
import com.b.e.al.visitors.MultiTouchNode;
import com.b.e.al.visitors.PaintNode;
import com.b.e.al.visitors.TouchNode;
import com.b.e.al.visitors.InputNode;
import com.core.util.Sink;
import com.b.e.view.ColorLayer;
import com.b.e.view.SceneContainer;
import com.app.engine.render.Renderer;
import com.app.engine.render.RendererProvider;
import com.ui.sprite.anim.AnimMapperState;
import com.ui.sprite.anim.Channel;
import com.ui.sprite.anim.SpriteEffect;
import com.zaldarel.draw.FrameGroup;

public abstract class Scene extends EntityLayer implements RendererProvider {

    protected SceneContainer sceneConfig;

    // Cached data
    private NodeLayer layerSet;

    /**
     * Both ratings are read once in the constructor, from the engine config keys CPU_RATING and
     * MEMORY_RATING.
     */
    private final int cpuRating;
    private final int memoryRating;

    private QualifiedResolver defaults;

    private Behavior ratingHost;

    private Renderer renderTarget;

    // Renderers created with this scene as their context
    private final ObjectList renderers = new ObjectList(2, 2);

    private final ObjectList drawables = new ObjectList(8, 8);
    private final ObjectList pickBuffer = new ObjectList(8, 16);

    private final AudioMixer resources;

    /**
     * Listener that the constructor adds. It prepares each SceneNode offered to it, ignores other
     * objects and always returns 0.
     */
    class UpdateVisitor extends Sink {

        @Override
        public int offer(Object o) {
            if (o instanceof SceneNode) {
                SceneNode graph = (SceneNode) o;
                if (!(graph instanceof InputNode)) {
                    // -1 stands for no transform yet, so a node without one always gets one.
                    int oldLoading = (graph.localTransform == null) ? -1 : graph.localTransform.getType();
                    int visitorMode = computeCategory(graph);
                    // Example: a node with key 10 and no transform compares -1 with category 3, so
                    // it gets DefaultPaint.create(3), and a later offer with the same type changes
                    // nothing. The local transform must be set first, because getSurface reads it.
                    if (oldLoading != visitorMode) {
                        graph.setLocalTransform(DefaultPaint.create(visitorMode));
                        graph.setWorldTransform(getSurface(graph));
                    }
                    // The appearance is created once and then kept across later offers.
                    if (graph.appearance == null) {
                        graph.setAppearance(createProgram(graph));
                    }
                }
                if (ratingHost != null) {
                    graph.addBehaviorIfMissing(ratingHost);
                }
                // State -1 marks a node that has no state yet; it starts at getLayerIndex, which
                // by default is its preferred width.
                if (graph.state == -1) {
                    graph.setState(getLayerIndex(graph));
                }
            }
            return 0;
        }

    }

    public Scene(GameEngine engine, SceneContainer sceneConfig) {
        super(engine);
        setSceneConfig(sceneConfig);
        resources = engine.getExtension();
        cpuRating = engine.getConfig().getIntValue("CPU_RATING");
        memoryRating = engine.getConfig().getIntValue("MEMORY_RATING");
        addListener(new UpdateVisitor());
        // registerStyles can be overridden and runs inside this constructor, so an override sees
        // subclass fields before their initializers have run.
        registerStyles(getDefaults());
    }

    /**
     * Evaluates every drawable again against the root bank with a null pair set; getGlyphInstance
     * calls it.
     */
    private void refreshDrawables() {
        ResourceBank bank = getRoot();
        int size = drawables.count();
        for (int i = 0; i < size; i++) {
            RuleSet record = (RuleSet) drawables.get(i);
            record.evaluate(bank, null);
        }
    }

    protected void registerStyles(QualifiedResolver registry) {
        registry.addEntries(10, SentityHelper.TAG_NAMES);
    }

    public final AudioMixer getResources() {
        return resources;
    }

    public final int getMemoryRating() {
        return memoryRating;
    }

    public final QualifiedResolver getDefaults() {
        // Created on first use; the constructor's registerStyles call is what first creates it.
        if (defaults == null) {
            defaults = new QualifiedResolver();
        }
        return defaults;
    }

    /**
     * Looks up each pair of set in the pool with flag false, so that getOrCreateCell adds an empty
     * cell wherever none is found.
     */
    public void addStyleRules(PairSet set) {
        NodeLayer layer = getLayer();
        int size = set.count();
        for (int i = 0; i < size; i++) {
            int type = set.firstOf(i);
            int width = set.secondOf(i);
            layer.getOrCreateCell(type, width, false);
        }
    }

    protected NodeLayer createLayer() {
        // The pool takes its reusable setting from flag 1 at the moment it is built, so the pooled
        // nodes it returns are activated only if the flag was set then.
        return new NodeLayer(this, testFlags(1, 1), 16);
    }

    protected final NodeLayer getLayer() {
        if (layerSet == null) {
            // Built lazily and built again after destroyLayer, which drops every pooled node.
            layerSet = createLayer();
        }
        return layerSet;
    }

    public void destroyLayer() {
        if (layerSet != null) {
            layerSet.dispose();
            layerSet = null;
        }
    }

    protected int getLayerIndex(SceneNode o) {
        return o.getPreferredWidth();
    }

    protected int computeCategory(SceneNode graph) {
        // Key 10 maps to category 3; every other key uses getMaxDepth, which by default is
        // ComposedTransform.stride().
        if (graph.getKey() == 10) {
            return 3;
        }
        return getMaxDepth();
    }

    public int getMaxDepth() {
        return ComposedTransform.stride();
    }

    public int addDrawable(RuleSet record) {
        // A record already in the list is not added twice, and the result is its position either
        // way: with [a, b], adding b returns 1 and adding c returns 2.
        if (!drawables.contains(record)) {
            drawables.add(record);
        }
        return drawables.indexOf(record, 0);
    }

    public final SceneNode createNode(int width, int height, int mask, boolean flag) {
        // Example: getNodeById(5) arrives here as createNode(13, 5, 5, false), which makes a
        // type-13 node whose children come from createChildren(5, 5, SceneNode.resolveSize(5,
        // false)).
        SceneNode p = (SceneNode) createTyped(width);
        p.createChildren(height, mask, SceneNode.resolveSize(height, flag));
        return p;
    }

    @Override
    protected Object createInstance(int cellId, int cellName, Object data) {
        SceneNode node = null;
        // A cell id with no case, such as 14, leaves node null, so null is returned. Ids 12 and 13
        // both build a plain SceneNode, and id 10 passes cellName to createGraphic.
        switch (cellId) {
            case 12: {
                node = new SceneNode(this, cellId, cellName);
                break;
            }
            case 13: {
                node = new SceneNode(this, cellId, cellName);
                break;
            }
            case 10: {
                node = createGraphic(cellName);
                break;
            }
            case 11: {
                node = new SentityWorld(this);
                break;
            }
            case 20: {
                node = new SentityWorldView(this, cellId, cellName);
                break;
            }
            case 21: {
                node = new SurfaceNode(this);
                break;
            }
            case 23: {
                node = new Container(this);
                break;
            }
            case 24: {
                node = new Content(this);
                break;
            }
            case 25: {
                node = new Command(this);
                break;
            }
            case 26: {
                node = new Meta(this, cellId, cellName);
                break;
            }
            case 27: {
                node = new Box(this, cellId, cellName);
                break;
            }
            case 28: {
                node = new Outline(this, cellId, cellName);
                break;
            }
        }
        return node;
    }

    protected void onReset() {
    }

    public void attach(ResourceBank res) {
        onAttachWith(res, PairSet.EMPTY);
    }

    public final SceneNode createNodeFor(int width, boolean flag) {
        return createNodeAt(width, width, flag);
    }

    @Override
    protected void getGlyphInstance() {
        // The superclass runs first; then the drawables are evaluated again and any render target
        // is disposed and cleared, so getSprite returns null until setRenderTarget is called.
        super.getGlyphInstance();
        refreshDrawables();
        if (renderTarget != null) {
            renderTarget.dispose();
            renderTarget = null;
        }
    }

    @Override
    public void process(ResourceBank res) {
        // Drawables are processed after the superclass, in list order; onAttachWith evaluates them
        // in the same order.
        super.process(res);
        int recordSize = drawables.count();
        for (int i = 0; i < recordSize; i++) {
            RuleSet record = (RuleSet) drawables.get(i);
            record.process(res);
        }
    }

    @Override
    public void onAttachWith(ResourceBank res, PairSet set) {
        super.onAttachWith(res, set);
        int recordSize = drawables.count();
        for (int i = 0; i < recordSize; i++) {
            RuleSet record = (RuleSet) drawables.get(i);
            record.evaluate(res, set);
        }
    }

    protected Transform getSurface(SceneNode graph) {
        Transform matrix = graph.getLocalTransform();
        // Without a local transform there is no world transform; otherwise the world transform is
        // whatever copy(1) returns from the local one.
        if (matrix == null) {
            return null;
        }
        return matrix.copy(1);
    }

    protected PickNode createProgram(SceneNode graph) {
        return SceneNode.createAppearance();
    }

    public TransformStack createLayout(int baseSize) {
        return new ArrayStack(baseSize);
    }

    public final SceneNode getNodeById(int id) {
        return createNodeFor(id, false);
    }

    public SceneNode getLayerNode(int index, int id) {
        // Reuses a pooled node for the pair when one is available; otherwise the pool asks this
        // scene to build one.
        return getLayer().takeNode(index, id);
    }

    public final SceneNode createNodeAt(int index, int id, boolean flag) {
        return createNode(13, index, id, flag);
    }

    /**
     * Ids 3 and 4 both give a BorderNode, and unknown ids give a plain InputNode, so the result is
     * never null. UpdateVisitor skips transform and appearance setup for every one of these.
     */
    protected InputNode createGraphic(int id) {
        switch (id) {
            case 1: {
                return new MultiTouchNode(this, id, InputManager.getInstance());
            }
            case 2: {
                return new TouchNode(this, id);
            }
            case 3:
            case 4: {
                return new BorderNode(this, id);
            }
            case 5: {
                return new PaintNode(this, id);
            }
            case 6: {
                return new EventForwardNode(this, id);
            }
        }
        return new InputNode(this, id);
    }

    protected final boolean removeDrawable(PairSet set) {
        // Removes only the first drawable that indexOfDrawable finds and reports whether one was
        // found.
        int index = indexOfDrawable(set);
        if (index != -1) {
            drawables.removeIndex(index);
            return true;
        }
        return false;
    }

    protected final int indexOfDrawable(PairSet set) {
        int size = drawables.count();
        for (int i = 0; i < size; i++) {
            RuleSet record = (RuleSet) drawables.get(i);
            // The first record in list order for which set.containsAll(record.getPairs()) holds is
            // the match.
            if (set.containsAll(record.getPairs())) {
                return i;
            }
        }
        return -1;
    }

    protected void setSceneConfig(SceneContainer sceneConfig) {
        this.sceneConfig = sceneConfig;
    }

    protected void setRenderTarget(Renderer sprite) {
        renderTarget = sprite;
    }

    /**
     * Returns the node to the pool under its own getKey/getValue pair, where getLayerNode can take
     * it again.
     */
    public void attachNode(SceneNode node) {
        getLayer().addNode(node);
    }

    protected final ObjectList collectHitDrawables(int x, int y, ObjectList drawables) {
        int size = this.drawables.count();
        // Walks from the newest drawable to the oldest, so hits come out newest first. A null list
        // is created only at the first hit, so null comes back when nothing is hit.
        for (int i = size - 1; i >= 0; i--) {
            RuleSet record = (RuleSet) this.drawables.get(i);
            if (record.indexOfPair(x, y, true)) {
                if (drawables == null) {
                    drawables = new ObjectList(4, 8);
                }
                drawables.add(record);
            }
        }
        return drawables;
    }

    public final RuleSet getDrawableAt(int x, int y) {
        pickBuffer.clear();
        collectHitDrawables(x, y, pickBuffer);
        if (pickBuffer.count() > 0) {
            // Gives whatever peek yields from the hits, or null when the point hits nothing.
            return (RuleSet) pickBuffer.peek();
        }
        return null;
    }

    public final SpriteEffect findCellAt(int x, int y) {
        pickBuffer.clear();
        collectHitDrawables(x, y, pickBuffer);
        int size = pickBuffer.count();
        // The first SpriteEffect among the hits is the most recently added one; null when there is
        // none.
        for (int i = 0; i < size; i++) {
            Object item = pickBuffer.get(i);
            if (item instanceof SpriteEffect) {
                return (SpriteEffect) item;
            }
        }
        return null;
    }

    public final FrameGroup findSprite(int x, int y) {
        pickBuffer.clear();
        collectHitDrawables(x, y, pickBuffer);
        int size = pickBuffer.count();
        // Same search as findCellAt, but for a FrameGroup.
        for (int i = 0; i < size; i++) {
            Object item = pickBuffer.get(i);
            if (item instanceof FrameGroup) {
                return (FrameGroup) item;
            }
        }
        return null;
    }

    public AnimMapperState createHandler(SceneNode graph, ColorLayer mapping, Channel allocation) {
        return new AnimMapperState(graph, mapping, allocation);
    }

    public final ObjectList getRenderers() {
        return renderers;
    }

    @Override
    public final Renderer getSprite() {
        return renderTarget;
    }

    public final SceneContainer getSceneConfigValue() {
        return sceneConfig;
    }

    public final StringTable getStringTable() {
        return getContext().getStrings();
    }

    public final Object obtainDefault(int type) {
        return createTyped(type);
    }

    public final Object createEntry(int type, int subType, Object param) {
        return createWith(type, subType, param);
    }
}
