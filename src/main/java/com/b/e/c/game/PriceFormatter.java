package com.b.e.c.game;

import com.app.engine.purchase.Offer;
import com.b.e.purchase.Product;
import com.app.engine.purchase.Provider;
import com.app.engine.purchase.Shop;
import com.app.engine.sequence.types.LiteralSequence;
import com.app.engine.sequence.types.LocalizedSequence;
import com.b.e.text.sequence.Sequence;
import com.app.engine.text.TextSource;

public abstract class PriceFormatter extends com.app.engine.purchase.ProductView {
    /**
     * The currency-name setting is read from the shop catalog's config on each call.
     */
    public static Sequence getPriceLabel(Shop shop, Product product, int offerIndex, TextSource text) {
        boolean includeCurrency = shop.getCatalog().getConfig().getBoolean("IAC_PRICES_INCLUDE_CURRENCY_NAME");
        return buildPriceLabel(shop, product, offerIndex, text, includeCurrency);
    }

    public static Sequence buildPriceLabel(Shop shop, Product product, int offerIndex, TextSource text, boolean includeCurrency) {
        // An explicit offer label wins. Otherwise the label is built from the price, with a
        // localized fallback when that is impossible.
        Offer offer = product.getOffer(offerIndex);
        Sequence label = offer.getLabel();
        if(label == null)
        {
            label = createPriceLabel(shop, product, offer, text, includeCurrency);
            if(label == null)
            {
                label = new LocalizedSequence(text, 1886745392);
            }
        }

        return label;
    }

    private static Sequence createPriceLabel(Shop shop, Product product, Offer offer, TextSource text, boolean includeCurrency) {
        String providerName = offer.getProviderName();
        if(providerName != null) {
            Provider provider = shop.getCatalog().getProvider(providerName);
            if(provider != null) {
                String providerType = provider.getType();
                // Rewarded-video offers always show a fixed localized label, whatever their price.
                if(providerType.equals("REWARDED_VIDEO")) {
                    return new LocalizedSequence(text, 2002875510);
                }
                int price = offer.getPrice();
                // A price of zero or less yields null, so the caller shows the fallback label.
                if(price > 0) {
                    if(!includeCurrency) {
                        return new LiteralSequence(Integer.toString(price));
                    }
                    String pattern = text.getString(1886546275);
                    // The pattern receives the raw price and the provider's formatted currency as
                    // its two arguments.
                    return new LiteralSequence(com.app.engine.sequence.Sequences.format(pattern, new Object[]{new Integer(price), provider.formatCurrency(price)}));
                }
            }
        }

        return null;
    }
}
