/*
 * Builds the instructions overlay as one panel of named entries, one per indexed title string.
 * Each entry is bound through pushSceneWithOptions to id 548, with text data built from its title
 * and the body string at the same index. Titles come from codeAt(1752444976, index) and bodies
 * from codeAt(1752707120, index), for index 0, 1, 2 and so on.
 */
package com.app.scene;

import com.b.e.scene2.SceneBase2;
import com.b.e.scene.SceneNode;
import com.b.e.tag.StringTable;
import com.b.e.tag.TagUtils;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

public class SceneHelpInstructions extends SceneOverlayController
{
    public SceneHelpInstructions(SplashScene scene, int z, int numFrames, Style style)
    {
        super(scene, z, numFrames, style);

        setLanguage("SceneHelpInstructions");
    }

    @Override
    protected SceneNode getDefaultChild()
    {
        SceneBase          scene   = getGameContext();
        Animator           menu    = obtainOverlayMenu();
        AnimatedEffect     panel   = scene.createDefaultItem();

        setTitle(scene.createDirectionItem(1751476335));

        StringTable  id          = getResourceManager();
        int          index       = 0;

        // one entry per indexed title until the string table runs out
        for(;;)
        {
            String   title   = id.get(TagUtils.codeAt(1752444976, index));

            // The first #ERR# marks the first missing index. If index 0 is missing, the panel
            // stays empty.
            if(title.equals("#ERR#"))
            {
                break;
            }

            SceneBase2.pushSceneWithOptions(panel.createNamed(title, this).getLayer(), 2, 548, 0, TitledTextScene.createTextData(title, id.get(TagUtils.codeAt(1752707120, index))));

            index++;
        }

        createLayerFor(menu);
        menu.setBase(panel);

        return menu;
    }
}
