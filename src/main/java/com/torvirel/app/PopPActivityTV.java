/*
 * TV variant that keeps only the "GOOGLE" social button and returns null for every other id.
 */
package com.torvirel.app;

import com.b.e.engine.GameEngine;
import com.b.e.social.SocialButtonBase;

public class PopPActivityTV extends PopPActivity {
    @Override
    public SocialButtonBase createSocialButton(GameEngine game, String id) {
        if (id.equals("GOOGLE"))
            return super.createSocialButton(game, id);
        else
            return null;
    }
}
