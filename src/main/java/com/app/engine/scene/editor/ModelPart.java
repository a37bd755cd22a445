/*
 * Overlay base whose root is an Animator pairing a sized AnimatedEffect with an initially empty
 * primary text line; subclasses build rows with its helpers for secondary-styled text and
 * selectable toggle entries.
 */
package com.app.engine.scene.editor;

import com.zaldarel.draw.TextEntity;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.Sequence;
import com.b.e.al.visitors.InputNode;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.TargetQuery;
import com.app.scene.SplashScene;

public class ModelPart extends ModelBinding {
	public ModelPart(SplashScene avatar, int x, int y, NodeHolder info) {
		super(avatar, x, y, info);
		setOpenerType(4);
	}
	@Override
	protected SceneNode getDefaultChild() {
		SceneBase avatar = getGameContext();
		Animator pair = createMenu();
		AnimatedEffect items = avatar.addSizedItem(0, 0, 1, 0.0F);
		TextEntity tip = avatar.getTextNode();
		// getMesh reads this base back and casts it, so it must stay an AnimatedEffect.
		pair.setBase(items);
		tip.setTextAndFont(Sequence.EMPTY, getPrimaryTextStyle());
		tip.setColor(0, defaultLineColor);
		pair.setPrimary(tip);
		return pair;
	}
	protected TextEntity createText(Sequence sequence) {
		TextEntity tip = getGameContext().getTextNode();
		tip.setTextAndFont(sequence, getSecondaryTextStyle());
		return tip;
	}
	/**
	 * Wraps the sequence and the secondary style in a TargetQuery, registers it through addEntity,
	 * then makes the item's input layer selectable.
	 */
	protected SelectableItem createToggle(Sequence sequence) {
		TargetQuery query = new TargetQuery(sequence, getSecondaryTextStyle());
		SelectableItem item = addEntity(1, query);
		InputNode layer = item.getLayer();
		layer.setStatusFlags(-2147483647);
		layer.setSelectable(true);
		return item;
	}
	protected final AnimatedEffect getMesh() {
		AnimatedEffect mesh = null;
		SceneNode child = getRootElement();
		// Yields null whenever the root is not an Animator.
		if (child instanceof Animator) {
			mesh = (AnimatedEffect) ((Animator) child).getBase();
		}
		return mesh;
	}
}
