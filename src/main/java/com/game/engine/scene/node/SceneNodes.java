/*
 * Collects the distinct shape names used by entities: callers pass each entity with the same list,
 * and entities without a shapeID or with an already listed name add nothing.
 */
package com.game.engine.scene.node;

import com.util.array.ObjectList;

/**
 * Helpers over level entities.
 */
public final class SceneNodes
{
    private SceneNodes()
    {
    }

    /**
     * Adds the shape name the entity uses to names, unless it has none or it is already listed.
     */
    public static void collectInto(SceneNode entity, ObjectList names)
    {
        String shape = entity.getShapeName();
        if(shape != null && !names.contains(shape))
            names.add(shape);
    }
}
