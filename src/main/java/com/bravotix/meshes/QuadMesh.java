/*
 * A composite mesh with two static tables, a six-entry index order and six texture rectangles,
 * both filled once when the class loads. The factory constructor passes resolution and index count
 * to CompositeMesh with fixed trailing arguments 1 and 0. copy builds a new mesh through the copy
 * constructor.
 */
package com.bravotix.meshes;

import com.b.e.q.geom.BoundingBox2;
import com.b.e.n.scene.CompositeMesh;
import com.b.e.n.scene.NodeFactory;

public class QuadMesh extends CompositeMesh
{
    /** Index order lookup table. */
    private static final int[] indexOrder;

    /** Texture coordinate rectangles. */
    private static final BoundingBox2[] uvRects;


    /** Initializes the lookup tables. */
    static
    {
    	    indexOrder  = new int[] {
            0, 4, 1,
            5, 3, 2
        };
        uvRects = new BoundingBox2[]
            {
                new BoundingBox2(0.250F, 1.000F, 0.000F, 0.501F),
                new BoundingBox2(0.500F, 1.000F, 0.250F, 0.501F),
                new BoundingBox2(0.750F, 1.000F, 0.500F, 0.501F),
                new BoundingBox2(1.000F, 1.000F, 0.750F, 0.501F),
                new BoundingBox2(0.251F, 0.000F, 0.499F, 0.500F),
                new BoundingBox2(0.751F, 0.000F, 1.000F, 0.500F),
            };
    }

    public QuadMesh(QuadMesh quadMesh)
    {
        super(quadMesh);
    }

    public QuadMesh(NodeFactory drawableFactory, int resolution, int indices)
    {
        super(drawableFactory, resolution, indices, 1,0);
    }

    @Override
    public Object copy()
    {
        return new QuadMesh(this);
    }

}
