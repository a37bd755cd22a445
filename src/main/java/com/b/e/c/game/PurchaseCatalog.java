/*
 * A product store that defines the game's purchasable products, registers one native purchase
 * source, and converts between numbered keys and zero-based indexes. createProduct maps each known
 * id to a product built from string-table entries, and attaches an action listener to the lives
 * and skip products. loadProducts adds app_basic in a form chosen by PURCHASE_APP_TYPE, and onLoad
 * registers the sources after the base load.
 */
package com.b.e.c.game;

import com.b.e.aa.cache.ResourceCatalog;
import com.b.e.engine.GameEngine;
import com.b.e.purchase.ProductStore;
import com.util.array.ObjectList;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseSource;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextSequence;
import com.b.e.text.sequence.RangeSequence;
import com.b.e.text.sequence.FormatSequence;

public class PurchaseCatalog extends ProductStore {
    /**
     * This is computed once, when the class loads, with the same key scheme that currencyKey uses.
     */
    public static final String VIDEO_KEY = currencyKey("video");

    public PurchaseCatalog(GameEngine context, String name, int count, ObjectList platform, int options) {
        super(context, name, count, platform, options);
    }

    public static int indexOf(String key) {
        int number = parseSuffixNumber(key);
        // Keys end in a one-based number, so a suffix of 3 gives index 2. A key with no number to
        // parse, which the parser reports as Integer.MIN_VALUE, gives -1.
        return number == Integer.MIN_VALUE?-1:number - 1;
    }

    public static String keyForIndex(String prefix, int index) {
        // This is the inverse of indexOf: index 0 gives a key ending in 1.
        return combineKey(prefix, Integer.toString(index + 1));
    }

    public static String key(String prefix, String suffix) {
        return combineKey(prefix, suffix);
    }

    public static String currencyKey(String name) {
        return key("currency", name);
    }

    @Override
    public Product createProduct(GameEngine context, String id) {
        Product product;
        ResourceCatalog strings = context.getCommandPipeline();
        if(id.equals("app_basic")) {
            // The last argument is 1040 for the first five products and 544 for the three that get
            // listeners.
            product = new Product(id, strings, 1886662704, 1886597168, 1885614128, 1885417520, 1040);
        }
        else if(id.equals("remove_adverts")) {
            // This product is built from sequences rather than raw ids, so that its third text can
            // join two string entries through a FormatSequence.
            product = new Product(id, new RangeSequence(strings, 1886662705), new RangeSequence(strings, 1886597169), new FormatSequence(new RangeSequence(strings, 1885614129), new RangeSequence(strings, 1886741100)), new RangeSequence(strings, 1885417521), 1040);
        }
        else if(id.equals("stereoscopic_3d")) {
            product = new Product(id, strings, 1886662706, 1886597170, 1885614130, 1885417522, 1040);
        }
        else if (id.equals("skeleton_key_master")){
            product = new Product(id, strings, 1886662707, 1886597171, 1885614131, 1885417523, 1040);
        }
        else if (id.equals("skeleton_key_levelset")){
            product = new Product(id, strings, 1886662708, 1886597172, 1885614132, 1885417524, 1040);
        }
        else if (id.equals("lives_add")){
            product = (new Product(id, strings, 1886662709, 1886597173, 1885614133, 1885417525, 544)).setListener(new com.app.engine.level.actions.AddLivesAction());
        }
        else if (id.equals("lives_refill")){
            product = (new Product(id, strings, 1886662710, 1886597174, 1885614134, 1885417526, 544)).setListener(new com.app.engine.level.actions.RefillLivesAction());
        }
        else if (id.equals("level_skip")){
            product = (new Product(id, strings, 1886662711, 1886597175, 1885614135, 1885417527, 544)).setListener(new com.app.engine.level.actions.SkipLevelAction());
        }

        else {
            // Any id not matched above gives null.
            product = null;
        }

        return product;
    }

    protected void registerProviders() {
        // The same sequence is used for both display texts of the native source.
        Sequence nativeName = new TextSequence("NATIVE");
        this.addSource(new PurchaseSource("NATIVE", nativeName, nativeName));
    }

    @Override
    protected void loadProducts(GameEngine context) {
        super.loadProducts(context);
        // Type 0 adds app_basic with flag 16 removed and flag 512 added. Type 1 adds it
        // unchanged. Any other type adds nothing.
        int appType = this.getBundle().getIntValue("PURCHASE_APP_TYPE");
        Product product;
        switch(appType) {
            case 0:
                product = this.createProduct(context, "app_basic");
                product.removeFlags(16);
                product.addFlags(512);
                break;
            case 1:
                product = this.createProduct(context, "app_basic");
                break;
            default:
                return;
        }
        this.addProduct(product);
    }

    @Override
    protected void onLoad(GameEngine context) {
        super.onLoad(context);
        // Sources are registered only after super.onLoad has returned.
        this.registerProviders();
    }
}
