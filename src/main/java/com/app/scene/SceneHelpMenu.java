/*
 * Builds the help menu overlay, adding entries to one panel in a fixed order. The order is: an
 * optional tutorial entry (562), the instructions entry (550), optional entries for
 * STEREO_3D_ENABLED and VR_ENABLED with default text data, an optional support entry, and a final
 * entry (545). Each optional entry depends on a boolean session property. The two feature entries
 * are also skipped while the engine reports isRestricted.
 */
package com.app.scene;

import com.b.e.scene2.SceneBase2;
import com.b.e.props.PropertyBag;
import com.b.e.engine.GameEngine;
import com.b.e.engine.StoreKeyLookup;
import com.b.e.c.game.BaseGameScreen;
import com.b.e.c.game.GameSession;
import com.game.level.LevelSet;
import com.b.e.scene.SceneNode;
import com.b.e.tag.StringTable;
import com.b.e.text.StringUtils;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

public class SceneHelpMenu extends SceneOverlayController
{
    public SceneHelpMenu(SplashScene scene, int z, int numFrames, Style style)
    {
        super(scene, z, numFrames, style);

        setLanguage("SceneHelpMenu");
    }

    @Override
    protected SceneNode getDefaultChild()
    {
        GameEngine        core  = getGameState();
        BaseGameScreen session = (BaseGameScreen) getSceneStore();
        PropertyBag props = session.getProperties();
        SceneBase        scene  = getGameContext();
        Animator menu = obtainOverlayMenu();
        AnimatedEffect panel    = getGameContext().createDefaultItem();

        setTitle(scene.createDirectionItem(1751477360));

        // The tutorial entry appears only when TUTORIAL_ENABLED is set and there is no level set
        // or no current level. The casts require the session state to be a GameSession.
        if(props.getBooleanValue("TUTORIAL_ENABLED"))
        {
            LevelSet        levels      = (LevelSet) ((GameSession) session.getState()).getLevel();

            if(levels == null || levels.getCurrentLevel() == null)
            {
                SceneBase2.pushScene(panel.createAt(1953854575, this).getLayer(), 2, 562, 0);
            }
        }

        SceneBase2.pushScene(panel.createAt(1751476335, this).getLayer(), 2, 550, 0);

        boolean           disabled    = core.isRestricted();

        if(props.getBooleanValue("STEREO_3D_ENABLED") && !disabled)
        {
            SceneBase2.pushSceneWithOptions(panel.createAt(1633842036, this).getLayer(), 2, 548, 0, TitledTextScene.createDefaultData(1633842036, 2002858852));
        }

        if(props.getBooleanValue("VR_ENABLED") && !disabled)
        {
            StoreKeyLookup        lookup  = core.getKeyLookup();

            // The VR entry also needs a non-null key lookup whose state is 1.
            if((lookup != null) && (lookup.getState() == 1))
            {
                SceneBase2.pushSceneWithOptions(panel.createAt(1633842802, this).getLayer(), 2, 548, 0, TitledTextScene.createDefaultData(1633842802, 1751476067));
            }
        }

        if(props.getBooleanValue("SUPPORT_SCREEN_ENABLED"))
        {
            StringTable  id          = getResourceManager();
            String       supportText = id.get(1937076288);
    
            // The support entry is skipped when the support string resolves to #ERR#. Otherwise
            // the details text is formatted with that string as its single argument.
            if(!supportText.equals("#ERR#"))
            {
                String   details   = StringUtils.format(id.get(1937076336), (Object) supportText);
    
                SceneBase2.pushSceneWithOptions(panel.createAt(1751479157, this).getLayer(), 2, 548, 0, TitledTextScene.createTextData(id.get(1751479157), details));
            }
        }

        // Added last and unconditionally, so it always ends the list.
        SceneBase2.pushScene(panel.createAt(1633841013, this).getLayer(), 2, 545, 0);

        createLayerFor(menu);
        menu.setBase(panel);

        return menu;
    }
}
