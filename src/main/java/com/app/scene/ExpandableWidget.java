/*
 * Makes its target a CounterNode, and when a primary child is set, refills that counter so it
 * holds only the node stored in the aspect query's value.
 */
package com.app.scene;

import com.b.e.scene.SceneNode;
import com.b.e.scene2.TargetQuery;

public class ExpandableWidget extends ControlWidget
{
	
	public ExpandableWidget( SplashScene scene, int align, int keys, TargetQuery options )
	{
		super( scene, align, keys, options );
		getLayer().setBits( 2, 512 );
	}
	
	public SceneNode getFirstChild()
	{
		SceneNode sprite = getTarget();
		if( sprite instanceof CounterNode )
			return ( ( CounterNode )sprite ).getChild( 0 );
		return null;
	}
	
	@Override
	public SceneNode createNode()
	{
		TargetQuery aspect = getAspectX();
		CounterNode sprite = ( CounterNode )findLayer().createWith( 524, 8, aspect );
		sprite.apply( null, aspect );
		return sprite;
	}
	
	@Override
	public void setPrimaryChild( final SceneNode item )
	{
		super.setPrimaryChild( item );
		// Runs after the super call, so getTarget already returns the new child; if it is not a
		// CounterNode, nothing is replaced.
		replaceChild( ( SceneNode )getAspectX().value );
	}
	
	public void replaceChild( SceneNode node )
	{
		SceneNode sprite = getTarget();
		if( sprite instanceof CounterNode )
		{
			( ( CounterNode )sprite ).clearChildren();
			// clearChildren sets the count to 0, then addChild makes it 1.
			sprite.addChild( node );
		}
	}
	
}
