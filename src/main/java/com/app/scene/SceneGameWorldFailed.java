/*
 * Shows the level-failed overlay with restart and menu buttons, plus a skip button when a level
 * skip can be bought, and turns their presses into screen events. The constructor picks the
 * optional children: an out-of-lives widget (533) when a lives tracker and purchase manager exist,
 * and a skip widget (530) when the level_skip product exists and the current sub-level's target
 * score is -1. It also subscribes to order updates, which onRelease undoes. getDefaultChild builds
 * the list and onLink creates the buttons, and acceptsElement later compares presses against those
 * stored button references.
 */
package com.app.scene;

import com.b.e.engine.AppScreen;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.ScreenConfig;
import com.b.e.c.game.BaseGameScreen;
import com.game.level.LevelSet;
import com.game.level.LevelSet;
import com.game.level.LifeManager;
import com.game.level.ScoredLevel;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.n.text.TextBase;
import com.b.e.purchase.Order;
import com.b.e.purchase.OrderListener;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseManager;
import com.b.e.scene2.Animator;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.LinkListener;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.app.core.pairs.PairSet;

public class SceneGameWorldFailed extends SceneOverlayController implements LinkListener, OrderListener
{
    /**
     * retryCommand is sent only by the restart button, while retry() and popSceneIfTop send
     * exitCommand.
     */
    protected final ScreenEvent          retryCommand;
    protected final ScreenEvent          exitCommand;
    private final Product           levelSkipEntry;
    private final SceneBase2        levelSkipTrigger;
    private final SceneBase2        failTrigger;
    /**
     * Static and shared by all instances. Ids 54, 55 and 79 in group 508 match the restart, menu
     * and skip buttons created through addEntity.
     */
    private final static PairSet   eventFilter = new PairSet(new int[]{ 508, 54, 508, 55, 508, 79 });

    private SelectableItem        menuButton;

    /**
     * Set in getDefaultChild from scene node 7 before onLink runs, and used as the layout for
     * every button.
     */
    private TextBase               layoutData;
    /**
     * Bounds from the constructor, handed to initHeader and addListItems.
     */
    private TextBase               bounds2;

    private SelectableItem        restartButton;
    private SelectableItem        skipButton;

    public SceneGameWorldFailed(SplashScene scene, int z, int numFrames, Style style, TextBase bounds)
    {
        // By default restart sends createBackEvent (type 1, id 556) and exit sends
        // createWorldEvent, which carries the screen's start level id.
        this(scene, z, numFrames, style, bounds, createBackEvent(), createWorldEvent((BaseGameScreen) scene.getContext().getScreen()));
    }

    public SceneGameWorldFailed(SplashScene scene, int z, int numFrames, Style style, TextBase bounds, ScreenEvent retryCommand, ScreenEvent exitCommand)
    {
        super(scene, z, numFrames, style);

        this.bounds2 = bounds;
        this.retryCommand = retryCommand;
        this.exitCommand = exitCommand;

        // react to the overlay's buttons
        mergeSlotData(0, eventFilter);
        // Slots 2 and 3 start at 0. onEnter later tests bit 262144 of slot 3.
        setSlotValue(2, 0);
        setSlotValue(3, 0);

        BaseGameScreen screen           = (BaseGameScreen) getSceneStore();
        PurchaseManager purchases      = getGameState().getPurchaseManager();
        LevelSet       levelSet        = (LevelSet) screen.getCurrentLevel();
        LifeManager    livesSource     = levelSet.getTracker();
        SceneBase2      failTrigger     = null;
        Product         levelSkipEntry  = null;
        SceneBase2      levelSkipTrigger= null;

        // The out-of-lives widget needs both a lives tracker and a purchase manager. Without it, a
        // restart at 0 lives does nothing but still counts as handled.
        if((livesSource != null) && (purchases != null))
        {
            failTrigger = createChild(533, 0, Style.of(levelSet));
        }

        if((purchases != null) && purchases.isActive())
        {
            levelSkipEntry = purchases.getProductStore().getProduct("level_skip");
            // The ScoredLevel cast runs only once the product exists, because && short-circuits.
            // From then on the current sub-level must be a ScoredLevel.
            if((levelSkipEntry != null) && (((ScoredLevel) levelSet.getCurrentSubLevel()).getTargetScore() == -1))
            {
                // levelSkipTrigger stays null otherwise, so the skip button is never created and
                // acceptsElement never dereferences it.
                levelSkipTrigger = createChild(530, 0, Style.of(levelSkipEntry));
            }

            // Registered only when purchases are active, while onRelease removes the listener
            // whenever a manager exists.
            purchases.addListener(this);
        }

        // Locals are used so each final field is assigned exactly once, even when it stays null.
        this.levelSkipEntry = levelSkipEntry;
        this.levelSkipTrigger = levelSkipTrigger;
        this.failTrigger = failTrigger;

        setLanguage("SceneGameWorldFailed");
    }

    public static ScreenEvent createWorldEvent(BaseGameScreen screen)
    {
        return new ScreenEvent(4, (new ScreenConfig(screen.getStartLevelId())));
    }

    public static ScreenEvent createBackEvent()
    {
        return new ScreenEvent(1, (new ScreenConfig(556)));
    }

    /**
     * Sends exitCommand through setLayer only when no event is pending and returns whether it did.
     * Triggers that arrive during a pending transition are ignored.
     */
    protected boolean retry()
    {
        AppScreen screen = getSceneController();

        if(!screen.hasPendingEvent())
        {
            screen.setLayer(exitCommand);

            return true;
        }

        return false;
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        // If slot 3 has bit 262144 set on entry, the overlay leaves at once through retry.
        if(hasBits(3, 262144))
        {
            retry();
        }
    }

    @Override
    public void onLeave()
    {
        super.onLeave();

        BaseGameScreen screen = (BaseGameScreen) getSceneStore();
        // The failure state is cleared on every leave, whichever button caused it.
        screen.clearFailure();
    }

    @Override
    protected boolean acceptsElement(SceneNode node)
    {
        boolean processed = super.acceptsElement(node);

        if(!processed)
        {
            AppScreen screen = getSceneController();

            // A skip press opens the purchase widget only while that widget is stopped or idle.
            // Otherwise the press falls through and is handled like the menu button, through
            // retry.
            if((node == skipButton) && levelSkipTrigger.isStoppedOrIdle())
            {
                getSceneStore().currentNode().showWidget(levelSkipTrigger);

                processed = true;
            }

            if(!processed)
            {
                // The menu button, a skip press not handled above, and the group-508 value 7 event
                // all leave through retry.
                if(((node == menuButton) || (node == skipButton)) || ((node.getKey() == 508) && (node.getValue() == 7)))
                {
                    retry();
                }
                else if(node == restartButton)
                {
                    LevelSet     levels         = (LevelSet) ((BaseGameScreen) getSceneStore()).getCurrentLevel();
                    LifeManager    livesSource    = levels.getTracker();

                    // A null lives source means unlimited retries; with lives the restart goes
                    // ahead only if the count is not 0, else the out-of-lives action runs if present.
                    if((livesSource == null) || (livesSource.getLives() != 0))
                    {
                        screen.setLayer(retryCommand);
                    }
                    else if(failTrigger != null)
                    {
                        getSceneStore().currentNode().showWidget(failTrigger);
                    }
                }
                else
                {
                    // Unmatched nodes return false here, before processed is set.
                    return processed;
                }

                processed = true;
            }
        }

        return processed;
    }

    @Override
    protected boolean popSceneIfTop()
    {
        return retry();
    }

    /**
     * Subclasses may return null. getDefaultChild then has the menu call onLink through
     * notifyLinks instead of calling it directly.
     */
    protected SceneNode createBackground()
    {
        SceneBase scene = getGameContext();

        return scene.createDefaultItem();
    }

    // hook for subclasses that add items to the list
    protected void addListItems(FloatAction item, TextBase layout, TextBase bounds)
    {
    }

    protected void initHeader(Animator menu, FloatAction item, TextBase bounds)
    {
        setTitle(getGameContext().createDirectionItem(1920234105));
    }

    @Override
    protected SceneNode getDefaultChild()
    {
        SceneBase                   scene       = getGameContext();
        Animator                    menu        = obtainOverlayMenu();
        // The typed node 505 must be a FloatAction, or the cast throws.
        FloatAction                 item        = (FloatAction) scene.createTyped(505, 0);
        TextBase                    itemLayout  = scene.getNode(9);

        initHeader(menu, item, bounds2);
        addListItems(item, itemLayout, bounds2);

        // Must be set before onLink, which both branches below trigger, since every button uses it
        // as its layout.
        layoutData = scene.getNode(7);

        SceneNode background = createBackground();
        if(background != null)
        {
            // With a background, the background is both container and selector, so all buttons go
            // into it.
            onLink(background, background);
            item.addChild(background);
        }
        else
        {
            menu.notifyLinks((LinkListener) this);
        }

        SelectableItem button = menuButton;
        if(button != null)
        {
            // Applies the same status flags the pause menu gives its resume button; skipped when
            // an override of createMenuButton returns null.
            button.getLayer().setStatusFlags(65541);
        }
        menu.setBase(item);

        return menu;
    }

    /**
     * Restart and skip go into selector, while the menu button goes into container. Each factory
     * may return null, and that button is then left out.
     */
    @Override
    public void onLink(ChildContainer container, ChildContainer selector)
    {
        restartButton = setGlyphInstance(layoutData);
        if(restartButton != null)
            selector.addChild(restartButton);

        menuButton = createMenuButton(layoutData);
        if(menuButton != null)
            container.addChild(menuButton);

        if(levelSkipTrigger != null)
        {
            skipButton = createSkipButton(layoutData);
            if(skipButton != null)
                selector.addChild(skipButton);
        }
    }

    protected SelectableItem createMenuButton(TextBase layoutData)
    {
        SceneBase scene = getGameContext();

        return addEntity(55, scene.createDirectionItem(1852796783), layoutData);
    }

    // only shown when a level skip can be bought
    protected SelectableItem createSkipButton(TextBase layoutData)
    {
        // Created with no label item, unlike the restart and menu buttons.
        return addEntity(79, null, layoutData);
    }

    protected SelectableItem setGlyphInstance(TextBase layoutData)
    {
        SceneBase scene = getGameContext();
        return addEntity(54, scene.createDirectionItem(2036691827), layoutData);
    }

    /**
     * A successful level_skip purchase leaves the overlay through retry, but only while this
     * overlay is the controller's current widget. Other products and unsuccessful orders are
     * ignored.
     */
    @Override
    public void onOrderUpdate(Order order)
    {
        if(order.product == levelSkipEntry)
        {
            if(order.isSucceeded() && (getSceneController().getCurrentWidget() == this))
            {
                retry();
            }
        }
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();

        PurchaseManager purchases = getGameState().getPurchaseManager();

        if(purchases != null)
        {
            purchases.removeListener(this);
        }
    }

}
