/*
 * A plain holder for a named sprite's fragment, four float coordinates, tint and scale, with a
 * factory for specs built from names alone.
 */
package com.zaldarel.draw;

public class SpriteSpec
{
    public String name;
    public ImageFragment image;
    public float u1;
    public float v1;
    public float u2;
    public float v2;
    public int tint;
    public float spriteScale;

    public SpriteSpec(final String s) {
        // A spec built from a name alone has no fragment, all four coordinates at 0.5, tint -1 and
        // scale 1.
        this(s, null, 0.5f, 0.5f, 0.5f, 0.5f);
    }

    public SpriteSpec(final String s, final ImageFragment imageFragment, final float n, final float n2, final float n3, final float n4) {
        this(s, imageFragment, n, n2, n3, n4, -1, 1.0f);
    }

    public SpriteSpec(final String s, final ImageFragment image, final float n, final float n2, final float n3, final float n4, final int tint, final float spriteScale) {
        this.name = s;
        this.image = image;
        this.u1 = n;
        this.v1 = n2;
        this.u2 = n3;
        this.v2 = n4;
        this.tint = tint;
        this.spriteScale = spriteScale;
    }

    /**
     * Produces one spec per name, in the same order; an empty array gives an empty result.
     */
    public static SpriteSpec[] createSpecs(final String[] array) {
        final int length = array.length;
        final SpriteSpec[] array2 = new SpriteSpec[length];
        for (int i = 0; i < length; ++i) {
			array2[i] = new SpriteSpec(array[i]);
        }
        return array2;
    }
}
