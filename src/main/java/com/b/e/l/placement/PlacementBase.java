/*
 * A ScoredLevel that maps a step number to settings through three lookup tables, each a pair of
 * IntLists, and two float curves that share curveBounds. Every lookup scans from the highest index
 * down and takes the first entry whose bound is at or below the value, falling back to the last
 * entry. The copy constructor shares the same list objects with its source, and an optional
 * attachment set is merged into the levels that collectLevelsInto gathers.
 */
package com.b.e.l.placement;

import com.app.core.pairs.PairIndex;
import com.app.core.pairs.PairSet;
import com.game.level.CellLabels;
import com.game.level.LevelBounds;
import com.game.level.ScoredLevel;
import com.util.array.GridPool;
import com.util.array.IntList;

public abstract class PlacementBase extends ScoredLevel
{

    private final IntList primaryBounds;

    private final IntList primaryValues;

    private final IntList secondaryBounds;

    private final IntList secondaryValues;

    private final IntList thresholdBounds;

    private final IntList thresholdValues;

    private GridPool primaryCurve;

    private GridPool secondaryCurve;

    private IntList curveBounds;

    private PairSet attachment;

    public PlacementBase(int id, IntList primaryBounds, IntList primaryValues, IntList secondaryBounds, IntList secondaryValues, IntList thresholdBounds, 
            IntList thresholdValues, GridPool primaryCurve, GridPool secondaryCurve, IntList curveBounds)
    {
        super(id, CellLabels.labelFor(id));
        this.primaryBounds = primaryBounds;
        this.primaryValues = primaryValues;
        this.secondaryBounds = secondaryBounds;
        this.secondaryValues = secondaryValues;
        this.thresholdBounds = thresholdBounds;
        this.thresholdValues = thresholdValues;
        this.primaryCurve = primaryCurve;
        this.secondaryCurve = secondaryCurve;
        this.curveBounds = curveBounds;
    }

    public PlacementBase(PlacementBase base)
    {
        super(base);
        primaryBounds = base.primaryBounds;
        primaryValues = base.primaryValues;
        secondaryBounds = base.secondaryBounds;
        secondaryValues = base.secondaryValues;
        thresholdBounds = base.thresholdBounds;
        thresholdValues = base.thresholdValues;
        primaryCurve = base.primaryCurve;
        secondaryCurve = base.secondaryCurve;
        curveBounds = base.curveBounds;
        attachment = base.attachment;
    }

    // Returns the entry of the last bound not above value, or the last entry
    public final float interpolateCurve(GridPool curve, IntList bounds, int value)
    {
        // Example: bounds {0, 10, 20}, curve {a, b, c}, value 15 gives b; value -5 matches no
        // bound and gives c. bounds needs at least curve.size() entries.
        for(int i = curve.size() - 1; i >= 0; i--)
            if(value >= bounds.get(i))
                return curve.get(i);

        return curve.last();
    }

    public final int findIndexFor(IntList values, IntList bounds, int value)
    {
        // Runs over the first list's size and reads the second list at the same index, so the
        // second must be at least as long; the result comes from the first list. Example: first
        // {3, 5, 7}, second {0, 4, 9}, value 6 gives 5.
        for(int i = values.size() - 1; i >= 0; i--)
            if(value >= bounds.get(i))
                return values.get(i);

        return values.last();
    }

    protected void setAttachment(PairSet attachment)
    {
        this.attachment = attachment;
    }

    @Override
    public void collectLevelsInto(PairSet dest, PairIndex index, LevelBounds bounds)
    {
        // The levels from ScoredLevel come first; the attachment pairs are then added to dest with
        // unionWith.
        super.collectLevelsInto(dest, index, bounds);
        if(attachment != null)
            dest.unionWith(attachment);
    }

    public int primaryValueAt(int step)
    {
        return findIndexFor(primaryBounds, primaryValues, step);
    }

    public int secondaryValueAt(int step)
    {
        return findIndexFor(secondaryBounds, secondaryValues, step);
    }

    public final int thresholdValueAt(int index)
    {
        return findIndexFor(thresholdBounds, thresholdValues, index);
    }

    public final float primaryFactorAt(int step)
    {
        // Without a curve the primary factor is 0 and the secondary factor 1, which ShapeSelector
        // uses as the two ends of its random mix.
        if(primaryCurve == null)
            return 0F;
        else
            return interpolateCurve(primaryCurve, curveBounds, step);
    }

    public final float secondaryFactorAt(int step)
    {
        if(secondaryCurve == null)
            return 1F;
        else
            return interpolateCurve(secondaryCurve, curveBounds, step);
    }
}
