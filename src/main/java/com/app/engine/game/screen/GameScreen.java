package com.app.engine.game.screen;

import com.app.scene.SceneOverlayController;
import com.app.scene.SplashScene;
import com.b.e.c.game.BaseGameScreen;
import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.Animator;
import com.b.e.scene2.Style;
import com.game.level.GameWorld;
import com.game.level.SavedGame;

/**
 * Stage controller of the play scene (kind 589): a child scene that GameScene binds to its two
 * menus and pauses while a panel is open. Subclasses lay out and drive the stage of the running
 * world.
 */
public abstract class GameScreen extends SceneOverlayController
{
    public GameScreen(SplashScene scene, int type, int subtype, Style style)
    {
        super(scene, type, subtype, style);
        // The stage is drawn over the play scene's world, so it has no background of its own (as
        // GameScene has none).
        clearBackground();
    }

    /**
     * Hands the main menu and the model layer to the stage; onSceneChanged sees them in that
     * order.
     */
    public void setMenus(Animator mainMenu, Animator modelMenu)
    {
        onSceneChanged(mainMenu, modelMenu);
    }

    protected void onSceneChanged(Animator mainMenu, Animator modelMenu)
    {
    }

    /**
     * Enters the stage under the given menu content, at the given child index.
     */
    public void bindInput(SceneNode content, int index)
    {
        enterScene(content, index);
    }

    /**
     * The stage keeps its own timer running only while no panel covers it.
     */
    public void setPaused(boolean paused)
    {
        if (paused) {
            pauseTimer();
        } else {
            resumeTimer();
        }
    }

    /**
     * True while the current level has a world and that world is active.
     */
    public boolean isInPlay()
    {
        final GameWorld world = getWorld();
        return (world != null) && world.isActive();
    }

    /**
     * While shown, the stage follows its world's state changes (onTransition), as GameScene does.
     */
    @Override
    protected void onEnter()
    {
        super.onEnter();
        final GameWorld world = getWorld();
        if (world != null) {
            world.addBehaviorIfMissing(this);
        }
    }

    @Override
    protected void onLeave()
    {
        super.onLeave();
        final GameWorld world = getWorld();
        if (world != null) {
            world.removeBehavior(this);
        }
    }

    /**
     * The world of the level the game screen holds, or null without a level or world.
     */
    protected final GameWorld getWorld()
    {
        final SavedGame level = ((BaseGameScreen) getSceneStore()).getCurrentLevel();
        return (level == null) ? null : level.getTask();
    }

    @Override
    protected void applyClip(BoundingBox bounds)
    {
        super.applyClip(bounds);
        layoutScene(bounds);
    }

    /**
     * Places the stage's nodes inside the given safe area.
     */
    protected abstract void layoutScene(BoundingBox safeArea);

    /**
     * True while the stage itself is shown over the play scene, which then passes no input on.
     */
    public abstract boolean isVisible();

    /**
     * True when the stage blocks the given button while a world is in play.
     */
    public abstract boolean isBlocked(int buttonID);

    /**
     * Brings the stage's texts up to date with the world.
     */
    public abstract void refresh();
}
