/*
 * Holds a save's game mode, difficulty, completed count and flags, and moves them between memory,
 * byte records and named files in the root resource bank. buildSaveName derives file names from a
 * prefix, mode and difficulty. loadSlot falls back to a name with no prefix or difficulty for
 * prefix "0". When saving is allowed, loadSlot also opens a type-17 handle that GameSaveStore
 * serves. saveSlot writes the file and publishes this save to that handle, and checkSaveChanged
 * merges a changed published save back in through onLevelCompleted. startTask, markReady and
 * closeTask manage the GameWorld that plays the save.
 */
package com.game.level;

import com.b.e.al.input.InputManager;
import com.b.e.engine.GameEngine;
import com.app.entity.Entity;
import com.b.e.tag.LocaleLookup;
import com.app.log.Preconditions;
import com.app.core.pairs.PairSet;
import com.b.e.props.PropertyBag;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceUtil;
import com.b.e.aa.uri.UriUtils;
import com.b.e.persist.Persistable;
import com.b.e.persist.StateIo;
import com.b.e.io.Storable;
import com.b.e.scene.Scene;
import com.b.e.social.CloudIdCodec;
import com.b.e.social.SocialManager;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseManager;
import com.app.engine.analytics.AppTracker;
import com.core.util.Matcher;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Game progress for a game mode and difficulty, saved to and loaded from the resource bank.
 */
public abstract class SavedGame extends Entity implements Persistable, Storable, Matcher
{ 
    /**
     * Passed as the key to every ResourceUtil record call.
     */
    private static final String defaultKey = null;
    static GameSaveStore saveStore;
    /** The shared key codec for level ids; a subclass installs it (LevelSet: an Indexer). */
    protected static AbstractIndexer indexer;
    
	private AppTracker listener;
	private GameWorld activeTask;
	/**
	 * ready is cleared by the copy constructor, startTask and closeTask, and set only by
	 * markReady. finished is set when a changed shared save is merged and cleared after a
	 * successful saveSlot.
	 */
	private boolean ready, finished;
    /**
     * Raised by onLevelCompleted; checkSaveChanged compares it as the version.
     */
    private int completedLevels;
    private LifeManager tracker;
    
	private int gameMode, difficulty;

	private final PurchaseManager worldSettings;
	private final StatModifier[] modifiers;
	private final NamedItem[] slots;
	private final SocialManager levelInfo;
	private final PropertyBag config;
	
	private String[] saveNames;
	/**
	 * savedHandle is the bank id of the shared type-17 entry and stays -1 until loadSlot opens it.
	 * savedVersion is the completed count last seen there and starts at -1.
	 */
	private int savedHandle = -1, savedVersion = -1;
	
    public SavedGame(Scene scene, PropertyBag config, SocialManager levelInfo, StatModifier[] modifiers, NamedItem[] levelSet, PurchaseManager worldSettings)
    {
        super(scene, 2000, 0);
        
        this.config = config;
        this.levelInfo = levelInfo;
        this.modifiers = modifiers;
        this.slots = levelSet;
        
        // Flag 16 marks a save with source holders, and canSave requires it.
        if (levelInfo.getSourceHolderCount() > 0)
            addFlags(16);
        
        this.worldSettings = worldSettings;
    }
    
    /**
     * Shares configuration, modifiers and slots with src and copies mode, difficulty, listener,
     * tracker and finished. It has no task and is not ready, and its completed count starts at 0
     * with no save names or handle.
     */
    public SavedGame(SavedGame src)
	{
    	super(src);
		config = src.config;
		levelInfo = src.levelInfo;
		modifiers = src.modifiers;
		slots = src.slots;
		worldSettings = src.worldSettings;

		gameMode = src.gameMode;
		difficulty = src.difficulty;
		
		listener = src.listener;
		tracker = src.tracker;
		activeTask =null;
		ready = false;
		finished = src.finished;
	}
    
    public void setListener(AppTracker l) { listener = l; }
    protected final void setTracker(LifeManager lives) { tracker = lives; }
    public static void setSaveStore(GameSaveStore store) { saveStore = store; }
    protected static void setIndexer(AbstractIndexer codec) { indexer = codec; }
    
    public static final String gameModeLabel(int mode)
    {
    	// Mode 3 gives "GM3"; the label is used in level and save file names.
    	String modeStr = "GM" + mode;
        return modeStr;
    }

    protected final int getStartFlag(GameEngine engine)
    {
    	InputManager controls = engine.getRenderManager();
    	
    	// In stereo the flag is 1 unless the render manager has flag 64. Outside stereo it is 1 on
    	// a TV platform. In all other cases it is 0.
    	int processFlags = (engine.isStereoActive() ?  !controls.hasAnyFlag(64) : engine.isTvPlatform()) ? 1 : 0;
		
    	return processFlags;
    }

	public final LevelBounds createProgress(GameEngine engine, Level op)
	{
		// Levels with flag 8 use track 0 instead of the save's difficulty.
		return createProgressAt(engine, op, op.hasAnyFlag(8) ? 0 : getDifficulty());
	}
	
	protected LevelBounds createProgressAt(GameEngine engine, Level op, int trackId)
	{
	    int processFlags = getStartFlag(engine);
	    
	    // The track id becomes the capacity and the start flag becomes the count; -1 means no
	    // slot.
	    return new LevelBounds(trackId, processFlags, -1);
	}

    protected NamedItem findSlot(String loc)
	{
	    NamedItem entry = (NamedItem)LocaleLookup.findLocale(slots, loc, 0);
	    
	    return entry;
	}

	public void onLevelCompleted(SavedGame boundState)
	{
	    // The merged save is not read here; only the count rises, which changes the version other
	    // saves compare against.
	    completedLevels++;
	}
	
	@Override
	public void readFrom(DataInput in) throws IOException
	{
		StateIo.readSections(this, in);
	}

	@Override
	public void readState(DataInput ioResource, int version) throws IOException
	{
		// Only section 0 is understood. Its difficulty must lie in 0..getMaxDifficulty(), which is
		// 0 by default, or throwIllegalState is called.
		if (version == 0)
		{
			int inData = ioResource.readInt(); 
			
			if ((inData >= 0) && (inData <= getMaxDifficulty()))
			{
				difficulty = inData;
			}
			else
				Preconditions.throwIllegalState("GameManager", "readData", "Invalid difficulty: " + inData);
		}
	}

	@Override
	public void writeTo(DataOutput out) throws IOException
	{
		writeState(out);
	}

	@Override
	public void writeState(DataOutput out) throws IOException
	{
		// Writes section 0, the one readState accepts, holding only the difficulty; mode and
		// completed count are not written.
		StateIo.writeTag(out, 0);
		out.writeInt(getDifficulty());
	}
	
	protected void setFinished(boolean b) { finished = b; }
	
	@Override
	public boolean accepts(Matcher other)
	{
	    boolean didReceive;
	    
	    // Any SavedGame is accepted and merged; other matchers are refused.
	    if (other instanceof SavedGame)
	    {
	        onLevelCompleted((SavedGame)other);
	        
	        didReceive = true;
	    }
	    else
	        didReceive = false;
	    
	    return didReceive;
	}
	
	final boolean loadData(byte[] data)
	{
		if (ResourceUtil.readRecord(this, 0, defaultKey, data))
			return true;

		return false;
	} 
	
	protected abstract void initLevel(); 

	public final boolean loadSlot(String prefix)
	{
	    final ResourceBank hostBank = getShape().getRoot();
	    final String saveFile = buildSaveName(prefix, gameMode, difficulty);
	    
		boolean didLoad = ResourceUtil.readRecordFromBank(this, hostBank, saveFile, 11, 0, defaultKey);

		// prefix must not be null. For "0", a missing file falls back to the name with no prefix
		// and no difficulty, so mode 0 gives "saved_game" resolved under dpsf.
		if (!didLoad && prefix.equals("0"))
		    didLoad = ResourceUtil.readRecordFromBank(this, hostBank, buildSaveName(null, gameMode, -1), 11, 0, defaultKey);
		
		// The shared handle is opened whether or not the load succeeded, under the page id encoded
		// from the prefix.
		if (canSave())
	        savedHandle = hostBank.loadResource(CloudIdCodec.encodePageId(prefix), 17, 129);
		
		return didLoad;
	}
	
	protected final NamedItem getLevelObject(int index)
	{
		// Null when there are no slots; otherwise index must lie within the array.
		return (slots != null) && (slots.length != 0) ? slots[index] : null;
	}

	public final boolean saveSlot(String prefix)
	{	
	    final ResourceBank hostBank = getShape().getRoot();
	    final String saveFile = buildSaveName(prefix, gameMode, difficulty);
	    
		boolean didSave = ResourceUtil.writeRecordToBank(this, hostBank, saveFile, 11, 0, defaultKey);
		
		// The first publish stores a copy, whose completed count starts at 0. Later publishes
		// store this save itself and, once a version has been seen, record the count of the entry
		// being replaced.
		if (savedHandle != -1)
		{
		    SavedGame unboundData = (SavedGame)hostBank.getEntryData(savedHandle);
		    
		    if (unboundData == null)
		        hostBank.setEntryData(savedHandle, this.copy(), 2);
		    else
		    {
		        hostBank.setEntryData(savedHandle, this, 2);
		        
			    if (savedVersion >= 0)
			        savedVersion = unboundData.getCompleted();
		    }
		}
		
		// A successful write clears finished, the flag that checkSaveChanged sets.
		if (didSave)
		    setFinished(false);
		
    	return didSave;
	} 

	/**
	 * Prefix "1", mode 2 and difficulty 0 give "saved_game_1_GM2_0". A null prefix, mode 0 or -1,
	 * and difficulty -1 each drop their part.
	 */
	private static String buildSaveName(String prefix, int mode, int difficulty)
	{
	    String saveName = "saved_game";
	    
	    if (prefix != null)
	        saveName += ("_" + prefix);
	    
	    if ((mode != -1) && (mode != 0))
	        saveName += ("_" + gameModeLabel(mode));
	    
	    if (difficulty != -1)
	        saveName += ("_" + difficulty);
	    
	    
	    return UriUtils.resolvePath("dpsf", saveName, null);
	}
	
	public void startTask(int syncFlag)
	{
	    activeTask = createTask(syncFlag);
	    // ready stays false until markReady runs for the new world.
	    ready = false;
		
        // Bit 1 of syncFlag sets flag bits on the new world, and the listener, if set, becomes its
        // logger.
        if ((syncFlag & 1) != 0)
        	activeTask.setFlagBits(3, 16);
        
	    if (listener != null)	
	        activeTask.setLogger(listener);
	}
	
	protected GameWorld createTask(int syncFlag)
	{
		return (GameWorld)getShape().createSubtype(2001, this);
	}
	
	protected final boolean hasFileEntry(String file)
	{
		if (worldSettings != null)
		{
			// True only when the purchase manager exists and its store has a product for the name
			// whose isComplete is true.
			Product item = worldSettings.getProductStore().getProduct(file);
			
			if ((item !=  null) && (item.isComplete()))
				return true;
		}
		
		return false;
	}

	public final PropertyBag getConfig()
	{
	    return config;
	}
	
	@Override
	protected void onEvent(int eventArg)
	{
	    super.onEvent(eventArg);
	    
	    // Every event also reaches the life manager, which awards lives over time.
	    if (tracker != null)
	        tracker.onValue(eventArg);
	}
	
	@Override
	protected void onRelease()
	{
		super.onRelease();
		
		// A running world is disposed when the save is released.
		if (activeTask != null)
			closeTask();
	}

	public final StatModifier[] getModifiers()
	{
	    return modifiers;
	}


	protected final ModifierCallback[] getBindings()
	{
	    return levelInfo.getBindingArray();
	}
	
	protected final GameListener[] getListeners()
	{
	    return levelInfo.getSourceArray();
	}
	
	public void refresh()
	{
	    checkSaveChanged();
	}
	
	public final String[] getSaveNames()
	{
	    return saveNames;
	}
	
	public final LifeManager getTracker()
	{
	    return tracker;
	}
	
	public final int getGameMode()
	{
	    return gameMode;
	}

	public final int getDifficulty()
	{
	    return difficulty;
	}
	
	public int getMaxDifficulty()
	{
	    return 0;
	}
	
	public int getVersion()
	{
	    return 0;
	}
	
	final byte[] toBytes()
	{
	    return ResourceUtil.writeRecord(this, 0, defaultKey);
	}
	
	protected boolean canSave()
	{
	    // All three must hold: at least one source holder exists, flag 16 is set and the first
	    // holder is active.
	    return (levelInfo.getSourceHolderCount() > 0) && hasFlag(16) && levelInfo.getSourceHolder(0).isActive();
	}
	    
	protected void checkSaveChanged()
	{
	    // Compares the shared save's completed count with the last seen one. A difference merges
	    // it through onLevelCompleted and marks this save finished.
	    if (savedHandle != -1)
	    {
	        try 
	        {
	            SavedGame saved = (SavedGame)getShape().getRoot().getEntryData(savedHandle);
	            
	            if (saved != null)
	            {
	                int currVersion = saved.getCompleted();
	                
	                if (savedVersion != currVersion)
	                {
	                    onLevelCompleted(saved);
	                    savedVersion = currVersion;
	                    setFinished(true);
	                }
	            }
	        }
	        catch (Exception e) { }
	    }
	}
	
	public void closeTask()
	{
		// activeTask must be non-null here; onRelease checks this before calling.
		activeTask.dispose();
		activeTask = null;
		ready = false;
	}
	
	public final GameWorld getTask()
	{
		return activeTask;
	}

	public final void markReady()
	{
		// initLevel runs before ready becomes true.
		initLevel();
		
		ready = true;
	}

	public final boolean isFinished()
	{
	    return finished;
	}

    public final int getCompleted()
    {
        return completedLevels;
    }

    public PairSet createTileSet()
	{
	    PairSet extraData = null;
	    // Null when no world is running. Otherwise the world's rule collects levels from the
	    // registry with the world's config.
	    GameWorld activeTask = this.activeTask;
	    
	    if (activeTask != null)
	    {
	        extraData = activeTask.getRule().collectLevels(getShape().getRegistry(), activeTask.getConfig());
	    }
	    
	    return extraData;
	}
}
