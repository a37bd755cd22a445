/*
 * Base world for one round of play on top of SentityWorld: it holds the level rule, the score
 * recorder, per-round counters and a list of state listeners, and moves through numbered states (0
 * idle, 2 active, 5 failed, 6 completed, as describeState names them). A successful tryEnterState
 * records the state as pending, totals the counters into the step count, may log the score and
 * notifies each listener in order. Group 3 bits carry round flags: bit 1 is set by markWon and
 * cleared by markLost, bit 2 by enterFinalState, bit 8 by tryEnterState, bit 32 by finishLoad.
 * resetState clears the round, nextStage calls it before restarting, and subclasses supply the
 * level holder through createTracker.
 */
package com.game.level;

import com.app.engine.analytics.AppTracker;
import com.dalravik.bank.AudioMixer;
import com.core.util.ObjectFactory;
import com.app.core.pairs.PairSet;
import com.b.e.resource.ResourceBank;
import com.b.e.aa.uri.UriUtils;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityWorld;
import com.game.engine.state.StateListener;
import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;

public abstract class GameWorld extends SentityWorld
{
  /**
   * Resolved once, when the class loads.
   */
  public static final String SAVE_GAME_ID = UriUtils.resolvePath( "dpsf", "saved_game", null );

  protected String stateName;

  /**
   * -1 until tryEnterState succeeds, and again after resetState.
   */
  private int pendingState;

  private int stepCount;

  private int attempts;

  private final ObjectList listeners;

  /**
   * Has one slot, so getStateCounter accepts only slot 0.
   */
  private int[] stateCounters;

  private final int frameRate;

  private final int frameDelay;

  private Level rule;

  private LevelBounds config;

  private final Scores scores;

  private LevelHolder tracker;

  private PlayTimeTracker timer;

  /**
   * Allocated only when getCounterSize() is positive; otherwise null, and addCounter, getCounter
   * and getRemaining throw.
   */
  private int[] counters;

  protected AppTracker logger;


  public final Level getRule ()
  {
    return this.rule;
  }


  public final LevelBounds getConfig ()
  {
    return this.config;
  }

  public final Scores getScores ()
  {
    return this.scores;
  }


  public GameWorld ( Scene scene, int returnState, Level level, LevelBounds levelInventory, String state, Scores scores )
  {
    super( scene, 2001, returnState );
    this.stateName = "Initial";
    this.pendingState = -1;
    this.listeners = new ObjectList( 2, 2 );
    this.stateCounters = new int[1];
    this.frameRate = scene.getContext().getTargetFrameRate();
    // Whole milliseconds per frame: 60 frames per second gives 16, and a frame rate of 0 throws
    // ArithmeticException.
    this.frameDelay = 1000 / this.frameRate;
    this.rule = level;
    this.config = levelInventory;
    this.scores = scores;
    if( state != null )
    {
      setStateName( state );
    }
    // getCounterSize can be overridden and is called during construction, so an override runs
    // before the subclass's own field initializers.
    int cnt = getCounterSize();
    if( cnt > 0 )
    {
      this.counters = new int[cnt];
    }
    AudioMixer res = scene.getResources();
    // Tracker and timer exist only when the scene has resources; the tracker is initialised before
    // the timer is built.
    if( res != null )
    {
      this.tracker = createTracker( res );
      this.tracker.init();
      this.timer = new PlayTimeTracker( this );
    }
    // The world always starts in state 0, whatever state name was given.
    setState( 0 );
  }


  @Override
  protected int defaultSize ()
  {
    return 6;
  }


  public final long getElapsedTime ()
  {
    return getElapsedTicks();
  }


  public final void enterFinalState ()
  {
    // Sets group 3 bit 2, which resetState clears, then runs the onStateEntered hook with the
    // current state; the state itself does not change.
    setBits( 3, 2 );
    onStateEntered( this.state );
  }

  /**
   * True when the rule's count is 0, or when the grade of the step count equals the last index:
   * count 3 with grade 2 gives true. A rule that is not a ScoredLevel grades -1, so it ends only
   * at count 0; a null rule never ends.
   */
  protected boolean isAtEnd ()
  {
    if( this.rule != null )
    {
      int count = this.rule.getCount();
      if( count == 0 || getLevelIndex() == count - 1 )
      {
        return true;
      }
    }
    return false;
  }


  public void nextStage ()
  {
    // The played counter is checked before resetState runs; the world then restarts at
    // getStartState(), 2 by default.
    checkWorlds();
    resetState();
    setState( getStartState() );
  }


  public final void markWon ()
  {
    // markWon adds to the attempt count; markLost clears the same bit and leaves the count alone.
    setBits( 3, 1 );
    this.attempts++;
    onWon();
  }

  protected void onWon ()
  {

  }


  public final void markLost ()
  {
    clearBits( 3, 1 );
    onLost();
  }

  protected void onLost ()
  {

  }


  /**
   * The pause that GameScene records when its timer stops: markWon's bit 1 of group 3.
   */
  public final void recordAttempt ()
  {
    markWon();
  }


  public final int getPauseDepth ()
  {
    return getAttempts();
  }


  public final int getAttempts ()
  {
    return this.attempts;
  }


  public final int getPendingState ()
  {
    return this.pendingState;
  }


  public final boolean hasPendingState ()
  {
    return this.pendingState != -1;
  }


  protected abstract LevelHolder createTracker ( AudioMixer audioMixer );


  @Override
  protected void onLayout ( int frame, int direction )
  {
    super.onLayout( frame, direction );
    // Logs only for a nonzero direction, with a logger attached and group 4 bit 1 set; the
    // direction is named through describeState and the elapsed ticks are cast to int.
    if( direction != 0 && this.logger != null && hasAnyBit( 4, 1 ) )
    {
      this.logger.trackEvent( "Game", describeState( direction ), this.stateName, (int) getElapsedTicks() );
    }
  }


  public void beginLoad ( ResourceBank bank )
  {
    // Clearing bit 32 here and setting it at the end of finishLoad brackets a load.
    clearBits( 3, 32 );
  }


  public void finishLoad ( ResourceBank bank, AudioMixer resources, PairSet pairs )
  {
    // The tracker runs only when bit 16 is clear and the mixer has active entries with nothing
    // playing; bit 32 is set either way.
    if( !hasAnyBit( 3, 16 ) && resources.getActiveCount() > 0 && (!resources.isAnyPlaying()) )
    {
      runTracker( this.tracker, pairs );
    }
    setBits( 3, 32 );
  }


  public final void attachFrame ( SceneNode parent, int index )
  {
    // The parent's flag 16 supplies the active argument passed to takeChildAt.
    attachFrameWith( parent, index, parent.hasAnyFlag( 16 ) );
  }


  public void attachFrameWith ( SceneNode parent, int index, boolean parentActive )
  {
    // The child leaves parent, its subtree is detached from any world by applying null, and it is
    // then hung under this world's root.
    SceneNode child = parent.takeChildAt( index, parentActive );
    child.applyToChildren( (SentityWorld)null );
    getRoot().attachNode( child );
  }


  public void linkFrames ( SceneNode parent, SceneNode child )
  {
    parent.addChildAt( child );
    // After joining parent, the child and its subtree are bound to this world.
    child.applyToChildren( this );
  }


  public void addStateListener ( StateListener listener )
  {
    // Duplicates are ignored, so a listener is told once per state change.
    if( !this.listeners.contains( listener ) )
    {
      this.listeners.add( listener );
    }
  }


  void setLogger ( AppTracker analyticsTracker )
  {
    this.logger = analyticsTracker;
  }

  protected void runTracker ( LevelHolder tracker, PairSet result )
  {
    tracker.handleResult( result, getRule() );
    // The timer must exist here, which the constructor arranges only when the scene had resources.
    this.timer.reset();
  }


  protected void setStateName ( String name )
  {
    this.stateName = name;
  }


  protected void onCountersReady ( int[] counters )
  {

  }


  @Override
  public void onValue ( int value )
  {
    ObjectFactory factory = getShape();
    // A positive value sets group 1 bit 2 on the shape once; resetState and onRelease clear it
    // again.
    if( value > 0 && (!factory.hasAnyBit( 1, 2 )) )
    {
      factory.setBits( 1, 2 );
    }
    super.onValue( value );
  }


  public boolean isPersistent ()
  {
    return false;
  }


  public boolean isUnfinished ()
  {
    // Only state 6 counts as done; the initial -1 also reads as unfinished.
    return getPendingState() != 6;
  }


  @Override
  public void resetState ()
  {
    // Clears the round: shape bit, every counter, step count, pending scores, pending state,
    // attempts, and group 3 bits 2 and 8; bit 1 from markWon is left as it is.
    super.resetState();
    ObjectFactory factory = getShape();
    factory.clearBits( 1, 2 );
    int[] counters = this.counters;
    if( counters != null )
    {
      PrimitiveArrays.fillInts( counters, 0, 0, counters.length );
    }
    this.stepCount = 0;
    if( this.scores != null )
    {
      this.scores.clearPending();
    }
    this.pendingState = -1;
    this.attempts = 0;
    clearBits( 3, 2 | 8 );
  }


  protected int getStartState ()
  {
    return 2;
  }


  public final LevelHolder getTracker ()
  {
    return this.tracker;
  }


  public final PlayTimeTracker getTimer ()
  {
    return this.timer;
  }


  public void startAnimation ()
  {
    // Plays only when a tracker exists with an assigned slot (not -1) and the timer is not yet
    // ready.
    if( this.tracker != null && this.tracker.slot != -1 && (!this.timer.isReady()) )
    {
      this.timer.tryPlayMode( 3, this.tracker.slot, 2, true, null );
    }
  }


  public int getCounterSize ()
  {
    return 1;
  }


  /**
   * Refills part of the counters through fillInts, lets onCountersReady adjust them, then sums
   * every entry into stepCount, which getLevelIndex grades.
   */
  protected void resetCounters ()
  {
    if( this.counters != null )
    {
      PrimitiveArrays.fillInts( this.counters, 0, 1, this.counters.length - 1 );
      onCountersReady( this.counters );
      this.stepCount = PrimitiveArrays.sumIntRange( this.counters, 0, this.counters.length );
    }
  }


  public final int getStepCount ()
  {
    return this.stepCount;
  }


  public int getLevelIndex ()
  {
    // A rule that is not a ScoredLevel, and a null rule, give -1.
    if( this.rule instanceof ScoredLevel )
    {
      return ((ScoredLevel)this.rule).getGradeFor( getStepCount() );
    }
    return -1;
  }


  public boolean hasRuleFlag ()
  {
    if( this.rule == null )
    {
      return false;
    }
    return this.rule.hasAnyFlag( 8 );
  }


  @Override
  public void activate ()
  {
    super.activate();
    // The rule is bound after the base activation and must not be null at this point.
    getRule().bindTo( this );
  }


  protected void logScore ( int state, int score )
  {
    // Requires a logger; onEnterState checks for one before calling.
    this.logger.trackEvent( "Game", "Score", this.stateName + " " + describeState( state ), score );
  }


  public final void attachFrameOf ( SceneNode parent, SceneNode child )
  {
    attachFrame( parent, parent.indexOf( child ) );
  }


  public final boolean tryEnterState ( int state )
  {
    // Nothing is recorded when setState refuses the state; on success bit 8, the pending state and
    // onEnterState follow in that order.
    if( setState( state ) )
    {
      setBits( 3, 8 );
      this.pendingState = state;
      onEnterState( state );
      return true;
    }
    return false;
  }


  /**
   * Enters the completed state (6) once the world is at its end; the caller repeats it until bit 8
   * of group 3 shows a pending state. The end is read from the grade of the step count, which is
   * otherwise totalled only on entering a state, so the counters are totalled first.
   */
  public final boolean tryComplete ()
  {
    resetCounters();
    // Short-circuits: state 6 is not attempted unless isAtEnd holds.
    return isAtEnd() && tryEnterState( 6 );
  }


  protected void checkWorlds ()
  {
    // Requires scores to be set; a null store only skips the count.
    if( !hasAnyBit( 3, 16 ) && this.scores.getStore() != null )
    {
      this.scores.getStore().increment( "NUM_GAME_WORLDS_PLAYED" );
    }
  }


  public final void addCounter ( int counterId, int value )
  {
    // counterId must be below getCounterSize(); values keep adding up until resetState zeroes
    // them.
    this.counters[counterId] += value;
  }


  /**
   * Maps states 0, 2, 5 and 6 to names for analytics; any other value gives Unknown.
   */
  protected String describeState ( int state )
  {
    if( state == 2 )
    {
      return "STATE_ACTIVE";
    }
    if( state == 5 )
    {
      return "STATE_FAILED";
    }
    if( state == 6 )
    {
      return "STATE_COMPLETED";
    }
    if( state == 0 )
    {
      return "STATE_IDLE";
    }
    return "Unknown";
  }


  protected void onEnterState ( int state )
  {
    resetCounters();
    // Score logging needs a logger, group 4 bit 4, and a rule without flag 8.
    if( this.logger != null && hasAnyBit( 4, 4 ) && (!hasRuleFlag()) )
    {
      logScore( state, getStepCount() );
    }
    // The listener count is taken once, before the loop starts.
    int count = this.listeners.size();
    for( int i = 0; i < count; i++)
    {
      StateListener listener = (StateListener) this.listeners.get( i );
      listener.onStateChanged( this, state );
    }
  }


  protected void onStateEntered ( int state )
  {

  }


  /**
   * Counter 0 is the one resetCounters keeps, so it carries what remains across rounds.
   */
  public final int getRemaining ( int counterId )
  {
    return this.counters[counterId];
  }


  public final int getCounter ( int counterId )
  {
    return this.counters[counterId];
  }


  @Override
  protected void onRelease ()
  {
    super.onRelease();
    // Logs the current state with a -DESTROYED suffix when group 4 bit 2 is set, then clears the
    // shape bit that onValue sets.
    if( this.logger != null && hasAnyBit( 4, 2 ) )
    {
      this.logger.trackEvent( "Game", describeState( this.state ) + "-DESTROYED", this.stateName, (int) getElapsedTicks() );
    }
    getShape().clearBits( 1, 2 );
  }


  public final int getStateCounter ( int slot )
  {
    return this.stateCounters[slot];
  }
}
