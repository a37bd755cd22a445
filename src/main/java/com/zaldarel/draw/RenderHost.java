/*
 * TweenHost whose parent is the ImageFactory passed in; it adds a maxImageDimension limit, derived
 * from the config's MEMORY_RATING, to the draw list properties.
 */
package com.zaldarel.draw;

import com.b.e.engine.GameEngine;
import com.b.e.props.PropertyBag;
import com.b.e.view.TweenHost;

public abstract class RenderHost extends TweenHost {
    protected RenderHost(GameEngine ctx, ImageFactory manager) {
        super(ctx, manager);
    }

    public ImageFactory getImageFactory() {
        return (ImageFactory)this.parent;
    }

    @Override
    protected void initDrawList(PropertyBag props) {
        super.initDrawList(props);
        int memoryRating = this.getContext().getConfig().getIntValue("MEMORY_RATING");
        // A rating of 3 or more allows 4096, anything lower 1024, e.g. rating 2 gives 1024.
        props.putInt("maxImageDimension", memoryRating >= 3 ? 4096 : 1024);
    }
}
