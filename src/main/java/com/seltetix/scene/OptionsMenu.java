/*
 * Store menu built with block size 1 and no SKU filter; loadProducts only defers to the parent.
 */
package com.seltetix.scene;

import com.b.e.engine.GameEngine;

public class OptionsMenu extends BaseMenuScreen
{
    public OptionsMenu(GameEngine app, String catalog)
    {
        super(app, catalog, 1, null);
    }

    //**** ProductStore (Callbacks) ******************************************************************************

    @Override
    protected void loadProducts(GameEngine app)
    {
        super.loadProducts(app);
    }
}
