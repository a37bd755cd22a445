/*
 * Base store menu that forwards the engine, catalog, block size and SKU filter to the parent, with
 * a fixed 0.
 */
package com.seltetix.scene;

import com.b.e.engine.GameEngine;
import com.b.e.c.game.PurchaseCatalog;
import com.util.array.ObjectList;

public abstract class BaseMenuScreen extends PurchaseCatalog
{
    public BaseMenuScreen(GameEngine app, String catalog, int blockSize, ObjectList filter)
    {
        super(app, catalog, blockSize, filter, 0);
    }
}
