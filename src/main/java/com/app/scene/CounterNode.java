/*
 * Keeps a running count of the items in its item list (child slot 1) and shows that count as text
 * in a label (child slot 3). addChild and removeChild forward to the list and then call increment
 * or decrement, and each of those rewrites the label when one exists. clearChildren invalidates
 * the list and resets the count to zero. A static threshold, shared by every instance, switches
 * the label and slot 2 on once the count goes above it.
 */
package com.app.scene;

import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.TextEntity;
import com.core.util.Box;
import com.b.e.scene2.Applicator;
import com.b.e.scene2.SceneBase;

public class CounterNode extends SceneNode implements Applicator
{
	
	/**
	 * Counts adds minus removes since the last clear; it is never recomputed from the list's own
	 * size.
	 */
	private int count;
	/**
	 * Static, so every CounterNode shares it; 0 turns off the enable/disable step in refreshLabel.
	 */
	private static int threshold;
	private static final StringBuffer textBuffer = new StringBuffer( 4 );
	
	public CounterNode( SplashScene scene, int align, int keys )
	{
		super( scene, align, keys );
	}
	
	private void refreshLabel()
	{
		TextEntity counterLabel = getLabelSprite();
		final StringBuffer textBuffer = CounterNode.textBuffer;
		// Resetting the shared buffer first makes the label show only the current count, for
		// example "12", instead of appending it to the previous text.
		textBuffer.setLength(0);
		counterLabel.setTextFromBuffer( textBuffer.append( count ) );
		
		final int capacity = CounterNode.threshold;
		if( capacity != 0 )
		{
			// The label's 1024 flag gates each branch: with threshold 5, going from 5 to 6 enables
			// the label and slot 2 only if that flag is unset, and going back to 5 disables them
			// only if it is set.
			if( count <= capacity )
			{
				if( counterLabel.hasFlag( 1024 ) )
				{
					counterLabel.setEnabled( false );
					getChildAt( 2 ).setEnabled( false );
				}
			} else
			if( !counterLabel.hasFlag( 1024 ) )
			{
				counterLabel.setEnabled( true );
				getChildAt( 2 ).setEnabled( true );
				SentityHelper.setFlagsRecursive( this, 0, 0x80000 );
			}
		}
	}
	
	private TextEntity getLabelSprite()
	{
		// Slot 3 is empty until layoutChildren has been given a label, so every caller checks for
		// null first.
		return ( TextEntity )getChildAt( 3 );
	}
	
	@Override
	public int size()
	{
		SceneNode list = getItemList();
		return list.size();
	}
	
	protected void layoutChildren( SceneNode group, SceneNode node, TextEntity primaryRenderable, float width, float height )
	{
		SceneBase scene = ( SceneBase )getShape();
		// Four slots: 0 group, 1 item list, 2 node, 3 label; the node and label are moved to
		// (width, height), and the node is placed only when a label is placed too.
		initChildren( 4, true );
		setBits( 2, 1408 );
		if( group != null )
			setChild( 0, group );
		if( primaryRenderable != null )
		{
			if( node != null )
			{
				node.getTransformForUpdate().setTranslation( width, height, 0.0F );
				setChild( 2, node );
			}
			primaryRenderable.getTransformForUpdate().setTranslation( width, height, 0.0F );
			setChild( 3, primaryRenderable );
		}
		
		// Slot 1 is filled on every layout, so getItemList, size and getChild have a list to work
		// on.
		setChild( 1, scene.createBoxWidget() );
	}
	
	@Override
	public void apply( final FrameGroup sprite, Box syncPoint )
	{
		SceneBase owner = ( SceneBase )getShape();
		if( sprite != null )
		{
			sprite.prepare();
		}
		// Lays out with no group, node or label, so only the item list in slot 1 is filled.
		layoutChildren( null, null, null, 0.0F, 0.0F  );
	}
	
	@Override
	public void clearChildren()
	{
		SceneNode root = getItemList();
		root.invalidate();
		count = 0;
		
		if( getLabelSprite() != null )
		{
			refreshLabel();
		}
	}
	
	@Override
	public void addChild( SceneNode child )
	{
		SceneNode root = getItemList();
		root.addChild( child );
		increment();
	}
	
	@Override
	public void removeChild( SceneNode child )
	{
		SceneNode root = getItemList();
		root.removeChild( child );
		decrement();
	}
	
	protected SceneNode getItemList()
	{
		return getChildAt( 1 );
	}
	
	public void increment()
	{
		count++;
		if( getLabelSprite() != null )
		{
			refreshLabel();
		}
	}
	
	public int decrement()
	{
		final int count = --this.count;
		if( getLabelSprite() != null )
		{
			refreshLabel();
		}
		return count;
	}
	
	@Override
	public SceneNode getChild( int index )
	{
		// Indexes into the item list, not into this node's four slots.
		return getItemList().getChild( index );
	}
	
}
