/*
 * Keeps a series of Container items and sends every added child to the active one, activeIndex.
 * onChanged appends a new container and advances that index, and the constructor calls it once to
 * create the first. setValue starts a new container when the active one is not empty, then adds an
 * Outline of the given height. size and getChild treat the children of all containers as one flat
 * list. applyClip lays the containers out with the padding between them.
 */
package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.game.engine.math.vector.Vector3;
import com.b.e.scene.SceneNode;
import com.app.engine.scene.layout.Container;
import com.game.core.scene.widget.Outline;
import com.app.engine.node.layout.WidgetUtils;
import com.b.e.scene2.FloatAction;

public class RowWidget extends FloatAction
{
	
	private static final Vector3 HALF_X_OFFSET = new Vector3( 0.5F, 0.0F, 0.0F );
	private int activeIndex;
	private float scrollOffset;
	private int spacing;
	private boolean rebuilding;
	// Gap between the items of the row
	private float padding;
	
	public RowWidget( SplashScene stage )
	{
		super( stage, 505, 0 );
		// Starts at -1 so the onChanged call in the constructor moves it to 0, the first
		// container.
		activeIndex = -1;
		spacing = 4;
		createChildren( 0, 8, 8 );
		setPadding( 16 );
		setFlags( 2, 128 );
		onChanged();
	}
	
	@Override
	public int size()
	{
		int total = 0;
		for( int x = getItemCount(), i = 0; i < x; i++ )
		{
			total += getItem( i ).size();
		}
		return total;
	}
	
	@Override
	public SceneNode setChild( int index, SceneNode child )
	{
		
		// Delegates unchanged to the superclass.
		return super.setChild( index, child );
	}
	
	@Override
	public void setValue( float value )
	{
		// A container that already has children is closed off, so the Outline starts a new
		// container.
		SceneNode fillElement = getItem( activeIndex );
		if( fillElement.getChildCount() > 0 )
		{
			onChanged();
		}
		
		Outline outline = ( Outline )getShape().createTyped( 28 );
		// The Outline spans 0 to 1 on one axis and 0 to value on the other.
		outline.setBounds( 0.0F, 0.0F, 1.0F, value );
		addChild( outline );
	}
	
	@Override
	protected void applyClip( final BoundingBox aabb )
	{
		if( children != null )
			WidgetUtils.layoutItems( children, Vector3.ZERO, 1, Float.NEGATIVE_INFINITY, padding, HALF_X_OFFSET, Float.NEGATIVE_INFINITY, getFlags( 3 ) );
	}
	
	protected final void setPadding( float padding )
	{
		this.padding = padding;
		invalidateTree();
	}
	
	protected final Container getItem( int index )
	{
		return ( Container )getChildAt( index );
	}
	
	@Override
	public void addChild( SceneNode child )
	{
		SceneNode fillElement = getItem( activeIndex );
		fillElement.addChild( child );
	}
	
	@Override
	public void onChanged()
	{
		rebuilding = true;
		appendChild( createHighlight() );
		rebuilding = false;
		// Incremented after the append, so activeIndex always points at the newest container.
		activeIndex++;
	}
	
	protected SceneNode createHighlight()
	{
		Container fillElement = ( Container )getShape().createTyped( 23 );
		fillElement.createChildren( 0, 8, 8 );
		// New containers take the current scrollOffset and spacing (4 from the constructor).
		fillElement.setSpacing( 0, scrollOffset, spacing );
		return fillElement;
	}
	
	protected final int getItemCount()
	{
		return getChildCount();
	}
	
	@Override
	public SceneNode getChild( int index )
	{
		for( int total = getItemCount(), i = 0; i < total; i++ )
		{
			SceneNode child = getItem( i );
			int itemSize = child.size();
			// With containers holding 3 and 2 children, index 4 skips the first (4 becomes 1) and
			// returns child 1 of the second; an index past the total returns null.
			if( index < itemSize )
			{
				return child.getChild( index );
			}
			index -= itemSize;
		}
		return null;
	}
	
}
