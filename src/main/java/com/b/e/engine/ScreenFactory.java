/*
 * Scene factory that creates AppScreen nodes: createScreen passes to createWith and casts, and
 * createInstance builds an AppScreen for key 1900 while every other key goes to the base Scene.
 * The constructor registers a ViewSync sink; for each offered AppScreen whose key is not 1900, it
 * merges display-element handle 1 into the current widget's slot data when that widget has group-3
 * bit 32768, and handle 0 when it has bit 65536.
 */
package com.b.e.engine;

import com.b.e.scene.Scene;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.core.util.Sink;

public abstract class ScreenFactory extends Scene {

    public ScreenFactory(BaseScene desktop) {
        super(desktop.getContext(), desktop.getContext().getDisplayElement().getSceneConfigValue());

        // configure sink
        addListener(new ViewSync());
    }

    public final AppScreen createScreen(int key, int arg, ScreenConfig config) {
        return (AppScreen) createWith(key, arg, config);
    }

    @Override
    protected Object createInstance(int key, int arg, Object pack) {
        return key != 1900
                ? super.createInstance(key, arg, pack)
                : new AppScreen(this, key, arg, (ScreenConfig) pack);
    }

    public final BaseScene refreshDrawables() {
        return getContext().getGame();
    }

    public final SceneBase getWidgetFactory() {
        return getContext().getDisplayElement();
    }

    class ViewSync extends Sink {

        public ViewSync() {
        }

        @Override
        public int offer(Object item) {
            if (item instanceof AppScreen) {
                AppScreen screen = (AppScreen) item;
                if (screen.getKey() != 1900) {
                    SceneBase2 widget = screen.getCurrentWidget();
                    if (widget.hasAnyBit(3, 32768))
                        widget.mergeSlotData(1,
                                screen.getWidgetFactory().getHandle(1));
                    if (widget.hasAnyBit(3, 65536))
                        widget.mergeSlotData(0,
                                screen.getWidgetFactory().getHandle(0));
                }
            }

            // The sink reports 0 for every item, AppScreen or not.
            return 0;
        }
    }
}
