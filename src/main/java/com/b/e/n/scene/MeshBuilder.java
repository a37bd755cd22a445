/*
 * Collects the vertex arrays, shaders and attribute sets for one mesh, and builds cylinders and
 * spheres from raw position, normal and texture arrays. The shape methods fill float arrays and a
 * short list of triangle indices, then pass them through createIndexed to buildMesh. buildMesh
 * wraps each array in a buffer object from the NodeFactory and adds one indexed draw and one
 * attribute set, giving a single-primitive builder that CompositeMesh.initFromShape turns into a
 * vertex buffer. Index values are shorts, so a shape must stay within 32767 vertices.
 */
package com.b.e.n.scene;

import com.b.e.q.geom.TriangleUtil;
import com.game.engine.math.vector.Vector3;
import com.b.e.view.ColorMath;
import com.zaldarel.draw.Bitmap2;
import com.util.array.PrimitiveArrays;

/**
 * 表示在一个网格多边形中的绘图子元素，包括绘图状态或顶点数组缓冲区，或两者。
 */

public class MeshBuilder
{
    /**
     * 网格的顶点坐标的顶点数组。
     */
    public VertexAttributeArray positions;

    /**
     * 网格的顶点法线的顶点数组。
     */
    public VertexAttributeArray normals;

    /**
     * 网格的顶点颜色、纹理和饰材索引或权重的顶点数组。通常用作顶点颜色。
     */
    public VertexAttributeArray texCoords;

    /**
     * 网格的附加的顶点纹理坐标数组。
     */
    public VertexAttributeArray[] extras;

    /**
     * 网格的渲染基元数组。
     */

    public TriStripPrimitive[] renderStates;

    /**
     * 网格的渲染属性集合数组。每个渲染状态对应一组渲染属性。
     */
    public ChildrenNode[] textureStates;

    public MeshBuilder(VertexAttributeArray v3, VertexAttributeArray v3a, VertexAttributeArray v2,
        VertexAttributeArray v2Extra, TriStripPrimitive rs, ChildrenNode bs)
    {
        // Wraps the single shader and attribute set in one-element arrays; a null extra array
        // leaves extras null.
        this(v3, v3a, v2, v2Extra == null ? null : new VertexAttributeArray[] { v2Extra },
            new TriStripPrimitive[] { rs }, new ChildrenNode[] { bs });
    }

    public MeshBuilder(VertexAttributeArray v3Pos, VertexAttributeArray v3Normal, VertexAttributeArray v2Texture,
        VertexAttributeArray[] v2Extras, TriStripPrimitive[] rss, ChildrenNode[] bss)
    {
        this.positions = v3Pos;
        this.normals = v3Normal;
        this.texCoords = v2Texture;
        if(v2Extras != null)
            this.extras = (VertexAttributeArray[])PrimitiveArrays.copyIntoSized(v2Extras, new VertexAttributeArray[v2Extras.length]);
        // The shader count sets the length of both arrays, so bss is expected to match rss.
        final int length = rss.length;
        this.renderStates = (TriStripPrimitive[])PrimitiveArrays.copyIntoSized(rss, new TriStripPrimitive[length]);
        this.textureStates = (ChildrenNode[])PrimitiveArrays.copyIntoSized(bss, new ChildrenNode[length]);
    }

    /**
     * 实例化一个圆柱体网格。
     * 
     * @param context 节点上下文
     * @param height 圆柱体的高度
     * @param radius 圆柱体的半径
     * @param segments 圆柱体的底边多边形边数。
     * @param winding 圆柱体的三角面绕向，0为正向，1为反向。
     * @param normals 要求网格带法线
     */
    public static MeshBuilder createCylinder(NodeFactory context, float height, float radius, int segments, int winding, boolean normals)
    {
        // No texture coordinates and no start rotation.
        return createCylinderFull(context, height, radius, segments, winding, normals, false, 0.0f);
    }

    public static MeshBuilder createCylinderFull(NodeFactory context, float height, float radius, int segments, int winding, boolean normals,
        boolean texCoords, float start)
    {
        // With texture coordinates, the first rim vertex is repeated at the end so u reaches 1
        // without wrapping. For segments 8 with texCoords, rim is 9, the rims start at 0 and 9,
        // the centers are 18 and 19, and verts is 20.
        final int
            rim = texCoords ? segments + 1 : segments, rim0 = 0;
        final int
            rim1 = rim0 + rim, top = rim1 + rim, bot = top + 1;        // top rim, bottom rim, then the two center points.
        final int
            verts = bot + 1, top3 = top * 3, bot3 = bot * 3, coords = verts * 3;
        final float[] pos = new float[coords], nor = normals ? new float[coords] : null, tex = texCoords ? new float[verts * 2] : null;
        // start is given in turns and is converted to radians here.
        start *= 6.2831855f;
        final float y0 = height / 2.0f, y1 = -y0;
        final int top3y = top3 + 1, bot3y = bot3 + 1;
        // Center points sit on the Y axis at plus and minus half the height, with normals pointing
        // straight up and down.
        pos[top3y] = y0;
        pos[bot3y] = y1;
        if(nor != null){
            nor[top3y] = 1.0f;
            nor[bot3y] = -1.0f;
        }
        int t1;
        if(tex != null){
            final int t2top = top * 2, t2bot = bot * 2;
            tex[t2top + 0] = 0.5f;
            tex[t2top + 1] = 0.0f;
            tex[t2bot + 0] = 0.5f;
            tex[t2bot + 1] = 1.0f;
            // Bottom-rim texture coordinates are written after the top rim's pairs.
            t1 = rim1 * 2;
        }
        else
            t1 = 0;
        // Angle a runs from +Z toward +X, so vertex i sits at (sin a, cos a) times the radius.
        // Side normals are horizontal, and v is 0.1 on the top rim and 0.9 on the bottom rim.
        for(int i = 0, p0 = 0, p1 = rim1 * 3, t0 = 0; i < rim; i++, p0 += 3, p1 += 3){
            final float u = i, n = segments;
            final double a = u * 6.2831855f / n + start;
            final float sn = (float)Math.sin(a), cn = (float)Math.cos(a);
            final float x = sn * radius, z = cn * radius;
            pos[p0 + 0] = x;
            pos[p0 + 1] = y0;
            pos[p0 + 2] = z;
            pos[p1 + 0] = x;
            pos[p1 + 1] = y1;
            pos[p1 + 2] = z;
            if(nor != null){
                nor[p0 + 0] = sn;
                nor[p0 + 1] = 0.0f;
                nor[p0 + 2] = cn;
                nor[p1 + 0] = sn;
                nor[p1 + 1] = 0.0f;
                nor[p1 + 2] = cn;
            }
            if(tex != null){
                final float tu = u / n;
                tex[t0 + 0] = tu;
                tex[t0 + 1] = 0.1f;
                tex[t1 + 0] = tu;
                tex[t1 + 1] = 0.9f;
                t0 += 2;
                t1 += 2;
            }
        }
        // Four triangles per segment: two for the side and one for each cap.
        final short[] idx = new short[segments * 4 * 3];
        for(int i = 0, j = 0, w; i < segments; i++){
            // Without texture coordinates rim equals segments, so the last segment wraps to vertex
            // 0; for example, segments 8 gives w 0 for i 7. With texture coordinates, w reaches
            // the seam vertex at index segments instead.
            w = (i + 1) % rim;
            final short a0 = (short)(rim0 + w), b0 = (short)(rim0 + i), b1 = (short)(rim1 + i), a1 = (short)(rim1 + w);
            // side quad as two triangles
            idx[j++] = a0;
            idx[j++] = b0;
            idx[j++] = b1;
            idx[j++] = a1;
            idx[j++] = a0;
            idx[j++] = b1;
            // top cap
            idx[j++] = a0;
            idx[j++] = (short)top;
            idx[j++] = b0;
            // bottom cap
            idx[j++] = b1;
            idx[j++] = (short)bot;
            idx[j++] = a1;
        }
        if(winding == 1){
            // Flip back-facing items.
            TriangleUtil.flipWindingWithData(idx, nor);
        }
        return createIndexed(context, pos, nor, tex, 3, idx, null);
    }

    public static MeshBuilder createSphereSimple(NodeFactory context, float radius, int depth, int winding, boolean normals,
        boolean texCoords, float start)
    {
        // Uses half as many latitudes as the depth, rounded down by integer division.
        return createSphere(context, radius, depth, depth / 2, winding, normals, texCoords, start);
    }

    public static MeshBuilder createSphere(NodeFactory context, float radius, int longitudes, int latitudes, int winding,
        boolean normals, boolean texCoords, float start)
    {
        // latt counts the rings between the poles, rim0 is the total number of ring vertices and
        // rim1 is the first index of the last ring. With longitudes 8, latitudes 4 and no texture
        // coordinates: rim 8, latt 3, rim0 24, rim1 16, and poles at 24 and 25.
        final int
                rim = texCoords ? longitudes + 1 : longitudes, latt = latitudes - 1, rim0 = rim * latt,
            rim1 = 0 + rim * (latt - 1);
        final int verts = rim0 + 2; // rings of rim vertices, then the two poles
        final int
                top = verts - 2, bot = verts - 1, top3 = top * 3, bot3 = bot * 3, coords = verts * 3;
        final float[] pos = new float[coords], nor = normals ? new float[coords] : null, tex = texCoords ? new float[verts * 2] : null;
        start *= 6.2831855f;
        final int top3y = top3 + 1, bot3y = bot3 + 1;
        pos[top3y] = radius;
        pos[bot3y] = -radius;
        if(nor != null){
            nor[top3y] = 1.0f;
            nor[bot3y] = -1.0f;
        }
        if(tex != null){
            final int t2top = top * 2, t2bot = bot * 2;
            tex[t2top + 0] = 0.5f;
            tex[t2top + 1] = 0.0f;
            tex[t2bot + 0] = 0.5f;
            tex[t2bot + 1] = 1.0f;
        }
        // Ring r lies at v = r / latitudes down from the top, at angle a = pi/2 - pi*v; with
        // latitudes 4 the rings sit at 45, 0 and -45 degrees, and v doubles as the texture v.
        for(int ring = 0, ix3 = 0, t2 = 0; ring < latt;){
            ring++;
            final float v = (float)ring / (latt + 1);
            final double a = 1.5707964f - 3.1415927f * v;
            final float y = (float)Math.sin(a), r = (float)Math.cos(a);
            for(int i0 = 0; i0 < rim; i0++){
                final float u = i0, n = longitudes;
                final double b = u * 6.2831855f / n + start;
                final float x = (float)Math.sin(b) * r, z = (float)Math.cos(b) * r;
                // Dividing by the length gives the unit normal, which is scaled by radius to give
                // the position.
                final float len = 1.0f / Vector3.length(x, y, z);
                final float nx = x * len, ny = y * len, nz = z * len;
                pos[ix3 + 0] = nx * radius;
                pos[ix3 + 1] = ny * radius;
                pos[ix3 + 2] = nz * radius;
                if(nor != null){
                    nor[ix3 + 0] = nx;
                    nor[ix3 + 1] = ny;
                    nor[ix3 + 2] = nz;
                }
                if(tex != null){
                    tex[t2 + 0] = u / n;
                    tex[t2 + 1] = v;
                    t2 += 2;
                }
                ix3 += 3;
            }
        }
        // Each longitude gives 2 * (latt - 1) band triangles plus two pole triangles, 2 * latt in
        // all, so the example above needs 144 indices.
        final short[] idx = new short[latt * longitudes * 2 * 3];
        for(int i = 0, j = 0, w; i < longitudes; i++){
            w = (i + 1) % rim;
            // t and b index the upper and lower ring of each band, rim vertices apart.
            for(int k = 0, t = 0, b = 0 + rim; k < latt - 1; k++, t += rim, b += rim){
                final short tw = (short)(t + w), bi = (short)(b + i);
                idx[j++] = tw;
                idx[j++] = (short)(t + i);
                idx[j++] = bi;
                idx[j++] = (short)(b + w);
                idx[j++] = tw;
                idx[j++] = bi;
            }
            // fans to the top and bottom poles
            idx[j++] = (short)(0 + w);
            idx[j++] = (short)top;
            idx[j++] = (short)(0 + i);
            idx[j++] = (short)(rim1 + i);
            idx[j++] = (short)bot;
            idx[j++] = (short)(rim1 + w);
        }
        if(winding == 1){
            // Flip back-facing items.
            TriangleUtil.flipWindingWithData(idx, nor);
        }
        return createIndexed(context, pos, nor, tex, 3, idx, null);
    }

    public static MeshBuilder createIndexed(NodeFactory context, Object positions, Object normals, Object texCoords, int mode,
        short[] idx, Bitmap2 bi)
    {
        // The vertex count is the position array length divided by three, and no vertex colors are
        // passed.
        return buildMesh(context, positions, normals, null, -1, texCoords, PrimitiveArrays.lengthOfArray(positions) / 3, mode,
            idx, bi);
    }

    /**
     * Positions and normals get 3 components and texture coordinates get 2. Colors are converted
     * by the pipeline and get as many components as the draw list's vertexColorFormat has
     * channels.
     */
    public static MeshBuilder buildMesh(NodeFactory context, Object positions, Object normals, Object packedColors, int tcDepth,
        Object texCoords, int verts, int primitiveType, short[] idx, Bitmap2 dt)
    {
        final VertexAttributeArray pos, nor, cols, tex;
        pos = context.createBufferObjectWithData(1, positions, 3, verts, null);
        nor = normals == null ? null : context.createBufferObjectWithData(2, normals, 3, verts, null);
        tex = texCoords == null ? null : context.createBufferObjectWithData(5, texCoords, 2, verts, null);
        if(packedColors != null){
            final RenderPipeline pipeline = context.getPipeline();
            final int
                dataType = pipeline.getDrawList().getInt("vertexColorFormat");
            packedColors = pipeline.convertVertexColor(packedColors, tcDepth);
            cols = context.createBufferObjectWithData(3, packedColors, ColorMath.channelCountOf(dataType), verts, null);
        }
        else
            cols = null;
        final short[] stripLen;
        // Type 4 gets one strip covering all indices, or all vertices when there is no index list;
        // other types get no strip lengths.
        if(primitiveType == 4){
            stripLen = new short[1];
            if(idx != null)
                stripLen[0] = (short)idx.length;
            else
                stripLen[0] = (short)verts;
        }
        else
            stripLen = null;
        final TriStripPrimitive rs = context.createIndexedDraw(primitiveType, idx, stripLen);
        final ChildrenNode bs = (ChildrenNode)context.createTyped(412);
        if(dt != null)
            bs.setMaterial(0, context.setSceneConfig(dt));
        // Colors fill the texCoords field and texture coordinates become the single extras entry;
        // without texture coordinates extras is null.
        return new MeshBuilder(pos, nor, cols, tex, rs, bs);
    }
}
