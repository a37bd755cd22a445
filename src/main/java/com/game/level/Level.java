/*
 * Tracks one level's id, name, rating, grade count and best result, plus a property bag that
 * subclasses fill through setupData. The best result is -1 until a result exists, and it only
 * rises: readState keeps the higher of the stored and loaded values, and mergeFrom takes the
 * maximum. collectLevels and filterLevels build pair sets, and subclasses shape them by overriding
 * the collectLevelsInto and matchesFilter hooks. The copy constructor carries every field except
 * owner into a new instance.
 */
package com.game.level;

import com.app.bits.FlagSet;
import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;
import com.game.engine.math.vector.Vector3;
import com.b.e.tag.Keyed;
import com.app.log.Preconditions;
import com.app.core.pairs.PairIndex;
import com.app.core.pairs.PairSet;
import com.b.e.persist.Persistable;
import com.b.e.persist.StateIo;
import com.b.e.props.PropertyBag;
import com.b.e.text.sequence.Sequence;
import com.core.util.Copyable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class Level extends FlagSet implements Persistable, Keyed, Copyable
{
	private int rating;
	private int count = 0;
	/**
	 * -1 marks "no result yet"; hasResult and LevelSet.isCurrentLevelUnplayed test for exactly
	 * this value.
	 */
	private int bestResult = -1;
	/**
	 * Encoded level ids that LevelSet.unlockNext decodes with its Indexer and marks when the set
	 * has flag 64.
	 */
	protected int[] linkedLevels;
	protected Vector3 icon;
	private int levelId;
	private final Sequence name;
	private final PropertyBag data = new PropertyBag(12);
    private Board owner;

	/**
	 * The level id serves as the encoded key that LevelSet's Indexer splits into row and column
	 * with rowOf and columnOf.
	 */
	@Override
	public final int getKey2() {
		return levelId;
	}

	public int getCount()
	{
		return count;
	}

    public final int getBestResult() {
        return bestResult;
    }

    protected void setBestResult( final int i) {
        bestResult = i;
    }

    /**
     * Completion is read from flag 2, the same value setCompleted passes on.
     */
    public final boolean isCompleted() {
        return hasAnyFlag( 2);
    }

	public boolean hasResult() {
		return bestResult != -1;
	}

    protected boolean isLocked() {
        return false;
    }


    /**
     * Accepts -1 (no result) or a grade index below getCount(); with a count of 3, the values -1,
     * 0, 1 and 2 pass and 3 fails. getCount is overridable, and ScoredLevel's version loads
     * default thresholds first.
     */
    protected boolean isValidResult( final int i) {
        return i == -1 || i >= 0 && i < getCount();
    }

    /**
     * setupData runs from this constructor, so an override executes before the subclass's own
     * field initializers have run.
     */
    public Level( final int levelId, final Sequence name )
	{
		setLevelId( levelId );

	    this.name = name;

        setRating( 0);
		setupData( data );
	}

	protected final void setCount(final int i) {
		count = i;
	}

	@Override
	public void writeState(final DataOutput out) throws IOException //Save
	{
		StateIo.writeTag(out, 1);
	
		out.writeInt( bestResult );
	}

	@Override
	public void readState( final DataInput in , final int stateVersion ) throws IOException //Load
	{
		// Only version 1 is handled here; any other version reads nothing.
		switch ( stateVersion )
		{
            case 1:
                final int i = in.readInt();

                if ( isValidResult( i ) )
                {
                    // Loading never lowers a result already held: with a best of 2, loading 1
                    // leaves 2.
                    if ( i > bestResult )
                        setBestResult( i );
                }
                else
                    Preconditions.throwIllegalState( "GameStructLevel" , "readData" ,"Invalid result grade: " + i );

                break;
		}
    }

    protected void setupData( final PropertyBag data )
	{
		// Implemented by subclasses as necessary.
	}

    protected void setupDataWith( final PropertyBag data , final GameWorld task )
	{
		// Implemented by subclasses as necessary.
    }

    /**
     * The default accepts every tile, so filterLevels keeps all flagged tiles unless a subclass
     * narrows the choice.
     */
    protected boolean matchesFilter( final LevelTile tile , final PropertyBag data , final boolean isLevelSpecific )
	{
		// Implemented by subclasses as necessary.
		return true;
	}

	/**
	 * A null layout makes SceneLevel.buildResult produce no scene index.
	 */
	protected ObjectList createLayout( final GameWorld residences )
	{
		// Implemented by subclasses as necessary.
		return null;
	}

	public final int getRating()
	{
		return rating;
	}
	
	public void setRating( final int _rating ){
		rating = _rating;
	}

	public final String getName()
	{
		return name.elementAt( 0 );
	}

	public void bindTo( final GameWorld residences )
	{
        // Implemented by subclasses as necessary.
	}

	public final PropertyBag getData()
	{
		return data;
    }

    /**
     * name is shared with the source; data starts as this instance's own bag and receives the
     * source entries through putAll; owner is not carried over.
     */
    public Level( final Level src )
	{
	    super( src );

	    levelId = src.levelId;
	    name = src.name;
		rating = src.rating;
		linkedLevels = ( int[] ) PrimitiveArrays.shallowCloneArray( src.linkedLevels);
		icon = Vector3.copyOf(src.icon);
		count = src.count;
		bestResult = src.bestResult;
		data.putAll( src.data );
	}

	public void setCompleted( final boolean completed )
	{
	    if ( completed )
            getEntryData(2);
        else
            findLoader(2);
	}

    public void setLevelId( final int levelId )
	{
		this.levelId = levelId;
    }

    /**
     * Keeps the larger best result, so merging a result of -1 with one of 1 gives 1.
     */
    public void mergeFrom(final Level other) {
		bestResult = Math.max( bestResult , other.bestResult );
    }

    public void collectLevelsInto( final PairSet ids , final PairIndex index , final LevelBounds bounds )
	{
		// Implemented by sub-classes.
	}

    /**
     * Allocates a fresh set and lets the collectLevelsInto hook fill it.
     */
    public final PairSet collectLevels(final PairIndex pairMap, final LevelBounds level) {
        final PairSet pairSet = new PairSet( 32 , 32 );

        collectLevelsInto( pairSet, pairMap, level);

        return pairSet;
    }

    public final PairSet filterLevels(final PairSet ids, final PairIndex index, final PropertyBag data) {
        // The filter counts as level-specific only when data holds the LEVEL/INTID key with this
        // level's id; a missing key reads as -1.
        final boolean isLevelSpecific = data != null && data.getInt(Scores.levelKey("LEVEL", "INTID"), -1) == getKey2();

        final int idsSize = ids.count();

        PairSet filteredSet = null;

        for ( int i = 0; i < idsSize; i++ )
        {
            final int first = ids.firstOf( i );
                final int second = ids.secondOf( i );

                // A pair is kept only if the index resolves it to a tile carrying flag 1 and, when
                // data is given, the tile passes matchesFilter.
                final LevelTile compound = ( LevelTile ) index.findMatch( first , second );

                if ( compound != null && compound.hasAnyFlag(1 ) )
                {
                    boolean behaviorResult = true;

                    if ( data != null )
                            behaviorResult = matchesFilter( compound, data, isLevelSpecific );

                if ( behaviorResult )
                {
                    if ( filteredSet == null )
                            filteredSet = new PairSet( idsSize - i );

                    filteredSet.addPair( first , second );
                    }
            }
        }

        return filteredSet;
    }

	void setOwner( final Board level ) {
		owner = level;
	}

	/**
	 * Adds up getCount() over every level that lacks flag 32.
	 */
	public static int sumCounts( final Level[] cells )
	{
		int counts = 0;
		int i;
		Level level;

		for ( i = 0; i < cells.length; ++i )
		{
			level = cells[ i ];

			if ( ! level.hasAnyFlag( 32 ) )
			{
				counts += level.getCount();
			}
		}

		return counts;
	}
}
