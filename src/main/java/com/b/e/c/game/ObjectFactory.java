package com.b.e.c.game;

import com.app.engine.core.AppBase;

public final class ObjectFactory extends com.app.engine.core.Factory {

    public ObjectFactory(AppBase state) {
        super(state);
    }

    /**
     * Maps ids to screen modes. Unknown ids go to the base factory.
     */
    @Override
    protected Object create(int id, int base, Object descriptor) {
		Object factory;
        switch (id) {
            case 1906: {
                com.app.engine.core.ScreenParams actorDesc = (com.app.engine.core.ScreenParams) descriptor;
                com.app.engine.core.ScreenMode mode = new PlayMode(
                        this, id, base, actorDesc,
                        actorDesc.getId(), actorDesc.getData());
                // Screen 521, the default start level id, opens modal with param 566 set to 0.
                if (actorDesc.getId() == 521) {
                    mode.setParam(566, 0);
                    mode.setModal(true);
                }
                factory = mode;
                break;
            }
            case 1901:
                factory = new MenuMode(this, id, base, (com.app.engine.core.ScreenParams) descriptor);
                break;
            case 1900:
                factory = new IntroMode(this, id, base, (com.app.engine.core.ScreenParams) descriptor);
                break;
            default:
                factory = super.create(id, base, descriptor);
                break;
        }
        return factory;
    }
}
