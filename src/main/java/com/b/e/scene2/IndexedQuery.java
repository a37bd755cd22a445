package com.b.e.scene2;

import com.b.e.purchase.Product;

/**
* A basic indexed query pointing to an item in a product.
*/
public class IndexedQuery extends TargetQuery {
    
    private final int index;

    /**
     * Instantiates a new indexed query.
     *
     * @param query
     *            the query
     */
    public IndexedQuery(final IndexedQuery query) {
        super(query);
        // Reassigns the value even though the super constructor was already given the source
        // query.
        this.value = query.value;
        this.index = query.index;
    }

    /**
     * Instantiates a new indexed query.
     *
     * @param comp
     *            the comp
     * @param value
     *            the value
     */
    public IndexedQuery(final Product comp, final int value) {
        // The product is stored as the boxed value, and getSource casts it back.
        this.value = comp;
        this.index = value;
    }

    /**
     * Return the product storing aspects relevant for this query.
     *
     * @return the source
     */
    public final Product getSource() {
        return (Product) this.value;
    }

    /**
     * @return the index
     */
    public final int getIndex() {
        return this.index;
    }

    /**
     * @return
     */
    @Override
    public Object copy() {
        return new IndexedQuery(this);
    }
}
