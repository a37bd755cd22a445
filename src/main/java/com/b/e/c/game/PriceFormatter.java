/*
 * Builds the display label for one purchase offer of a product. A label carried by the offer
 * itself comes first. Otherwise a label is built from the offer's source and price, and a fixed
 * string-table entry is used when none can be built. getPriceLabel reads the currency-name flag
 * from the store bundle and passes it on.
 */
package com.b.e.c.game;

import com.b.e.purchase.Route;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseSource;
import com.b.e.purchase.PurchaseManager;
import com.b.e.text.sequence.TextSequence;
import com.b.e.text.sequence.RangeSequence;
import com.b.e.text.sequence.Sequence;
import com.b.e.tag.StringTable;
import com.b.e.text.StringUtils;

public abstract class PriceFormatter {
    public static Sequence getPriceLabel(PurchaseManager shop, Product product, int offerIndex, StringTable text) {
        boolean includeCurrency = shop.getProductStore().getBundle().getBooleanValue("IAC_PRICES_INCLUDE_CURRENCY_NAME");
        return buildPriceLabel(shop, product, offerIndex, text, includeCurrency);
    }

    public static Sequence buildPriceLabel(PurchaseManager shop, Product product, int offerIndex, StringTable text, boolean includeCurrency) {
        Route offer = product.getRoute(offerIndex);
        Sequence label = offer.getBackend();
        if(label == null)
        {
            // This is only reached when the offer has no label of its own. The fixed text below is
            // used when the composed label is null as well.
            label = createPriceLabel(shop, product, offer, text, includeCurrency);
            if(label == null)
            {
                label = new RangeSequence(text, 1886745392);
            }
        }

        return label;
    }

    private static Sequence createPriceLabel(PurchaseManager shop, Product product, Route offer, StringTable text, boolean includeCurrency) {
        String providerName = offer.getName();
        if(providerName != null) {
            PurchaseSource provider = shop.getProductStore().getSourceByKey(providerName);
            if(provider != null) {
                String providerType = provider.getLocale();
                // A rewarded-video source gets a fixed label whatever its price.
                if(providerType.equals("REWARDED_VIDEO")) {
                    return new RangeSequence(text, 2002875510);
                }
                // A price of zero or less gives no label, so the caller falls back to the default
                // text.
                int price = offer.getPriority();
                if(price > 0) {
                    if(!includeCurrency) {
                        // Without the currency name, the label is just the number, so 50 becomes
                        // "50". With it, the pattern is formatted with the price and the account
                        // the source selects for that price.
                        return new TextSequence(Integer.toString(price));
                    }
                    String pattern = text.getString(1886546275);
                    return new TextSequence(StringUtils.formatArray(pattern, new Object[]{new Integer(price), provider.selectAccount(price)}));
                }
            }
        }

        // Null also comes back when the offer has no name or its source is unknown.
        return null;
    }
}
