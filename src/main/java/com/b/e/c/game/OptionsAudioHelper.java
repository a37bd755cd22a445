package com.b.e.c.game;

import com.app.engine.gui.screen.Screen;
import com.app.engine.gui.screen.ScreenHost;
import com.app.engine.gui.screen.menu.MenuScreenBase;
import com.app.engine.ui.WidgetGroup;

public abstract class OptionsAudioHelper extends MenuScreenBase {
    /**
     * With an options screen enabled, one button opens screen 551. Otherwise audio controls are
     * added only when audio is enabled.
     */
    public static void showAudioOptions(Screen screen, WidgetGroup group, com.app.engine.render.image.Icon icon) {
        ScreenHost host = screen.getHost();
        com.app.engine.data.DataStore config = host.getContext().getConfigSource().getStore();
        com.app.engine.ui.Widget widget = null;
        boolean optionsEnabled = config.getBoolean("OPTIONS_SCREEN_ENABLED");
        if(optionsEnabled) {
            widget = screen.addButton(31, host.getText(1869640809), icon);
            Screen.bindAction(widget.getActions(), 2, 551, 0);
        } else {
            boolean audioEnabled = config.getBoolean("AUDIO_ENABLED");
            if(!audioEnabled) {
                return;
            }

            boolean singleControl = config.getBoolean("AUDIO_CONTROL_SINGLE");
            int buttonId;
            if(singleControl) {
                // A single control uses button 46 on screen 536 and 19 elsewhere. Split controls
                // add button 20, then button 21.
                buttonId = screen.getScreenId() == 536?46:19;
                widget = screen.createButton(buttonId);
            } else {
                group.add(screen.createButton(20));
                buttonId = 21;
                widget = screen.createButton(buttonId);
            }
        }

        group.add(widget);
    }
}
