/*
 * Groups scene nodes and tracks two things about its children: how many are translucent (alpha
 * below 255) and which SpotLights sit beneath it. Adding or taking a child updates that count and
 * pushes each light up through the chain of parents that are LightGroups, so an outer group's list
 * also holds the lights of nested groups. A count change only marks the children dirty, and the
 * reorder runs lazily at the start of draw. In mode 1, draw also leaves a single child enabled,
 * chosen by comparing each child's squared opacity with a squared distance taken from the current
 * transform.
 */
package com.b.e.n.scene;

import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.util.array.ObjectList;
import com.b.e.view.ColorLayer;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;

public class LightGroup extends BaseRenderNode implements Drawable {
    /**
     * Scratch vector reused by every mode-1 draw; being static, it is shared by all instances.
     */
    private static final Vector3 sharedMatrix = new Vector3();
    private short mode;
    /**
     * Index of the child left enabled by the last mode-1 draw, or -1 if no child qualified.
     */
    private short lastIndex2;
    /**
     * Null while no lights are held; removeLight drops the list again once it becomes empty.
     */
    private ObjectList lightList;
    /**
     * Number of children with alpha below 255; compactLights uses it to split the child array.
     */
    private short lightCount;

    public LightGroup(Scene scene) {
        this(scene, 13);
    }

    protected LightGroup(Scene scene, int kind) {
        super(scene, kind);
        this.setBits(2, 128);
        this.setMode(0);
    }

    public LightGroup(LightGroup source) {
        super(source);
        ObjectList list = source.lightList;
        if (list == null) {
            this.lightList = null;
        } else {
            // The copy gets its own list, sized like the source's list and filled through
            // SentityHelper.queryFirst with type id 403, which NodeFactory maps to SpotLight.
            SentityHelper.queryFirst(this, 403, -2, this.lightList = new ObjectList(list.size()));
        }

        this.lightCount = source.lightCount;
    }

    /**
     * Scans node[alpha..end], both ends inclusive, for the first entry whose alpha equals flags,
     * and returns -1 when none does.
     */
    private static int findLightIndex(SceneNode[] node, int alpha, int end, int flags) {
        while(alpha <= end) {
            if (((BaseRenderNode)node[alpha]).getAlpha() == flags) {
                return alpha;
            }

            ++alpha;
        }

        return -1;
    }

    private void addLights(ObjectList node) {
        int count = node.size();

        for(int i = 0; i < count; ++i) {
            SpotLight light = (SpotLight)node.get(i);
            this.addLight(light);
        }

    }

    private void addLight(SpotLight node) {
        if (this.lightList == null) {
            this.lightList = new ObjectList(2, 2);
        }

        this.lightList.add(node);
        // Recursing into the parent keeps every enclosing LightGroup's list in step with this one.
        if (this.parent instanceof LightGroup) {
            ((LightGroup)this.parent).addLight(node);
        }

    }

    private void removeLight(SpotLight node) {
        this.lightList.remove(node);
        if (this.lightList.size() == 0) {
            this.lightList = null;
        }

        if (this.parent instanceof LightGroup) {
            ((LightGroup)this.parent).removeLight(node);
        }

    }

    private void removeLights(ObjectList differentTimeSteps) {
        int count = differentTimeSteps.size();

        for(int i = 0; i < count; ++i) {
            SpotLight light = (SpotLight)differentTimeSteps.get(i);
            this.removeLight(light);
        }

    }

    private void incrementCount() {
        ++this.lightCount;
        this.setBits(3, 128);
    }

    private void decrementCount() {
        --this.lightCount;
        this.setBits(3, 128);
    }

    // Moves children with alpha below 255 behind the opaque ones.
    private void compactLights() {
        // Clears the dirty bit first, so the next draw skips compaction unless the count changes
        // again.
        this.clearBits(3, 128);
        if (this.lightCount > 0) {
            SceneNode[] node = (SceneNode[])((SceneNode[])this.children.getItems());
            int count = this.children.size();
            // Slots [0, limit) should hold the opaque children. Example: 5 children with 2
            // translucent gives limit 3, so a translucent child at slot 1 is swapped with the
            // first alpha-255 child found in slots 3..4.
            int limit = count - this.lightCount;

            for(int i = 0; i < limit; ++i) {
                BaseRenderNode child = (BaseRenderNode)node[i];
                if (child.getAlpha() < 255) {
                    int index = findLightIndex(node, limit, count - 1, 255);
                    node[i] = node[index];
                    node[index] = child;
                }
            }
        }

    }

    @Override
    public SceneNode setChild(int differentTimeSteps, SceneNode base) {
        SceneNode oldChild = super.setChild(differentTimeSteps, base);
        if (base != null) {
            if (this.mode != 0) {
                base.setBits(2, 8);
            }

            // Every child must be a ColorLayer, or this cast throws.
            ColorLayer layer = (ColorLayer)base;
            if (layer.getAlpha() < 255) {
                this.incrementCount();
            }

            if (layer instanceof SpotLight) {
                this.addLight((SpotLight)layer);
            }

            // A nested group's lights are adopted too, so that takeChildAt later removes the same
            // lights when that group is taken out.
            if (layer instanceof LightGroup) {
                ObjectList list = ((LightGroup)layer).lightList;
                if (list != null) {
                    this.addLights(list);
                }
            }
        }

        return oldChild;
    }

    @Override
    public SceneNode takeChildAt(int differentTimeSteps, boolean base) {
        SceneNode child = super.takeChildAt(differentTimeSteps, base);
        if (child != null) {
            ColorLayer layer = (ColorLayer)child;
            // Mirrors setChild, undoing the count and the light lists for the child just taken
            // out.
            if (layer.getAlpha() < 255) {
                this.decrementCount();
            }

            if (layer instanceof SpotLight) {
                this.removeLight((SpotLight)layer);
            }

            if (layer instanceof LightGroup) {
                ObjectList list = ((LightGroup)layer).lightList;
                if (list != null) {
                    this.removeLights(list);
                }
            }
        }

        return child;
    }

    protected void onChildChanged(BaseRenderNode child, int differentTimeSteps) {
        // Change 0 means a child became opaque and 1 means it became translucent; other non-zero
        // values do nothing.
        if (differentTimeSteps != 0) {
            if (differentTimeSteps == 1) {
                this.incrementCount();
            }
        } else {
            this.decrementCount();
        }

    }

    // In mode 1 only the last child whose squared range reaches the computed distance stays enabled.
    @Override
    public void draw(Graphics differentTimeSteps, Transform base, int arrays) {
        // Reorders the children only when a count change has flagged them since the last draw.
        if (this.hasBits(3, 128)) {
            this.compactLights();
        }

        if (this.mode == 1) {
            int count = this.children.count();
            if (count > 0) {
                // The graphics object must be a Renderer3D. The transform from obtain(1) is set
                // from the secondary state, combined with base and read into the vector before
                // release(1) is called.
                Transform states = ((Renderer3D)differentTimeSteps).getSecondaryState();
                Transform base0 = states.obtain(1);
                base0.set(states);
                base0.applyTransform(0, base);
                Vector3 n = sharedMatrix;
                base0.readVector(n);
                states.release(1);
                // Both sides of the test stay squared, so no square root is taken. Example: a
                // vector of length 5 gives 25, so a child with opacity 4 (16) is out of range and
                // one with opacity 6 (36) is in range.
                float distance = n.lengthSquared();
                int firstInRange = -1;
                int idx = 0;
                SceneNode[] all = (SceneNode[])this.children.getItems();
                int seen = 0;

                // idx walks the raw slots and skips nulls, while seen counts only live children,
                // so the loop ends after count non-null entries.
                while(seen < count) {
                    BaseRenderNode ln = (BaseRenderNode)all[idx];
                    if (ln != null) {
                        if (ln.opacity * ln.opacity >= distance) {
                            firstInRange = idx;
                        }

                        // Every child is disabled here, including the chosen one, which is enabled
                        // again after the loop.
                        ln.setEnabled(false);
                        ++seen;
                    }

                    ++idx;
                }

                if (firstInRange != -1) {
                    all[firstInRange].setEnabled(true);
                }

                this.lastIndex2 = (short)firstInRange;
            }
        }

    }

    public void setMode(int differentTimeSteps) {
        this.mode = (short)differentTimeSteps;
    }

    @Override
    public boolean findLayer() {
        return true;
    }

    public final ObjectList getLightList() {
        return this.lightList;
    }

    @Override
    public Object copy() {
        return new LightGroup(this);
    }
}
