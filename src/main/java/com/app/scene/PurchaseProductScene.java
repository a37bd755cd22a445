/*
 * Shows a single purchasable product: the constructor merges a base filter pair, stores the
 * product with its own key/value pair and title text, and registers for order updates until
 * onRelease removes it. populate adds one indexed entry per product route, and a successful order
 * for this product restarts the scene while it is active and not stopped or idle.
 */
package com.app.scene;

import com.app.core.pairs.PairSet;
import com.b.e.engine.GameEngine;
import com.b.e.tag.StringTable;
import com.b.e.purchase.Order;
import com.b.e.purchase.OrderListener;
import com.b.e.purchase.Product;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.IndexedQuery;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

public class PurchaseProductScene
	extends AbstractSceneLayout
	implements OrderListener
{
	private final static PairSet filter = new PairSet(new int[]
	{
		508,			23
	});
	
	private Product product;
	private boolean active = true;
	
	public PurchaseProductScene(SplashScene scene, int type, int styleType, Style argument)
	{
		super(scene, type, styleType, argument,(styleType==1));
		setLanguage("ScenePurchaseProductUIJ");
		mergeSlotData(0, filter);
		setProduct((Product) argument.value);
		getGameState().getSensorManager().addListener(this);
	}
	
	
	public static Style styleFor(Product product)
	{
		return Style.of(product);
	}
	
	@Override
	protected void populate(ChildContainer group)
	{
		final int limit = product.getRouteCount();
		for(int i=0;i<limit;i++)
		{
			group.addChild( addEntity(23, new IndexedQuery(product, i)));
		}
	}


	@Override
	public void onOrderUpdate(Order order)
	{
		// Orders for other products, orders that have not succeeded, or a scene switched off
		// through setActive leave the scene as it is.
		if(order.product == product && order.isSucceeded() && active && !isStoppedOrIdle())
			restart();
	}

	protected void setProduct(Product entry)
	{
		this.product = entry;
		this.mergeSlotData(0, new PairSet(new int[]	
		{
			entry.getKey(),			entry.getValue()
		}));
		
		final SceneBase gameProvider = getGameContext();
		final StringTable table = gameProvider.getStringTable();
		setSecondaryNormal(entry.getPrimaryHandler());

		// Only the first element of the tertiary sequence is used; a rank other than -1 is
		// formatted in as rank+1, so rank 0 shows as 1.
		final Sequence sequence = entry.resolveTertiaryHandler(table);
		String string = sequence.elementAt(0);
		
		final int rank = entry.getRank();
		if(rank!=-1)
			string = StringUtils.format(string,Integer.valueOf(rank+1));
		
		setSequence(gameProvider.createNamedItem(string));
	}

	public void setActive(boolean flag)
	{
		this.active = flag;
	}

	@Override
	protected void onRelease()
	{
		super.onRelease();
		
		final GameEngine state = getGameState();
		state.getSensorManager().removeListener(this);
	}


	@Override
	protected SceneNode createHeader()
	{
		return (SceneNode) getGameContext().createWith(599, 0, product);
	}

}
