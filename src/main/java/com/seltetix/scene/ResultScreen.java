/*
 * Drives the between-rounds result display of a wheel match. getDefaultChild builds the node tree
 * once, and every other method reaches its text entities by fixed root child indexes: 4 for the
 * sidebar of buttons, 9 and 10 for the result cells. World transitions 101, 102 and 103, or the
 * same world state on entry, start the countdown, tally or bonus phase. onEvent then animates each
 * phase by elapsed time against a 3000 duration, easing over its first quarter. Results are drawn
 * into the overlay kept by onSceneChanged, and all text goes through one reused StringBuffer.
 */
package com.seltetix.scene;

import com.util.array.IntList;
import com.util.array.ObjectList;
import com.b.e.behavior.Component;
import com.game.level.ScoredLevel;
import com.app.engine.game.screen.GameScreen;
import com.b.e.scene.SceneNode;
import com.game.core.scene.widget.Meta;
import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.b.e.props.PropertyBag;
import com.zaldarel.draw.TextEntity;
import com.b.e.tag.StringTable;
import com.b.e.text.sequence.NumericRangeSequence;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextArraySequence;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;
import com.app.game.wheel.WheelMatch;

public class ResultScreen extends GameScreen
{
    /**
     * Reusable parallel argument lists for drawContent (title sequences, point values, text
     * colors); each bonus draw clears and refills them instead of reallocating.
     */
    private final ObjectList lstTitleColors = new ObjectList(2, 4);
    private final IntList lstLabelColors = new IntList(2, 4);
    private final IntList lstOutlineColors = new IntList(2, 4);

    /**
     * Single buffer behind getTextBuffer; each call clears it, so its text must be consumed before
     * the next call.
     */
    private final StringBuffer strText = new StringBuffer();

    /**
     * Direction items created in getDefaultChild; drawResult passes animRight and animLeft for a
     * first round.
     */
    private Sequence animRight;
    private Sequence animLeft;
    private Sequence animBonus;
    private Sequence animFourth;
    private Sequence animFifth;
    private Sequence animSixth;

    /**
     * Overlay of the outgoing scene, set in onSceneChanged; drawResult and drawResultWithBonus
     * draw into it.
     */
    private OverlayNode currentScene;

    /**
     * Last countdown step an event was posted for; startCountdown resets it to -1 so that step 0
     * also posts.
     */
    private int lastTickStep;

    /**
     * Best recorded consecutive-round count, read from the match scores in getDefaultChild;
     * setRoundNumbers uses it as a floor.
     */
    private int consecutiveRounds;

    /**
     * Board progress and spinner angle captured when a phase starts; the tally eases both from here
     * to 0.
     */
    private float startValueX;
    private float startValueY;

    /**
     * Text sequences built from string-table descriptions and passed with point values to the
     * overlay draws.
     */
    private NumericRangeSequence progressMeter;
    private NumericRangeSequence headerText;
    private NumericRangeSequence titleText;
    private NumericRangeSequence bonusTitleText;
    private NumericRangeSequence bonusText;

    /**
     * Texts for result cells 9 and 10; they are read once in getDefaultChild and rewritten on each
     * refreshAll.
     */
    private String leftText;
    private String rightText;

    public ResultScreen(SeltetixScene scene, int key, int layout, Style style)
    {
        super(scene, key, layout, style);
    }

    /**
     * Shows 1-based round numbers on sidebar buttons 0 and 1. The first is the current round from
     * findLayer; the second is the larger of that and the best consecutive count. Current 2 with
     * best 5 shows 3 and 6; current 7 with best 5 shows 8 and 8.
     */
    private void setRoundNumbers()
    {
        final int currentRound = getGameState3().findLayer();
        final int consecutive = (currentRound > consecutiveRounds) ? currentRound : consecutiveRounds;

        setValue(4, 0, currentRound + 1);
        setValue(4, 1, consecutive + 1);
    }

    /**
     * Rewrites the round numbers, both result cell texts and the result overlay; used when a
     * countdown starts and for the final state.
     */
    private void refreshAll()
    {
        setRoundNumbers();

        showLeftText();
        showRightText();

        drawResult(currentScene);
    }

    //**** GameScreen (Callbacks) *****************************************************************************

    @Override
    protected SceneNode getDefaultChild()
    {
        // Builds the result tree once on node 13 and fixes the child indexes the rest of the class
        // reads: root child 2 is the separator Meta, 4 the sidebar, 9 and 10 the result cells. The
        // casts throw ClassCastException if the context or the world is of another type.
        final SeltetixScene scene = (SeltetixScene) getGameContext();
        final PropertyBag config = scene.getCache();
        final StringTable strings = scene.getStringTable();
        final WheelMatch match = (WheelMatch) getWorld();

        final SceneNode widget = scene.getNodeById(13);

        // A config count of 1 selects a different right-hand direction item; the other five ids
        // are fixed.
        final int category = match.getConfig().getCount();

        animRight = scene.createDirectionItem( (category == 1) ? 1734435632 : 1734439984 );
        animLeft = scene.createDirectionItem(1734439985);
        animBonus = scene.createDirectionItem(1734439986);
        animFourth = scene.createDirectionItem(1734439987);
        animFifth = scene.createDirectionItem(1734439988);
        animSixth = scene.createDirectionItem(1734439989);

        this.progressMeter  = new NumericRangeSequence(strings.getDescription(1935896440));
        this.headerText     = new NumericRangeSequence(strings.getDescription(1668441443));
        this.titleText      = new NumericRangeSequence(strings.getDescription(2003398264));
        this.bonusTitleText = new NumericRangeSequence(strings.getDescription(2003398242));
        this.bonusText      = new NumericRangeSequence(strings.getDescription(1650816120));

        final Meta arcade = (Meta) scene.createTyped(26);

        arcade.setFlag(1, false);
        // The offset scales with the display: 15 units times the scale factor, e.g. 30 at factor
        // 2.
        arcade.setOffset(scene.getScaleFactor() * 15f, 0f);

        widget.setChild(11, scene.createNodeFor(16, true));
        widget.setChild(2, arcade);

        final SceneNode sidebar = scene.getNodeById(5);
        sidebar.setBits(2, 128);

        // Sidebar children in order: 0 next and 1 replay (round numbers), 2 digits (remaining
        // time), 3 countdown, 4 round result.
        final TextEntity nextButton = this.createButton(new NumericRangeSequence(strings.getDescription(1919187043)), 19);
        final TextEntity replayButton = this.createButton(new NumericRangeSequence(strings.getDescription(1919187048)), 20);

        sidebar.setChild(0, nextButton);
        sidebar.setChild(1, replayButton);
        sidebar.setChild(2, this.createButton(Sequence.DIGITS, 16));

        // Four countdown frames: 3, 2, 1 and a final string. The label starts hidden, and
        // startCountdown enables it at frame 0.
        final TextEntity countdownButton = this.createButton(new TextArraySequence(new String[] {
            "3", "2", "1", strings.getDescription(1768843119)
        }), 17);
        countdownButton.setEnabled(false);
        sidebar.setChild(3, countdownButton);

        // Two result frames; showRoundResult picks frame 1 when the round is active and frame 0
        // otherwise.
        final String[] resultLabels = { strings.getDescription(1919251248), strings.getDescription(1919251249) };
        final TextEntity resultButton = this.createButton(new TextArraySequence(resultLabels), 18);
        resultButton.setEnabled(false);
        sidebar.setChild(4, resultButton);

        widget.setChild(4, sidebar);

        final TextEntity resultCellA = this.createButton(Sequence.EMPTY, 15);

        resultCellA.setColor(0, config.getIntValue("colorResultText"));
        widget.setChild(9, resultCellA);

        // Cell A is disabled unless match child 8 carries flag 1024; cell B is not disabled here.
        if (!match.getChildAt(8).hasFlag(1024))
        {
            resultCellA.setEnabled(false);
        }
        final TextEntity resultCellB = this.createButton(Sequence.EMPTY, 15);

        resultCellB.setColor(0, config.getIntValue("colorResultText"));
        widget.setChild(10, resultCellB);

        leftText = strings.getDescription(1752065135);
        rightText = strings.getDescription(1752065136);

        consecutiveRounds = match.getScores().getBest("NUM_ROUNDS_COMPLETED_CONSECUTIVE");

        return widget;
    }

    /**
     * Makes a text node that shows the label, takes its glyph from scene node buttonID and is
     * positioned from index 36; the caller attaches it as a child.
     */
    protected TextEntity createButton(Sequence label, int buttonID)
    {
        final SceneBase scene = getGameContext();
        final TextEntity button = getGameContext().getTextNode();

        button.setSequence(label);
        button.setGlyphInstance(scene.getNode(buttonID));
        button.setPositionFromIndex(36);

        return button;
    }

    /**
     * Eases the match parts from 0 toward 1 by cosine interpolation. onEvent feeds it elapsed/750
     * clamped to 0..1, so the movement finishes within the first quarter of the animation.
     */
    protected void setProgress(float progress)
    {
        getGameState3().arrangeParts( MathUtils.cosineInterp(0.0F, 1.0F, progress) );
    }

    //**** Scene (Layout) *************************************************************************************

    protected final void setValue(int buttonID, int childID, int value)
    {
        // Addresses root child buttonID, or that node's child childID unless childID is -1, and
        // sets its frame index; the node must be a TextEntity or the cast throws.
        SceneNode control = getRootElement().getChildAt(buttonID);
        if (childID != -1) {
            control = control.getChildAt(childID);
        }
        ((TextEntity)control).setFrameIndex(value);
    }

    protected final void setText(int buttonID, int childID, StringBuffer str)
    {
        // Same addressing as setValue, but copies str into the text entity.
        SceneNode control = getRootElement().getChildAt(buttonID);
        if (childID != -1) {
            control = control.getChildAt(childID);
        }
        ((TextEntity)control).setTextFromBuffer(str);
    }

    protected final void setText(int buttonID, StringBuffer str)
    {
        setText(buttonID, -1, str);
    }

    protected void drawResult(OverlayNode scene)
    {
        // Draws the round points plus two counter slots into the overlay, choosing the layout by
        // round index.
        final WheelMatch match = getGameState3();

        // First round (findLayer 0): previous points are 0, the direction items fill the counter
        // slots, and flag 2097152 is passed.
        if (match.findLayer() == 0)
        {
            final int previousPoints = 0;

            scene.drawLayers(bonusText, match.getRoundPoints(), animRight, previousPoints, animLeft, previousPoints, 2097152);
        }
        else
        {
            final int previousPoints = match.getCounter(0);
            // The target never falls below previous points: previous 120 with target score 100
            // gives 120, while previous 80 with 100 gives 100.
            final int targetPoints = Math.max(previousPoints, ((ScoredLevel)match.getRule()).getTargetScore());

            scene.drawLayers(bonusText, match.getRoundPoints(), progressMeter, previousPoints, headerText, targetPoints, 0);
        }
    }

    protected void drawResultWithBonus(OverlayNode scene, boolean bonusActive)
    {
        // Both branches pass flag 4194304, unlike drawResult's 0 or 2097152.
        final WheelMatch match = getGameState3();
        final int previousPoints = match.getCounter(0);
        final int targetPoints = Math.max(previousPoints, ((ScoredLevel)match.getRule()).getTargetScore());

        if (bonusActive)
        {
            final PropertyBag config = getGameContext().getCache();

            // Clearing first keeps repeated calls from accumulating entries; index i of each list
            // describes the same drawn line.
            lstTitleColors.clear();
            lstLabelColors.clear();
            lstOutlineColors.clear();

            lstTitleColors.add(titleText);
            lstLabelColors.add(match.getRoundPoints());
            lstOutlineColors.add(config.getIntValue("colorBlack"));

            // A selected hit adds a second line in the bonus color: the match weight truncated to
            // int, e.g. 2.9 becomes 2.
            if (match.isSelectedHit())
            {
                lstTitleColors.add(bonusTitleText);
                lstLabelColors.add((int) match.getWeight());
                lstOutlineColors.add(config.getIntValue("colorBonusText"));
            }
            scene.drawContent(lstTitleColors, lstLabelColors, lstOutlineColors, progressMeter, match.getCounter(0), headerText, targetPoints, 4194304);
        }
        else {
            scene.drawLayers(bonusText, match.getRoundPoints(), progressMeter, previousPoints, headerText, targetPoints, 4194304);
        }
    }

    //**** Entity (Local) *************************************************************************************

    @Override
    public void onTransition(Component entity, int eventType, int eventData)
    {
        super.onTransition(entity, eventType, eventData);

        // Only transitions from the current match start phases; other entities and other event
        // codes are ignored once the parent has handled them.
        if (entity == getGameState3())
        {
            switch (eventData)
            {
                case 101:
                {
                    startCountdown();
                    break;
                }
                case 102:
                {
                    startTallying();
                    break;
                }
                case 103:
                {
                    startBonus();
                    break;
                }
            }
        }
    }

    @Override
    public void onSceneChanged(Animator sceneOut, Animator sceneIn)
    {
        super.onSceneChanged(sceneOut, sceneIn);

        // The incoming scene's highlight slot is tied to the running world before the outgoing
        // content is kept.
        sceneIn.getSlot().handleSelection(getWorld());

        // Keeps the overlay (mask) of sceneOut, not sceneIn; the result draws go into it.
        currentScene = (OverlayNode) sceneOut.getMask();
    }

    //**** GameScreen (Layout) ********************************************************************************

    @Override
    protected void layoutScene(BoundingBox safeArea)
    {
        // Lays out the sidebar around the digits button, then the result labels, cell styles,
        // child 3 and child 12.
        final WheelMatch match = getGameState3();
        final SeltetixScene scene = (SeltetixScene) getGameContext();

        final SceneNode layerA = getRootElement();

        final BoundingBox separatorBounds = ((Meta) layerA.getChildAt(2)).getPickShape();

        final SceneNode broadcasterNode = layerA.getChildAt(4);

        // Per getDefaultChild's order: child 2 is digits, 0 next, 1 replay. Replay may be null, in
        // which case its height counts as 0.
        final TextEntity button1 = (TextEntity) broadcasterNode.getChildAt(2);
        final TextEntity button2 = (TextEntity) broadcasterNode.getChildAt(0);
        final TextEntity button3 = (TextEntity) broadcasterNode.getChildAt(1);

        final BoundingBox buttonBounds = button1.getPickShape();
        final BoundingBox buttonBounds2 = button2.getPickShape();

        final float buttonAreaHeight = buttonBounds.height() * 0.75f;
        final float buttonBounds2Height = buttonBounds2.height();
        final float buttonBounds3Height = (button3 != null) ? button3.getPickShape().height() : 0f;

        // With area 0.75 × the digits height: heights 80, 20 and 10 give area 60 and spacing (60 −
        // 30) / 2 = 15.
        final float buttonSpacing = (buttonAreaHeight - (buttonBounds2Height + buttonBounds3Height)) / 2;
        // Digits button y is spacing minus 0.75 of its top edge, e.g. spacing 15 and maxY 40 give
        // −15; the countdown and result labels reuse this y.
        final float buttonTransform1 = buttonSpacing - (buttonBounds.maxY * 0.75f);

        button1.getTransformForUpdate().setTranslation(scene.getSpacing(button1) + 0.0F, buttonTransform1, 0.0F);

        final float buttonTransform2 = buttonSpacing + (buttonBounds2Height * 0.50f);
        // Subtracting minY puts the next button's bottom edge at spacing plus half its height.
        button2.getTransformForUpdate().setTranslation(0.0f, buttonTransform2 - buttonBounds2.minY, 0.0f);

        // Replay's y is the next button's value plus 1.2 of its own height, e.g. 25 + 12 = 37, and
        // is also offset by the next button's minY.
        final float buttonTransform3 = buttonTransform2 + (buttonBounds3Height * 1.20f);
        if (button3 != null)
        {
            button3.getTransformForUpdate().setTranslation(0.0f, buttonTransform3 - buttonBounds2.minY, 0.0f);
        }

        final TextEntity resultLayer1 = (TextEntity) broadcasterNode.getChildAt(3);
        resultLayer1.getTransformForUpdate().setTranslation(scene.getSpacing(resultLayer1) + 0.0F, buttonTransform1, 0.0F);

        final TextEntity resultLayer = (TextEntity) broadcasterNode.getChildAt(4);
        final BoundingBox resultLayerBounds = resultLayer.getPickShape();

        final Transform transform = resultLayer.getTransformForUpdate();
        transform.setTranslation(scene.getSpacing(resultLayer) + 0.0F, buttonTransform1, 0.0F);

        final float resultScaleWidth = separatorBounds.height() * 0.20F;
        final float resultLayerWidth = resultLayerBounds.width();

        // Shrink the result text to fit within a fifth of the separator's height
        if (resultLayerWidth > resultScaleWidth) {
            // Example: separator height 500 allows a width of 100, so a label 125 wide gets a
            // uniform scale of 0.8 in x and y.
            final float scale = resultScaleWidth / resultLayerWidth;
            transform.setScale(scale, scale, 1f);
        }

        // Styles the sidebar from the wheel node, and each result cell from match children 8 and 9
        // respectively.
        SceneStyles.renderView(broadcasterNode, match, match.getWheelNode());
        SceneStyles.renderViewDefault(layerA.getChildAt(9), match, match.getChildAt(8));
        SceneStyles.renderViewDefault(layerA.getChildAt(10), match, match.getChildAt(9));

        final SceneNode broadcaster = layerA.getChildAt(3);
        if (broadcaster != null)
        {
            final BoundingBox menuBounds = broadcaster.getPickShape();
            // Aligns child 3 with the separator's left edge, and its top with the separator's top.
            broadcaster.getTransformForUpdate().setTranslation(separatorBounds.minX, separatorBounds.maxY - menuBounds.maxY, 0f);
        }

        final SceneNode trophies = layerA.getChildAt(12);
        if (trophies != null)
        {
            final BoundingBox trophyBounds = trophies.getPickShape();
            // Moves child 12 so that the origin of its bounds sits on the safe area's origin.
            trophies.getTransformForUpdate().setTranslation(safeArea.getX() - trophyBounds.getX(), safeArea.getY() - trophyBounds.getY(), 0f);
        }
    }

    @Override
    public boolean isBlocked(int buttonID)
    {
        return false;
    }

    protected void setFadeOut(float progress)
    {
        // Mirror of setProgress: eases the parts from 1 toward 0 over the same clamped progress.
        getGameState3().arrangeParts( MathUtils.cosineInterp(1.0F, 0.0F, progress) );
    }

    //**** GameScreen (Update) ********************************************************************************

    @Override
    protected void onEvent(int eventData)
    {
        // Called per update. It advances the active phase by elapsed time, then, in every state,
        // writes the remaining time to sidebar child 2.
        super.onEvent(eventData);

        final WheelMatch match = getGameState3();
        final SceneNode layerA = getRootElement();

        final int stateMachine = this.state;

        switch (stateMachine)
        {
            case STATE_COUNTDOWN:
            {
                // This local shadows the field of the same name; it is sidebar child 3, the
                // countdown label.
                final TextEntity progressMeter = (TextEntity)layerA.getChildAt(4).getChildAt(3);
                final int stateTimer = getElapsed();

                setProgress(MathUtils.clamp( stateTimer / (RESULT_ANIM_DURATION * 0.25f) , 0.0f, 1.0f));

                // At 3000 or later the countdown ends: the countdown is hidden, the digits are
                // shown, the match is idled and state 2 is set.
                if (stateTimer >= RESULT_ANIM_DURATION)
                {
                    progressMeter.setEnabled(false);
                    layerA.getChildAt(4).getChildAt(2).setEnabled(true);
                    match.toIdle();

                    setState(2);
                }
                else
                {
                    // The step spreads elapsed time across the label's frames. With 4 frames,
                    // elapsed 1600 gives 1600·4/3000 = 2, and 2999 gives 3, so the last frame
                    // shows during the final quarter.
                    final int i = stateTimer * progressMeter.getLength() / RESULT_ANIM_DURATION;
                    progressMeter.setFrameIndex(i);

                    // Post an event on each new countdown step
                    if ((eventData > 0) && (lastTickStep != i))
                    {
                        // Earlier steps post event 4 and the last step posts 5; posting needs
                        // positive eventData.
                        if (i < progressMeter.getLength() - 1) {
                            getGameState().getEventQueue().post(4);
                        }
                        else {
                            getGameState().getEventQueue().post(5);
                        }
                        lastTickStep = i;
                    }
                }
                break;
            }
            case STATE_TALLY:
            {
                // Round activity is read once per update and decides both the fade and whether the
                // result label is hidden.
                boolean modal0 = match.isRoundActive();

                final int timeRemaining = getElapsed();
                final float progress = MathUtils.clamp( timeRemaining / (RESULT_ANIM_DURATION * 0.25f) , 0.0f, 1.0f);

                // Board progress and spinner angle ease from the values captured at phase start
                // down to 0 within the first 750.
                match.getBoard().setProgress( MathUtils.cosineInterp(startValueX, 0.0F, progress) );
                match.getSpinner().setAngle( MathUtils.cosineInterp(startValueY, 0.0F, progress) );

                if (modal0) {
                    setFadeOut(progress);
                }
                // The round advances only strictly after 3000, unlike the countdown's >= test.
                if (timeRemaining > RESULT_ANIM_DURATION)
                {
                    if (modal0) {
                        layerA.getChildAt(4).getChildAt(4).setEnabled(false);
                    }
                    match.advanceRound();
                }
                break;
            }
        }
        // Remaining time is divided by 1000 with integer division, e.g. 12500 shows 12.
        setText(4, 2, getTextBuffer().append(match.getRemainingTime()/1000));
    }

    /**
     * Swaps the digits button for the round result label, picks the label's frame from round
     * activity, and draws with or without the bonus lines to match.
     */
    protected void showRoundResult()
    {
        final SceneNode layerA = getRootElement();

        TextEntity resultText = (TextEntity)layerA.getChildAt(4).getChildAt(4);
        resultText.setEnabled(true);
        layerA.getChildAt(4).getChildAt(2).setEnabled(false);

        final int bonus = getGameState3().isRoundActive() ? 1 : 0;

        resultText.setFrameIndex(bonus);
        drawResultWithBonus(currentScene, (bonus != 0));
    }

    @Override
    protected void onEnter()
    {
        super.onEnter();
        // Without a world, no phase is resumed.
        if (getWorld() == null)
        {
            return;
        }

        // Resumes the phase matching the world's state, so entering mid-round shows the view a
        // transition would have started; state 100 only redraws the final view.
        switch (getWorld().getState())
        {
            case 100:
            {
                showFinal();
                break;
            }
            case 101:
            {
                startCountdown();
                break;
            }
            case 102:
            {
                startTallying();
                break;
            }
            case 103:
            {
                startBonus();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Every caller relies on the world being a WheelMatch; any other type throws
     * ClassCastException.
     */
    protected final WheelMatch getGameState3()
    {
        return (WheelMatch) getWorld();
    }

    @Override
    public void refresh()
    {
    }

    /**
     * Resets the countdown label to frame 0 and hides the digits before redrawing. It captures the
     * board and spinner start values, and sets lastTickStep to −1 so the first step differs from
     * it and posts its event.
     */
    protected void startCountdown()
    {
        final SceneNode layerA = getRootElement();

        final TextEntity resultText = (TextEntity)layerA.getChildAt(4).getChildAt(3);
        resultText.setEnabled(true);
        resultText.setFrameIndex(0);
        layerA.getChildAt(4).getChildAt(2).setEnabled(false);

        refreshAll();

        WheelMatch match = getGameState3();
        startValueX = match.getBoard().getProgress();
        startValueY = match.getSpinner().getNormalizedAngle();

        setProgress(0);

        lastTickStep = -1;
        setState(STATE_COUNTDOWN);
    }

    @Override
    public boolean isVisible()
    {
        return false;
    }

    /**
     * Shows the round result before capturing the board and spinner values; setFadeOut(0) puts the
     * fade at its start before onEvent advances it.
     */
    protected void startTallying()
    {
        setRoundNumbers();
        onBeforeTally();
        showRoundResult();

        WheelMatch match = getGameState3();

        startValueX = match.getBoard().getProgress();
        startValueY = match.getSpinner().getNormalizedAngle();

        setFadeOut(0);
        setState(STATE_TALLY);
    }

    /**
     * Same display as a tally, but nothing is captured and no fade starts; onEvent has no case for
     * this state, so only the remaining-time text updates.
     */
    protected void startBonus()
    {
        setRoundNumbers();
        onBeforeTally();
        showRoundResult();
        setState(STATE_BONUS);
    }

    /**
     * The final state gets the same redraw as a countdown start, without starting any animation.
     */
    protected void showFinal()
    {
        refreshAll();
    }

    protected void showLeftText()
    {
        setText(9, getTextBuffer().append(leftText));
    }

    protected void showRightText()
    {
        setText(10, getTextBuffer().append(rightText));
    }

    /**
     * Hook for subclasses, called after the round numbers are set and before the result shows;
     * empty here.
     */
    protected void onBeforeTally()
    {
    }

    /**
     * Every caller receives the same object, so a second call wipes the text the first caller
     * appended.
     */
    protected final StringBuffer getTextBuffer()
    {
        strText.setLength(0);
        return strText;
    }

    /**
     * Phase codes passed to setState; onEvent switches on them.
     */
    private static final int STATE_COUNTDOWN             = 100;
    private static final int STATE_TALLY                 = 101;
    private static final int STATE_BONUS                 = 102;

    /**
     * Length of the countdown and tally phases; easing spans its first quarter, 750.
     */
    private static final int RESULT_ANIM_DURATION = 3000;
}
