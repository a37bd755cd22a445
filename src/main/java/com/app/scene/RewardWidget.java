/*
 * Shows the units held from a Holdings source as a frame of a numeric range sequence running from
 * 0 to the maximum. The sequence's text comes from a string-table template formatted with the
 * source's locale. At layout state 2, if the current layout does not match 544 and no event is
 * pending, it posts screen event 130 with config 544. Each event keeps the frame in step with the
 * units held and switches the control on or off.
 */
package com.app.scene;

import com.app.core.pairs.Matches;
import com.b.e.engine.AppScreen;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenEvent;
import com.b.e.purchase.Holdings;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.NumericRangeSequence;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.TargetQuery;

public class RewardWidget extends ControlWidget
{
	private Holdings rewardSource;
	
	public RewardWidget( SplashScene stage, int pos, int total, TargetQuery options, Holdings rewardSource )
	{
		
		super( stage, pos, total, options );
		// Called from the constructor, so the sequence and frame index are set before any event
		// arrives.
		addStateListener( rewardSource );
		setBits( 2, 128 );
	}
	
	@Override
	protected void onLayout( int next, int state )
	{
		super.onLayout( next, state );
		if( state == 2 )
		{
			AppScreen uiStage = getScene();
			SceneBase2 layout = getLayout();
			if( !Matches.matches( layout, 544, -2 ) && !uiStage.hasPendingEvent() )
			{
				uiStage.setLayer( new ScreenEvent( 130, new ScreenConfig( 544 ) ) );
			}
		}
	}
	
	protected void addStateListener( final Holdings rewardSource )
	{
		this.rewardSource = rewardSource;
		
		String template = ( ( SceneBase )getShape() ).getStringTable().getDescription( 1668641394 );
		Object args[] =
		{ null, rewardSource.getLocale() };
		template = StringUtils.formatArray( template, args );
		
		final NumericRangeSequence value = new NumericRangeSequence( template, 0, rewardSource.getMaxUnits() );
		setSequence( value );
		// toIndex turns the number of units held into the sequence's frame index.
		setFrameIndex( value.toIndex( rewardSource.getUnitsHeld() ) );
	}
	
	@Override
	protected void onEvent( int index )
	{
		super.onEvent( index );
		
		final NumericRangeSequence s = ( NumericRangeSequence )getSequence();
		final int lives = rewardSource.getUnitsHeld();
		// Sets the frame only when it differs, because ControlWidget.setFrameIndex also refreshes
		// the page sprite and counter.
		if( getFrameIndex() != s.toIndex( lives ) )
			setFrameIndex( s.toIndex( lives ) );
		
		final SceneBase2 layout = getLayout();
		boolean enable = Matches.matches( layout, 544, -2 );
		// When the layout matches 544 and the control is idle, it is disabled; when it does not
		// match and the control is not idle, it is enabled.
		if (enable ? isIdle() : !isIdle())
		{
			applyEnabled( !enable );
		}
	}
	
}
