/*
 * Store menu offering ad removal and two lives products, with block size -1. createProduct adds
 * flag 1024 only to "remove_adverts"; every other product is left as the parent creates it.
 */
package com.seltetix.scene;

import com.b.e.engine.GameEngine;
import com.util.array.ObjectList;
import com.b.e.purchase.Product;

public class RemoveAdsMenu extends BaseMenuScreen
{
    public RemoveAdsMenu(GameEngine app, String catalog)
    {
        // Block size -1 with the store's SKUs: ad removal and the lives products.
        super(app, catalog, -1, new ObjectList( new String[] {
            "remove_adverts", "lives_add", "lives_refill"
        }));
    }

    //**** ProductStore (Callbacks) ******************************************************************************

    @Override
    public Product createProduct(GameEngine app, String sku)
    {
        final Product product = super.createProduct(app, sku);

        // The SKU match is exact and case-sensitive.
        if (sku.equals("remove_adverts")) {
            product.addFlags(1024);
        }
        return product;
    }
}
