/*
 * A sink that decides through accepts whether an event passes; InputManager then hands each
 * accepted event to setSequence.
 */
package com.b.e.al.input;

import com.app.pool.Poolable;

public  interface EventFilter {
	 void setSequence(Poolable mobj);

	 boolean accepts(Poolable mobj);
}
