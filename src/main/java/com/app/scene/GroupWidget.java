/*
 * Builds a row of image slots and spaces them evenly about the centre. createChildren makes one
 * container per slot, each holding an optional background, a disabled mask sprite and an optional
 * foreground, places them in the owner's container node, and records the mask sprites. applyClip
 * then uses the first recorded sprite's width as the step between containers. images is null until
 * createChildren runs, so applyClip depends on that call coming first.
 */
package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.RootNode;
import com.b.e.scene.SceneNode;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ImageFragment;
import com.zaldarel.draw.TileSprite;
import com.b.e.scene2.SceneBase;

public class GroupWidget extends RootNode
{
	
	private SceneNode[] images;
	private final float[] scratch = new float[1];
	
	public GroupWidget( SplashScene stage, int pos, int total )
	{
		super( stage, pos, total );
		initChildren( 1, false );
	}
	
	public SceneNode createChildren( Bitmap2 atlas, ImageFragment background, ImageFragment mask, ImageFragment foreground, int count )
	{
		SceneBase owner = ( SceneBase )getShape();
		float xTravel = owner.getScaleAt( 1 );
		SceneNode container = owner.getNodeById( count );
		SceneNode[] children = new SceneNode[count];
		for( int i = 0; i < count; i++ )
		{
			SceneNode childContainer = owner.createNodeFor( 6, false );
			childContainer.setBits( 2, 128 );
			if( background != null )
			{
				childContainer.addChild( owner.createLayoutAt( atlas, background, xTravel ) );
			}
			TileSprite image = owner.createLayoutAt( atlas, mask, xTravel );
			image.setEnabled( false );
			image.createBoundsRect();
			childContainer.addChild( image );
			// Only the mask sprites are recorded, so getImage and getImageCount refer to them and
			// not to the containers.
			children[i] = image;
			if( foreground != null )
			{
				childContainer.addChild( owner.createLayoutAt( atlas, foreground, xTravel ) );
			}
			// getChildSlot maps an image index to a container slot; applyClip uses the same
			// mapping, so an override changes both places.
			container.setChild( getChildSlot( i ), childContainer );
		}
		
		setChildren( children );
		return container;
	}
	
	@Override
	protected void applyClip( BoundingBox aabb )
	{
		SceneNode container = getImage( 0 );
		SceneNode group = getTarget();
		BoundingBox deep = container.getPickShape();
		final int scenes = getImageCount();
		// Every container is spaced by the first image's width, so images of different widths can
		// overlap or leave gaps.
		final float xTravel = deep.width();
		// With 3 images 10 wide, offset is 20 and the containers land at x = -10, 0 and 10,
		// centred on zero.
		float offset = xTravel * ( scenes - 1 );
		for( int i = 0; i < scenes; i++ )
		{
			container = group.getChildAt( getChildSlot( i ) );
			float startX = -offset / 2.0F + i * xTravel;
			container.getTransformForUpdate().setTranslation( startX, 0.0F, 0.0F );
		}
	}
	
	protected void setChildren( SceneNode[] children )
	{
		images = children;
	}
	
	public final SceneNode getImage( int index )
	{
		return images[index];
	}
	
	protected final int getImageCount()
	{
		return images.length;
	}
	
	protected int getChildSlot( int index )
	{
		return index;
	}
	
}
