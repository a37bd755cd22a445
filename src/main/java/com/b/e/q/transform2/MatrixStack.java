/*
 * Transform stack that fills its slots from BaseTransform.create(poolId); poolId is set first
 * because initialize calls createItem.
 */
package com.b.e.q.transform2;

public class MatrixStack extends TransformStack
{
    private final int poolId;
    
    public MatrixStack(int poolId, int size) {
        this.poolId = poolId;
        initialize(size);
    }

    @Override
    protected Transform createItem() {
        return BaseTransform.create(poolId);
    }
}
