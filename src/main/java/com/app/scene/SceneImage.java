/*
 * Shows a timed image overlay built from the sprite specs in its StyleArray config. setup and
 * onEvent resolve each spec's translated name to a Bitmap2 in the scene graph's resource bank.
 * getDefaultChild lays out sprite 0 inside the area given by the overlay bounding box, and
 * onStopped releases loaded bitmaps the bank no longer lists. When sprite 0 is missing, no child
 * is built and onEnter makes the scene wait for input.
 */
package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.Proportional;
import com.b.e.scene.SceneNode;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ImageFragment;
import com.zaldarel.draw.SpriteSpec;
import com.zaldarel.draw.TileSprite;
import com.b.e.resource.ResourceBank;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.StyleArray;

public class SceneImage extends TimedScene
{
    private Bitmap2[] sprites;
    
    public SceneImage(SplashScene scene, int z, int numFrames, StyleArray style)
    {
        // The timed duration comes from the style, so the scene closes after style.size.
        super(scene, z, numFrames, style, 1, style.size);
        setBits(3, 132096);
        clearFlags(3, 98312);
        clearDivider();
        clearBackground();
        setExclusive(true);

        setLanguage("SceneImage");

    }
    
    /**
     * Alignment 0 fits the width and derives the height from the aspect; any other alignment fits
     * the height and derives the width. Example: with 800 by 600 available and alignment 1,
     * resolveWidth gives 600 times getAspectX and resolveHeight gives 600.
     */
    protected static float resolveWidth(Proportional node, float availableWidth, float availableHeight, int alignment)
    {
        if(alignment == 0)
            return  availableWidth;
        else
            return  availableHeight*node.getAspectX();
    }

    
    protected static float resolveHeight(Proportional node, float availableWidth, float availableHeight, int alignment)
    {
        if(alignment == 0)
            return  availableWidth*node.getAspectY();
        else
            return  availableHeight;
    }
    
    /**
     * Landscape or square areas give 0 (fit width) and portrait areas give 1. For example, 800 by
     * 800 gives 0.
     */
    protected final int alignIndex(float availableWidth, float availableHeight)
    {
        return  (availableWidth >= availableHeight) ? 0 : 1;
    }
    
    @Override
    protected SceneNode getDefaultChild()
    {
        if(getSprite(0)==null)        // not available
            return null;

        SceneBase          scene   = getGameContext();
        Animator menu = lookupOverlayMenu();
        SceneNode           panel   = scene.createNodeFor(1, true);
        BoundingBox       bbox    = scene.getOverlayBBox("sceneOverlayControllerBBoxCoverage");
        // The available size is the base size scaled by the overlay bbox size. For example, a base
        // width of 1280 with a bbox width of 0.5 gives 640.
        float                    availableWidth    = scene.getBaseSize(0)*bbox.getWidth();
        float                    availableHeight   = scene.getBaseSize(1)*bbox.getHeight();

        applyScale(panel, scene, availableWidth, availableHeight);


        menu.setBase(panel);

        return menu;
    }

    /**
     * u1 and v1 scale the available area into the draw offset. A tint of -1 picks the alignment
     * from the area; any other tint value is used directly as the alignment.
     */
    protected final TileSprite layoutSprite(Bitmap2 sprite, float availableWidth, float availableHeight, SpriteSpec spec)
    {
        TileSprite        spriteRoot  = getGameContext().getImageNode();
        ImageFragment     fragment    = spec.image;
        float               offsetX     = spec.u1*availableWidth;
        float               offsetY     = spec.v1*availableHeight;
        int         alignment   = spec.tint;
        float               scale       = spec.spriteScale;
        
        if(spec.tint == -1)                                // pick the alignment from the available area
            alignment   = alignIndex(availableWidth, availableHeight);
                
        if(fragment != null)                                    // region is defined
        {
            BoundingBox2   bbox    = new BoundingBox2();
         
            TileSprite.fillImageRect(fragment, 1.0F, bbox);
            
            bbox.translate(offsetX, offsetY, 0.0F);

            // Scales the fragment so its scaled width fills the width (alignment 0) or its scaled
            // height fills the height, multiplied by spriteScale. For example, width 640, fragment
            // width 320 and spriteScale 1 give 2.
            scale *= (alignment == 0) ? (availableWidth/fragment.getScaledWidth()) : (availableHeight/fragment.getScaledHeight());
            
            bbox.scale(scale, scale);

            spriteRoot.drawImageWithRect(sprite, fragment, bbox);
        }
        else
        {
            // Without a fragment, the whole bitmap is drawn at the offset, sized by resolveWidth
            // and resolveHeight times spriteScale, with u2 and v2 passed as the last two
            // arguments.
            spriteRoot.drawRegion(sprite, 0.0F, 0.0F, sprite.getWidth(), sprite.getHeight(), 0, offsetX, offsetY, resolveWidth(sprite, availableWidth, availableHeight, alignment)*scale, resolveHeight(sprite, availableWidth, availableHeight, alignment)*scale, spec.u2, spec.v2);
        }

        return spriteRoot;
    }

    protected final Bitmap2 findSprite(String name)
    {
        // Fetches resource type 2 by name and casts it; a resource that is not a Bitmap2 throws
        // ClassCastException.
        return  (Bitmap2) getGameState().getSceneGraph().getResource(name, 2);
    }
    
    protected void applyScale(SceneNode panel, SceneBase scene, float availableWidth, float availableHeight)
    {
        panel.setChild(0, layoutSprite(getSprite(0), availableWidth, availableHeight, getSpriteData(0)));
    }

    @Override
    public void setup(ResourceBank resources)
    {
        super.setup(resources);

        // Setup also runs onEvent, so sprites are resolved before the first child is built.
        onEvent(resources);
    }
    
    // looks up the bitmap of every sprite spec
    @Override
    public void onEvent(ResourceBank resources)
    {
        super.onEvent(resources);

        int       numAspects    = this.getSpriteCount();

        // One slot per spec in the config, so getSprite and getSpriteData share the same indexes.
        sprites   = new Bitmap2[numAspects];

        for(int index = 0; index < numAspects; index++)
        {
            SpriteSpec     spec     = this.getSpriteData(index);

            sprites[index]  = findSprite(getGameContext().translateString(spec.name));
        }
    }
    
    protected final SpriteSpec getSpriteData(int index)
    {
        return getAspectX().getItem(index);
    }
    
    protected final Bitmap2 getSprite(int index)
    {
        // Null before onEvent has run, so callers treat a missing array like a missing sprite.
        return  this.sprites == null ? null : sprites[index];
    }
    
    protected final StyleArray getAspectX()
    {
        return  (StyleArray) getSceneConfig();
    }
    
    @Override
    protected void onEnter()
    {
        super.onEnter();

        Bitmap2          sprite   = getSprite(0);

        if(sprite==null)
            setWaitForInput(true);        // not available
    }
    
    // releases bitmaps that the resource bank no longer holds
    @Override
    protected void onStopped()
    {
        super.onStopped();

        if(sprites != null)
        {
            ResourceBank     cache   = getGameState().getSceneGraph();

            for(int index = 0; index < sprites.length; index++)
            {
                Bitmap2      old     = sprites[index];

                if(old != null)
                {
                    // Bitmaps that indexOf still finds in the bank stay loaded.
                    if(cache.indexOf(old)==-1)
                        old.release();
                }
            }
        }
    }

    protected final int getSpriteCount()
    {
        return this.getAspectX().count();
    }
}
