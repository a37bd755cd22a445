/*
 * Abstract Disposable base whose dispose does nothing, for subclasses to override.
 */
package com.b.e.q.scene2;

import com.core.util.Disposable;

public abstract class Updatable implements Disposable {

	@Override
	public void dispose() {

	}

}
