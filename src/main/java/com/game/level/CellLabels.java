/*
 * Builds a text label from an encoded key as the one-based row and column: with the default
 * Indexer, key 3004 gives 4.5.
 */
package com.game.level;

import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextSequence;

public abstract class CellLabels
{
  static final String[] NAMES = { null, null, null, null, null, "FOCUS_MARKER", "NULL", "PATH" };

  public static Sequence labelFor ( int id )
  {
    Indexer info = LevelSet.getIndexer();
    int layer = info.rowOf( id );
    int localId = info.columnOf( id );
    String label = layer + 1 + "." + (localId + 1);
    return new TextSequence( label );
  }
}
