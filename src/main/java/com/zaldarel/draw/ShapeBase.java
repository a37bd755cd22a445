/*
 * Empty abstract base that QuadBatch extends; it declares no members.
 */
package com.zaldarel.draw;

public abstract class ShapeBase {
}
