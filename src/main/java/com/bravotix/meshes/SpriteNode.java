/*
 * A world node with a reference count and an optional StyledNode mask that feeds into depth and
 * renderer checks. The factory constructor turns option 1 off and puts a light group made by the
 * factory at child 0. The copy constructor shares the source's mask and resolves the camera
 * through SentityHelper.
 */
package com.bravotix.meshes;

import com.gfx.engine.refs.RefCountable;
import com.b.e.n.scene.LightGroup;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.PerspectiveCamera;
import com.b.e.scene.SentityHelper;
import com.b.e.scene.SentityWorld;

public class SpriteNode extends SentityWorld implements RefCountable
{
    private int refCount;

    private StyledNode mask;

    protected SpriteNode(SpriteNode nodeToCopy)
    {
        super(nodeToCopy);
        this.mask      = nodeToCopy.mask;

        PerspectiveCamera cameraRig = this.getSystem();
        // The camera is resolved against the source node and then against this node; a null camera
        // stays null.
        this.setSystem(cameraRig == null ? null : (PerspectiveCamera)SentityHelper.resolve(this, SentityHelper.resolve(nodeToCopy, cameraRig, 402, -2), 402, -2));
    }

    /** Creates the node.
     *
     * @param nodeFactory      the factory that supplies the shared light group
     */
    public SpriteNode(NodeFactory nodeFactory)
    {
        super(nodeFactory, 420, 0);

        this.setOption(1, false);
        this.setChild(0, (LightGroup)nodeFactory.createTyped(13));
    }

    @Override
    public final void retain(Object retainer)
    {
        // The retainer argument is not used; only the count changes.
        ++this.refCount;
    }

    @Override
    public final void release(Object retainer)
    {
        --this.refCount;
    }

    @Override
    protected int queryDepth(int maxDepth)
    {
        int depth = super.queryDepth(maxDepth);
        StyledNode mask;
        if ((mask = this.mask) != null)
        {
            int maskDepth;
            // Reported depth is the smaller of the node's own and the mask's distance.
            if ((maskDepth = mask.computeDistance(maxDepth)) < depth)
            {
                depth = maskDepth;
            }
        }

        return depth;
    }

    @Override
    protected boolean hasRenderer()
    {
        // True when the base reports a renderer, or when a mask exists and has an overlay sprite.
        if (super.hasRenderer())
        {
            return true;
        }
        else
        {
            StyledNode mask;
            if ((mask = this.mask) != null && mask.getRenderer() != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    @Override
    public Object copy()
    {
        return new SpriteNode(this);
    }
}
