/*
 * Empty abstract base that adds nothing to ElementUtils beyond a shared supertype.
 */
package com.app.scene;

import com.b.e.scene2.ElementUtils;

public abstract class AbstractWidget extends ElementUtils {
}
