/*
 * A callback that receives a dispatched event together with the InputNode it targets.
 */
package com.b.e.al.input;

import com.app.pool.Poolable;
import com.b.e.al.visitors.InputNode;

public interface EventHandler {
    void onEvent(Poolable evt, InputNode scnTarget) ;
}
