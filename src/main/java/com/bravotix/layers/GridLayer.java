/*
 * An abstract state layer built from an engine, an image factory, a node factory and metadata.
 * Each new instance replaces the static reference, and subclasses supply the tile index mapping.
 */
package com.bravotix.layers;

import com.b.e.engine.GameEngine;
import com.zaldarel.draw.ImageFactory;
import com.b.e.n.scene.NodeFactory;
import com.lannonia.fixed.state.StateBase;

public abstract class GridLayer extends StateBase
{
    /** A pointer to the most recently-created instance of GridLayer. */
    private static GridLayer instance;

    protected GridLayer(GameEngine engine, ImageFactory drawableFactory, NodeFactory nodeFactory, int[][] metadata)
    {
        super(engine, drawableFactory, nodeFactory, metadata);
        instance = this;
    }

    public abstract int getTileIndex(int tileIndex);
}
