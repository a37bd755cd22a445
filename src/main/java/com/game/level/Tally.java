/*
 * A Sink that sums statistics over the Level objects offered to it; offer ignores any other object
 * and always returns 0.
 */
package com.game.level;

import com.core.util.Sink;

public class Tally
    extends Sink
{
  public final String name;

  public int visitCount;

  public int doneCount;

  public int sizeTotal;

  public int chainTotal;

  public int bonusTotal;


  public Tally ( String name )
  {
    this.name = name;
  }


  @Override
  public int offer ( Object object )
  {
    if( object instanceof Level )
    {
      accumulate( (Level) object );
    }
    return 0;
  }


  @Override
  public void reset ()
  {
    this.visitCount = 0;
    this.doneCount = 0;
    this.bonusTotal = 0;
    this.chainTotal = 0;
    this.sizeTotal = 0;
  }


  public void accumulate ( Level level )
  {
    int result;
    int target;
    if( level instanceof ScoredLevel )
    {
      ScoredLevel scoredLevel = (ScoredLevel) level;
      result = scoredLevel.getBestResult();
      // Only a scored level with a best result adds to the chain and bonus totals: a best of 2
      // adds 3.
      if( result != -1 )
      {
        this.chainTotal += result + 1;
        target = scoredLevel.getTargetScore();
        this.bonusTotal += target;
      }
    }
    // Size, visits and completions count for every level, scored or not.
    this.sizeTotal += level.getCount();
    this.visitCount++;
    if( level.isCompleted() )
    {
      this.doneCount++;
    }
  }
}
