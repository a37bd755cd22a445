/*
 * Stores a capacity, count and slot given at construction; only count can be read, and slot can be
 * changed within the package.
 */
package com.game.level;

public class LevelBounds
{
    private int slot;
    
    private int count;
    private final int capacity;
    
    public LevelBounds(int capacity, int modeCount, int slot)
    {
        this.capacity = capacity;
        count = modeCount;
        setSlot(slot);
    }
    
    public final int getCount() { return count; }
    void setSlot(int idx) { slot = idx; }
}
