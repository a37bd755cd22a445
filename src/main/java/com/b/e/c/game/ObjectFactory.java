/*
 * Builds the game's own screen types for three ids and passes every other id to the base factory.
 * Each of the three casts the descriptor to ScreenConfig, so any other descriptor type throws
 * ClassCastException.
 */
package com.b.e.c.game;

import com.b.e.engine.AppScreen;
import com.b.e.engine.BaseScene;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenFactory;

public final class ObjectFactory extends ScreenFactory {

    public ObjectFactory(BaseScene state) {
        super(state);
    }

    @Override
    protected Object createInstance(int id, int base, Object descriptor) {
		Object factory;
        switch (id) {
            case 1906: {
                ScreenConfig actorDesc = (ScreenConfig) descriptor;
                // The screen takes its type and variant from the config, so this one id serves
                // every scene screen type.
                AppScreen mode = new SceneAppScreen(
                        this, id, base, actorDesc,
                        actorDesc.getScreenType(), actorDesc.getVariant());
                // Screen 521, the default start level id, is left through an intermediate 1906
                // screen (BaseScene) built from its transition, 566 with 0.
                if (actorDesc.getScreenType() == 521) {
                    mode.setParam(566, 0);
                    mode.setVisible(true);
                }
                factory = mode;
                break;
            }
            case 1901:
                factory = new CloseAppScreen(this, id, base, (ScreenConfig) descriptor);
                break;
            case 1900:
                factory = new InitAppScreen(this, id, base, (ScreenConfig) descriptor);
                break;
            default:
                // Unknown ids go to the base factory, and its result is returned unchanged.
                factory = super.createInstance(id, base, descriptor);
                break;
        }
        return factory;
    }
}
