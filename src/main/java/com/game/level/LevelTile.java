/*
 * Registry entry that carries a ModifierList and has a default size of 2.
 */
package com.game.level;

import com.app.core.pairs.KeyValueEntry;
import com.b.e.modifier.ModifierList;

public class LevelTile extends KeyValueEntry
{
    private ModifierList tileData;
    
    public final ModifierList getTileData()
    {
        return tileData;
    }

    @Override
    protected int defaultSize() { return 2; }
 }
