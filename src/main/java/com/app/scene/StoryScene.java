/*
 * Shows a story node inside an overlay menu with one action button, and pans the story sideways
 * over time. The constructor reads the story id from the Style value, defaulting to 0, and merges
 * a mask with the story pair and button pair 84. getDefaultChild builds the menu, or puts the
 * scene on hold when the story node cannot be created. onEvent recomputes the pan on each event.
 */
package com.app.scene;

import com.app.core.pairs.PairSet;
import com.b.e.engine.ScreenEvent;
import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;

public class StoryScene extends ConfirmScene {
	private int scrollStartTime;
	private final int sceneId;
	private float appliedX;
	private float appliedY;
	
	public StoryScene(SplashScene parent, int sceneId, int spawnMode, Style data) {
		super(parent, sceneId, spawnMode, data, 8000);
		this.scrollStartTime = 2000;
		this.sceneId = data.value == null ? 0 : (int)(((Integer)data.value));
		PairSet mask = new PairSet(2);
		mask.addPair(588, this.sceneId);
		mask.addPair(508, 84);
		this.mergeSlotData(0, mask);
		this.setLanguage("SceneStory");
	}
	
	@Override
	protected SceneNode getDefaultChild() {
		Animator menu = null;
		SceneBase context = this.getGameContext();
		SceneNode story = ((SceneNode)context.createNoPool(588, this.sceneId, null));
		if(story == null) {
			// With no story node the scene holds and returns a null menu.
			this.setHolding(true);
		}
		else {
			menu = this.obtainOverlayMenu();
			menu.setBase(story);
			this.setPrimaryChild(menu);
			ScreenEvent event = this.getSceneData();
			SelectableItem button = this.addEntity(84, context.createDirectionItem(1852143732), null);
			// The button's transition copies the flags, screen id and config of this scene's own
			// data.
			button.getLayer().setTransition(event.getFlags(), event.getScreenId(), event.getFlags6(), event.getConfig());
			menu.attach(button);
		}
		return menu;
	}
	
	@Override
	protected void onEvent(int eventId) {
		super.onEvent(eventId);
		if(!this.getSceneController().hasPendingEvent() && !this.isStoppedOrIdle()) {
			int start = this.scrollStartTime;
			int threshold = this.getResult();
			int elapsed = this.getElapsed2();
			// Progress stays 0 until 2000 elapsed, then rises to 1 at the result threshold. For
			// example, with a threshold of 8000 and 5000 elapsed, the ratio is
			// (5000-2000)/(8000-2000) = 0.5 before cosine easing, and Math.min caps it at 1 after
			// the threshold.
			float progress = elapsed < start ? 0f : MathUtils.cosineInterp(0f, 1f, Math.min(((float)(elapsed - start)) / ((float)(threshold - start)), 1f));
			Animator menu = this.createMenu();
			SceneNode base = menu.getBase();
			BoundingBox menuBox = menu.getPickShape();
			BoundingBox baseBox = base.getPickShape();
			float widthDiff = baseBox.width() - menuBox.width();
			float yOffset = (menuBox.height() - baseBox.height()) / 2f;
			// Slides the story content sideways as the elapsed time grows
			float targetX = (-widthDiff) * progress;
			// The transform is moved by the difference from the last applied offset, so repeated
			// events do not accumulate. For example, a base 400 wider than the menu moves from 0
			// toward -400 in x, and stays centred vertically.
			base.getTransformForUpdate().translate(targetX - this.appliedX, yOffset - this.appliedY, 0f);
			this.appliedX = targetX;
			this.appliedY = yOffset;
		}
	}
}
