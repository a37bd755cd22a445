/*
 * A control tied to a saved game's life tracker. When the purchase manager is active and has a
 * "lives_refill" product, it also gets a refill widget. Layout state 2 attaches that widget, and
 * each event turns the control on while lives are below the maximum and a refill exists, and off
 * otherwise.
 */
package com.app.scene;

import com.game.level.LifeManager;
import com.game.level.SavedGame;
import com.b.e.c.game.PurchaseCatalog;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseManager;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.Style;
import com.b.e.scene2.TargetQuery;

public class LivesWidget extends ControlWidget
{
	
	private final SceneBase2 refillWidget;
	private final SavedGame refillSource;
	
	public LivesWidget( SplashScene stage, int pos, int total, TargetQuery options, SavedGame refillSource )
	{
		
		super( stage, pos, total, options );
		this.refillSource = refillSource;
		setBits( 2, 128 );
		SceneBase2 item = null;
		PurchaseManager manager = stage.getContext().getPurchaseManager();
		if( manager != null && manager.isActive() )
		{
			Product source = ( ( PurchaseCatalog )manager.getProductStore() ).getProduct( "lives_refill" );
			if( source != null )
			{
				item = findLayer().addWidget( 530, 0, Style.of( source ) );
			}
		}
		// Stays null when there is no purchase manager, it is inactive, or the product is absent;
		// onLayout and onEvent both check for that.
		refillWidget = item;
	}
	
	@Override
	protected void onLayout( int next, int state )
	{
		super.onLayout( next, state );
		if( state == 2 )
		{
			SceneBase2 widget = refillWidget;
			if( widget != null )
				attachLayout( widget );
		}
	}
	
	@Override
	protected void onEvent( int index )
	{
		super.onEvent( index );
		final LifeManager tracker = refillSource.getTracker();
		boolean enable;
		if( tracker.getLives() != tracker.getMaxLives() && refillWidget != null )
		{
			// The isIdle checks return early when the control is already in the wanted state, so
			// applyEnabled runs only on a change; for example, 3 of 5 lives with a refill enables
			// a control that is idle.
			if( isIdle() )
				return;
			enable = true;
		} else
		{
			if( !isIdle() )
				return;
			enable = false;
		}
		applyEnabled( enable );
	}
	
}
