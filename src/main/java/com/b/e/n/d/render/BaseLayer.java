/*
 * Abstract OutlineSprite base that implements HasComponent and adds only constructors passing
 * their arguments straight to the superclass.
 */
package com.b.e.n.d.render;

import com.b.e.n.scene.HasComponent;
import com.b.e.n.scene.NodeFactory;
import com.zaldarel.draw.OutlineSprite;

public abstract class BaseLayer extends OutlineSprite implements HasComponent {
    public BaseLayer(BaseLayer t) {
        super(t);
    }
    public BaseLayer(NodeFactory builder, int flags, int mode, int startKey) {
        super(builder, flags, mode, startKey);
    }
}
