package com.b.e.scene2;

import com.b.e.scene.ChildContainer;

/**
* Callback interface when a parent container has been linked.
*/
public interface LinkListener {
    /**
     * Called with the top and root containers of a link once the parent container has been linked.
     */
    void onLink(ChildContainer catTop, ChildContainer catRoot);
}
