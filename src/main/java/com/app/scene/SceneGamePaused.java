/*
 * Builds the in-game pause menu and routes its button presses. The constructor registers the
 * group-508 button ids through mergeSlotData and creates the restart (538) and quit (537)
 * confirmation children. getDefaultChild calls createPanel, which stores the panel as menuRoot
 * through prepareContainer before fillMenu runs, so addGameItems can reach it. fillMenu asks
 * resolveRenderer for items 0 to 5 in turn until it returns false. acceptsElement handles ids 41
 * to 43, and eventFilter, set by setPaused, switches restart and quit from prompts to direct
 * actions.
 */
package com.app.scene;

import com.b.e.engine.AppScreen;
import com.b.e.c.game.BaseGameScreen;
import com.b.e.c.game.OptionsAudioHelper;
import com.game.level.LevelSet;
import com.game.level.LevelSet;
import com.game.level.LifeManager;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.n.text.TextBase;
import com.b.e.purchase.PurchaseManager;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.Animator;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.app.core.pairs.PairSet;

public class SceneGamePaused extends MenuScene
{
    /**
     * Fixed at construction. When false, addHelpButton adds nothing, so the menu has no help
     * entry.
     */
    private final  boolean                      hasHelp;
    /**
     * Group 508 ids of the pause menu buttons routed to acceptsElement.
     */
    private final PairSet                 buttonEvents = new PairSet(new int[]{508, 41, 508, 42, 508, 43, 508, 44, 508, 45, 508, 47, 508, 46, 508, 20, 508, 21 });

    /**
     * Confirmation widgets created in the constructor. If either is null, acceptsElement pushes
     * the matching id (538 or 537) with pushWithMode instead.
     */
    private SceneBase2                    restartPrompt;
    private SceneBase2                    quitPrompt;

    /**
     * At -1, fillMenu's non-FloatAction branch adds every button straight into the panel. Any
     * other value makes it wrap each button in a new sized item, passing this value as the third
     * argument to addSizedItem.
     */
    private int                           selectedIndex   = -1;
    /**
     * Applied with setValue to a FloatAction panel after its last item, and only when it is
     * non-zero.
     */
    private float                         scrollOffset;

    /**
     * When true, restart calls startTutorial and quit unloads the level at once instead of showing
     * a confirmation. It is set through setPaused.
     */
    private boolean                       eventFilter;
    // The panel fillMenu fills; game items go straight into it
    private ChildContainer                menuRoot;

    public SceneGamePaused(SplashScene scene, int z, int numFrames, Style style, boolean help)
    {
        super(scene, z, numFrames, style);

        hasHelp = help;

        mergeSlotData(0, buttonEvents);

        restartPrompt = createChild(538, 0, new Style());
        quitPrompt = createChild(537, 0, new Style());

        setLanguage("SceneGamePaused");
    }

    /**
     * A null purchase manager counts as a hidden store; otherwise the VISIBLE setting decides.
     */
    protected static boolean isStoreVisible(PurchaseManager publicEntry)
    {
        return (publicEntry != null) && publicEntry.getSettings().getBooleanValue("VISIBLE");
    }

    /**
     * Pushes screen 556 only when the controller has no pending event, so presses made while an
     * event waits do not stack pushes. Returns whether it pushed.
     */
    protected boolean exit()
    {
        AppScreen screen = getSceneController();

        if(!screen.hasPendingEvent())
        {
            screen.pushWithFlag(556);

            return true;
        }

        return false;
    }

    /**
     * Back handling always reports the event as consumed, even when exit declined because an event
     * was already pending.
     */
    @Override
    protected boolean popSceneIfTop()
    {
        exit();

        return true;
    }

    /**
     * Builds and fills the panel through createPanel, then sets the title and creates the layer
     * for the returned menu animator.
     */
    @Override
    protected SceneNode getDefaultChild()
    {
        SceneBase        scene  = getGameContext();
        Animator         menu   = createPanel();

        setTitle(scene.createDirectionItem(1885435251));
        createLayerFor(menu);

        return menu;
    }

    @Override
    protected boolean acceptsElement(SceneNode node)
    {
        // The base class gets the first chance. Only nodes it leaves unhandled are matched by
        // value here, and values other than 41, 42 and 43 return false.
        boolean processed = super.acceptsElement(node);

        if(!processed)
        {
            BaseGameScreen screen = (BaseGameScreen) getSceneStore();
            AppScreen nexus = getSceneController();

            switch(node.getValue())
            {
                case 41:
                {
                    // Resume behaves like back: it calls exit and reports the event as handled.
                    return popSceneIfTop();
                }
                case 42:
                {
                    LevelSet       levels        = getLevelSet();
                    LifeManager      livesSource   = levels.getTracker();
                    boolean          finish        = true;

                    // With exactly one life left and the current level's cell done, the level is
                    // unloaded and neither a prompt nor a tutorial start follows. In every other
                    // case, including a missing lives tracker, finish stays true.
                    if((livesSource != null) && (livesSource.getLives() == 1))
                    {
                        if(levels.getCurrentLevel().isCellDone())
                        {
                            finish = false;
                            screen.unloadLevel();
                        }
                    }

                    if(finish)
                    {
                        if(!eventFilter)
                        {
                            if(restartPrompt != null)
                            {
                                nexus.showWidget(restartPrompt);
                            }
                            else
                            {
                                nexus.pushWithMode(538);
                            }
                        }
                        else
                        {
                            screen.startTutorial();
                        }
                    }
                    processed = true;
                    break;
                }
                case 43:
                {
                    if(eventFilter)
                    {
                        screen.unloadLevel();
                    }
                    else
                    {
                        if(quitPrompt != null)
                        {
                            nexus.showWidget(quitPrompt);
                        }
                        else
                        {
                            nexus.pushWithMode(537);
                        }
                    }
                    processed = true;
                    break;
                }
            }
        }

        return processed;
    }

    /**
     * Two layouts are possible. A FloatAction container gets each button built in its own sized
     * item and attached through bind. Any other container must be an AnimatedEffect, or the cast
     * throws ClassCastException. The index runs from 0 to 5 because resolveRenderer returns false
     * at 5.
     */
    protected void fillMenu(ChildContainer container)
    {
        SceneBase        scene  = getGameContext();
        boolean          next   = true;

        if(container instanceof FloatAction)
        {
            FloatAction effect = (FloatAction) container;
            int index = 0;

            while(next)
            {
                AnimatedEffect        tempEffect    = scene.addSizedItem(0, 0, 0, 0.0F);

                // The fresh sized item is the container and its pivot is the layout data for that
                // one button.
                next = resolveRenderer(index, tempEffect, tempEffect.getPivot());

                effect.bind(tempEffect);

                // Runs only after the last item has been bound, so the scroll offset is applied
                // once the list is complete.
                if(!next)
                {
                    float offset = scrollOffset;
                    if(offset != 0.0F)
                    {
                        effect.setValue(offset);
                    }
                }

                index++;
            }
        }
        else
        {
            AnimatedEffect        effect        = (AnimatedEffect) container;
            int index = 0;

            while(next)
            {
                int                selected      = selectedIndex;
                AnimatedEffect     tempEffect;

                if(selected != -1)
                {
                    tempEffect = scene.addSizedItem(0, 0, selected, 0.0F);
                }
                else
                {
                    tempEffect = effect;
                }

                next = resolveRenderer(index, tempEffect, tempEffect.getPivot());

                // When selectedIndex is -1 the panel itself was the target, so adding it as its
                // own child is skipped.
                if(tempEffect != effect)
                {
                    effect.addChild(tempEffect);
                }

                index++;
            }
        }
    }

    protected void addResumeButton(ChildContainer container, TextBase layoutData)
    {
        // Resume gets status flags 65541 on its layer, which the other pause buttons here do not
        // set.
        SelectableItem selector = addEntity(41, getGameContext().createDirectionItem(1919251309), layoutData);
        selector.getLayer().setStatusFlags(65541);

        container.addChild(selector);
    }

    // returns false after the last item
    protected boolean resolveRenderer(int index, ChildContainer selector, TextBase plainText)
    {
        boolean continueLooping = true;

        // Index 5 returns false. Indexes above 5 match no case and return true, so callers must
        // start at 0 and step by one.
        switch(index)
        {
            case 0:
            {
                addResumeButton(selector, plainText);
                break;
            }
            case 1:
            {
                addRestartButton(selector, plainText);
                break;
            }
            case 2:
            {
                addQuitButton(selector, plainText);
                break;
            }
            case 3:
            {
                addHelpButton(selector, plainText);
                break;
            }
            case 4:
            {
                addOptionsButton(selector, plainText);
                break;
            }
            case 5:
            {
                addGameItems(selector, plainText);
                continueLooping = false;
                break;
            }
        }

        return continueLooping;
    }

    protected void addRestartButton(ChildContainer container, TextBase layoutData)
    {
        container.addChild(addEntity(42, getGameContext().createDirectionItem(1919251316), layoutData));
    }

    public void setPaused(boolean  value)
    {
        eventFilter = value;
    }

    protected void addHelpButton(ChildContainer container, TextBase layoutData)
    {
        if(hasHelp)
        {
            // createItem may return null, and the help slot is then left empty.
            SelectableItem option = getGameContext().createItem(44, layoutData, this);

            if(option!=null)
                container.addChild(option);
        }
    }

    protected void addOptionsButton(ChildContainer container, TextBase layoutData)
    {
        SceneNode selector = addEntity(45, getGameContext().createDirectionItem(1751477360), layoutData);

        // Registers id 549 on the options button's layer through SceneBase2.pushScene before the
        // button is added.
        SceneBase2.pushScene(selector.getLayer(), 2, 549, 0);

        container.addChild(selector);
    }

    /**
     * Ignores container and adds the audio options to menuRoot instead. createPanel sets menuRoot
     * before filling; called before prepareContainer, this would pass null.
     */
    protected void addGameItems(ChildContainer container, TextBase layoutData)
    {
        OptionsAudioHelper.showAudioOptions(this, getMenuRoot(), layoutData);
    }

    protected void addSettingsButton(ChildContainer container, TextBase layoutData)
    {
        SelectableItem selector = addEntity(47, getGameContext().createDirectionItem(1936028788), layoutData);

        SceneBase2.pushScene(selector.getLayer(), 2, 526, 0);

        container.addChild(selector);
    }

    /**
     * Read only by fillMenu, so it must be set before the panel is built to take effect.
     */
    public void setSelectedIndex(int     index)
    {
        selectedIndex = index;
    }

    protected void addQuitButton(ChildContainer container, TextBase layoutData)
    {
        container.addChild(addEntity(43, getGameContext().createDirectionItem(2020041069), layoutData));
    }

    /**
     * Casts both the store and its current level. A store that is not a BaseGameScreen, or a level
     * that is not a LevelSet, throws ClassCastException.
     */
    protected final LevelSet getLevelSet()
    {
        BaseGameScreen session = (BaseGameScreen) getSceneStore();

        return (LevelSet) session.getCurrentLevel();
    }

    /**
     * Makes container the menu root that the game items are added to.
     */
    protected void prepareContainer(ChildContainer container)
    {
        menuRoot = container;
    }

    protected final ChildContainer getMenuRoot()
    {
        return menuRoot;
    }

    /**
     * prepareContainer must run before fillMenu because the last item, addGameItems, reads
     * menuRoot. The panel becomes the menu base only after it is filled.
     */
    protected Animator createPanel()
    {
        Animator         menu   = obtainOverlayMenu();
        AnimatedEffect   panel  = getGameContext().createDefaultItem();

        prepareContainer((ChildContainer) panel);
        fillMenu(panel);
        menu.setBase(panel);

        return menu;
    }

    @Override
    public void onStarted()
    {
        super.onStarted();
    }
}
