/*
 * Stack whose slots are Matrix4 items; a size of zero or less skips initialize, so the stack then
 * has no slots.
 */
package com.b.e.q.transform2;

public class ArrayStack extends BaseStack {
    
    public ArrayStack(int size)
    {
        if(size > 0) initialize(size);
    }


    @Override
    protected Transform createItem() {
        return new Matrix4();
    }

}
