/*
 * Stores line segments as vertex pairs in a float array and draws them from one vertex buffer
 * attribute. setMode sizes the array and draw state for a number of segments and clears the
 * counter, and putVertex appends one segment per call. render uploads the written vertices when
 * bit 1 of flags is set. count holds floats written, not vertices, and stride is the number of
 * components per vertex, 2 or 3.
 */
package com.b.e.n.scene;

import com.b.e.q.geom.Aabb;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.transform2.Transform;
import com.util.array.PrimitiveArrays;

/**
 * 可渲染的多段线实体，其多边线实体是一组线段。
 */

public class Polyline extends AbstractComponent
{
    /**
     * Starts at -1 so the first setMode always rebuilds.
     */
    private short mode;

    protected float[] data;
    protected int count;
    protected short stride;
    private int componentCount;

    /**
     * 构造一个Polyline类。顶点格式由flags决定。
     * 
     * @param context 绘图配置项
     * @param flags 指定顶点格式为二维或三维
     */

    public Polyline(NodeFactory context, int flags)
    {
        super(context, 1);
        this.mode = -1;
        // Flag 0x40 selects three components per vertex, otherwise two.
        this.componentCount = (flags & 0x40) == 0 ? 2 : 3;
    }

    /**
     * 构造一个Polyline类的深表副本。
     * 
     * @param orig 源顶点数组生成器
     */

    public Polyline(Polyline orig)
    {
        super(orig);
        this.mode = orig.mode;
        this.componentCount = orig.componentCount;
        this.data = PrimitiveArrays.cloneFloatsInto(orig.data, this.data);
        // The copy keeps the array contents but starts with no vertices counted.
        this.count = 0;
        this.stride = orig.stride;
    }

    public float sample(Ray3D ray)
    {
        // Passes the segment count, which is half the vertex count.
        return Aabb.distanceToPoints(data, pairIndex(count / stride), componentCount, stride, ray);
    }

    /**
     * 将顶点对添加到线段顶点数组缓冲区。
     * 
     * @param prevX 前顶点(x, y)第一个元素
     * @param prevY 前顶点(x, y)第二个元素
     * @param z0 前顶点z坐标
     * @param x 末顶点(x, y)第一个元素
     * @param y 末顶点(x, y)第二个元素
     * @param z1 末顶点z坐标
     */
    public final void putVertex(float prevX, float prevY, float z0, float x, float y, float z1)
    {
        float[] v = this.data;
        // Has no capacity check, so setMode must already have allocated room. Each call advances
        // count by two vertices, and the z values are dropped when there are two components.
        int dx = this.stride, dp = this.count, dq = dp + dx;
        v[dp + 0] = prevX;
        v[dp + 1] = prevY;
        v[dq + 0] = x;
        v[dq + 1] = y;
        if(this.componentCount == 3){
            v[dp + 2] = z0;
            v[dq + 2] = z1;
        }
        this.count += dx + dx;
    }

    /**
     * 设置线段数量并重新分配顶点数组，随后重置计数器。
     * 
     * @param type 线段数量，为0时不使用绘图状态
     */
    public final void setMode(int type)
    {
        if(type != this.mode){
            this.mode = (short)type;
            if(type == 0)
                swapState(null);
            else {
                swapState(this.context.createDrawList(64));
                configure(type);
                if(!this.activeState.isEmpty())
                    this.activeState.setInterleavedUnsupported();
            }
            allocate();
        }
        // Runs even when the mode is unchanged, so every call empties the line.
        reset();
    }

    public void render(Renderer3D ctx, Transform pose, int vc)
    {
        VertexBuffer actState = this.activeState;
        int count = this.count / this.stride;
        // Uploads once after each reset, and only when vertices exist; an empty line keeps bit 1
        // set for a later call.
        if((this.flags & 1) != 0 && count > 0){
            actState.setFloatData(0, this.data, 0, count);
            this.flags &= ~1;
        }
        this.renderState.applyTo(ctx, vc);
        ctx.applyAppearance(pose);
        ctx.applyMaterial(actState);
        ctx.submitPrimitive(this.typeId, (VertexAttributeArray)null, (short[])null);
    }

    public void draw(BoundingBox box)
    {
        int v;
        if((v = computeKey()) > 0){
            box.reset();
            box.renderFloats(null, this.data, 0, v, this.componentCount, this.stride);
        }
        else
            box.setZero();
    }

    @Override
    protected final int computeKey()
    {
        return this.count / this.stride;
    }

    protected void configure(int type)
    {
        this.activeState.releaseAll();
        this.activeState.setAttribute(0x01, this.context.createBufferObject(0x01, 4,
            this.componentCount, scaledIndex(type), getLocale()));
    }

    protected final int scaledIndex(int count)
    {
        // Gives the vertex count for count segments: two per segment when typeId is 1, otherwise
        // count + 1. For example, 5 segments with typeId 1 give 10 vertices, or 30 floats in 3D.
        return this.typeId == 1 ? count + count : count + 1;
    }

    /**
     * 重置顶点数组的计数器。
     */
    public void reset()
    {
        this.count = 0;
        this.flags |= 1;
    }

    protected final int scaledOffset(int count)
    {
        return scaledIndex(count) * getComponentCount();
    }

    protected final int pairIndex(int count)
    {
        return count / 2;
    }

    protected void allocate()
    {
        this.stride = (short)getComponentCount();
        int c = scaledOffset(this.mode);
        // A zero capacity drops the array, and an array of the right length is reused.
        if(c == 0)
            this.data = null;
        else if(this.data == null || this.data.length != c)
            this.data = new float[c];
    }

    protected final int getComponentCount()
    {
        return this.componentCount;
    }

    @Override
    public Object copy()
    {
        return new Polyline(this);
    }
}
