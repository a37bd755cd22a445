/*
 * Stores an integer rectangle whose right and bottom edges are inclusive, at x + width - 1 and y +
 * height - 1, so overlap and growth arithmetic adds or subtracts 1. Instances come from a static
 * pool through obtain, and recycle4 decrements that pool. applyTransform and translate move the
 * corner by truncated integer offsets and keep the size. interpolateFrom remaps both corner and
 * size between boxes, and intersectWith and includeRect clip or grow the rectangle in place.
 */
package com.b.e.q.geom;

import com.app.log.Preconditions;
import com.b.e.q.transform2.Transform;

public class Rect2D extends Shape2D implements Proportional {
    private static ObjectPool pool = new ObjectPool(8);
    public int x, y, width, height;

    public Rect2D() {
        reset4();
    }

    Rect2D(Rect2D bounds) {
        copyFrom(bounds);
    }

    public static Rect2D obtain() {
        Rect2D rect2 = (Rect2D) pool.acquire();
        if (rect2 == null) {
            rect2 = (Rect2D) pool.store(new Rect2D());
        }
        return rect2;
    }

    public static void recycle4() {
        pool.decrement();
    }

    /**
     * t = 0 gives x and t = 1 gives x + width, one past getMaxX.
     */
    public final float lerpX(float t) {
        return x + width * t;
    }

    public final float lerpY(float t) {
        return y + height * t;
    }

    @Override
    public void projectOnAxis(float x, float y, float z, float[] pratio) {
        Preconditions.throwUnimplemented("Rect2D", "project");
    }

    @Override
    public int vertexCount2() {
        return 4;
    }

    @Override
    public final float getAspectX() {
        // Float division, so a height of 0 gives infinity, or NaN when the width is also 0.
        return (float) width / height;
    }

    @Override
    public final float getAspectY() {
        return (float) height / width;
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setRect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public final void setFrom(Shape bounds) {
        setFromShape(bounds);
    }

    @Override
    public final void setFromShape(Shape bounds) {
        if (bounds instanceof Rect2D) {
            copyFrom((Rect2D) bounds);
        } else {
            super.setFromShape(bounds);
        }
    }

    @Override
    public final void interpolateFrom(Shape shape, BoundingBox src, BoundingBox dest) {
        // Maps the other rectangle's corner from src into dest and scales its size, truncating
        // toward zero. With src 100 wide, dest 50 wide, both at minX 0, and other.x 30 with width
        // 15, x becomes 15 and width 7.
        Rect2D other = (Rect2D) shape;
        final float sx = dest.width() / src.width();
        final float sy = dest.height() / src.height();
        x = (int) (dest.minX + (other.x - src.minX) * sx);
        y = (int) (dest.minY + (other.y - src.minY) * sy);
        width = (int) (other.width * sx);
        height = (int) (other.height * sy);
    }

    public void copyFrom(Rect2D bounds) {
        this.x = bounds.x;
        this.y = bounds.y;
        this.width = bounds.width;
        this.height = bounds.height;
    }

    @Override
    public void applyTransform(Transform transform) {
        // Only components 0 and 1 are used, each truncated to int and added to the corner.
        this.x += (int) transform.getComponent(0);
        this.y += (int) transform.getComponent(1);
    }

    /** Intersect with another rectangle. */
    public boolean intersectWith(Rect2D rect2, boolean apply) {
        int thisXMax = getMaxX2();
        int thisYMax = getMaxY2();
        int rectXMax = rect2.getMaxX2();
        int rectYMax = rect2.getMaxY2();
        // Edges are inclusive, so rectangles that share a single column or row still count as
        // overlapping.
        if (rect2.x > thisXMax || x > rectXMax || rect2.y > thisYMax || y > rectYMax) {
            return false;
        } else if (!apply) {
            return true;
        } else {
            int nx = Math.max(x, rect2.x);
            int ny = Math.max(y, rect2.y);
            this.x = nx;
            this.y = ny;
            // With (0,0,10,10) and (5,5,10,10) the maxima are 9 and 14, so the overlap starts at
            // (5,5) with width 9 - 5 + 1 = 5.
            this.width = Math.min(thisXMax, rectXMax) - nx + 1;
            this.height = Math.min(thisYMax, rectYMax) - ny + 1;
            return true;
        }
    }

    @Override
    public boolean containsShape(Shape shape) {
        // For a Rect2D this returns intersects, which also clips this rectangle to the overlap
        // when the two meet.
        if (shape instanceof Rect2D) {
            return intersects((Rect2D) shape);
        } else {
            Preconditions.throwUnimplemented("Rect2D", "intersect");
        }
        return false;
    }

    @Override
    public Shape transformed(Transform transform) {
        // The pooled copy is moved by the transform, so this rectangle stays unchanged.
        Rect2D w = Rect2D.obtain();
        w.setFromShape((Shape) this);
        w.applyTransform(transform);
        return w;
    }

    @Override
    public void translate(float x, float y, float z) {
        this.x += (int) x;
        this.y += (int) y;
    }

    /**
     * Expands this rectangle so that it covers the rectangle spanned by
     * (x, y) and (r, t).
     */
    public void includeRect(int x, int y, int r, int t) {
        if (x < this.x) {
            this.width += this.x - x;
            this.x = x;
        }
        if (y < this.y) {
            this.height += this.y - y;
            this.y = y;
        }

        // The maxima are read after the left and top have moved, so growth on the right is
        // measured from the right edge, which has not changed. Example: (5,5,3,3) including (2,2)
        // to (10,10) first gets x 2 and width 6, keeping max 7, then grows to width 9 so the max
        // reaches 10.
        int myMaxX = getMaxX();
        int myMaxY = getMaxY();

        if (r > myMaxX) {
            this.width += r - myMaxX;
        }
        if (t > myMaxY) {
            this.height += t - myMaxY;
        }
    }

    public void extendBySize(int x, int y, int w, int h) {
        // Converts a size to inclusive maxima: x 2 with w 3 covers columns 2 through 4.
        this.includeRect(x, y, x + w - 1, y + h - 1);
    }

    public int getMaxX() {
        return x + width - 1;
    }

    public int getMaxY() {
        return y + height - 1;
    }

    public int getMaxX2() {
        return x + width - 1;
    }

    @Override
    public void getBounds(Sphere3D sphere) {
        // width / 2 is integer division before widening, so a width of 5 gives a half-width of 2.
        float rxh = width / 2;
        float ryh = height / 2;
        sphere.x = x + rxh;
        sphere.y = y + ryh;
        sphere.z = 0.0F;
        sphere.radius = (float) Math.sqrt(rxh * rxh + ryh * ryh);
    }

    public boolean intersects(Rect2D r) {
        // do intersectWith with changes
        return intersectWith(r, true);
    }

    public boolean equalsRect(int mx, int mt, int selection, int curPosition) {
        return x == mx && y == mt && width == selection && height == curPosition;
    }

    public int getMaxY2() {
        return y + height - 1;
    }

    @Override
    public final float width() {
        return width;
    }

    @Override
    public final float height() {
        return height;
    }

    @Override
    public void expandBox(BoundingBox2 box2) {
        box2.includeRect(x, y, getMaxX2(), getMaxY2());
    }

    @Override
    public float[] getVertices() {
        Preconditions.throwUnimplemented("Rect2D", "getVertices");
        return null;
    }

    public void reset4() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }

    @Override
    public final float area() {
        return width * height;
    }

    @Override
    public int vertexCount() {
        return 4;
    }

    @Override
    public Object copy() {
        return new Rect2D(this);
    }

    @Override
    public void recycle() {
        recycle4();
    }
}
