package com.seltetix.scene;

import com.b.e.engine.GameEngine;
import com.util.array.ObjectList;
import com.b.e.purchase.Product;

public class RemoveAdsMenu extends BaseMenuScreen
{
    public RemoveAdsMenu(GameEngine app, String catalog)
    {
        // Block size -1 with a filter that admits only the "remove_adverts" SKU.
        super(app, catalog, -1, new ObjectList( new String[] {
            "remove_adverts"
        }));
    }

    //**** ProductStore (Callbacks) ******************************************************************************

    @Override
    public Product createProduct(GameEngine app, String sku)
    {
        final Product product = super.createProduct(app, sku);

        // equals is called on sku, so a null SKU throws here.
        if (sku.equals("remove_adverts")) {
            // Flag 1024 is the value ResultScreen checks on item 8 to enable its first result
            // cell.
            product.addFlags(1024);
        }
        return product;
    }
}
