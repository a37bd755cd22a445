/*
 * Layer over BaseTransform2 whose copyFrom copies another instance through set.
 */
package com.b.e.q.transform2;

public abstract class SimpleTransform extends BaseTransform2
{

    public SimpleTransform(int typeMask) {
        super(typeMask);
    }

    public SimpleTransform(SimpleTransform input) {
        super(input);
    }

    public void copyFrom(SimpleTransform input) {
        set(input);
    }

}
