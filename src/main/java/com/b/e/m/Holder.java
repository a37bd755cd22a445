/*
 * Marks an Accessor as a plain holder; it adds no methods.
 */
package com.b.e.m;

public interface Holder extends Accessor{
}
