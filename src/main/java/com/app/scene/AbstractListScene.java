/*
 * Builds a list page whose default child is an overlay menu with a FloatAction effect as its base.
 * attachListener fills that effect with rows that subclasses supply through addRow. While animated
 * is true, each row gets its own sized item; when it is false, every row goes into one item.
 * setAnimated therefore has to be called before getDefaultChild builds the page.
 */
package com.app.scene;

import com.b.e.engine.GameEngine;
import com.b.e.n.text.TextBase;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.Animator;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

public abstract class AbstractListScene extends SceneOverlayController
{
	private float scrollSpeed;
	private boolean animated;

	public AbstractListScene(SplashScene name, int x, int y, Style scene)
	{
		super(name, x, y, scene);
		animated		= true;
		configureMediumBox();

		// The scroll speed starts as the base height of node 4 of the splash scene, and a zero
		// value stops attachListener from setting the effect's value.
		setScrollSpeed(name.getNode(4).getBaseHeight());
	}

    @Override
    protected SceneNode getDefaultChild()
	{
		Animator page = createListAnimator(getGameState());
		createLayerFor(page);

		return page;
	}

	protected Animator createListAnimator(GameEngine engine) {
		Animator root	= obtainOverlayMenu();
		SceneBase sceneBase = this.getGameContext();
		FloatAction effect = (FloatAction)sceneBase.createTyped(505, 0);

		attachListener(effect);
		root.setBase(effect);

		return root;
	}

	public void setScrollSpeed(float speed) {
		this.scrollSpeed = speed;
	}

    protected void addRows(ChildContainer dynaSpans, TextBase font)
	{
		int rowIndex	= 0;
		// A false result from addRow ends the loop, so addRow itself marks the end of the list; if
		// it accepts three rows, it is called with 0, 1, 2 and 3, and the call with 3 stops it.
		while (addRow(rowIndex, dynaSpans, font))
		{
			rowIndex++;
		}
	}

    protected void attachListener(FloatAction effect)
    {
        SceneBase sceneBase = this.getGameContext();
        boolean continueGrow= true;
		for (int rowIndex = 0; continueGrow; rowIndex++)
		{
			AnimatedEffect child	= sceneBase.addSizedItem(0, 0, 0, 0);

			if (animated)
			{
				TextBase item			= child.getPivot();
				continueGrow= addRow(rowIndex, child, item);
			}
			else
			{
				// all rows go into a single child
				TextBase item			= child.getPivot();
				addRows(child, item);
				continueGrow= false;
			}

			effect.bind(child);

			// The value is set only after a row that asked for more, so the final bound item is
			// not followed by a setValue.
			if (continueGrow && scrollSpeed != 0)
			{
				effect.setValue(scrollSpeed);
			}
		}
	}

	protected abstract boolean addRow(int rowIndex, ChildContainer dynaSpans, TextBase item);

	public void setAnimated(boolean b) {
		animated = b;
	}
}
