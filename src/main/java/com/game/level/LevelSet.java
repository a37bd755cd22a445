/*
 * Holds an array of boards, each a row of level cells, together with the current board and cell
 * indexes, and drives saving, loading and unlocking for them. markLevel and unlockNext walk the
 * chain of levels to open, choosing linked levels, the next cell or the next board according to
 * the set's flags. initLevel handles a finished task: when the step count beats the level's
 * target, it updates the target, notifies listeners, and records in the config any sets that
 * became available. The static Indexer encodes row, column and cell into the level ids that the
 * other methods decode.
 */
package com.game.level;

import com.app.bits.BitUtils;
import com.util.array.IntList;
import com.util.array.ObjectList;
import com.b.e.persist.StateIo;
import com.b.e.props.PropertyBag;
import com.b.e.purchase.PurchaseManager;
import com.b.e.scene.Scene;
import com.b.e.social.SocialManager;
import com.b.e.text.StringUtils;
import com.core.util.CloneUtil;
import com.core.util.Sink;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class LevelSet extends SavedGame {

    /**
     * Each board is one row; getLevel and getCurrentSubLevel index a board first and then a cell
     * within it.
     */
    private final Board[] levels;

    /**
     * -1 means not computed yet; getCachedTotal fills it once and nothing here resets it.
     */
    private int cachedTotal = -1;
    private int currentIndex = 0;
    private int currentSubIndex = 0;

    static {
        // Runs once at class load, so the cast in getIndexer finds an Indexer.
        setIndexer( new Indexer() );
    }

	@Override
    public void onLevelCompleted( SavedGame other )
	{
	    super.onLevelCompleted( other );

	    final LevelSet src = ( LevelSet ) other;

        // Copies state pairwise only up to the shorter array: with 5 boards here and 3 in the
        // source, boards 0..2 are copied. The cast fails if other is not a LevelSet.
        final int count = Math.min( levels.length, src.levels.length );

        for ( int i = 0; i < count; i++ )
            levels[ i ].copyStateFrom( src.levels[ i ] );
	}

	@Override
    public void readState( final DataInput in, int allianceLevel ) throws IOException
	{
		int i;

        switch ( allianceLevel )
        {
            default:
                super.readState( in, allianceLevel );

                break;

            case 2:
                i = in.readInt();

                // An out-of-range saved index falls back to the first board; with 4 boards, a
                // saved 7 gives 0.
                if ( i >= 0 && i < levels.length )
                    currentIndex = i;
                else
                    currentIndex = 0;

                break;

            case 1:
                // Index/state pairs up to the end marker; an unknown index is read into a throwaway copy.
                while ( ( i = in.readInt() ) != 0x23232323 )
                {
                    final Board level;

                    // Reading an unknown index into a copy of board 0 still consumes its state,
                    // which keeps the stream aligned for the pairs that follow.
                    if ( i < 0 || i >= levels.length )
                        level = ( Board ) levels[ 0 ].copy();
                    else
                        level = levels[ i ];

                    StateIo.readState( level, in );
                }

                break;
        }
    }

	@Override
    public void writeState( final DataOutput out ) throws IOException {
		// The order is the superclass state, then tag 1 with index/state pairs ended by the
		// marker, then tag 2 with the current index, mirroring readState's cases; currentSubIndex
		// is not saved.
		super.writeState( out );

		StateIo.writeTag( out, 1 );

		for ( int i = 0; i < levels.length; i++ )
			{
			out.writeInt( i );
			StateIo.writeState( levels[ i ], out );
			}

		out.writeInt( 0x23232323 );

		StateIo.writeTag( out, 2 );
		out.writeInt( currentIndex );
	}

	@Override
	protected GameWorld createTask( final int i ) {
	    // Odd task numbers pass -2 to createWith and even ones pass -1.
	    return ( GameWorld ) getShape().createWith( 2001, ( i & 1 ) != 0 ? -2 : -1, this );
	}

	private void markLevel( final int rowIndex, final int columnIndex, final boolean completed, final int levelValue )
	{
		final Level level = getLevel( rowIndex, columnIndex );

		// Acts when the level lacks flag 1, or when it is being marked completed and is not
		// completed yet; only then does it update the level and continue the chain through
		// unlockNext.
		if ( ! level.hasAnyFlag( 1 ) || completed && ! level.isCompleted() )
		{
			level.getEntryData( 1 );
			level.setCompleted( completed );
			unlockNext( level, rowIndex, columnIndex, completed, levelValue );
		}
    }

    /**
     * Sets ids on cells[start] through cells[start + count - 1], encoding each cell's array
     * position; start 2 with count 3 covers cells 2, 3 and 4.
     */
    public static void assignLevelIds( final int rowIndex, final int columnIndex, final Level[] cells, int start, final int count )
    {
        final Indexer indexer = getIndexer();
        final int end = count + start;

        for ( ; start < end; start++ )
        {
            cells[ start ].setLevelId( indexer.encode( rowIndex, columnIndex, start ) );
        }
    }

    public static Indexer getIndexer()
    {
        return ( Indexer ) indexer;
    }

    public LevelSet( final Scene scene, final PropertyBag bag, final SocialManager seamlessSocialConnector, final StatModifier[] statModifiers, final NamedItem[] namedItems, final PurchaseManager accountManager, final Board[] levels )
	{
		super( scene, bag, seamlessSocialConnector, statModifiers, namedItems, accountManager );

		this.levels = levels;
	}

    public LevelSet( final LevelSet src )
    {
        super( src );

        final Board[] srcLevels = src.levels;

        this.levels = ( Board[] ) CloneUtil.copyCopyables( srcLevels, new Board[ srcLevels.length ] );
        currentIndex = src.currentIndex;
        currentSubIndex = src.currentSubIndex;
    }

	public final int getCachedTotal()
	{
	    // Computed on first use.
	    if ( cachedTotal == -1 )
	    {
	        // Counts boards matching state 1 and flags 2 on first use only.
	        cachedTotal = findLevelIndex( 1, 2, null );
	    }

	    return cachedTotal;
    }

    public final int getLevelCount()
	{
		return levels.length;
	}

    public final int getCurrentIndex()
	{
		return currentIndex;
	}

	public final int getCurrentSubIndex()
	{
	    return currentSubIndex;
	}

	protected final void initStates()
	{
		int i;
		final int levelSetCount = getLevelCount();
		final IntList levelSetState = new IntList( levelSetCount , 0 );
		markAvailable( levelSetState );
		// The skeleton key entry becomes levelValue 1, which lets unlockNext pass completion on
		// even without a result.
		final boolean skeletonKey = hasFileEntry( "skeleton_key_master");

		for ( i = 0; i < levelSetCount; i++ )
		{
			// Only cell 0 of each board is marked directly; later cells open through unlockNext.
			markLevel( i, 0, levelSetState.contains( i ), skeletonKey ? 1 : 0 );
		}

		if ( ! getLevelAt( getCurrentIndex() ).isCellDone() )
		{
			// setCurrentIndex also resets the sub index to 0, and it calls setFinished when the
			// index actually changes.
			setCurrentIndex( 0 );
		}
    }

    public final Board getBoard()
	{
		return getCurrentLevel();
	}

    public final Board getCurrentLevel()
	{
		return levels[ currentIndex ];
	}

    protected void resetLevels()
	{
	    final int cellCount = getLevelCount();

		for ( int i = 0; i < cellCount ; i++ )
		{
            getLevelAt( i ).refreshCells();
		}
	}

    public boolean isCurrentLevelUnplayed()
    {
        // The current cell must be a ScoredLevel, or the cast throws.
        return ( ( ScoredLevel ) getCurrentSubLevel() ).getBestResult() == -1;
    }

    public boolean startCurrentLevel()
    {
        // tryStart succeeds only for a cell without a result, so setFinished fires once per first
        // start.
        if ( ( ( ScoredLevel ) getCurrentSubLevel() ).tryStart() )
        {
            setFinished( true );
            return true;
        }

        return false;
    }

    public Level getLevelByIndex( final int index )
    {
        final Indexer indexer = getIndexer();

        // Decodes an encoded level id back into board and cell positions.
        return getLevel( indexer.rowOf( index ), indexer.columnOf( index ) );
    }

	public final Level getLevel( final int rowIndex, final int columnIndex )
	{
		return levels[ rowIndex ].getCell( columnIndex );
	}

	public final Board getLevelAt( final int row )
	{
		return levels[ row ];
	}

	public final Level getCurrentSubLevel()
	{
		return levels[ currentIndex ].getCell( currentSubIndex );
    }

    public void setCellValue( final int reserved, final int row, final int index, final int value )
    {
        levels[ row ].reorderCells( index, value );
    }

    public final void setCurrentIndex( final int index )
    {
        // setFinished is called only on a real change, but the sub index is reset to 0 in every
        // case.
        if ( index != currentIndex )
        {
            setFinished( true );
        }

        currentIndex = index;
        setCurrentSubIndex( 0 );
    }

    public final void setCurrentSubIndex( final int index )
    {
        currentSubIndex = index;
    }

    @Override
    public void refresh()
	{
	    super.refresh();

		// Cells are refreshed before initStates so that the marking works on the refreshed board
		// state.
		resetLevels();
		initStates();
	}

    protected void unlockNext( final Level level, final int rowIndex, final int columnIndex, final boolean completed, final int levelValue )
	{
		// Completion is passed on only when the level has a result or bit 0 of levelValue is set;
		// a completed level with no result and levelValue 0 opens the next level without
		// completing it.
		final boolean unlockCompleted = completed && ( level.hasResult() || ( levelValue & 1) != 0 );

		// Flag 64 unlocks the linked levels; otherwise the next cell is unlocked, and when on a
		// board's last cell, flag 128 moves on to cell 0 of the next board. With 3 cells, column 1
		// leads to column 2, and column 2 leads to the next board.
		if ( hasAnyFlag( 64) )
		{
			if ( level.linkedLevels != null )
			{
				final Indexer indexer = getIndexer();

				for ( int k = 0; k < level.linkedLevels.length; ++k )
				{
					final int linked = level.linkedLevels[ k ];

					markLevel( indexer.rowOf( linked ), indexer.columnOf( linked ), unlockCompleted, levelValue );
				}
			}
		}
		else if ( columnIndex < levels[ rowIndex ].getCellCount() - 1 )
		{
			markLevel( rowIndex, columnIndex + 1, unlockCompleted, levelValue );
		}
		else if ( hasAnyFlag( 128) && rowIndex < levels.length - 1 )
		{
			markLevel( rowIndex + 1, 0, unlockCompleted, levelValue );
		}
    }

    public String describeLevel( final Level level, final int i )
    {
        final Indexer indexer = getIndexer();
        final int key = level.getKey2();

        // i is added to both decoded parts: a key for row 2, column 3 with i = 1 gives "LevelSet:3
        // Level:4".
        return "LevelSet:" + ( indexer.rowOf( key ) + i ) + " Level:" + ( i + indexer.columnOf( key ) );
    }

    public final int findLevelIndex( final int state, final int flags, final ObjectList objectList )
	{
        final Board[] levels = this.levels;

        // Counts the boards over the whole array that match the given state and flags.
        return BitUtils.countMatching( levels, state, flags, 0, levels.length, null );
    }

    protected boolean isLevelType( final GameWorld level ) {
        return level.getPendingState() == 6;
    }

    protected void applyLevelEffects( final ScoredLevel scoredLevel, final int score, final int totalScore, final Tally tally )
	{
        // Levels with flag 32 notify nobody, the same levels sumCounts leaves out.
        if ( ! scoredLevel.hasAnyFlag( 32 ) )
            {
            final GameListener[] objectives = getListeners();

                if ( objectives != null )
                {
                    final int key2 = scoredLevel.getKey2();
                    final Indexer indexer = getIndexer();
			    final Board level1 = getLevelAt( indexer.rowOf( key2 ) );
                    final String tagName = scoredLevel.getLabel();
                    final String label = level1.getLabel();
			    final String relatedItem = level1.getDescription();

			final NamedItem score1 = tagName == null ? null : findSlot( tagName);
			final NamedItem totalScore1 = label == null ? null : findSlot( label);
                NamedItem history = null;
                // value stays MIN_VALUE only while history is null, and in that case it is never
                // sent.
                int value = Integer.MIN_VALUE;

                if ( relatedItem != null )
                {
                        history = findSlot( relatedItem);
                        value = indexer.flatIndexOf( key2 );
                }

                int index = 0;

                while ( index < objectives.length )
                {
                        final GameListener gameListener = objectives[ index ];

                        // Each listener gets up to three updates: the level's label slot with
                        // totalScore, the board's label slot with the tally's bonus total, and the
                        // board's description slot with the level's flat index.
                        if ( score1 != null )
                        gameListener.onItemChanged( score1, totalScore );

                        if ( totalScore1 != null )
                            gameListener.onItemChanged( totalScore1, tally.bonusTotal );

                        if ( history != null )
                            gameListener.onItemChanged( history, value );

                        ++index;
                }
            }
        }
    }

    public final void applyEffect( final Sink sink, final int start, final int count )
    {
        // Renders boards start through start + count - 1 into the sink.
        final int end = count + start;

        for (int i = start; i < end; ++i)
        {
            levels[i].renderTo(sink);
        }
	}

	@Override
    protected void initLevel()
	{
	    final GameWorld level2 = getTask();
        final ScoredLevel scoredLevel;
        final int levelIndex;
        Tally tally1 = null;
        Tally localTally = null;

        if ( isLevelType(level2) )
            {
                scoredLevel = ( ScoredLevel ) level2.getRule();
                levelIndex = level2.getStepCount();

                final int score0 = scoredLevel.getTargetScore();

            // Continues only when the new step count beats the stored target; the target starts at
            // Integer.MIN_VALUE, so a first result always passes. With a target of 50, 70
            // continues and 40 does not.
            if ( levelIndex > score0 )
                {
                    final int levelSetCount = getLevelCount();
                    final IntList levelSetState = new IntList( levelSetCount , 0 );

                // Available sets are snapshotted before the update so that newly opened ones can
                // be found afterwards.
                markAvailable( levelSetState );

                final Board level = getLevelAt( getIndexer().rowOf( scoredLevel.getKey2() ) );

                tally1 = new Tally( level.getTitle() );

                // tally1 captures the board before the target changes, and localTally captures it
                // after.
                level.renderTo(tally1);

                // setTargetScore can also raise the best result to the grade the new score
                // reaches.
                scoredLevel.setTargetScore(levelIndex);
                setFinished( true);

                localTally = new Tally( level.getTitle() );

                level.renderTo(localTally);
                applyLevelEffects( scoredLevel, score0, levelIndex, localTally );

                final IntList levelSetState2 = new IntList( levelSetCount , 0 );

                markAvailable( levelSetState2 );

                    // The config entry is written only when the second snapshot grew and the
                    // difference list is non-empty; it holds the indexes joined with commas.
                    if ( levelSetState2.size() > levelSetState.size() )
                    {
                        final IntList cumulativeEffects = new IntList( levelSetCount , 0 );

                        cumulativeEffects.addDifference( levelSetState, levelSetState2 );

                        if ( cumulativeEffects.size() > 0 )
                        {
                        final PropertyBag propertyBag = getConfig();

                        final String threatResults = StringUtils.joinIntList( cumulativeEffects, "," );

                            if ( threatResults != null )
                                propertyBag.put( "LevelSetsUnlockedNew", ( Object ) threatResults );
                        }
            }
        }
            }

        final Scores scores = level2.getScores();

        // Scores are recorded even when the target was not beaten; the tallies are then null.
        if ( scores != null )
            scores.recordResult( level2, tally1, localTally, getModifiers(), getBindings() );
    }

    /**
     * The completion flags that the score results read: flag 4, the game completed, once every
     * level of every set is finished (has a result).
     */
    public final IntList getCompletion()
	{
		final IntList flags = new IntList( 1, 0 );

		for ( int i = 0; i < getLevelCount(); i++ )
		{
			// Returns the empty list at the first unfinished board; with no boards at all, flag 4
			// is added.
			if ( ! levels[ i ].isFinished() )
				return flags;
		}

		flags.add( 4 );
		return flags;
	}

    protected void markAvailable( final IntList availableLevels )
	{
		// With flag 256, every board index is added; otherwise only board 0 is ensured. The
		// contains checks prevent duplicates, and nothing is ever removed.
		if ( hasAnyFlag( 256) )
		{
			final int levelsCount = getLevelCount();

			for ( int i = 0; i < levelsCount; ++i )
			{
                if ( ! availableLevels.contains( i ) )
                {
				    availableLevels.add( i );
                }
				}
		}
        else if ( ! availableLevels.contains( 0 ) )
		{
			availableLevels.add( 0 );
		}
    }
}
