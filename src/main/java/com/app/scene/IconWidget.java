/*
 * Holds a group whose slot 0 is an optional icon image and slot 1 a text label; createIconChild
 * builds that group, and createIcon supplies a default sequence and text for it. Bounds come from
 * the icon's pick shape. applyClip either scales the label to three quarters of the icon's width
 * or, when both startValue and endValue hold a real value, moves the label to a height taken from
 * the bounds.
 */
package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.RootNode;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.app.engine.node.layout.WidgetUtils;
import com.b.e.n.text.TextBase;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ImageFragment;
import com.zaldarel.draw.TextEntity;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.SceneBase;

public class IconWidget extends RootNode
{
	
	
	private float startValue;
	private float endValue;
	
	public IconWidget( Scene stage, int pos, int total )
	{
		super( stage, pos, total );
		// NEGATIVE_INFINITY marks both values as unset, which is what applyClip tests for.
		startValue = Float.NEGATIVE_INFINITY;
		endValue = Float.NEGATIVE_INFINITY;
		initChildren( 1, false );
		setBits( 2, 128 );
	}
	
	public SceneNode createIconChild( Sequence value, TextBase labelText, Bitmap2 icon, ImageFragment background )
	{
		SceneBase owner = ( SceneBase )getShape();
		SceneNode root = owner.createNodeFor( 3, false );
		root.setBits( 2, 128 );
		TextEntity label = owner.getTextNode();
		label.setTextFontAndWidth( value, labelText, 36 );
		label.setBits( 2, 16 );
		root.setChild( 1, label );
		// The icon is built only when both the atlas and the fragment are given; otherwise slot 0
		// stays empty and computeBounds returns null.
		if( icon != null && background != null )
		{
			root.setChild( 0, owner.createLayoutAt( icon, background, owner.getScaleAt( 1 ) ) );
		}
		return root;
	}
	
	public final SceneNode createIcon( Bitmap2 icon, ImageFragment background )
	{
		SceneBase owner = ( SceneBase )getShape();
		return createIconChild( owner.createDirectionItem( 1852990819 ), owner.getNode( 4 ), icon, background );
	}
	
	@Override
	protected BoundingBox computeBounds( final BoundingBox parentBounds, final BoundingBox childBounds )
	{
		// Bounds follow the icon; a group built without an icon has no bounds.
		SceneNode item = getIcon();
		return item != null ? item.getPickShape() : null;
	}
	
	@Override
	protected void applyClip( final BoundingBox bounds )
	{
		final TextEntity label = getLabel();
		if( startValue == Float.NEGATIVE_INFINITY || endValue == Float.NEGATIVE_INFINITY )
		{
			SceneNode item = getIcon();
			if( item != null )
			{
				BoundingBox iconBounds = item.getPickShape();
				if( iconBounds != null )
				{
					// An icon 80 wide gives the label a target width of 60.
					WidgetUtils.scaleToWidth( label, iconBounds.width() * 0.75F );
				}
			}
		} else
		{
			// Only startValue sets the label's height.
			label.getTransformForUpdate().setTranslation( 0.0F, bounds.lerpY( startValue ), 0.0F );
		}
	}
	
	public TextEntity getLabel()
	{
		// Reads through getTarget, so the group from createIconChild must already be the target.
		return ( TextEntity )getTarget().getChildAt( 1 );
	}
	
	protected SceneNode getIcon()
	{
		return getTarget().getChildAt( 0 );
	}
	
}
