/*
 * Abstract Graphics base for a RenderHost, where the one-argument constructor passes size 0. The
 * only other change is that its layout transform stack is a MatrixStack built with 4 and 16.
 */
package com.zaldarel.draw;

import com.b.e.q.transform2.MatrixStack;
import com.b.e.q.transform2.TransformStack;
import com.b.e.view.Graphics;

public abstract class PanelBase extends Graphics {
    public PanelBase(RenderHost view) {
        this(view, 0);
    }

    public PanelBase(RenderHost view, int size) {
        super(view, size);
    }

    @Override
    protected TransformStack createLayout() {
        return new MatrixStack(4, 16);
    }
}
