/*
 * Offers one shared TranslateTransform under four names, plus create, which maps a type number to
 * a new instance of the matching transform class.
 */
package com.b.e.q.transform2;

/**
 * Shared identity transforms for drawing without a transform of one's own, and a factory for fresh
 * identity transforms by type. The shared instances must never be changed.
 */
public final class DefaultPaint {
    /**
     * All four constants are the same object, so a change made through one name shows through all
     * of them.
     */
    public static final Transform INSTANCE = new TranslateTransform();
    public static final Transform IDENTITY = INSTANCE;
    public static final Transform DEFAULT = INSTANCE;
    public static final Transform DEFAULT_TRANSFORM = INSTANCE;

    private DefaultPaint() {
    }

    /**
     * Returns a new identity transform whose getType() is the given type.
     */
    public static Transform create(int type) {
        switch (type) {
            case 0:
                return new TranslateTransform();
            case 1:
                return new ScaleRotateTransform();
            case 3:
                return new Matrix4();
            case 4:
                return new Matrix4Transform();
            case 5:
                return new TranslationTransform();
            // Type 2 has no case and ends here along with every other unlisted value.
            default:
                throw new IllegalArgumentException("DefaultPaint.create(): Unknown transform type: " + type);
        }
    }
}
