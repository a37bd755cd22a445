package com.app.engine.game.ui;

import com.b.e.n.text.TextBase;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.SceneBase;
import com.b.e.text.sequence.TextSequence;
import com.zaldarel.draw.TextEntity;

/**
 * Meter (kind 590) that shows how far along a fraction (0 to 1) is, as a whole number out of its
 * range (a range of 100 gives a percentage). The text takes the first of the four styles below a
 * quarter, the second below a half, the third below three quarters and the fourth from there on.
 * Direction 1 counts down: the meter then shows what is left of the range.
 */
public class ProgressMeter extends FloatAction
{
	private final int range;
	private final TextBase[] styles;
	private final TextEntity label;
	private int direction;
	private float fraction;

	public ProgressMeter(SceneBase scene, int type, int subtype, int range, TextBase low, TextBase half, TextBase high, TextBase full)
	{
		super(scene, type, subtype);
		this.range = range;
		this.styles = new TextBase[] {low, half, high, full};
		this.label = scene.getTextNode();
		setChild(0, label);
		onChanged();
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
		onChanged();
	}

	@Override
	public void setValue(float value)
	{
		fraction = Math.max(0.0F, Math.min(1.0F, value));
		onChanged();
	}

	/**
	 * Nodes added to the meter go beside its text.
	 */
	@Override
	public void addChild(SceneNode node)
	{
		appendChild(node);
	}

	@Override
	public void onChanged()
	{
		int done = Math.round(fraction * range);
		int shown = direction == 1 ? range - done : done;
		TextBase style = styles[Math.min(3, (int) (fraction * 4.0F))];
		label.setTextFontAndWidth(new TextSequence(Integer.toString(shown)), style, 36);
	}
}
