/*
 * Fixed-size stack of preallocated transforms: initialize fills every slot through createItem, and
 * push, pop and pushCopy only move index and the current pointer without allocating. pushCopy
 * copies the slot below into the new top, so a nested level starts from its parent's state. reset
 * returns to slot 0 and resets it.
 */
package com.b.e.q.transform2;

public abstract class TransformStack
{
    private Transform[] stack;
    
    protected Transform current;
    private int index;
    
    private int size;
    
    protected abstract Transform createItem();
    
    protected final void initialize(int size) {
        this.size = size;
        this.stack = new Transform[size];
        for (int i = 0; i < size; i++)
        {
            stack[i] = createItem();
        }
        // size must be positive, since slot 0 is read right after filling.
        setCurrent(stack[0]);
    }

    protected void setCurrent(Transform newCurrent) {
        this.current = newCurrent;
    }
    
    public final int getIndex()
    {
        return index;
    }
    
    public final Transform getCurrent()
    {
        return current;
    }
    
    public void reset()
    {
        index = 0;
        setCurrent(stack[0]);
        current.reset();
    }
    
    protected void push()
    {
        // No bounds check: pushing past the last slot or popping below slot 0 throws
        // ArrayIndexOutOfBoundsException.
        setCurrent(stack[++index]);
    }
    
    public Transform pushCopy()
    {
        push();
        current.setTransform(stack[index - 1]);
        return current;
    }
    
    public void pop()
    {
        setCurrent(stack[--index]);
    }
    
}
