/*
 * Transform base whose capacity constructor ORs bits 0xf and 0x10 into the given value, so every
 * instance built that way carries bit 0x10.
 */
package com.b.e.q.transform2;

public abstract class BaseTransform2 extends Transform {
    
    public BaseTransform2(int capacity) {
        super(capacity | 0xf | 0x10);
    }
    
    public BaseTransform2(BaseTransform2 input) {
        super(input);
    }
    
    @Override
    public void applyTransform(int modifierType, Transform targetTransform)
    {
        // A target carrying bit 0x10 contributes only its modifier, and only when its dirtyFlags
        // are non-zero; any other target goes to the superclass.
        if((targetTransform.typeMask & 0x10) != 0)
        {
            if(targetTransform.dirtyFlags != 0) applyModifier(modifierType, targetTransform.getModifier());
        } else {
            super.applyTransform(modifierType, targetTransform);
        }
    }
    
    public abstract float component(int index);
    
    public void throwUnsupported()
    {
        throw new IllegalStateException("TfmMtx. Unsupported operation for class!");
    }
}
