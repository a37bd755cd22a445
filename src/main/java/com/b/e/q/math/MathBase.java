/*
 * Empty base class that Quaternion extends; it declares no members.
 */
package com.b.e.q.math;

public class MathBase {
}
