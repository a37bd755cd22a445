/*
 * Adds an options or audio control to a group, based on the game's properties. When the options
 * screen is enabled, one entity is added that links to screen 551. Otherwise, if audio is enabled,
 * either a single control or a pair of controls is added. If audio is disabled, nothing is added.
 */
package com.b.e.c.game;

import com.b.e.n.text.TextBase;
import com.b.e.props.PropertyBag;
import com.b.e.scene.ChildContainer;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;

public abstract class OptionsAudioHelper {
    public static void showAudioOptions(SceneBase2 screen, ChildContainer group, TextBase icon) {
        SceneBase host = screen.getGameContext();
        PropertyBag config = host.getContext().getGame().getProperties();
        SelectableItem widget = null;
        boolean optionsEnabled = config.getBooleanValue("OPTIONS_SCREEN_ENABLED");
        if(optionsEnabled) {
            widget = screen.addEntity(31, host.createDirectionItem(1869640809), icon);
            SceneBase2.pushScene(widget.getLayer(), 2, 551, 0);
        } else {
            boolean audioEnabled = config.getBooleanValue("AUDIO_ENABLED");
            if(!audioEnabled) {
                return;
            }

            boolean singleControl = config.getBooleanValue("AUDIO_CONTROL_SINGLE");
            int buttonId;
            if(singleControl) {
                // In single mode the button is 46 on screen 536 and 19 on any other screen.
                buttonId = screen.getKey() == 536?46:19;
                widget = screen.createDrawable(buttonId);
            } else {
                // In split mode, drawable 20 is added here and drawable 21 is added through the
                // shared addChild below.
                group.addChild(screen.createDrawable(20));
                buttonId = 21;
                widget = screen.createDrawable(buttonId);
            }
        }

        group.addChild(widget);
    }
}
