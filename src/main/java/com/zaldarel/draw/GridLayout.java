/*
 * Immutable description of a grid of equal cells: origin, cell size, step between cells, a margin
 * point, columns, rows, cell count, fill order, reverse flag and an aspect scale. getCellX and
 * getCellY turn a linear index into a cell's top-left corner, filling row by row when vertical is
 * true (orientation 0) and column by column otherwise; getCellRight and getCellBottom add the cell
 * size. scaled divides every coordinate by integer factors, and subdivide builds a smaller grid
 * whose origin is one chosen cell. copy clones all fields.
 */
package com.zaldarel.draw;

import com.b.e.q.geom.Proportional;
import com.core.util.Copyable;
import com.b.e.view.RectUtils;

public class GridLayout implements Proportional, Copyable {
    private final float originX;
    private final float originY;
    public final float cellWidth;
    public final float cellHeight;
    public final float stepX;
    public final float stepY;
    /**
     * getWidth and getHeight return the origin minus these margins.
     */
    public final float marginX;
    public final float marginY;
    /**
     * getAspectY returns this and getAspectX its reciprocal; the convenience constructors use
     * cellHeight / cellWidth, so a 32×16 cell gives 0.5 and 2.
     */
    private final float scale;
    public final int columns;
    public final int rows;
    public final int count;
    /**
     * True when orientation is 0, meaning cells fill along a row before moving down.
     */
    private final boolean vertical;
    /**
     * True when reverseMode is 0; getReverseFlag maps it back to 0 or 1.
     */
    private final boolean reversed;

    public GridLayout(float cellLeft, float cellTop, float cellWidth, float cellHeight, float stepX, float stepY, float marginX, float marginY, int columns, int rows, int totalCells, int orientation, int reverseMode, float fixedScale) {
        this.originX = cellLeft;
        this.originY = cellTop;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.stepX = stepX;
        this.stepY = stepY;
        this.marginX = marginX;
        this.marginY = marginY;
        this.scale = fixedScale;
        this.columns = columns;
        this.rows = rows;
        this.count = totalCells;
        // Any nonzero orientation means column-first filling.
        this.vertical = orientation == 0;
        this.reversed = reverseMode == 0;
    }

    public GridLayout(float cellLeft, float cellTop, float cellWidth, float cellHeight, float stepX, float stepY, int columns, int rows, int alignment) {
        // Fills every cell, columns × rows, in row order.
        this(cellLeft, cellTop, cellWidth, cellHeight, stepX, stepY, columns, rows, columns * rows, alignment, 0);
    }

    public GridLayout(float cellLeft, float cellTop, float cellWidth, float cellHeight, float stepX, float stepY, int columns, int rows, int totalCells, int alignment, int orientation) {
        // Margins come from RectUtils over the first cell's span; reverseMode is 1, and a zero
        // cellWidth makes the scale infinite or NaN rather than throwing.
        this(cellLeft, cellTop, cellWidth, cellHeight, stepX, stepY, RectUtils.selectAnchor(cellLeft, cellLeft + cellWidth, alignment), RectUtils.selectOffset(cellTop, cellTop + cellHeight, alignment), columns, rows, totalCells, orientation, 1, cellHeight / cellWidth);
    }

    public GridLayout(float cellLeft, float cellTop, float cellWidth, float cellHeight, int alignment) {
        // Single cell whose step equals its size.
        this(cellLeft, cellTop, cellWidth, cellHeight, cellWidth, cellHeight, 1, 1, alignment);
    }

    public GridLayout(float cellLeft, float cellTop, float cellWidth, float cellHeight, int columns, int rows, int alignment) {
        // Steps equal the cell size, so neighbouring cells touch.
        this(cellLeft, cellTop, cellWidth, cellHeight, cellWidth, cellHeight, columns, rows, alignment);
    }

    public GridLayout(GridLayout other, int divisorX, int divisorY) {
        // Divides by int divisors cast to float, e.g. cellWidth 64 with divisorX 2 gives 32; a
        // zero divisor gives infinity or NaN.
        this.originX = other.originX / (float)divisorX;
        this.originY = other.originY / (float)divisorY;
        this.cellWidth = other.cellWidth / (float)divisorX;
        this.cellHeight = other.cellHeight / (float)divisorY;
        this.stepX = other.stepX / (float)divisorX;
        this.stepY = other.stepY / (float)divisorY;
        this.marginX = other.marginX / (float)divisorX;
        this.marginY = other.marginY / (float)divisorY;
        this.scale = other.scale;
        this.columns = other.columns;
        this.rows = other.rows;
        this.count = other.count;
        this.vertical = other.vertical;
        // Reversed is set to true rather than copied, so the result's getReverseFlag is 0.
        this.reversed = true;
    }

    public GridLayout(GridLayout other) {
        this.originX = other.originX;
        this.originY = other.originY;
        this.cellWidth = other.cellWidth;
        this.cellHeight = other.cellHeight;
        this.stepX = other.stepX;
        this.stepY = other.stepY;
        this.marginX = other.marginX;
        this.marginY = other.marginY;
        this.scale = other.scale;
        this.columns = other.columns;
        this.rows = other.rows;
        this.count = other.count;
        this.vertical = other.vertical;
        this.reversed = other.reversed;
    }

    public GridLayout scaled(int factor) {
        return new GridLayout(this, factor, factor);
    }

    public GridLayout scaled(int scaleX, int scaleY) {
        return new GridLayout(this, scaleX, scaleY);
    }

    public final float getCellX(int index) {
        // Row order: columns 4, index 6 gives column 2, so x = originX + 2·stepX; column order:
        // rows 3, index 7 gives column 7/3 = 2.
        return this.vertical ? this.originX + this.stepX * (float)(index % this.columns) : this.originX + this.stepX * (float)(index / this.rows);
    }

    public final int getCount() {
        return this.count;
    }

    public GridLayout subdivide(int index, int count) {
        int orientation = this.getOrientation();
        int subdividedColumns;
        int subdividedRows;
        if (orientation == 0) {
            // Row order keeps at most the original columns and enough rows for count, e.g. count
            // 10 with 4 columns gives 4×3; count 0 still yields one row, because -1/4 truncates to
            // 0.
            subdividedColumns = Math.min(count, this.columns);
            subdividedRows = (count - 1) / this.columns + 1;
        } else {
            // Same sizing with rows and columns swapped for column order.
            subdividedColumns = (count - 1) / this.rows + 1;
            subdividedRows = Math.min(count, this.rows);
        }

        float cellLeft = this.getCellLeft(index);
        float cellTop = this.getCellTop(index);
        // Margins are chosen so the new grid's getWidth and getHeight equal this grid's, since
        // cellLeft − (cellLeft − getWidth()) = getWidth(); step, cell size, order, reverse flag
        // and scale carry over.
        return new GridLayout(cellLeft, cellTop, this.cellWidth, this.cellHeight, this.stepX, this.stepY, cellLeft - this.getWidth(), cellTop - this.getHeight(), subdividedColumns, subdividedRows, count, orientation, this.getReverseFlag(), this.scale);
    }

    public final float getCellY(int index) {
        // Row order: columns 4, index 6 gives row 1, so y = originY + stepY.
        return this.vertical ? this.originY + this.stepY * (float)(index / this.columns) : this.originY + this.stepY * (float)(index % this.rows);
    }

    public final int getOrientation() {
        // Returns the same code the constructor accepts: 0 for row order, 1 otherwise.
        return !this.vertical ? 1 : 0;
    }

    public final float getCellRight(int index) {
        return this.getCellX(index) + this.cellWidth;
    }

    public final int getReverseFlag() {
        return !this.reversed ? 1 : 0;
    }

    public final float getCellWidth() {
        return this.cellWidth;
    }

    public final float getCellBottom(int index) {
        return this.getCellY(index) + this.cellHeight;
    }

    public final float getCellHeight() {
        return this.cellHeight;
    }

    public final float getCellLeft(int index) {
        return this.getCellX(index);
    }

    public final float getWidth() {
        // This is the origin minus the margin point, not the cell width.
        return this.originX - this.marginX;
    }

    public final float getCellTop(int index) {
        return this.getCellY(index);
    }

    public final float getHeight() {
        return this.originY - this.marginY;
    }

    @Override
    public final float getAspectX() {
        return 1.0F / this.scale;
    }

    @Override
    public final float getAspectY() {
        return this.scale;
    }

    @Override
    public Object copy() {
        return new GridLayout(this);
    }
}
