/*
 * Runs a phased result animation on top of WorldCompletedScene. The constructor captures start
 * values from the current track and level data and binds up to four optional sequences to overlay
 * slots 1–4. onStarted clears the running total and enters phase 0. In state 2, each onEvent moves
 * phase 0 to phase 1 once the scroll offset passes threshold, calls onStepComplete during phase 1
 * while canAdvance allows, and in phase 2 applies overlay state 4 once after the delay. Subclasses
 * drive the count through setAccumulated, consumeBudget and updateSlot.
 */
package com.app.scene;

import com.dalravik.bank.AudioTrackBase;
import com.dalravik.bank.Renderer;
import com.game.level.GameWorld;
import com.game.level.ScoredLevel;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.Style;

/**
 * Displays a tick counter animation when a level ends.
 */
public class CountdownScene extends WorldCompletedScene {

	/**
	 * Scene id drawn once when the class loads; it is written to slot 0 only when at least one
	 * sequence binding exists.
	 */
	protected static final int actionFlags = SceneBase2.nextSceneId();

	/**
	 * Current phase (0, 1 or 2); only beginPhase writes it and getPhase reads it.
	 */
	private int savedIndent;
	/**
	 * Elapsed time stamped when the current phase began; the phase 2 delay is measured from it.
	 */
	private int lastTickTime;
	/**
	 * Set once phase 2 has applied its overlay state; nothing here clears it, so that happens at
	 * most once per instance.
	 */
	private boolean finishPlayed;
	/**
	 * Budget counted down by consumeBudget and refilled from the overlay value times scale.
	 */
	private int remaining;
	private int accumulated;
	private int lastValue;
	private int threshold = 200;
	private float scale = 0.5f;
	/**
	 * One-element buffer that receives the value applyStateUnlistened reports during a refill.
	 */
	private int[] outBuffer = new int[1];

	private final int startX;
	private final int startY;
	private final int targetScore;

	public CountdownScene(final SplashScene context, int extraType, int alpha, 
			final Style style, Sequence i1, Sequence i2, Sequence i3, Sequence i4) {
		super(context, extraType, alpha, style);

		setBits(3, 1);

		GameWorld t = getCurrentTrack();
		ScoredLevel dat = getLevelData();

		// These values are copied as ints at construction, so later changes to the track or level
		// data do not reach getStartX or getLevelCount.
		startX = t.getStepCount();
		startY = t.getLevelIndex();
		targetScore = dat.getTargetScore();

		Renderer ovr = getSceneOverlay();
		// Each non-null sequence is bound in group 0 at its own slot; a null sequence leaves that
		// slot unbound, which is why updateSlot checks getBinding(3) for null.
		if (i1 != null) ovr.createBinding(0, 1, null, i1);
		if (i2 != null) ovr.createBinding(0, 2, null, i2);
		if (i3 != null) ovr.createBinding(0, 3, null, i3);
		if (i4 != null) ovr.createBinding(0, 4, null, i4);

		// The slots are written only if at least one binding was created.
		if (ovr.getCount(0) > 0) {
			setSlotValue(0, actionFlags);
			setSlotValue(1, 0);
		}
	}

	/**
	 * Records t as the last value, then applies slot 3's binding if one exists; a single-entry
	 * binding always uses index 0, otherwise t picks the entry (t=2 gives getIndex(2)).
	 */
	public void updateSlot(int t, SceneNode m) {
		lastValue = t;

		Renderer ovr = getSceneOverlay();
		AudioTrackBase b = ovr.getBinding(3);
		if (b != null) {
			int delta = b.getCount() == 1 ? 0 : t;
			ovr.applyStateChecked(b.getTrackId(), b.getIndex(delta), 3, false, null);
		}
	}

	@Override
	protected void onEvent(final int evt) {
		super.onEvent(evt);
		
		if (getState() == 2) {
			switch (getPhase()) {
				case 0:
					// Strict comparison: with threshold 200, an offset of 201 enters phase 1 and
					// an offset of 200 does not.
					if (getScrollOffset() > threshold) {
						beginPhase(1);
					}
					break;
				case 1:
					if (canAdvance()) {
						onStepComplete(evt);
					}
					break;
				case 2:
					// The wait must exceed 2000 elapsed-time units counted from the phase 2 stamp.
					if (!finishPlayed && getElapsedTime() - lastTickTime > 0x7d0) {
						Renderer ovr = getSceneOverlay();
						ovr.applyState(4, 0, 2);
						finishPlayed = true;
					}
					break;
			}
		}
	}

	protected void beginPhase(int x1) {
		savedIndent = x1;
		lastTickTime = getElapsedTime();
	}
	protected void setAccumulated(int t) {
		accumulated = t;
	}
	protected void onStepComplete(int evt) {
		;
	}

	@Override
	public void onEnter() {
		super.onEnter();
	}

	/**
	 * Integer.MIN_VALUE is a sentinel that zeroes the budget without a refill. Otherwise amount is
	 * subtracted, and once the result is at or below zero the overlay value is read into outBuffer
	 * and truncated by scale; 300 gives 150, and any overshoot is discarded.
	 */
	protected void consumeBudget(int amount) {
		if (amount == Integer.MIN_VALUE) {
			remaining = 0;
		} else if ((remaining -= amount) <= 0) {
			Renderer ovr = getSceneOverlay();
			ovr.applyStateUnlistened(1, 0, 2, false, outBuffer);
			remaining = (int) (outBuffer[0] * scale);
		}
	}

	protected final int getStartX() {
		return startX;
	}

	@Override
	public void onStarted() {
		super.onStarted();

		accumulated = 0;
		// MIN_VALUE marks that no slot value has been recorded yet, so the first valid grade
		// always counts as a change.
		lastValue = Integer.MIN_VALUE;	
		beginPhase(0);
	}

	protected final int getLevelCount() {
		return targetScore;
	}
	
	protected final int getPhase() {
		return savedIndent;
	}

	/**
	 * Default lets every phase 1 event reach onStepComplete; an override can hold the count.
	 */
	protected boolean canAdvance() {
		return true;
	}

	protected final int getAccumulated() {
		return accumulated;
	}
	
	public final int getLastValue() {
		return lastValue;
	}
}
