/*
 * Placement that can carry fixed primary and secondary shape lists and a shape maximum, which
 * ShapeSelector uses as its minimum grade. When a list is set, its size replaces the table lookup
 * for that value, and copies share the same lists and tables.
 */
package com.b.e.l.placement;

import com.util.array.GridPool;
import com.util.array.IntList;

public class ShapedPlacement extends PlacementBase
{

    private final int maxShapes;

    private IntList primaryShapes;

    private IntList secondaryShapes;

    public ShapedPlacement(int id, IntList primaryValues, IntList primaryScores, IntList secondaryValues, IntList secondaryScores, IntList gradeValues, 
            IntList gradeScores, GridPool curveA, GridPool curveB, IntList curveSteps, int maxShapes)
    {
        super(id, primaryValues, primaryScores, secondaryValues, secondaryScores, gradeValues, gradeScores, curveA, curveB, curveSteps);
        this.maxShapes = maxShapes;
    }

    public ShapedPlacement(ShapedPlacement other)
    {
        super(other);
        maxShapes = other.maxShapes;
        primaryShapes = other.primaryShapes;
        secondaryShapes = other.secondaryShapes;
    }

    public final int getMaxShapes()
    {
        return maxShapes;
    }

    @Override
    public final int primaryValueAt(int step)
    {
        // Example: a primary list of 4 shapes gives 4 at every step; without one the step goes
        // through the PlacementBase table.
        return primaryShapes != null ? primaryShapes.size() : super.primaryValueAt(step);
    }

    public final IntList getPrimaryShapes()
    {
        return primaryShapes;
    }

    @Override
    public final int secondaryValueAt(int step)
    {
        return secondaryShapes != null ? secondaryShapes.size() : super.secondaryValueAt(step);
    }

    public final IntList getSecondaryShapes()
    {
        return secondaryShapes;
    }

    @Override
    public Object copy()
    {
        return new ShapedPlacement(this);
    }
}
