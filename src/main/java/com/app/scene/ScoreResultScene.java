/*
 * Counts each nonzero counter of the finished track into a running total on top of
 * CountdownScene's phases. getDefaultChild builds node 12 with text children 0–3 and an optional
 * child 4 when the level data has more than one entry, and applyClip stacks them vertically.
 * onStarted starts counter 0. onStepComplete, run on each phase 1 event, moves up to totalSteps of
 * the remaining score into the total, then fades the label out and moves on to the next nonzero
 * counter. acceptsElement handles value 3 by sending the next screen.
 */
package com.app.scene;

import com.b.e.engine.ScreenEvent;
import com.b.e.engine.ScreenConfig;
import com.b.e.c.game.BaseGameScreen;
import com.game.level.Board;
import com.game.level.LevelSet;
import com.game.level.GameWorld;
import com.game.level.ScoredLevel;
import com.b.e.n.text.TextBase;
import com.zaldarel.draw.TextEntity;
import com.b.e.tag.StringTable;
import com.b.e.tag.TagUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.SceneNode;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.PrefixedSequence;
import com.b.e.text.sequence.RangeSequence;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextArraySequence;
import com.b.e.text.sequence.TextSequence;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

/**
 * Displays the level results and animates the final score.
 */
public class ScoreResultScene extends CountdownScene {

	/**
	 * Amount moved per step: val / 20, at least 1. For 450 that is 22, giving 20 full steps and
	 * one step of 10.
	 */
	private int totalSteps;
	/**
	 * -1 means no counter is being counted; onStepComplete then does nothing.
	 */
	private int currentIndex = -1;
	private int pendingScore = Integer.MIN_VALUE;
	/**
	 * 0 while counting; set to 1500 when a counter reaches zero and reduced by evt during the
	 * fade.
	 */
	private int countdown = 1500;

	public ScoreResultScene(final SplashScene context, int extraType, int alpha, final Style style) {
		super(context, extraType, alpha, style, 
				new TextSequence("ScoreCount"), new TextSequence("ScoreCountFinish"), 
				new TextSequence("ResultGrade"), new TextSequence("ResultGradeFinish"));
	}
	
	/**
	 * Starts counting the score of the given level entry.
	 */
	private void startLevel(final int level) {
		GameWorld t = getCurrentTrack();
		// The counter label shows this counter's entry, and countdown 0 starts the counting branch
		// of onStepComplete.
		final int val = t.getCounter(level);
		TextEntity m0 = (TextEntity) getModelTarget().getChild(2);
		m0.setFrameIndex(level);
		currentIndex = level;
		totalSteps = Math.max(1, val / 20);
		countdown = 0;
		showScore(val);
	}
	
	/**
	 * Shows the score that is still left to count.
	 */
	private void showScore(final int val) {
		TextEntity m = (TextEntity) getModelTarget().getChild(3);
		m.setIntText(val);
		pendingScore = val;
	}

	@Override
	public void onLeave() {
		getGameState().getHud().show(0, null);
		super.onLeave();
	}

	@Override
	protected SceneNode getDefaultChild() {               
		SceneBase q = getGameContext();
		final Animator tt = obtainOverlayMenu();

		SceneNode f = (SceneNode) q.getNodeById(12);
        final TextBase f0 = q.getNode(0);
        final TextBase f2 = q.getNode(1);
        final TextBase f3 = q.getNode(8);
		
		f.setFlag(5, false);
		tt.setBase(f);
		
		GameWorld t = getCurrentTrack();
		final ScoredLevel dat = getLevelData();
		TextEntity m0 = q.getTextNode();
		TextEntity m2 = q.getTextNode();
		TextEntity m3 = q.getTextNode();
		TextEntity m4 = q.getTextNode();
		
		StringTable pack = getResourceManager();
		PrefixedSequence levelGroup = new PrefixedSequence(pack, 
				new RangeSequence(pack, 1735549284), 1735536688, dat.getCount());
		
		int countU = t.getCounterSize();
		int targetSum = getLevelCount();
		// One entry per counter plus a closing entry. With countU 3, entries 0–2 come from counter
		// descriptions and entry 3 is the summary selected when counting ends. The summary is a
		// fixed description when targetSum is MIN_VALUE or the start step count exceeds it;
		// otherwise it is formatted with targetSum.
		TextArraySequence levelNums = new TextArraySequence(countU + 1);
		for (int i1 = 0; i1 < countU; i1++) {
			levelNums.setText(i1, pack.getDescription(TagUtils.codeAt(1651454000, i1)));
		}
		
		levelNums.setText(countU, targetSum == Integer.MIN_VALUE || getStartX() > targetSum 
				? pack.getDescription(1852990819) 
						: StringUtils.format(pack.getDescription(1668441443), 
								new Integer(targetSum)));
		
		m0.setTextFontAndWidth(q.createDirectionItem(1953461091), f2, 12);
		// Child slots 0–4 are what applyClip, setAccumulated and onStepComplete read back; child 4
		// is set only when getCount exceeds 1, and those readers test it for null.
		f.setChild(0, m0);
		m2.setTextFontAndWidth(Sequence.DIGITS, f0, 12);
		f.setChild(1, m2);
		if (dat.getCount() > 1) {
			TextEntity m5 = q.getTextNode();
			m5.setTextFontAndWidth(levelGroup, f3, 12);
			f.setChild(4, m5);					
		}
		
		m3.setTextFontAndWidth(levelNums, f2, 12);
		f.setChild(2, m3);
		m4.setTextFontAndWidth(Sequence.DIGITS, f0, 12);
		f.setChild(3, m4);
		
		tt.setPrimary(addEntity(3, q.createDirectionItem(1869308281), null));
		
		return tt;
	}

	@Override
	protected void applyClip(final BoundingBox b) {
		final SceneNode f = getModelTarget();
		final BoundingBox bounds = f.getPickShape();
		final TextEntity m0 = (TextEntity) f.getChild(0);
		final TextEntity m1 = (TextEntity) f.getChild(1);
		final TextEntity m4 = (TextEntity) f.getChild(4);
		final TextEntity m2 = (TextEntity) f.getChild(2);
		final TextEntity m3 = (TextEntity) f.getChild(3);
		
		final float f0 = m0.getPickShape().getHeight();
		final float f1 = m1.getPickShape().getHeight();
		final float f2 = m4 == null ? 0.0f : m4.getPickShape().getHeight();
		final float f3 = m2.getPickShape().getHeight();
		final float f4 = m3.getPickShape().getHeight();
		
		// The leftover height is split into three gaps: above child 2, between child 3 and child
		// 0, and below. For a height of 300 with 240 of text, each gap is 20. If the text is
		// taller than the bounds, the gaps go negative.
		float f5 = (bounds.getHeight() - (f3 + f4 + f0 + f1 + f2)) / 3.0f;
					
		float f6 = bounds.getWidth();
		float f7 = bounds.getX();
		m2.getLayout().place(f7, f5, f6);
		float f8 = f5 + f3;
		m3.getLayout().place(f7, f8, f6);
		f8 += f4 + f5;
		m0.getLayout().place(f7, f8, f6);
		f8 += f0;
		m1.getLayout().place(f7, f8, f6);
		
		if (m4 != null) {
			f8 += f1;
			m4.getLayout().place(f7, f8, f6);
		}
	}

	@Override
	protected boolean acceptsElement(final SceneNode q) {
		boolean b0 = super.acceptsElement(q);
		if (!b0) {
			// Only reached when the base class declined the element.
			if (q.getValue() == 0x03) {
				final BaseGameScreen pys = (BaseGameScreen) getSceneStore();
				final LevelSet tt = (LevelSet) getSavedGame();
				
				// Completion flag 4 goes to screen 541 without the ad check, carrying its way on
				// (the main menu, as its leaving clears the game); otherwise the next screen is sent
				// with the ad check.
				if (tt.getCompletion().contains(4)) {
					b0 = attachLayer(new ScreenEvent(1, 
							new ScreenConfig(541, 0, new Style().setStyle(new ScreenEvent(4, new ScreenConfig(pys.getStartLevelId()))))), false);
				} else {
					b0 = attachLayer(new ScreenEvent(4, 
							new ScreenConfig(pys.getStartLevelId())), true);
					Board mb = tt.getBoard();
					int levelNumber = tt.getCurrentSubIndex();
					int maxNum = mb.getCellCount();
					// The sub index advances only below the last cell; with 10 cells, 8 becomes 9
					// and 9 stays.
					if (levelNumber < maxNum - 1) {
						tt.setCurrentSubIndex(levelNumber + 1);
					}
				}
			}
		}
		return b0;
	}
	
	@Override
	protected void setAccumulated(int t) {
		super.setAccumulated(t);

		final SceneNode f = getModelTarget();
		TextEntity m0 = (TextEntity) f.getChild(0);
		TextEntity m1 = (TextEntity) f.getChild(1);
		TextEntity m2 = (TextEntity) f.getChild(4);
		// Stays -1 without a grade node; the default findLevelIndex also returns -1.
		int t2 = -1;
		if (m2 != null) {
			ScoredLevel dat = getLevelData();
			int t0 = getLastValue();
			int t1 = dat.getGradeFor(t);
			t2 = findLevelIndex(t1);
			// The grade is applied only when it is valid and differs from the last recorded value;
			// updateSlot then records it, so each grade change plays once.
			if (t1 != t0 && t1 != -1) {
				updateSlot(t1, null);
				m2.setFrameIndex(t1);
				m2.setParam(0, t2);
			}
		}
		m0.setParam(0, t2);
		m1.setIntText(t);
		m1.setParam(0, t2);
	}
	
	protected int findLevelIndex(int t) {
		return -1;
	}
	
	@Override
	protected void onStepComplete(final int evt) {
		super.onStepComplete(evt);
		 
		if (currentIndex != -1) {
			final SceneNode f = getModelTarget();
			TextEntity m0 = (TextEntity) f.getChild(2);
			TextEntity m1 = (TextEntity) f.getChild(3);
			int alpha = 0xff;
			if (countdown == 0) {
				int score = pendingScore;
				// Step is min(remaining, totalSteps); 45 with step 20 moves 20, 20, then 5.
				int v3 = score < totalSteps ? score : totalSteps;
				showScore(score - v3);
				setAccumulated(getAccumulated() + v3);
				// While score remains, a positive evt draws down the budget. At zero, the fade
				// starts at 1500, the budget is zeroed and overlay element 2 is cleared.
				if (pendingScore != 0) {
					if (evt > 0) {
						consumeBudget(evt);
					}
				} else {
					countdown = 0x5dc;
					consumeBudget(Integer.MIN_VALUE);
					getSceneOverlay().clearElement(2);
				}
			} else {
				countdown -= evt;
				if (countdown > 0) {
					// Linear fade: a countdown of 750 gives alpha 127.
					alpha = 0xff * countdown / 0x5dc;
				} else {
					GameWorld t = getCurrentTrack();
					int countU = t.getCounterSize();
					int scan = currentIndex;
					while (++scan < countU && t.getCounter(scan) == 0);
					
					if (scan < countU) {
						startLevel(scan);
					} else {
						// With all counters done, the label switches to the summary entry and the
						// remaining-score text is blanked.
						currentIndex = -1;
						m0.setFrameIndex(countU);
						m1.setText(" ");
						getSceneOverlay().clearElement(2);				
					}
				}
			}
			m0.setAlpha(alpha);
			m1.setAlpha(alpha);
		}
	}

	@Override
	public void onStarted() {
        super.onStarted();
		
		// Counter 0 is started even if it is zero; then the first step moves 0 and goes straight
		// to the fade.
		startLevel(0);
		setAccumulated(0);
	}
}
