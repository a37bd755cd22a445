/*
 * Declares an abstract class with no members, usable only as a base type.
 */
package com.app.base;

public abstract class EmptyBase {
}
