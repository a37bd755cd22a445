/*
 * Empty abstract class in the transform package; it declares no members.
 */
package com.b.e.q.transform;

public abstract class Tag {

}
