/*
 * Rule set, keyed by integer condition pairs and operator strings, that also holds an ordered list
 * of ImageFragment frames, optional offsets and a current index. Each constructor wraps single
 * values into arrays and ends in the (int[], String[], ImageFragment[]) form. The grid-layout
 * forms first build one ImageFragment from the two layouts. The frame list is created by the first
 * addFrame, so getFrame and getFrameCount need at least one frame added first.
 */
package com.zaldarel.draw;

import com.util.array.IntList;
import com.util.array.ObjectList;
import com.app.core.pairs.RuleSet;

public class FrameGroup extends RuleSet {
    private ObjectList frames;
    /**
     * While null, getOffsetAt and getVisibleCount fall back to the plain frame count.
     */
    private IntList offsets;
    /**
     * -1 until prepare runs.
     */
    private int currentIndex = -1;

    public FrameGroup(int frameType, int parent, String force, GridLayout first, GridLayout last, int second) {
        // Defaults the last ImageFragment argument to 1.
        this(frameType, parent, force, first, last, second, 1);
    }

    public FrameGroup(int frameType, int parent, String force, GridLayout first, GridLayout last, int second, int rowsPartial) {
        this(frameType, parent, force, new ImageFragment(first, last, second, rowsPartial));
    }

    public FrameGroup(int frameType, int parent, String force, ImageFragment fragment) {
        this(new int[]{frameType, parent}, new String[]{force}, new ImageFragment[]{fragment});
    }

    public FrameGroup(int frameType, int parent, String force, ImageFragment[] fragments) {
        this(new int[]{frameType, parent}, new String[]{force}, fragments);
    }

    public FrameGroup(int[] condition, String operator, ImageFragment rightOperand) {
        this(condition, new String[]{operator}, new ImageFragment[]{rightOperand});
    }

    public FrameGroup(int[] condition, String operator, ImageFragment[] rightOperand) {
        this(condition, new String[]{operator}, rightOperand);
    }

    public FrameGroup(int[] condition, String[] operator, ImageFragment[] rightOperand) {
        super(condition, 2, operator);
        // A null array leaves the frame list uncreated.
        if (rightOperand != null) {
            this.addFrames(rightOperand);
        }

    }

    public final ImageFragment getFirstFrame() {
        return this.getFrame(0);
    }

    public final ImageFragment getFrame(int index) {
        // An index at or past the end yields null rather than an exception.
        return index < this.frames.size() ? (ImageFragment)this.frames.get(index) : null;
    }

    public void addFrame(ImageFragment fragment) {
        if (this.frames == null) {
            // Created lazily so groups built without fragments allocate no list.
            this.frames = new ObjectList(1, 4);
        }

        this.frames.add(fragment);
    }

    public void addFrames(ImageFragment[] list) {
        for(int i = 0; i < list.length; ++i) {
            this.addFrame(list[i]);
        }

    }

    public final boolean matchesFrame(int first, int second, boolean matchIfEither) {
        // Answers through the inherited indexOfPair, which matches the condition pair.
        return this.indexOfPair(first, second, matchIfEither);
    }

    public final int getFrameCount() {
        return this.frames.size();
    }

    public final int getOffsetAt(int index) {
        if (this.offsets == null) {
            // Without offsets every index maps to the total frame count.
            return this.getFrameCount();
        } else {
            // Indexes past the offsets list fall back to the visible count.
            return index < this.offsets.size() ? this.offsets.get(index) : this.getVisibleCount();
        }
    }

    public final int getVisibleCount() {
        int count = this.getFrameCount();
        // Visible count is the frame count minus offsets.hashRange over the whole offsets list.
        return this.offsets == null ? count : count - this.offsets.hashRange(0, this.offsets.size());
    }

    /**
     * Makes the first frame current, or none (-1) while the group holds no frames.
     */
    public void prepare() {
        this.currentIndex = (this.frames == null || this.frames.size() == 0) ? -1 : 0;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }
}
