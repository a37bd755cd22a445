package com.b.e.c.game;

import com.app.engine.assets.strings.StringCatalog;
import com.b.e.purchase.Product;
import com.app.engine.purchase.Provider;
import com.app.engine.sequence.types.LiteralSequence;
import com.app.engine.sequence.types.LocalizedSequence;
import com.app.engine.sequence.types.SequencePair;

/**
 * Maps product ids to products with string ids and flags. Unknown ids yield null.
 */
public class PurchaseCatalog extends com.app.engine.purchase.ProductCatalog {
    public static final String VIDEO_KEY = currencyKey("video");

    public PurchaseCatalog(com.app.engine.core.AppContext context, String name, int count, com.app.engine.platform.Platform platform, int options) {
        super(context, name, count, platform, options);
    }

    /**
     * Keys hold 1-based numbers and indices are 0-based, so "x_3" maps to 2. A key without a
     * number, reported as Integer.MIN_VALUE, gives -1.
     */
    public static int indexOf(String key) {
        int number = parseNumber(key);
        return number == Integer.MIN_VALUE?-1:number - 1;
    }

    public static String keyForIndex(String prefix, int index) {
        // Inverse of indexOf: index 0 gives the suffix "1".
        return joinKey(prefix, Integer.toString(index + 1));
    }

    public static String key(String prefix, String suffix) {
        return joinKey(prefix, suffix);
    }

    public static String currencyKey(String name) {
        return key("currency", name);
    }

    @Override
    public Product createProduct(com.app.engine.core.AppContext context, String id) {
        Product product;
        StringCatalog strings = context.getStrings();
        if(id.equals("app_basic")) {
            product = new Product(id, strings, 1886662704, 1886597168, 1885614128, 1885417520, 1040);
        }
        else if(id.equals("remove_adverts")) {
            // Unlike the others, this product's third text is a pair of two localized strings.
            product = new Product(id, new LocalizedSequence(strings, 1886662705), new LocalizedSequence(strings, 1886597169), new SequencePair(new LocalizedSequence(strings, 1885614129), new LocalizedSequence(strings, 1886741100)), new LocalizedSequence(strings, 1885417521), 1040);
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
            // The consumable products use flags 544 instead of 1040 and carry an action that runs
            // on purchase.
            product = (new Product(id, strings, 1886662709, 1886597173, 1885614133, 1885417525, 544)).withAction(new com.app.engine.level.actions.AddLivesAction());
        }
        else if (id.equals("lives_refill")){
            product = (new Product(id, strings, 1886662710, 1886597174, 1885614134, 1885417526, 544)).withAction(new com.app.engine.level.actions.RefillLivesAction());
        }
        else if (id.equals("level_skip")){
            product = (new Product(id, strings, 1886662711, 1886597175, 1885614135, 1885417527, 544)).withAction(new com.app.engine.level.actions.SkipLevelAction());
        }

        else {
            product = null;
        }

        return product;
    }

    protected void registerProviders() {
        LiteralSequence nativeName = new LiteralSequence("NATIVE");
        this.addProvider(new Provider("NATIVE", nativeName, nativeName));
    }

    @Override
    protected void setup(com.app.engine.core.AppContext context) {
        super.setup(context);
        // Type 0 adds app_basic with flag 16 removed, flag 512 added and kind 2. Type 1 adds it
        // unchanged. Any other type adds nothing.
        int appType = this.getConfig().getIntValue("PURCHASE_APP_TYPE");
        Product product;
        switch(appType) {
            case 0:
                product = this.createProduct(context, "app_basic");
                product.removeFlags(16);
                product.addFlags(512);
                product.setKind(2);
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
    protected void start(com.app.engine.core.AppContext context) {
        // The provider is registered after base start, and only the NATIVE provider is added.
        super.start(context);
        this.registerProviders();
    }
}
