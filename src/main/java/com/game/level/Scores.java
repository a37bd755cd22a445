/*
 * Writes game statistics as integer properties into a PropertyBag and keeps a pending list that
 * GameWorld clears on reset. When the store is null, writes are skipped and reads give 0.
 */
package com.game.level;

import com.app.core.pairs.ArrayFactory;
import com.b.e.props.PropertyBag;
import com.b.e.props.PropertyUtil;
import com.util.array.ObjectList;

public class Scores
{
  public static final String RESULT_LOST = lastLevelKey( "RESULT" );

  private PropertyBag store;

  private ObjectList pending;


  public Scores ( PropertyBag store, int capacity )
  {
    this.store = store;
    this.pending = new ObjectList( capacity, Math.max( capacity * 2, 16 ), ArrayFactory.getInstance() );
  }


  public static String gradeCountKey ( String levelSet )
  {
    return buildKey( "NUM_SCORE_GRADES", levelKey( "LEVELSET", levelSet ) );
  }

  public static String buildKey ( String prefix, String suffix )
  {
    return PropertyUtil.qualifyKey( prefix, suffix );
  }


  public static String lastLevelKey ( String prefix )
  {
    return PropertyUtil.composeKey( prefix, "LAST_LEVEL" );
  }


  public static String levelKey ( String prefix, String suffix )
  {
    return PropertyUtil.composeKey( prefix, suffix );
  }


  public void clearPending ()
  {
    this.pending.clear();
  }


  public void recordResult ( GameWorld world, Tally before, Tally after, StatModifier[] bundles, ModifierCallback[] callbacks )
  {
    // An absolute value of -1 means the stored value plus one.
    recordScore( "NUM_GAME_WORLDS_FINISHED", 1, -1, bundles, callbacks );
    storeValue( levelKey( "LEVEL", "INTID" ), world.getRule().getKey2() );
    String key;
    int result;
    // The result code is 2 at the end of the rule, 1 when completed state 6 is pending, and 0
    // otherwise; all three are stored under RESULT_LOST.
    if( world.isAtEnd() )
    {
      key = RESULT_LOST;
      result = 2;
    }
    else if( world.getPendingState() == 6 )
    {
      key = RESULT_LOST;
      result = 1;
    }
    else
    {
      key = RESULT_LOST;
      result = 0;
    }

    storeValue( key, result );
    // With a before tally, after must also be given: the gain in chain total goes under the before
    // tally's grade key, with after's total as the absolute value.
    if( before != null )
    {
      int delta = after.chainTotal - before.chainTotal;
      recordScore( gradeCountKey( before.name ), delta, after.chainTotal, bundles, callbacks );
    }
  }


  protected final void storeValue ( String key, int value )
  {
    if( this.store != null )
    {
      this.store.putInt( key, value );
    }
  }


  protected final void recordScore ( String key, int delta, int absoluteValue, StatModifier[] bundles, ModifierCallback[] callbacks )
  {
    // -1 asks for the stored best plus delta: a stored 4 and a delta of 1 give 5.
    if( absoluteValue == -1 )
    {
      absoluteValue = getBest( key ) + delta;
    }
    if( bundles != null )
    {
      for( int i = 0; i < bundles.length; i++)
      {
        int candidate = bundles[i].applyModifiers( key, delta, absoluteValue, callbacks );
        // Modifiers can only raise the value: a candidate of 7 replaces 5, while 3 is ignored.
        if( candidate > absoluteValue )
        {
          absoluteValue = candidate;
        }
      }
    }
    if( this.store != null )
    {
      storeValue( key, absoluteValue );
    }
  }


  protected final PropertyBag getStore ()
  {
    return this.store;
  }


  public final void recordIfBest ( String key, int value )
  {
    // Stores only a strictly higher value; a tie keeps the stored one.
    if( value > getBest( key ) )
    {
      storeValue( key, value );
    }
  }


  public final int getBest ( String key )
  {
    if( this.store == null )
    {
      return 0;
    }
    return this.store.getInt( key, 0 );
  }
}
