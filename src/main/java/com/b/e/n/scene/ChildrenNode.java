/*
 * Keeps a sparse table of materials indexed by slot, with materialCount tracking how many slots
 * are non-null so other methods can skip the table when it is empty. setMaterial allocates the
 * table on first use, sized to the pipeline's texture unit count, and routes every slot change
 * through RefCounter.replaceReference; onRelease relies on this when it clears each slot. Queries
 * fold the materials into the inherited results: hasAppearance succeeds if any material has an
 * appearance, computeDistance takes the smaller of the inherited and material distances, and
 * equivalentTo compares slots and mode.
 */
package com.b.e.n.scene;

import com.gfx.engine.refs.RefCounter;
import com.core.util.ObjectComparisons;
import com.ui.sprite.anim.ChannelFactory;

/**
 * Base for renderables that hold a table of materials.
 */
public abstract class ChildrenNode extends AbstractRenderable
{


    /**
     * Number of non-null slots in materials, kept in step by setMaterial, which changes it only
     * when a slot goes between null and non-null.
     */
    protected int materialCount;
    protected Material[] materials;
    protected int mode = 0;

    /**
     * Copies the count and mode, and gives the copy its own array of the same length whose entries
     * are filled through RefCounter instead of sharing c's array.
     */
    protected ChildrenNode( final ChildrenNode c )
    {
        super( c );

        materialCount = c.materialCount;

        if( c.materials != null )
        {
            materials = new Material[c.materials.length];
            RefCounter.copyReferences( this, c.materials, materials );
        }

        mode = c.mode;
    }

    protected ChildrenNode( final NodeFactory pipeline )
    {
        // Passes type code 412, the same code TransformedNode uses to create its base state block.
        super( pipeline, 412 );
    }

    public abstract void resize( final int width, final int height );

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasAppearance()
    {
        if( super.hasAppearance() )
        {
            return true;
        }

        // The count guard also covers the case where the materials table was never allocated.
        if( materialCount > 0 )
        {
            for( int i = 0; i < materials.length; ++i )
            {
                if( materials[i] != null )
                {
                    if( materials[i].hasAppearance() )
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void setMaterial( final int locationIdx, final Material newMaterial )
    {
        // Material list is created on first use - no point allocating it if it won't be used
        if( materials == null )
        {
            final RenderPipeline pipeline = getContext();

            materials = new Material[pipeline.getTextureUnitCount()];
        }

        // Only changes from null to a material and back alter the count; replacing one material
        // with another leaves it as is. locationIdx must lie below the texture unit count.
        if( newMaterial == null )
        {
            if( materials[locationIdx] != null )
            {
                --materialCount;
            }
        }
        else if( materials[locationIdx] == null )
        {
            ++materialCount;
        }

        // Stores whatever replaceReference returns for the slot, passing it both the new and the
        // old entry.
        materials[locationIdx] = (Material)RefCounter.replaceReference( this, newMaterial, materials[locationIdx] );
    } // setMaterial()

    public abstract void applyTo( final Renderer3D rasterizer, final int tier );

    /**
     * The color at the given column of this state (1 diffuse, 3 surface).
     */
    public abstract int getColor( final int column );

    public abstract void setColor( final int column, final int color );

    public boolean equivalentTo( final ChildrenNode rhs )
    {
        // Null tables match only each other, so a node whose table exists but holds no materials
        // still differs from one that has no table.
        if( ( materials == null ) || ( rhs.materials == null ) )
        {
            if( materials != rhs.materials )
            {
                return false;
            }
        }
        else
        {
            if( materialCount != rhs.materialCount )
            {
                return false;
            }

            for( int i = 0; i < materials.length; ++i )
            {
                // Materials match if they are the same instance or compare as equal
                if( ( materials[i] != rhs.materials[i] ) && ( !ObjectComparisons.areEqual( materials[i], rhs.materials[i] ) ) )
                {
                    return false;
                }
            }
        }

        return ( mode == rhs.mode ) ? true : false;
    } // equivalentTo()

    public final int getMaterialCount()
    {
        return materialCount;
    }

    public final Material getMaterial( final int idx )
    {
        // Returns null instead of throwing for an unallocated table or an index past its end.
        if( ( materials == null ) || ( idx >= materials.length ) )
        {
            return null;
        }

        return materials[idx];
    }


    /**
     * The number of material slots in use.
     */
    public final int size()
    {
        return materialCount;
    }

    /**
     * The idx-th material in use, counting only the slots that hold one.
     */
    public final Material get( int idx )
    {
        // Example: slots [A, null, B] with idx 1; slot 0 holds A and idx drops to 0, slot 1 is
        // skipped without a decrement because of the short-circuit, and slot 2 returns B. An idx
        // at or past size() gives null.
        for( int i = 0; i < materials.length; ++i )
        {
            if( ( materials[i] != null ) && ( idx-- == 0 ) )
            {
                return materials[i];
            }
        }

        return null;
    }

    /**
     * Whether colours set on this state take effect (isReady: its transform state is enabled).
     */
    public final boolean isEnabled()
    {
        return isReady();
    }

    public abstract int computeSize( int tier );

    /**
     * {@inheritDoc}
     */
    @Override
    public int computeDistance( final int tier )
    {
        int result = super.computeDistance( tier );

        // Without a table only the inherited distance counts.
        if( materials != null )
        {
            final int dist = ChannelFactory.minDistanceAcross( materials, tier );

            if( dist < result )
            {
                result = dist;
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRelease()
    {
        super.onRelease();

        // Clearing through setMaterial brings materialCount back to zero and passes each old
        // material through RefCounter.
        if( materialCount > 0 )
        {
            for( int i = 0; i < materials.length; ++i )
            {
                if( materials[i] != null )
                {
                    setMaterial( i, null );
                }
            }
        }
    }

    public abstract boolean isReady();

    public abstract void refresh();

} // ChildrenNode class
