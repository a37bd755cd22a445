/*
 * Shows the current life count as a frame of a numeric range sequence running from the minimum to
 * the maximum number of lives, an optional icon, and a second label with the time until the next
 * life as "m:ss". apply fills three slots: 0 the icon, 2 the count label and 1 the timer label. In
 * onEvent, a paused tracker is unpaused and starts a pulse that scales the count label up and
 * down. The count frame follows the lives only while no pulse is running. applyClip positions the
 * labels one way with an icon and another way without one.
 */
package com.app.scene;

import com.game.level.LifeManager;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.SceneNode;
import com.b.e.n.text.TextBase;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.ImageFragment;
import com.zaldarel.draw.TextEntity;
import com.zaldarel.draw.TileSprite;
import com.core.util.Box;
import com.b.e.text.sequence.NumericRangeSequence;
import com.b.e.scene2.Applicator;
import com.b.e.scene2.SceneBase;

public class TimerWidget extends SceneNode implements Applicator
{
	
	private NumericRangeSequence textValue;
	private StringBuffer textBuffer = new StringBuffer();
	private final LifeManager timeSource;
	private int fadeEnd;
	private int fadeStart;
	private int lastTick;
	/**
	 * Static slot numbers used to fetch the two text nodes from the owner in apply.
	 */
	private static int firstSlot = 5, secondSlot = 4;
	
	public TimerWidget( SplashScene stage, int align, int keys, LifeManager timeSource )
	{
		super( stage, align, keys );
		this.timeSource = timeSource;
		// Integer.MIN_VALUE means no pulse is running; onEvent tests for it, and after a pulse
		// ends it sets it back.
		lastTick = 0x80000000;
		fadeStart = 500;
		// The pulse is flat until 500 elapsed units, grows and shrinks up to 1500, then ends.
		fadeEnd = fadeStart + 1000;
		initChildren( 3, false );
		setBits( 2, 128 );
	}
	
	@Override
	public void apply( final FrameGroup sprite, Box syncPoint )
	{
		Bitmap2 atlas;
		ImageFragment icon;
		{
			SceneBase owner = ( SceneBase )getShape();
			// With no sprite there is no atlas or icon, so buildLabels leaves slot 0 empty and
			// applyClip takes its no-icon branch.
			atlas = ( sprite == null ? null : sprite.firstTyped() );
			icon = ( sprite != null ? sprite.getFrame( 0 ) : null );
			TextBase labelText = owner.getNode( firstSlot );
			TextBase needsText = owner.getNode( secondSlot );
			buildLabels( atlas, icon, labelText, needsText );
			setBits( 2, 64 );
		}
	}
	
	protected void buildLabels( Bitmap2 atlas, ImageFragment icon, TextBase labelText, TextBase needsLabelText )
	{
		SceneBase owner = ( SceneBase )getShape();
		if( icon != null )
		{
			TileSprite sprite = owner.getImageNode();
			sprite.drawImage( atlas, icon, owner.getAverageScale() );
			setChild( 0, sprite );
		}
		owner.getTextNode();
		LifeManager timeSource = this.timeSource;
		String text = owner.getStringTable().getDescription( 1818846821 );
		textValue = new NumericRangeSequence( text, timeSource.getMinLives(), timeSource.getMaxLives() );
		TextEntity sprite = owner.getTextNode();
		// Makes room for the template's length before the sequence text is set.
		sprite.ensureCapacity( text.length() );
		sprite.setTextFontAndWidth( textValue, labelText, 36 );
		setChild( 2, sprite );
		sprite = owner.getTextNode();
		sprite.setTextFontAndWidth( null, needsLabelText, 36 );
		setChild( 1, sprite );
	}
	
	@Override
	protected void applyClip( final BoundingBox bounds )
	{
		SceneNode iconSprite = getChildAt( 0 );
		TextEntity currentText = ( TextEntity )getChildAt( 2 );
		TextEntity needsText = ( TextEntity )getChildAt( 1 );
		BoundingBox boxA = currentText.getPickShape();
		BoundingBox boxB = needsText.getPickShape();
		// Without an icon, the count label is centred alone or the two labels sit side by side
		// around zero; with an icon, the count label stays at the origin and the timer label is
		// lined up with the icon's top.
		if( iconSprite == null )
		{
			if( boxB == null )
			{
				currentText.getTransformForUpdate().setTranslation( 0.0F - boxA.width() / 2.0F, 0.0F, 0.0F );
			} else
			{
				// If 'M' measures 20, iconSize is 10 and localX 5, so the count label ends 5 left
				// of zero and the timer label begins 5 right of it.
				float iconSize = currentText.getFont().measureChar( 'M' ) / 2.0F;
				final Transform t = currentText.getTransformForUpdate();
				float localX = iconSize / 2.0F;
				t.setTranslation( 0.0F - localX - boxA.width() / 2.0F, 0.0F, 0.0F );
				needsText.getTransformForUpdate().setTranslation( localX + 0.0F + boxB.width() / 2.0F, 0.0F, 0.0F );
			}
		} else
		{
			currentText.getTransformForUpdate().setTranslation( 0.0F, 0.0F, 0.0F );
			if( boxB != null )
			{
				// Shifts the timer label so its maxY meets the icon's maxY.
				needsText.getTransformForUpdate().setTranslation( 0.0F, iconSprite.getPickShape().maxY + 0.0F - boxB.maxY, 0.0F );
			}
		}
	}
	
	@Override
	protected void onEvent( int total )
	{
		super.onEvent( total );
		LifeManager source = timeSource;
		TextEntity countText = ( TextEntity )getChildAt( 2 );
		TextEntity timerText = ( TextEntity )getChildAt( 1 );
		// Read before the pause check, then used both for the frame sync and for the comparison
		// with the maximum.
		final int lives = source.getLives();
		StringBuffer textBuffer = this.textBuffer;
		int mins = 0;
		textBuffer.setLength( 0 );
		if( source.isPaused() )
		{
			source.setPaused( false );
			// Shows lives + 1 during the pulse; the sync below is skipped until the pulse ends,
			// and then it corrects the frame.
			countText.setFrameIndex( source.getLives() + 1 );
			lastTick = getElapsed();
			// The timer label stays hidden during the pulse and comes back when the pulse ends.
			timerText.setEnabled( false );
		}
		if( lastTick != 0x80000000 )
		{
			int elapsed = getElapsed() - lastTick;
			final Transform t = countText.getTransformForUpdate();
			if( elapsed > fadeEnd )
			{
				lastTick = 0x80000000;
				t.setScale( 1.0F );
				timerText.setEnabled( true  );
			} else
			if( elapsed < fadeStart )
			{
				t.setScale( 1.0F );
			} else
			{
				// sine pulse of the count label between fadeStart and fadeEnd
				float time = ( float )( elapsed - fadeStart ) / ( float )( fadeEnd - fadeStart );
				// Elapsed 1000 gives time 0.5, sin(pi/2) * 1.5 = 1.5 and scale 2.5; at 500 and
				// 1500 the scale is about 1.
				float sVal = ( float )Math.sin( time * 3.1415927F ) * 1.5F;
				t.setScale( 1.0F + sVal );
			}
		}
		if( lastTick == 0x80000000 )
		{
			final int capacity = countText.getFrameIndex();
			total = textValue.toIndex( lives );
			if( capacity != total )
				countText.setFrameIndex( total );
		}
		// "m:ss" until the next life
		if( lives < source.getMaxLives() )
		{
			int time = source.getTimeUntilNextLife();
			final int secs;
			// Integer.MIN_VALUE from the tracker is shown as "0:00".
			if( time == 0x80000000 )
			{
				secs = 0;
			} else
			{
				// 125400 gives 125 seconds, so 2 minutes and 5 seconds, written "2:05" with the
				// zero padding below.
				int totalSecs = time / 1000;
				secs = totalSecs % 60;
				mins = totalSecs / 60;
			}
			textBuffer.append( mins );
			textBuffer.append( ':' );
			if( secs < 10 )
				textBuffer.append( '0' );
			textBuffer.append( secs );
		}
		// At full lives the buffer is still empty, so the timer label is cleared.
		timerText.setTextFromBuffer( textBuffer );
	}
	
}
