/*
 * Base for scene entities that carry an optional frame set (the appearance) and a short reference
 * counter. The copy constructor clones the source's appearance and starts the count at zero.
 * retain and release only step the counter and ignore the referent. computeDistance hands this
 * object, as the sampler, to the appearance. The node factory and its pipeline are reached by
 * casting getShape to NodeFactory.
 */
package com.b.e.n.scene;

import com.app.entity.CountedEntity;
import com.gfx.engine.refs.RefCountable;
import com.core.util.CloneUtil;
import com.ui.sprite.anim.FrameSet;
import com.ui.sprite.anim.Sampler;

public abstract class AbstractRenderable extends CountedEntity implements Sampler, RefCountable {
    private FrameSet appearance;
    /**
     * Short counter with no bound check, so it wraps after 32767 retains or below -32768 releases.
     */
    private short refCount;

    protected AbstractRenderable(AbstractRenderable source) {
        super(source);
        this.refCount = 0;
        this.appearance = (FrameSet) CloneUtil.cloneOf(source.appearance);
    }

    protected AbstractRenderable(NodeFactory factory, int keyFlags) {
        super(factory, keyFlags);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    public boolean hasAppearance() {
        return this.appearance != null;
    }

    @Override
    public boolean applyValues(int index, float[] values) {
        // Ignores the index and values and returns false on every call.
        return false;
    }

    @Override
    public final void retain(Object referent) {
        ++this.refCount;
    }

    @Override
    public final void release(Object referent) {
        --this.refCount;
    }

    @Override
    public int computeDistance(int baseDistance) {
        FrameSet appearance = this.appearance;
        // With no appearance the result is Integer.MAX_VALUE, the largest possible distance.
        return appearance == null ? Integer.MAX_VALUE : appearance.evaluateFrames(this, baseDistance);
    }

    protected final NodeFactory getNodeFactory() {
        return (NodeFactory) this.getShape();
    }

    protected final RenderPipeline getContext() {
        NodeFactory factory = (NodeFactory) this.getShape();
        return factory.pipeline;
    }

}
