/*
 * A callback that receives a two-dimensional position.
 */
package com.b.e.al.input;

public interface PositionListener {
    void onPosition(float posX, float posY);
}
