/*
 * Draws a scene node's subtree through a perspective camera: it applies a base state block, binds
 * the camera with its resolved transform, draws the lights, and sets the viewport and cull volume.
 * draw picks the light list and the camera. For a DualPanel camera in a stereo mode, or with a
 * zoomed texture factory, it runs the inherited draw once per child panel. Each run records the
 * resolved camera, the shared scratchTransform, and a pass type and index in fields that
 * prepareDraw, buildDrawable, applyAlpha and computeViewport read. drawTo maps a screen point back
 * to a ray through the node's camera.
 */
package com.b.e.n.scene;

import com.util.array.ObjectList;
import com.b.e.scene.SceneNode;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.geom.Shape;
import com.b.e.q.geom.Shape3D;
import com.b.e.q.geom.Sphere3D;
import com.b.e.q.geom.ViewFrustum;
import com.b.e.q.scene.PickNode;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.SimpleTransform;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.b.e.view.Graphics;
import com.b.e.view.Layer;
import com.app.engine.render.Renderer;

public class TransformedNode extends Renderer
{


    /**
     * 48 contains bit 32, which buildDrawable checks with hasFlag to build a frustum cull volume.
     */
    private static final int EXTENTS_SPRITE_FLAGS = 48;
    /**
     * Both bits are tested in applyCameraState: with both set the whole scratch state is applied,
     * with only 4 or only 8 a modified copy is applied.
     */
    private static final int MATRIX_FLAGS_FULL = 12;

    private CompositeMesh composite;
    private final ChildrenNode base;
    private final RenderPipeline pipeline;
    private ObjectList lights;
    private ObjectList nodeList;

    private PerspectiveCamera renderCamera;
    private PerspectiveCamera camera;
    private SceneNode lightSource;
    private final Rect2D tempRect = new Rect2D();
    private Lens lens;
    private BoundingBox cullBox = new BoundingBox();
    private final ViewFrustum frustum = new ViewFrustum();
    private final SimpleTransform scratchTransform = new Matrix4();
    /**
     * Points at scratchTransform once draw has resolved a camera; null before the first draw.
     */
    private SimpleTransform activeTransform = null;
    private final Rect2D viewport = new Rect2D();

    /**
     * Set only through setPassState from draw: a single-pass draw stores 0 and 2, a two-pass draw
     * stores the stereo view mode and 0 or 1.
     */
    private int passType;
    private int passIndex;

    protected TransformedNode( final NodeFactory factory )
    {
        super( factory );

        this.pipeline = factory.getPipeline();
        // Type code 412 is created and cast to ChildrenNode; its applyTo runs at the start of
        // every buildDrawable.
        base = (ChildrenNode)factory.createTyped( 412 );
        factory.load( base );

        {
            final ChildrenNode mappingState = factory.createStateBlock( 1 );
            factory.load( mappingState );

            // Preset 1 gets the mapping state as primitive attribute 0 and all bits of word 6 set,
            // then is kept in composite, which onRelease releases.
            final CompositeMesh params = factory.createPreset( 1 );
            params.setPrimitiveAttributes( 0, mappingState );

            params.setBits( 6, -1 );

            composite = params;
        }

        lens = new Lens( pipeline.getTextureFactory() );
        setLens( lens );

        setFlags( TransformedNode.EXTENTS_SPRITE_FLAGS );
    } // TransformedNode constructor

    /**
     * Clears bit 4 of ret unless the camera has bit 64 in word 7, and bit 8 unless it has bit 128;
     * for example ret 12 on a camera with only 64 gives 4.
     */
    private int applyCameraFlags( final PerspectiveCamera camera, int ret )
    {
        if( !camera.hasBits( 7, 64 ) )
        {
            ret &= ~4;
        }

        if( !camera.hasBits( 7, 128 ) )
        {
            ret &= ~8;
        }
        return ret;
    }

    /**
     * The matrix comes from the camera as passed, before any swap, so for a DualPanel it is the
     * parent panel's transform. Pass 0 or 1 swaps in child 0 or 1, whose local transform
     * applyCameraState appends; pass 2 leaves the camera as is. Returns the camera to render with.
     */
    private PerspectiveCamera resolveCamera( final Renderer3D renderer, PerspectiveCamera targetCamera, final int passType, final Transform baseCameraTransform, final int flags )
    {
        final SimpleTransform cameraMatrix = extractTransform( targetCamera );
        PerspectiveCamera childCamera = null;

        if( ( passType != 2 ) && ( targetCamera instanceof DualPanel ) )
        {
            final DualPanel stereo = (DualPanel)targetCamera;
            targetCamera = (PerspectiveCamera) stereo.getChild( ( passType == 0 ) ? 0 : 1 );
            childCamera = targetCamera;
        }

        applyCameraState( renderer, cameraMatrix, childCamera, baseCameraTransform, flags );

        return targetCamera;
    }

    private void applyCameraState( final Renderer3D rasterizer, final Transform cameraMatrix, final PerspectiveCamera directCamera, final Transform targetMatrix, final int flags )
    {
        // Without a camera matrix the target becomes the child's local transform, or identity when
        // there is no child.
        if( cameraMatrix == null )
        {
            if( directCamera != null )
            {
                targetMatrix.setTransform( directCamera.getLocalTransform() );
            }
            else
            {
                targetMatrix.reset();
            }
        }
        else
        {
            targetMatrix.setTransform( cameraMatrix );

            // Only bits 4 and 8 of flags matter here, and nothing is combined when the renderer's
            // scratch state is null or identity.
            final int trans = flags & TransformedNode.MATRIX_FLAGS_FULL;

            if( trans != 0 ) // If there is something to do
            {
                final Transform camera = rasterizer.getScratchState();

                if( ( camera != null ) && !camera.isIdentity() ) // and we have something valid to do it to
                {
                    if( trans == TransformedNode.MATRIX_FLAGS_FULL )
                    {
                        targetMatrix.applyTransform( 0, camera );
                    }
                    else
                    {
                        // The partial cases work on a copy from obtain(1), so the scratch state
                        // itself stays unchanged; release(1) pairs with that obtain.
                        final Transform transform = camera.obtain( 1 );

                        transform.setTransform( camera );
                        if( trans == 4 )
                        {
                            transform.clearTranslation();
                        }
                        else if( trans == 8 )
                        {
                            transform.invalidate();
                        }
                        if( !transform.isIdentity() )
                        {
                            targetMatrix.applyTransform( 0, transform );
                        }
                        camera.release( 1 );
                    }
                }
            }

            // The child panel's local transform is applied last, after any scratch state.
            if( directCamera != null )
            {
                targetMatrix.applyTransform( 0, directCamera.getLocalTransform() );
            }
        }
    } // applyCameraState()

    private static SimpleTransform extractTransform( final PerspectiveCamera camera )
    {
        // World transform when the camera has a parent, otherwise its local transform; the cast
        // requires either to be a SimpleTransform.
        return (SimpleTransform)( ( camera.getParent() != null ) ? camera.getWorldTransform() : camera.getLocalTransform() );
    }

    @Override
    public int getFrame( final boolean snapshot )
    {
        final int flags = super.getFrame( snapshot );
        final PerspectiveCamera c = getCamera();

        // With no camera the inherited flags pass through unchanged.
        return ( c != null ) ? applyCameraFlags( c, flags ) : flags;
    }

    @Override
    protected Shape3D pickShape( final SceneNode group, final Transform node, final Shape3D boundary )
    {
        // With applyClip set the inherited test is used; otherwise only the group's cached
        // bounding sphere is checked against boundary.
        if( applyClip )
        {
            return super.pickShape( group, node, boundary );
        }

        final PickNode appearance = group.getAppearance();

        // A group without appearance keeps the boundary. One with appearance but no cached bounds,
        // or whose sphere gives containment result 0, is dropped.
        if( appearance == null )
        {
            return boundary;
        }

        final Sphere3D bounds = appearance.getBoundsCache();

        if( bounds == null )
        {
            return null;
        }

        if( boundary.containmentType( bounds.x, bounds.y, bounds.z, bounds.radius ) == 0 )
        {
            return null;
        }

        return boundary;
    }

    @Override
    protected Shape3D buildDrawable( final Graphics g, final SceneNode group, final int msPerTick )
    {
        final Renderer3D rasterizer = (Renderer3D)g;

        // Order matters: the base state goes first, then the camera and transform are bound before
        // the lights are drawn, and layers are flushed before the viewport changes.
        base.applyTo( rasterizer, msPerTick );

        rasterizer.bindNode( renderCamera, activeTransform );
        rasterizer.drawObjects( lights, lightSource );
        rasterizer.flushLayers();


        final Rect2D area = computeViewport( passType, passIndex );
        rasterizer.applyNodeViewport( area.x, area.y, area.width, area.height );

        Shape3D volume = null;

        // Flag 64 takes precedence over 32. Flag 64 gives a box over the viewport spanning z from
        // the negative focal offset to the negative near plane. Flag 32 gives the camera frustum
        // moved by the primary state. Neither flag gives null.
        if( hasFlag( 64 ) )
        {
            final int vpX = area.x;
            final int vpY = area.y;

            cullBox.setBounds( vpX, vpY, -renderCamera.getFocalOffset(), vpX + area.width, vpY + area.height, -renderCamera.getNearPlane() );
            volume = cullBox;
        }
        else if( hasFlag( 32 ) )
        {
            renderCamera.fillFrustum( frustum );
            volume = frustum;

            volume.applyTransform( rasterizer.getPrimaryState() );
        }

        return volume;
    }

    // Transform 2D location of object on screen to 3D
    @Override
    public void drawTo( final float X, final float Y, final Ray3D convert )
    {
        if( camera == null )
        {
            // With no camera the ray starts at the origin and points along negative Z.
            convert.setOrigin( Vector3.ZERO );
            convert.setDirection( Vector3.NEG_UNIT_Z );
        }
        else
        {
            // Uses the camera set on this node, not the per-pass renderCamera, so for a DualPanel
            // the ray comes from the parent panel's transform.
            final float x = easeIn( X );
            final float y = easeOut( Y );
            final PerspectiveCamera camera = this.camera;
            final SimpleTransform camWorldWithTransform = TransformedNode.extractTransform( camera );

            camera.computeRay( x, y, camWorldWithTransform, convert );
        }
    }

    protected void setPassState( final int passType, final int passIndex )
    {
        this.passType = passType;
        this.passIndex = passIndex;
    }

    public void setNodeList( final ObjectList lightList )
    {
        nodeList = lightList;
    }

    public void setLens( final Lens clipShape )
    {
        lens = clipShape;
    }

    public void setCamera( final PerspectiveCamera targetCamera )
    {
        camera = targetCamera;
    }

    @Override
    protected void prepareDraw( final Graphics g )
    {
        super.prepareDraw( g );

        final Renderer3D rasterizer = (Renderer3D)g;

        // Pass type 1 splits the colour mask between passes: pass 0 writes only the first channel
        // and pass 1 the second and third. Every other type writes all three.
        if( passType == 1 )
        {
            if( passIndex == 0 )
            {
                rasterizer.setColorMask( true, false, false );
            }
            else
            {
                rasterizer.setColorMask( false, true, true );
            }
        }
        else
        {
            rasterizer.setColorMask( true, true, true );
        }
    }

    @Override
    protected void applyAlpha( final Graphics child, int alpha )
    {
        // On pass 1, unless the pass type is 3, only bit 2 of alpha is kept, and a zero result
        // skips the inherited call; for example 3 becomes 2, while 1 becomes 0 and is skipped.
        if( passIndex == 1 )
        {
            if( passType != 3 )
            {
                alpha &= 2;
            }
        }

        if( alpha != 0 )
        {
            super.applyAlpha( child, alpha );
        }
    }

    @Override
    public void draw( final Graphics g, final SceneNode parentNode, final int currentModeBits, final int pois )
    {
        final Renderer3D rasterizer = (Renderer3D)g;
        int viewMode;

        // Resets any mask left by an earlier split pass before the frame is flushed.
        rasterizer.setColorMask( true, true, true );

        rasterizer.flushFrame();

        // The fallback camera is stored in the field, so later draws keep it until setCamera
        // replaces it.
        if( camera == null )
        {
            camera = rasterizer.getNode( 0 );
        }

        // Without an explicit node list, a LightGroup parent supplies its own lights. Otherwise a
        // default spot light is made once and cached in nodeList, so later draws reuse it.
        if( nodeList == null )
        {
            if( parentNode instanceof LightGroup )
            {
                lights = ( (LightGroup)parentNode ).getLightList();
                lightSource = parentNode;
            }
            else
            {
                final NodeFactory factory = pipeline.getFactory();
                final SpotLight defaultLight = (SpotLight)factory.createTyped( 403 );

                defaultLight.setLightType( 1 );
                defaultLight.getTransformForUpdate().setComponents4( 0.7853982f, 1.0f, 1.0f, -1.0f );

                nodeList = new ObjectList( 1 );
                nodeList.add( defaultLight );
                lights = nodeList;
                lightSource = null;
            }
        }
        else
        {
            lights = nodeList;
            lightSource = null;
        }

        final PerspectiveCamera camera = this.camera;

        // View mode 4, or any mode Layer.isActiveState accepts, counts as stereo.
        viewMode = rasterizer.getRenderContext().getDrawList().getIntValue( "stereo3DType" );
        final boolean stereo = ( ( viewMode == 4 ) || ( Layer.isActiveState( viewMode ) ) ) ? true : false;

        if( ( camera instanceof DualPanel ) && ( ( stereo ) || ( pipeline.getTextureFactory().isZoomed() ) ) )
        {
            // In mode 3 only one pass is drawn per call: frame count 0 draws just the first pass
            // and returns, 1 draws just the second, and other counts draw neither.
            if( ( viewMode != 3 ) || ( pipeline.getFrameCount() == 0 ) )
            {
                // First pass
                renderCamera = resolveCamera( rasterizer, camera, 0, scratchTransform, pois );
                activeTransform = scratchTransform;
                setPassState( viewMode, 0 );
                super.draw( rasterizer, parentNode, currentModeBits, pois );
            }

            if( ( viewMode == 3 ) && ( pipeline.getFrameCount() != 1 ) )
            {
                return;
            }

            // Second pass
            renderCamera = resolveCamera( rasterizer, camera, 1, scratchTransform, pois );
            activeTransform = scratchTransform;
            setPassState( viewMode, 1 );
        }
        else
        {
            // All other cameras used as-is
            renderCamera = resolveCamera( rasterizer, camera, 2, scratchTransform, pois );
            activeTransform = scratchTransform;
            setPassState( 0, 2 );
        }

        super.draw( rasterizer, parentNode, currentModeBits, pois );
    } // draw()

    protected final Rect2D computeViewport( final int text, final int index )
    {
        // Starts from the node's transform read as a shape; type 2 doubles the width before
        // RenderUtil.copyViewport fills viewport.
        tempRect.setFrom( (Shape)getTransform() );

        if( text == 2 )
        {
            tempRect.width *= 2;
        }

        RenderUtil.copyViewport( tempRect, viewport, text, index );

        // The same viewport object is returned on each call, so a caller that needs the values
        // later must copy them before the next call.
        return viewport;
    }

    public final PerspectiveCamera getCamera()
    {
        return camera;
    }

    /**
     * Sets bits in one of the renderer's flag words; word 1 holds the clear flags passed to the
     * canvas before drawing (1 colour, 2 depth), so setSize( 1, 2 ) clears depth on each draw.
     */
    public final void setSize( final int word, final int bits )
    {
        setBits( word, bits );
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
        composite.release();
    }
} // TransformedNode class
