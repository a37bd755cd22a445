/*
 * Extends a level with grade thresholds and a target score, where the grade count equals the
 * number of thresholds. Thresholds load lazily from defaultThresholds the first time they are
 * needed. Setting a target score raises the best result to the grade that score reaches. The
 * target is saved under tag 0 after the base state, and readState sends every other version to
 * Level.
 */
package com.game.level;

import com.util.array.PrimitiveArrays;
import com.b.e.persist.StateIo;
import com.b.e.text.sequence.Sequence;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ScoredLevel extends Level
{
	/**
	 * Integer.MIN_VALUE means no score; isLocked and setTargetScore test for it.
	 */
	private int targetScore;
	private int[] thresholds;
	private String label;

	public ScoredLevel(final int levelId, final Sequence name) {
		super(levelId, name);

		targetScore = Integer.MIN_VALUE;
	}

    public void setLabel( final String label ) {
		this.label = label;
	}

	public final int getGradeFor(final int fuck) {
	    return findGradeIndex(fuck, null);
	}

	@Override
	public void writeState( final DataOutput out ) throws IOException {
		super.writeState( out );

		StateIo.writeTag( out, 0 );

		out.writeInt( targetScore );
	}

	public final int findGradeIndex(final int value, final float[] outPct) {
		// With thresholds {100, 200, 300}, the value 250 stops at index 2 and gives grade 1 with a
		// fraction of 0.5; the value 50 gives -1 with 0.5; the value 350 passes every threshold
		// and gives 2 with 0.
		int best = -1;
		float partial = 0.0F;

		if ( value != Integer.MIN_VALUE )
		{
			final int[] thresholds = getThresholds();

			if ( thresholds != null )
			{
				int i;
				for ( i = 0; i < thresholds.length; i++ )
				{
					final int threshold = thresholds[ i ];

					// A threshold of 2147483646 always ends the walk, whatever the value.
					if ( threshold == 2147483646 || value < threshold)
					{
						final int low;

						if ( i == 0 )
							low = 0;
						else
							low = thresholds[ i - 1 ];

						partial = ( float ) ( value - low) / ( threshold - low);
						break;
					}
				}

				if ( i > 0 )
					best = i - 1;
			}
		}

		if ( outPct != null )
			outPct[ 0 ] = partial;

		return best;
    }

    public final int getTargetScore() {
		return targetScore;
	}
	protected int[] defaultThresholds() {
		return null;
	}

	public int getMaxScore( final int param ) {
		return 10000;
	}

	public int getStepCount(final int param) {
		return 101;
	}

	public int getPointValue( final int param) {
		return 0;
	}

	public final void setThreshold( final int whichOne, final int score ) {
		getThresholds()[ whichOne ] = score;
	}

	public final int getThreshold( final int whichOne ) {
		return getThresholds()[ whichOne ];
	}

	/**
	 * Loads default thresholds on first access, which also sets the count.
	 */
	protected final int[] getThresholds()
	{
		if (thresholds == null)
			setThresholds(defaultThresholds());

		return thresholds;
	}

	public void setThresholds(final int[] thresholds) {
		this.thresholds = thresholds;

		setCount( thresholds == null ? 0 : thresholds.length );
	}

	@Override
	public Object copy() {
		return new ScoredLevel(this);
	}

	public final String getLabel() {
		return label;
	}

	@Override
	public void mergeFrom(final Level other) {
		super.mergeFrom(other);

		final ScoredLevel result = (ScoredLevel) other;

		targetScore = Math.max( targetScore, result.targetScore );
    }

	public ScoredLevel( final ScoredLevel levelInfo )
	{
		super( levelInfo );

	    targetScore = levelInfo.targetScore;
	    thresholds = ( int[] ) PrimitiveArrays.shallowCloneArray( levelInfo.thresholds);
		label = levelInfo.label;
	}

    @Override
    protected boolean isLocked() {
        // A level counts as locked once any target score is set.
        return super.isLocked() || targetScore != Integer.MIN_VALUE;
    }

    @Override
    public void readState(final DataInput in, final int stateVersion) throws IOException {
        switch (stateVersion) {
            case 0: //Loading Score
                // Goes through setTargetScore, so loading a score can also raise the best result.
                setTargetScore( in.readInt() );
                break;

            default:
                super.readState( in, stateVersion);

                break;
        }
    }

	@Override
	public int getCount() {
		// Loads thresholds first so the count reflects the default thresholds.
		getThresholds();
		return super.getCount();
	}

	public void setTargetScore( final int targetScore ) {
		this.targetScore = targetScore;

	    if (targetScore != Integer.MIN_VALUE) {
			final int grade = getGradeFor( targetScore );

			// The best result only rises: a score graded 1 leaves a best of 2 unchanged.
			if (grade > getBestResult()) {
			    setBestResult( grade );
			}
		}
	}

	/**
	 * Gives a level without a result a score and result of zero.
	 *
	 * @return true if the level had no result yet.
	 */
	protected boolean tryStart() {
		if ( getBestResult() == -1 ) {
			setTargetScore(0  );

			// This sets the result to 0 whatever grade setTargetScore assigned for a score of 0.
			setBestResult( 0 );

			return true;
		}

		return false;
	}
}
