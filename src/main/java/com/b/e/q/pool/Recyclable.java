/*
 * Empty abstract base with no members for subclasses to inherit.
 */
package com.b.e.q.pool;

public abstract class Recyclable {
}
