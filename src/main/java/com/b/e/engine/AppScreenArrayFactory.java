/*
 * Supplies typed AppScreen arrays of the requested length to ObjectFactory users.
 */
package com.b.e.engine;

import com.util.array.ObjectFactory;

public class AppScreenArrayFactory implements ObjectFactory {

    @Override
    public Object[] newArray(int key) {
        return new AppScreen[key];
    }
}
