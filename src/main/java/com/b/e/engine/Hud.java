/*
 * Keeps the current kind and content; show always replaces both together.
 */
package com.b.e.engine;

/**
 * What the game shows over the current screen: a kind (0 for nothing) and the object shown.
 */
public class Hud {
    private int kind;
    private Object content;

    public void show(int kind, Object content) {
        this.kind = kind;
        this.content = content;
    }
}
