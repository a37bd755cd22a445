/*
 * Holds a fixed array of Level cells as one board: the cells are given this board as owner when it
 * is built or copied, and the board then sums, renders, counts and persists them. The copy
 * constructor passes the cells through CloneUtil.copyCopyables into a new array and gives the
 * results this board as owner. writeState and readState exchange only locked cells, each keyed by
 * its encoded key. Flag state comes from the FlagSet base, and a lazily cached count bounds how
 * many cells renderTo sends to a Sink.
 */
package com.game.level;

import com.app.bits.BitUtils;
import com.app.bits.FlagSet;
import com.b.e.tag.TagUtils;
import com.core.util.Broadcast;
import com.core.util.CloneUtil;
import com.core.util.Copyable;
import com.core.util.Sink;
import com.b.e.persist.StateIo;
import com.b.e.persist.Persistable;
import com.b.e.text.sequence.Sequence;
import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Board
    extends FlagSet
    implements Persistable, Copyable
{
  private int status;

  private final int id;

  private final int kind;

  private final String title;

  private final Sequence strings;

  private final Level[] cells;

  private final int weight;

  private String label;

  private String description;

  public Board ( int id, int type, String title, Sequence strings, Level[] cells )
  {
    this.id = id;
    this.kind = type;
    this.title = title;
    this.strings = strings;
    this.cells = cells;
    // Each cell gets this board as owner before the weight is summed; a null entry in the array
    // throws NullPointerException here.
    attachCells( cells, this );
    this.weight = Level.sumCounts( cells );
  }


  public Board ( Board other )
  {
    super();
    // The cached count is reset so the copy computes it from its own cells on first use.
    this.cachedCount = -1;
    this.revision = -1;
    this.id = other.id;
    this.kind = other.kind;
    this.title = other.title;
    this.strings = other.strings;
    Level[] oldCells = other.cells;
    // A fresh array of the same length receives the copied cells, which the next line gives this
    // board as owner.
    this.cells = (Level[]) CloneUtil.copyCopyables( oldCells, new Level[oldCells.length] );
    attachCells( this.cells, this );
    this.weight = other.weight;
    this.label = other.label;
    this.description = other.description;
    this.revision = other.revision;
  }


  protected static void attachCells ( Level[] levels, Board board )
  {
    for( int i = 0; i < levels.length; i++)
    {
      levels[i].setOwner( board );
    }
  }


  public final Level getCell ( int index )
  {
    return this.cells[index];
  }


  /**
   * After PrimitiveArrays.removeAt rearranges the array between from and to, only the span from
   * the lower to the higher index is renumbered, using the layer and row decoded from cell 0's
   * key. Example: from 5 and to 2 give start 2 and count 4, so cells 2 to 5 get new ids.
   */
  public void reorderCells ( int from, int to )
  {
    PrimitiveArrays.removeAt( this.cells, from, to );
    Indexer info = LevelSet.getIndexer();
    int key1 = this.cells[0].getKey2();
    int layer = info.layerOf( key1 );
    int localId = info.rowOf( key1 );
    int start = Math.min( from, to );
    int count = Math.max( from, to ) - start;
    // The span includes both ends, hence one more than the distance.
    count++;
    LevelSet.assignLevelIds( layer, localId, this.cells, start, count );
  }


  /**
   * Merges position by position and stops at the shorter board; extra cells on either side are
   * left untouched.
   */
  public void copyStateFrom ( Board other )
  {
    int min = Math.min( this.cells.length, other.cells.length );
    for( int i = 0; i < min; i++)
    {
      this.cells[i].mergeFrom( other.cells[i] );
    }
  }


  public final void renderTo ( Sink target )
  {
    // The range is bounded by the cached count rather than by the number of cells.
    renderRange( target, 0, getCachedCount() );
  }


  public final void renderRange ( Sink target, int start, int end )
  {
    Broadcast.broadcast( this.cells, start, end, target );
  }


  @Override
  public void readState ( DataInput input, int version )
      throws IOException
  {
    // Only the version 0 layout is parsed; any other version returns without consuming input.
    if( version == 0 )
    {
      Indexer info = LevelSet.getIndexer();
      while( true)
      {
        int key1 = input.readInt();
        // 589505315 marks the end of the stored entries
        if( key1 == 589505315 )
        {
          return;
        }
        // The cell index is the column part of the stored key, decoded by the shared Indexer; a
        // column beyond the array throws ArrayIndexOutOfBoundsException.
        int x = info.columnOf( key1 );
        StateIo.readState( this.cells[x], input );
      }
    }
  }


  /**
   * The sum of the cells' counts, the chain total a finished board reaches.
   */
  public final int getTargetCount ()
  {
    return this.weight;
  }


  public final int getIndex ()
  {
    return this.id;
  }


  public final int getKind ()
  {
    return this.kind;
  }


  public final int countCellsOf ( int type )
  {
    return TagUtils.indexOfKeyFrom( this.cells, type, 0 );
  }


  @Override
  public void writeState ( DataOutput output )
      throws IOException
  {
    // Tag 0 is written first, the only version readState parses, and the same sentinel that ends
    // readState's loop closes the list.
    StateIo.writeTag( output, 0 );
    for( int i = 0; i < this.cells.length; i++)
    {
      Level level = this.cells[i];
      // Unlocked cells are not written, so on reading they keep whatever state they already had.
      if( level.isLocked() )
      {
        output.writeInt( level.getKey2() );
        StateIo.writeState( level, output );
      }
    }
    output.writeInt( 589505315 );
  }


  public final String getName ()
  {
    // The name is the first entry of the string sequence, not the title field.
    return this.strings.elementAt( 0 );
  }


  public final String getTitle ()
  {
    return this.title;
  }


  public final int getCellCount ()
  {
    return this.cells.length;
  }

  private int cachedCount = -1;

  public final int getCachedCount ()
  {
    // -1 means not yet computed; after the first call the value is reused, so it reflects the
    // cells' flags as they were then.
    if( this.cachedCount == -1 )
    {
      this.cachedCount = findCell( 32, 2, null );
    }
    return this.cachedCount;
  }


  public final String getLabel ()
  {
    return this.label;
  }


  public final String getDescription ()
  {
    return this.description;
  }


  public final int getStatus ()
  {
    return this.status;
  }


  /**
   * True when every cell has a result (each level was finished; isCompleted is flag 2, a cell
   * open to play).
   */
  public final boolean isFinished ()
  {
    // An empty board counts as finished, because the loop finds no cell without a result.
    for( int i = 0; i < this.cells.length; i++)
    {
      if( !this.cells[i].hasResult() )
      {
        return false;
      }
    }
    return true;
  }


  public boolean isCellDone ()
  {
    // Looks only at the first cell; a board with no cells throws ArrayIndexOutOfBoundsException.
    return getCell( 0 ).isCompleted();
  }


  void refreshCells ()
  {
    for( int i = 0; i < this.cells.length; i++)
    {
      this.cells[i].findLoader( 1 );
    }
  }

  private int revision = -1;

  public final int findCell ( int mask, int flags, ObjectList list )
  {
    // Delegates to BitUtils.countMatching across every cell with the given mask and flags.
    return BitUtils.countMatching( this.cells, mask, flags, 0, this.cells.length, null );
  }


  @Override
  public Object copy ()
  {
    // Goes through the copy constructor, so the result has its own cell array owned by the new
    // board.
    return new Board( this );
  }
}
