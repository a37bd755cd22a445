package com.app.scene;

import com.app.pool.Poolable;
import com.dalravik.bank.Renderer;
import com.app.engine.link.LinkedNode;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.view.TargetProvider;
import com.b.e.n.text.TextBase;
import com.zaldarel.draw.TextEntity;
import com.zaldarel.draw.TileSprite;
import com.b.e.engine.AppScreen;
import com.b.e.text.sequence.Sequence;
import com.b.e.al.b.frames.Frame;
import com.b.e.scene2.Matcher;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.TargetQuery;

/**
 * Selectable widget whose slot 0 holds the displayed node; the page sprite and page counter found
 * inside it follow the current index.
 */
public class ControlWidget extends SelectableItem implements Matcher, TargetProvider
{
	
	private TextEntity pageSprite;
	private TileSprite pageCounter;
	private int slotIndex;
	
	public ControlWidget( SplashScene scene, int align, int keys, TargetQuery options )
	{
		super( scene, align, keys, options );
		setBits( 2, 640 );
		// Child slots must exist before initialize() and setDefaultIndex(), since setIndex updates
		// sprites read from slot 0.
		initChildren( getStateCount(), false );
		getFirstLayer().ensureChildren();
		// The node id is its label's id, which scenes' commands compare (the consent's adpn, adpy).
		loadDrawable();
		setDefaultIndex( 0 );
		scene.configurePanel( this, options );
	}
	
	protected int getStateCount()
	{
		return 1;
	}
	
	public SceneNode createNode()
	{
		SceneNode sprite = ( SceneNode )( ( SplashScene )findLayer() ).createWith( getKey(), getValue(), getAspectX() );
		return sprite;
	}
	
	protected void updatePageSprite()
	{
		// The index is range-checked against the sprite's own length, so an index outside its
		// frames leaves the sprite unchanged instead of failing.
		TextEntity primaryRenderable = pageSprite;
		if( primaryRenderable != null )
		{
			final int currentIndex = getFrameIndex();
			if( currentIndex < 0 || currentIndex >= primaryRenderable.getLength() )
				return;
			primaryRenderable.setFrameIndex( currentIndex );
		}
	}
	
	protected void updatePageCounter()
	{
		TileSprite secondaryRenderable = pageCounter;
		if( secondaryRenderable != null )
		{
			final int currentIndex = getFrameIndex();
			if( currentIndex < 0 || currentIndex >= secondaryRenderable.getCount() )
				return;
			secondaryRenderable.setFrame( currentIndex );
		}
	}
	
	protected final AppScreen getScene()
	{
		return ( AppScreen )findOwnerNode();
	}
	
	protected final SceneBase2 getLayout()
	{
		return getScene().getCurrentWidget();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// The target is detached and recycled only once; setPrimaryChild(null) clears slot 0 first
		// so getTarget() returns null afterwards.
		SceneNode sprite = getTarget();
		if( sprite != null )
		{
			setPrimaryChild( null );
			
			( ( SplashScene )findLayer() ).attachRoot( this, sprite );
			if( sprite instanceof LinkedNode )
				detachLinked( ( LinkedNode )sprite );
			sprite.release();
		}
	}
	
	/**
	 * A frame still linked to something outside this control lets the link go before the frame is
	 * released.
	 */
	protected void detachLinked( LinkedNode node )
	{
		node.unlink();
	}
	
	@Override
	public int matchesAny( SceneNode child, int index )
	{
		if( index == 0 )
		{
			// Only slot 0 changes move the selection; any other index is acknowledged without
			// effect.
			selectIndex( !hasFlag( 4194304 ) ? 1 : 0 );
		}
		return 1;
	}
	
	@Override
	public SceneNode setChild( int index, SceneNode child )
	{
		SceneNode oldChild = super.setChild( index, child );
		if( index == 0 )
		{
			if( child == null )
			{
				pageSprite = null;
			} else
			{
				// Both cached sprites are looked up again on every slot 0 change, so they never
				// point into a replaced child.
				pageSprite = ( TextEntity )SentityHelper.findFirst( child, 112, -2 );
				if( pageSprite != null )
				{
					bindTextEntity( pageSprite );
					updatePageSprite();
				}
				
				// pageCounter is searched at slotIndex, which this class never assigns, so the
				// lookup uses its default value.
				pageCounter = ( TileSprite )SentityHelper.findAt( child, slotIndex, 113, -2 );
			}
		}
		return oldChild;
	}
	
	/**
	 * The index SelectableItem applies after a selection clears that renderer element
	 * (clearElement); the control keeps its frame.
	 */
	@Override
	protected void applyIndex( int newIndex )
	{
		clearElement( newIndex );
	}
	
	@Override
	public void setFrameIndex( int index )
	{
		super.setFrameIndex( index );
		updatePageSprite();
		updatePageCounter();
	}
	
	@Override
	public void setSequence( Sequence sequence )
	{
		TextEntity sprite = pageSprite;
		if( sprite != null )
		{
			sprite.setSequence( sequence );
		}
		super.setSequence( sequence );
	}
	
	@Override
	public void setSequence( Poolable evt )
	{
		final int evtId = evt.index;
		// Only events with none of the 0x1af0 bits set go through the paging check; all others are
		// delivered directly to the node's own handler, which takes none: a press, move or release
		// goes on to what lies behind (a list's scroller, so a drag that starts on a control
		// scrolls), and the tap (256) is taken by the control's input node.
		if( ( evtId & 0x1af0 ) == 0 )
		{
			Sequence seq = getSequence();
			// Paging needs a sequence of at least two entries; with fewer it would have nothing to
			// step through, and the event is dropped.
			if( seq == null || seq.size() <= 1 || evt.index != 1 || !getLayer().isAttached() )
				return;
			
			// left / right keys page through the sequence
			switch( ( ( Frame )evt ).kind )
			{
				case 65538:
					if( !hasFlag( 4194304 ) )
						selectIndex( -1 );
					break;
				
				case 65539:
					if( !hasFlag( 4194304 ) )
						selectIndex( 1 );
					break;
				
				default:
					// Unrecognised kinds return without delivery, while handled left/right keys
					// still fall through to the delivery.
					return;
			}
		}
		super.setSequence( evt );
	}
	
	@Override
	public void setGlyphInstance( TextBase text )
	{
		super.setGlyphInstance( text );
		TextEntity sprite = pageSprite;
		if( sprite != null )
		{
			sprite.setGlyphInstance( text );
		}
	}
	
	protected boolean attachLayout( SceneBase2 layout )
	{
		if( layout == null || layout.isStartingOrRunning() )
			return false;
		
		getScene().attachWidget( layout );
		return true;
	}
	
	@Override
	public boolean hasPendingFlags()
	{
		// state 2 without flag 4194304 reports pending work regardless of the superclass.
		if( !hasFlag( 4194304 ) && state == 2 )
			return true;
		return super.hasPendingFlags();
	}
	
	public void setPrimaryChild( SceneNode child )
	{
		setChild( 0, child );
	}
	
	@Override
	public void applyEnabled( boolean enabled )
	{
		super.applyEnabled( enabled );
		// getTarget() may be null before onStarted has built the node; it is then skipped.
		SceneNode target = getTarget();
		if( target != null )
			target.invalidate();
	}
	
	@Override
	public boolean matchesAll( int flags )
	{
		return true;
	}
	
	// Not the frame update (SceneNode.onValue), which the control and its frame keep.
	protected void clearElement( int value )
	{
		Renderer renderer = findLayer().getRenderer();
		if( renderer != null )
		{
			renderer.clearElement( value );
		}
	}
	
	@Override
	public SceneNode getTarget()
	{
		return getChildAt( 0 );
	}
	
	@Override
	protected void onStarted()
	{
		super.onStarted();
		// Builds the node lazily on first start, then reapplies the current state so the new child
		// reflects it.
		if( getTarget() == null )
		{
			( ( SplashScene )findLayer() ).addFrame( this );
			setState( getState() );
		}
	}
	
	@Override
	public final TextEntity getTextEntity()
	{
		return pageSprite;
	}
	
	@Override
	public int getFrameCount()
	{
		int count = super.getFrameCount();
		// A single-entry count is replaced by the counter's frame count, e.g. 1 becomes 5 for a
		// five-frame counter.
		if( count == 1 && pageCounter != null )
		{
			count = pageCounter.getCount();
		}
		return count;
	}
	
}
