/*
 * Pool of reusable SceneNodes sorted into cells, each keyed by an integer pair. nodeMap holds the
 * pairs and cells holds the per-pair lists at matching indexes. addNode files a node under its
 * getKey/getValue pair, and takeNode hands one back or has the owning Scene build it.
 */
package com.b.e.scene;

import com.util.array.ObjectList;
import com.app.core.pairs.PairSet;
import com.core.util.Disposable;
import com.core.util.DisposeUtil;

public class NodeLayer implements Disposable {

    // CachedData
    private PairSet nodeMap = new PairSet(16, 16);

    private final Scene owner;
    private boolean reusable;

    private final int maxCacheSize = 16;
    private ObjectList cells;

    public NodeLayer(Scene scene, boolean region, int size) {
        this.owner = scene;
        reusable = region;
        nodeMap = new PairSet(size, size);
        cells = new ObjectList(size, size);
    }

    @Override
    public void dispose() {
        // Disposes every pooled node in every cell. Both lookups are null afterwards, so the layer
        // must not be used again.
        int bufferSize = cells.count();
        for (int i = 0; i < bufferSize; i++) {
            DisposeUtil.disposeAll((ObjectList) cells.get(i));
        }
        cells = null;
        nodeMap = null;
    }

    protected SceneNode fetchNode(Scene scene, int width, int height) {
        return (SceneNode) scene.createTyped(width, height);
    }

    protected ObjectList getCellList(int width, int height) {
        return getOrCreateCell(width, height, true);
    }

    protected ObjectList getOrCreateCell(int width, int height, boolean flag) {
        int p = nodeMap.indexOf(width, height, flag);
        if (p == -1) {
            p = createCell(width, height);
        }
        return (ObjectList) cells.get(p);
    }

    protected int createCell(int width, int height) {
        // Read before addPair so that it is the new pair's index; with two cells, the new pair and
        // its list both land at index 2.
        int index = nodeMap.size();
        nodeMap.addPair(width, height);
        cells.add((Object) new ObjectList(maxCacheSize));
        return index;
    }

    public void addNode(SceneNode node) {
        getCellList(node.getKey(), node.getValue()).add(node);
    }

    public SceneNode takeNode(int width, int height) {
        ObjectList cell = getCellList(width, height);
        int bufferSize = cell.count();
        boolean reusable = this.reusable;
        SceneNode node = null;
        if (bufferSize > 0) {
            // Scans from the end, removing each slot it reads, until a non-null node turns up.
            for (int i = bufferSize; --i >= 0 && node == null;) {
                node = (SceneNode) cell.get(i);
                cell.removeIndex(i);
            }
        }
        if (node == null && owner != null) {
            node = fetchNode(owner, width, height);
            // A node the owner has just built is not activated while the owner has flag 1 set.
            if (owner.testFlags(1, 1)) {
                reusable = false;
            }
        }
        if (node != null) {
            node.setFlag(262144);
            if (reusable) {
                node.activate();
            }
        }
        return node;
    }

}
