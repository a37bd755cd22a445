/*
 * A colour layer that can draw an optional overlay sprite, sized each frame to the renderer's clip
 * area, and carries a byte reference count and a flag word. Property model 20 reads a region from
 * the values, limits its size to the surface, and passes it to the overlay through setBounds. draw
 * applies the mixed colour and flags to the renderer before drawing any overlay. Copies share the
 * surface and origin but get their own overlay clone.
 */
package com.bravotix.meshes;

import com.app.bits.BitUtils;
import com.b.e.numeric.MathUtils;
import com.b.e.q.transform2.Transform;
import com.gfx.engine.refs.RefCountable;
import com.b.e.view.ColorLayer;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;
import com.zaldarel.draw.Bitmap2;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.b.e.n.scene.Sprite;
import com.core.util.CloneUtil;

public class StyledNode extends ColorLayer implements Drawable, RefCountable
{
    private Bitmap2 surface;

    private int originX = 0;

    private int originY = 0;

    /** Overlay sprite (or null if not in use). */
    private Sprite overlay;

    private byte refCount;

    private int flags14;

    protected StyledNode(StyledNode nodeToCopy)
    {
        super(nodeToCopy);
        // Each copy starts with its own count at zero rather than the source's.
        this.refCount = 0;
        this.flags14  = nodeToCopy.flags14;
        this.surface  = nodeToCopy.surface;
        this.originX      = nodeToCopy.originX;
        this.originY       = nodeToCopy.originY;
        // The copy gets its own overlay, so resizing or drawing it leaves the source's overlay
        // alone.
        this.overlay  = (Sprite) CloneUtil.cloneOf(nodeToCopy.overlay);
    }

    public StyledNode(NodeFactory nodeFactory)
    {
        super(nodeFactory, 413, 0, 0);
    }

    /** Forwards the region to the overlay, if there is one. */
    public void setBounds(int x, int y, int width, int height)
    {
        Sprite sprite;
        if ((sprite = this.overlay) != null)
        {
            sprite.setRegion(x, y, width, height);
        }
    }

    //Methods of interface Drawable
    @Override
    public void draw(Graphics graphics, Transform transform, int transformMask)
    {
        ((Renderer3D)graphics).applyFlags(getMixedColor(), 
        		!this.isFlagSet() ? this.flags14:this.overlay != null ? this.flags14:this.flags14 | 1);
        Sprite sprite;
        if ((sprite = this.overlay) != null)
        {
            // The overlay is resized to the current clip size on every draw, before it is drawn.
            sprite.resize(((Renderer3D)graphics).getClipWidth(), ((Renderer3D)graphics).getClipHeight());
            sprite.draw(graphics, transform, transformMask);
        }
    }

    @Override
    public boolean applyValues(int propertyModel, float[] values)
    {
        boolean handled;
        if (!(handled = super.applyValues(propertyModel, values)))
        {
            // Reached only when the base class did not handle the property.
            if (propertyModel == 20)
            {
                int x = (int)values[0];
                int y = (int)values[1];

                // Width and height default to the full surface size. With exactly four values,
                // values 2 and 3 are clamped to [0, surface size], so a 100x50 surface with
                // {0,0,150,20} gives 100x20.
                int width = this.surface.getWidth();
                int height = this.surface.getHeight();
                if (values.length == 4)
                {
                    width = MathUtils.clampInt((int)values[2], 0, width );
                    height = MathUtils.clampInt((int)values[3], 0, height );
                }

                this.setBounds(x, y, width, height);
                // Reported as handled even without an overlay, when setBounds does nothing.
                handled = true;
            }
        }

        return handled;
    }

    //Methods of interface RefCountable
    @Override
    public final void retain(Object retainer)
    {
        ++this.refCount;
    }

    @Override
    public final void release(Object retainer)
    {
        --this.refCount;
    }

    /**
     * The overlay sprite this layer draws, or null.
     */
    public final Sprite getRenderer()
    {
        return this.overlay;
    }

    public final boolean isFlagSet()
    {
        // Tests bit 1 of the flag word.
        return BitUtils.hasAnyBit(this.flags14, 1);
    }

    @Override
    public Object copy()
    {
        return new StyledNode(this);
    }
}
