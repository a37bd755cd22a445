/*
 * Represents a 2D polygon as a flat x,y float array plus cached edge normals, area and centroid,
 * each cache guarded by a dirty flag. Mutators such as applyTransform, translate and
 * interpolateFrom change the vertices and set the flags. getEdgeNormals and area then recompute
 * through computeEdgeNormals and polygonArea only when a flag is set. setFromBoundingBox2 fills
 * the caches directly, so a polygon built from a box needs no recomputation. The polygons that
 * transformed returns come from a static pool through obtain, and recyclePolygon decrements that
 * pool.
 */
package com.b.e.q.geom;

import com.app.log.Preconditions;
import com.game.engine.math.vector.Vector2Math;
import com.b.e.q.transform2.Transform;
import com.util.array.PrimitiveArrays;
import com.util.array.GridPool;
import com.util.array.IntList;
import com.util.array.ObjectList;

public class Polygon2D extends Shape2D {
    /**
     * True when edgeNormals may not match the vertices; getEdgeNormals clears it by recomputing.
     */
    private boolean normalsDirty = true;
    private boolean boundsDirty = true;
    private boolean flagH = true;
    /**
     * Guards area, centroidX and centroidY together, because updateArea computes all three in one
     * pass.
     */
    private boolean areaDirty = true;
    private static final float[] tmpVerts = new float[6];
    /**
     * Static output buffer for updateArea's centroid, shared by every instance.
     */
    private static final float[] tmpCentroid = new float[2];
    private static final ObjectList vertexPool = new ObjectList(8,8);
    private static final IntList normalPool = new IntList(8,8);
    private static final GridPool gridPool = new GridPool(16, 16);
    private static final VectorScratch scratchA = new VectorScratch();
    private static final VectorScratch scratchB = new VectorScratch();
    private static ObjectPool polygonPool = new ObjectPool(8);
    static {
        // Fill the pool, then hand every instance back.
        for (int i = 0; i < 8; i++) {
            obtain();
        }
        for (int i = 0; i < 8; i++) {
            recyclePolygon();
        }
    }
    private int vertexCount;
    /**
     * Packed x,y pairs; the array can be longer than 2 * vertexCount after setFromBoundingBox2
     * reuses it, so loops stop at vertexCount, not at the length.
     */
    private float[] vertices;
    private long mask;
    /**
     * Per-edge normals, one x,y pair per edge, stored at the slot of that edge's first vertex.
     */
    private float[] edgeNormals;
    private float[] extraData;
    private float area;
    private float centroidX;
    private float centroidY;

    /**
     * Allocates 2 * vertexCount zeroed floats, so every vertex starts at (0, 0).
     */
    public Polygon2D(int vertexCount) {
        this(new float[vertexCount * 2]);
    }

    public Polygon2D(final Polygon2D polygon) {
        copyFrom(polygon);
    }

    public Polygon2D(float[] verts) {
        this(verts, 0, verts.length / 2);
    }

    /**
     * offset counts vertices, not floats: offset 1 with elemCount 3 copies floats 2 through 7 into
     * a fresh array of 6.
     */
    public Polygon2D(float[] verts, int offset, int elemCount) {
        final int chunk = elemCount * 2;
        setVertexCount(elemCount);
        setVertices(new float[chunk]);
        System.arraycopy(verts, offset * 2,vertices,0 , chunk);
    }

    /**
     * Takes an instance from the static pool, or creates a four-vertex polygon and stores it there
     * when acquire yields null; callers overwrite its state, as transformed does with copyFrom.
     */
    public static Polygon2D obtain(){
        Polygon2D polygon = (Polygon2D) polygonPool.acquire();
        if (polygon == null) {
            polygon = (Polygon2D) polygonPool.store(new Polygon2D(4));
        }
        return polygon;
    }

    /**
     * Takes no instance argument; it only decrements the pool.
     */
    public static void recyclePolygon() {
        polygonPool.decrement();
    }
    /**
     * Shoelace formula over vertexCount vertices spaced widthBytes floats apart; this class passes
     * a stride of 2. For the unit square (0,0),(1,0),(1,1),(0,1) the cross products sum to 2,
     * giving area 1, and the x integral 3 divided by 6 * 1 gives centroid x 0.5. The centroid
     * divides by the signed area, so either winding gives the same point, while the returned area
     * is made non-negative.
     */
    public static float polygonArea(final float[] verts, int vertexCount, int widthBytes, float[] centroidOut) {
        float crossProduct;
        float signedArea = 0.0F;
        float xCentroidIntegral = 0.0F;
        float yCentroidIntegral = 0.0F;
        final int width = widthBytes; // vertex width
        for (int index = 0, i = 0; i < vertexCount; i++, index += width) {
            final float x1 = verts[index + 0];
            final float y1 = verts[index + 1];
            final float x2, y2;
            // Wrap around
            if (i < vertexCount - 1) {
                final int firstIndex = index + width;
                x2 = verts[firstIndex + 0];
                y2 = verts[firstIndex + 1];
            } else {
                // The closing edge reads the first vertex from floats 0 and 1, so the first vertex
                // must start at index 0.
                x2 = verts[0];
                y2 = verts[1];
            }
            crossProduct = (x1 * y2 - x2 * y1);
            signedArea += crossProduct;
            xCentroidIntegral += (x1 + x2) * crossProduct;
            yCentroidIntegral += (y1 + y2) * crossProduct;
        }
        signedArea *= 0.5F;
        if (centroidOut != null) {
            // A zero-area polygon makes scale 0, and float division then makes the centroid NaN or
            // infinite.
            final float scale = 6.0F * signedArea;
            centroidOut[0] = xCentroidIntegral / scale;
            centroidOut[1] = yCentroidIntegral / scale;
        }
        return Math.abs(signedArea);
    }

    /**
     * Supplies this polygon's edge normals as the axes, refreshing them first if stale; the shape
     * argument is not read.
     */
    @Override
    public float[] getAxisPoints(Shape shape) {
        return getEdgeNormals();
    }

    /**
     * Projects only x and y onto (x, y) and writes the smallest and largest dot product to
     * pratio[0] and pratio[1]; z is ignored. With no vertices the span stays (Float.MAX_VALUE,
     * -Float.MAX_VALUE).
     */
    @Override
    public void projectOnAxis(float x, float y, float z, float[] pratio) {
        final float[] verts = vertices;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int index = 0, i = 0; i < vertexCount; i++, index += 2) {
            final float tproj = verts[index + 0] * x + verts[index + 1] * y ;
            if (tproj < min) { min = tproj; }
            if (tproj > max) { max = tproj; }
        }
        pratio[0] =  min;
        pratio[1] =  max;
    }

    private final void setVertices(float[] v) {
        vertices = v;
    }

    /**
     * Also sets mask to the low vertexCount bits; for example, 4 vertices give 0b1111 = 15.
     */
    protected void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
        this.mask = (1 << vertexCount) - 1;
    }

    /**
     * Writes one normal per edge into out, allocating it when out is null. Each normal is the edge
     * vector (dx, dy) turned a quarter turn clockwise to (dy, -dx) and divided by
     * Vector2Math.length(dx, dy). For the square's first edge (0,0) to (1,0) that direction is (0,
     * -1). A length of zero gets the fixed normal (1, 0) instead of a division.
     */
    public static float[] computeEdgeNormals(final float[] verts, float[] out, int vertexCount) {
        float[] np = out;
        if (np == null) np = new float[(vertexCount * 2)];
        final int width = 2;
        for(int index = 0, i = 0; i < vertexCount; i++, index += 2) {
            final int x1Index = index + 0;
            final int y1Index = index + 1;
            final float x1 = verts[x1Index];
            final float y1 = verts[y1Index];
            final float x2, y2;
            if (i < vertexCount - 1) {
                final int axisPointIndex1 = index + width;
                x2 = verts[axisPointIndex1 + 0];
                y2 = verts[axisPointIndex1 + 1];
            } else {
                x2 = verts[0];
                y2 = verts[1];
            }
            float dx = x2 - x1;
            float dy = y2 - y1;
            final float lengthSqr = Vector2Math.length(dx, dy);
            if (lengthSqr == 0.0F) {
                np[x1Index] = 1.0F;
                np[y1Index] = 0.0F;
            } else {
                np[x1Index] =  dy / lengthSqr;
                np[y1Index] = -dx / lengthSqr;
            }
        }
        return np;
    }

    /**
     * Turns this polygon into the box's four corners and fills the caches directly. Normals come
     * from BoundingBox2.NORMALS, the area is width * height and the centroid is the box center, so
     * normalsDirty and areaDirty both end false. Existing arrays are reused when they hold at
     * least 8 floats.
     */
    public final void setFromBoundingBox2(BoundingBox2 bb) {
        setVertexCount(4);
        final int elemCount = this.vertexCount * 2;
        if (this.vertices.length < elemCount) {
            setVertices(new float[elemCount]);
        }
        bb.toArray(vertices);
        if (edgeNormals == null || edgeNormals.length < elemCount) {
            this.edgeNormals = new float[elemCount];
        }
        System.arraycopy(BoundingBox2.NORMALS, 0, edgeNormals, 0, elemCount);
        normalsDirty = false;
        this.extraData = null;
        boundsDirty = true;
        this.area = bb.width() * bb.height();
        this.centroidX = bb.centerX();
        this.centroidY = bb.centerY();
        areaDirty = false;
    }

    /**
     * Copies the vertex data, the caches and their dirty flags, so a copy whose caches were stale
     * still recomputes them on first use.
     */
    public final void copyFrom(Polygon2D polygon) {
        this.vertexCount = polygon.vertexCount;
        this.vertices = PrimitiveArrays.cloneFloatsInto(polygon.vertices, null);
        this.mask = polygon.mask;
        this.edgeNormals = PrimitiveArrays.cloneFloatsInto(polygon.edgeNormals, null);
        this.normalsDirty = polygon.normalsDirty;
        this.extraData = PrimitiveArrays.cloneFloatsInto(polygon.extraData, null);
        this.boundsDirty = polygon.boundsDirty;
        this.area = polygon.area;
        this.centroidX = polygon.centroidX;
        this.centroidY = polygon.centroidY;
        this.areaDirty = polygon.areaDirty;
    }

    @Override
    public final void setFromShape(Shape shape) {
        if (shape instanceof Polygon2D) {
            copyFrom((Polygon2D) shape);
        } else if (shape instanceof BoundingBox2) {
            setFromBoundingBox2((BoundingBox2) shape);
        } else if (shape instanceof BoundingBox) {
            // The BoundingBox goes through a pooled BoundingBox2, and releasePool runs only after
            // setFromBoundingBox2 has read it.
            setFromBoundingBox2(BoundingBox2.fromRect((BoundingBox) shape));
            BoundingBox2.releasePool();
        } else {
            super.setFromShape(shape);
        }
    }

    /**
     * Maps the source polygon's vertices from box src into box dest, writing them into this
     * polygon's vertex array. vertexCount is left unchanged, so both polygons should have the same
     * count. Equal scales keep the edge directions, so normals are invalidated only when sx
     * differs from sy. Area and centroid are always invalidated.
     */
    @Override
    public final void interpolateFrom(Shape shape, BoundingBox src, BoundingBox dest) {
        Polygon2D polygon = (Polygon2D) shape;
        final float sx = dest.width() / src.width();
        final float sy = dest.height() / src.height();
        // Use the vector transformation method.
        PointUtil.transformPointsStrided(polygon.vertices, vertices, 2, src, dest);
        if (sx != sy) {
            this.boundsDirty = true;
            this.normalsDirty = true;
        }
        this.areaDirty = true;
        this.flagH = true;
    }

    /**
     * Vertices are transformed with fourth argument 1 and normals with 0, the same values Ray3D
     * passes for its origin and direction. With flag bits 4 and 2 both set, the normals are left
     * for recomputation. With bit 4 alone, the current normals are transformed in place, after
     * getEdgeNormals has refreshed them if stale. With bit 4 clear, the normals are not touched.
     */
    @Override
    public void applyTransform(Transform transform) {
        transform.transformPointsStrided(vertices, 0, vertexCount,1, 2);
        if ((transform.getDirtyFlags() & 4) != 0) {
            if ((transform.getDirtyFlags() & 2) != 0) {
                this.normalsDirty = true;
            } else {
                transform.transformPointsStrided(getEdgeNormals(), 0, vertexCount,0, 2);
            }
            this.boundsDirty = true;
        }
        this.areaDirty = true;
        this.flagH = true;
    }

    /**
     * Returns a pooled polygon that holds a transformed copy and leaves this polygon unchanged.
     */
    @Override
    public Shape transformed(Transform transform) {
        Polygon2D p = Polygon2D.obtain();
        p.copyFrom(this);
        p.applyTransform(transform);
        return p;
    }

    /**
     * Shifts every x and y and ignores z. Translation leaves the edge normals unchanged, so only
     * the area cache is invalidated, because it also holds the centroid.
     */
    @Override
    public void translate(float x, float y, float z) {
        final int chunk = this.vertexCount * 2;
        for (int vi = 0; vi < chunk; ) {
            vertices[vi++] += x;
            vertices[vi++] += y;
        }
        this.areaDirty = true;
        this.flagH = true;
    }

    @Override
    public void getBounds(Sphere3D store) {
        Preconditions.throwUnimplemented("Polygon2D", "getSphereBounding");
    }

    /**
     * Reuses the normals buffer when it holds at least 2 * vertexCount floats and allocates a new
     * one otherwise.
     */
    public void updateEdgeNormals() {
        final int vertexCount = this.vertexCount;
        final int elemCount = vertexCount * 2;
        if (edgeNormals == null || edgeNormals.length < elemCount) {
            this.edgeNormals = new float[elemCount];
        }
        computeEdgeNormals(vertices, edgeNormals, vertexCount);
        normalsDirty = false;
    }

    /**
     * Returns the live array, so writes made through it do not set any dirty flag; its length can
     * exceed 2 * vertexCount.
     */
    @Override
    public final float[] getVertices() {
        return vertices;
    }

    @Override
    public final int vertexCount2() {
        return vertexCount;
    }

    @Override
    public final float area() {
        if (areaDirty) {
            updateArea();
        }
        return area;
    }

    /**
     * Recomputes area and centroid in one polygonArea pass and reads the centroid back from the
     * shared tmpCentroid buffer.
     */
    private final void updateArea() {
        final float[] verts = vertices;
        final int vertexCount = this.vertexCount;
        final float[] ctd = tmpCentroid;
        area = polygonArea(verts, vertexCount, 2, ctd);
        centroidX =  ctd[0];
        centroidY =  ctd[1];
        areaDirty = false;
    }

    public final float[] getEdgeNormals() {
        if (normalsDirty) {
            this.updateEdgeNormals();
        }
        return edgeNormals;
    }

    @Override
    public int vertexCount() {
        return vertexCount;
    }

    @Override
    public Object copy() {
        return new Polygon2D(this);
    }

    /**
     * Delegates to the static recyclePolygon; this object itself is not passed to the pool.
     */
    @Override
    public void recycle() {
        recyclePolygon();
    }

    /**
     * Feeds vertexCount x,y pairs into the box, starting at offset 0 with a stride of 2.
     */
    @Override
    public void expandBox(BoundingBox2 box2) {
        box2.renderFloats(null, vertices,
                0, vertexCount, 2, 2);
    }
}
