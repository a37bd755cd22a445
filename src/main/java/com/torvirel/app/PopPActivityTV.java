package com.torvirel.app;

import com.framework.core.app.Game;
import com.framework.core.social.SocialService;

public class PopPActivityTV extends PopPActivity {
    @Override
    public SocialService createSocialButton(Game game, String id) {
        // On TV only the "GOOGLE" button is built; any other id yields null.
        if (id.equals("GOOGLE"))
            return super.createSocialButton(game, id);
        else
            return null;
    }
}
