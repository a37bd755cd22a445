/*
 * Holds one static instance, created at class load and returned by getInstance.
 */
package com.b.e.q.pool;

public class SharedPool extends Recyclable {
    private static SharedPool instance = new SharedPool();

    public static SharedPool getInstance() {
        return instance;
    }
}
