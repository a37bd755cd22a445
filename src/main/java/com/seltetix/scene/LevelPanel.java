package com.seltetix.scene;

import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenEvent;
import com.game.level.GameWorld;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.SelectionTracker;
import com.b.e.scene2.Style;
import com.app.scene.GameScene;
import com.app.core.pairs.PairSet;

public class LevelPanel extends GameScene
{
    /**
     * Pair (508, 45); item 45 is the one fetched in populatePanel.
     */
    private PairSet tableColors = new PairSet(new int[] { 508, 45 });

    public LevelPanel(SeltetixScene scene, int key, int layout, Style style)
    {
        super(scene, key, layout, style);

        setBits(3, 8);
        mergeSlotData(0, tableColors);

        // Passes the inherited tick and draw flags back as options 2 and 3.
        setSlotValue(2, tickFlags);
        setSlotValue(3, drawFlags);
    }

    //**** GameScene (Events) *********************************************************************************

    @Override
    protected ScreenEvent pickTrack(GameWorld config, ScreenEvent args)
    {
        // Redirect the level event into screen 529 when the game screen asks for it
        return ((BaseGameScreen) getSceneStore()).canShowRatePrompt()
            ? new ScreenEvent(1906, 1, new ScreenConfig(529, 0, new Style().setStyle(args))) : args;
    }

    //**** GameScene (Layout) *********************************************************************************

    @Override
    protected void populatePanel(Animator screenNode)
    {
        super.populatePanel(screenNode);

        final SelectionTracker middleground1 = screenNode.getGroup(0);
        final SelectableItem button = createDrawable(45);

        // The action targets 550, the same value the ad filter and exit region use in
        // GameLevel.
        pushScene(button.getLayer(), 2, 550, 0);
        // The button's layer gets its action before the button joins group 0.
        middleground1.addItem(button);
    }

    @Override
    protected Animator createModelLayer()
    {
        final Animator widget = super.createModelLayer();
        // Adds one extra slot to the model layer the base class creates.
        widget.createSlot();

        return widget;
    }

    //**** GameScene (Callbacks) ******************************************************************************

    @Override
    protected void beforeSetup()
    {
        super.beforeSetup();

        final Animator screenNode = createMenu();
        // Flag 2097152 matches the flag ResultScreen passes when drawing round 0.
        screenNode.addFlags(2097152);
        // Group 0 is overwritten with group 1's contents after the base setup.
        screenNode.getGroup(0).copyFrom(screenNode.getGroup(1));
    }

    @Override
    protected void onEvent(int eventData)
    {
        super.onEvent(eventData);

        // Track state only updates once input has triggered the world's final state (bit 2 of group 3).
        if (getCurrentTrack().hasBits(3, 2))
        {
            updateTrackState();
        }
    }
}
