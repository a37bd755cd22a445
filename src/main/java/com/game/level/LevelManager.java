/*
 * Loads level data and spawns scene entities for levels addressed by game mode, area and level
 * index. Packed level ids are split through LevelSet's indexer. levelPath and levelName turn them
 * into a "dpsf" uri or a "Level/" path, and findBlock tries the uri first when fetching type 16
 * from the root bank. initialize must run before getRow or setCellDims, since it allocates one row
 * of boards per mode. Each board is built from level objects whose header-only data comes from
 * attachBlock. spawnEntityWithFlags works on a copy of a LevelSlot and applies its transform,
 * properties and shape to the new node.
 */
package com.game.level;

import com.util.array.ObjectList;
import com.b.e.engine.GameEngine;
import com.b.e.l.leveldata.LevelData;
import com.b.e.l.leveldata.LevelDataParser;
import com.app.core.pairs.KeyValueEntry;
import com.app.core.pairs.PairSet;
import com.app.core.pairs.QualifiedResolver;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.Shape;
import com.b.e.q.scene.PickHelper;
import com.b.e.props.PropertyBag;
import com.b.e.props.PropertyReader;
import com.b.e.view.SceneRenderer;
import com.app.engine.render.Renderer;
import com.b.e.view.TargetProvider;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceLoader;
import com.b.e.aa.uri.UriUtils;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityWorld;
import com.b.e.purchase.PurchaseManager;
import com.core.util.CloneUtil;
import com.core.util.DisposeUtil;

/**
 * Builds level entities and level data for each game mode and area, and keeps the per-mode rows of boards.
 */
public abstract class LevelManager extends SceneRenderer
{
    /**
     * Overwritten by each constructor call, so it refers to the most recently built manager.
     */
    private static LevelManager instance;

    // added to the zero-based area and level indices when building level names
    private int levelOffset = 1;
    /**
     * Indexed by game mode, then slot; null until allocateRows runs.
     */
    private Board[][] tiles;
    
    private LevelSet world;
    private GameWorld worldState;

    private final PurchaseManager sceneContext;
    private final PropertyBag loadOptions; 

    public LevelManager(GameEngine engine, Renderer worldMap)
    {
        super(engine, engine.getViewport().getParent(), worldMap);
        
        instance = this;
        
        sceneContext = engine.getSensorManager();
        
        // options used when only the level headers are wanted
        loadOptions  = new PropertyBag(1);
        loadOptions.putBoolean("LOAD_HEADER_ONLY", true);

        LevelDataParser levelParser = getDataParser();

        // A parser exists only when the root's type-16 loader is a LevelDataParser, and it
        // receives this manager as its context.
        if (levelParser != null)
            levelParser.setGameContext(this);
    }
    
    protected final ResourceLoader getLoader()
    {
        // Type 16 is the level data type that every fetch and store in this class uses.
        return getRoot().getLoaderForType(16, true);
    }
    
    protected final LevelDataParser getDataParser()
    {
        ResourceLoader rootLoader = getLoader();
        
        return rootLoader instanceof LevelDataParser ? (LevelDataParser)rootLoader : null;
    }
    
    // builds "Level_[mode_]area_NN", either as a "dpsf" uri or as a "Level/" path
    private String levelName(int modeIndex, int areaIndex, int levelIndex, boolean isUri)
    {
        // Only display ids 0 to 99 give two decimal digits; level index 4 with offset 1 gives
        // display id 5 and the digits "05".
        int levelDisplayId = levelIndex + levelOffset;
        String firstChar = "" + (char)((levelDisplayId / 10) + 48);
        String secondChar = "" + (char)((levelDisplayId % 10) + 48);
        String uri = "Level_";
        
        // Mode 0 gets no label. Mode 2, area 0, level 4 gives "Level_GM2_1_05".
        if (modeIndex > 0)
            uri += SavedGame.gameModeLabel(modeIndex) + '_';
            
        uri += Integer.toString(areaIndex+ levelOffset) + '_' + firstChar + secondChar;
        
        return isUri ? UriUtils.resolvePath("dpsf", uri, null) : "Level/" + uri;  
    }
    
    public int getMaxCount(int gameMode, int difficulty, boolean clamped)
    {
        // One level per mode and difficulty here; getCount and createObjects size their arrays
        // from this value.
        return 1;     
    }
    
    public final SceneNode spawnEntity(int modeIdx, int idx, LevelSlot level)
    {
        return spawnEntityWithFlags(modeIdx, idx, level, 0);
    }
    
    public SceneNode spawnEntityWithFlags(int modeIdx, int idx, LevelSlot level, int processFlags)
    {
        // The slot is copied, or created by createCell when null, before anything is read from it.
        level = resolveCell(modeIdx, idx, level);
        
        SceneNode node = (SceneNode)createWith(modeIdx, idx, (Object) level);

        if (level != null)
        {
            if (level.resource != null)
                node.getTransformForUpdate().setTransform(level.resource);     

            PropertyReader extra = level.getExtra();
            
            if (extra != null)
                node.readProperties(extra);

            Shape content = level.getContent();
            if ((content != null) && (content.isValid()))
            {
                // A BoundingBox is attached as the node's shape. Any other valid shape is cast to
                // BoundingBox2 and added through PickHelper.
                if (content instanceof BoundingBox)
                {
                    node.invalidate();
                    
                    final BoundingBox contentBox = (BoundingBox)content;
                    node.attachShape(contentBox);
                    
                    // If the node's pick box differs from the content box and the node provides a
                    // target, the target is scaled per axis by content size over pick size. A
                    // content width of 4 over a pick width of 2 doubles the target's width.
                    if (node.getPickShape().equalsBox(contentBox) == false)
                    {
                        if (node instanceof TargetProvider)
                        {
                            final SceneNode target = ((TargetProvider)node).getTarget();
                            BoundingBox targetPick = target.getPickShape();
                            
                            // scale the target so its pick box matches the content box
                            target.getTransformForUpdate().scaleBy(1, contentBox.width()/targetPick.width(), contentBox.height()/targetPick.height(), contentBox.getZ()/targetPick.getZ());
                            target.invalidateTree();
                        }
                        node.invalidate();
                    }
                }
                else
                    PickHelper.addShape(node, (BoundingBox2) content);
            }       
            
            // spawnEntity and getEntityAt pass 0, so only direct callers of spawnEntityWithFlags
            // can set this bit.
            if ((processFlags & 1) != 0)
                node.setFlagBits(2, 196608);
        }
        return node;
    }
    
    /**
     * Returns null here, so createObjects stores nulls and attachBlock skips configuration unless
     * a subclass overrides this.
     */
    protected Level createTileInfo(int logicalOffset) { return null; }
    
    /**
     * Produces one LevelData per pair, in order. The first value is the packed level id, and a
     * nonzero second value asks for headers only.
     */
    public final ObjectList buildBlocks(PairSet typeConfigList)
    {
        final int bankCount = typeConfigList.size();

        ObjectList fragments = new ObjectList(bankCount, 0);
        
        for (int i = 0; i < bankCount; i++)
        {
            final int logicalOffset = typeConfigList.firstOf(i);
            final LevelData segment = findBlock(logicalOffset, typeConfigList.secondOf(i) != 0);

            fragments.add(segment);
        }
        
        return fragments;
    }
    
    /**
     * When both the data and the tracker exist, the data is applied to the tracker, which must be
     * a SceneLevel.
     */
    public final LevelData attachBlock(int logicalOffset, Level trackerState, boolean headerOnly)
    {
        final LevelData fragment = findBlock(logicalOffset, headerOnly);
        
        if ((fragment != null) && (trackerState != null))
            ((SceneLevel)trackerState).applyConfig(fragment, this);

        return fragment;
    }
    
    protected final LevelData fetchBlock(String uri, boolean headersOnly)
    {
        // Header-only requests pass the LOAD_HEADER_ONLY options; full loads pass none.
        return (LevelData)getRoot().getResourceWith(uri, 16, headersOnly ? loadOptions : null);
    }

    public LevelData queryBlock(ObjectList behaviorDefs, ObjectList resourceUriPairs, PropertyBag mapHeader)
    {
        LevelDataParser parser = getDataParser();
        
        // Without a parser, null is returned.
        return (parser != null) ? parser.buildLevel(behaviorDefs, resourceUriPairs, mapHeader) : null;
    }

    private final LevelData findBlock(int logicalOffset, boolean headersOnly)
    {
        // The "Level/" path is tried only when the uri form yields null.
        LevelData parsed = fetchBlock(levelPath(logicalOffset, true), headersOnly);
        
        return parsed == null ? fetchBlock(levelPath(logicalOffset, false), headersOnly) : parsed;
    }

    public final String levelPath(int levelIndex, boolean isUri)
    {
        // The packed id splits into a mode (layer), an area (row) and a level (column).
        Indexer levelOps = LevelSet.getIndexer();
        int modeIndex = levelOps.layerOf(levelIndex);
        int areaIndex = levelOps.rowOf(levelIndex);
        levelIndex = levelOps.columnOf(levelIndex);

        String uri = levelName(modeIndex, areaIndex, levelIndex, isUri);
        
        return uri;
    }

    public final LevelData getDefaultBlock()
    {
        // Empty parse that loadLevelRange stores in place of a level file it cannot find.
        return queryBlock(null, null, null);
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        
        if (getWorld() != null)
            setWorld(null);        
    }

    /**
     * Loads every level from levelIndex to maxLevel inclusive, in either order, and stores each in
     * the root bank under its uri. The bank then shifts the entries from levelIndex's position to
     * maxLevel's.
     */
    protected void loadLevelRange(int modeIndex, int areaIndex, int levelIndex, int maxLevel)
    {
        Indexer ops    = LevelSet.getIndexer();
        // iterStart and iterEnd are the smaller and larger of the two bounds. levelIndex 5 and
        // maxLevel 2 give the range 2..5, a four-name array, and shift positions 3 and 0.
        int iterEnd = maxLevel > levelIndex ? maxLevel : levelIndex;
        int iterStart = iterEnd == levelIndex ? maxLevel : levelIndex;

        String[] filenames = new String[iterEnd-iterStart+1];
        
        for (int i = iterStart; i <= iterEnd; i++)
        {
            int offset = ops.encode(modeIndex, areaIndex, i);
            LevelData segment = findBlock(offset, false);
            
            // The default comes from the parser and is null when there is none.
            if (segment == null)
                segment = getDefaultBlock();

            String fileName = levelName(modeIndex, areaIndex, i, true);
            storeBlock(fileName, segment);
            filenames[i - iterStart] = fileName;
        }

        getRoot().shiftEntries(filenames, 16, levelIndex - iterStart, maxLevel - iterStart);
    }

	
	@Override
    public void process(ResourceBank res)
	{
	    super.process(res);
	}
	
	@Override
	public void onAttachWith(ResourceBank engine, PairSet bindings)
	{
	    super.onAttachWith(engine, bindings);
	}
	
	public void setState(SentityWorld handle)
	{
	    // The handle must be a GameWorld, or the cast throws ClassCastException.
	    worldState = (GameWorld)handle;
	}
	
	@Override
    protected void registerStyles(QualifiedResolver processor)
    {
        super.registerStyles(processor);

        // Ids from 2000 upward are resolved through CellLabels.NAMES.
        processor.addEntries(2000, CellLabels.NAMES);
    }
	
	public void setWorld(LevelSet set)
	{
	    world = set;
	}
	
	@Override
    protected void setGlyphInstance(PropertyBag config)
    {
        super.setGlyphInstance(config);
        
        // allocateRows sizes its row array from a NUM_GAME_MODES value read through getCache().
        config.putInt("NUM_GAME_MODES", 1);
    }
	
	public void storeBlock(String uri, LevelData data)
	{
	    ResourceBank store = getRoot();
	    int id = store.loadResource(uri, 16, 2);
	    
	    store.setEntryData(id, data, 10);
	}
	
    /**
     * Builds one Level per level of the mode and slot, each created with its packed id and given
     * its header-only data. col and row reach getCount as mode and difficulty.
     */
    protected Level[] createObjects(int col, int row)
	{
		int count = getCount(col, row);
		
		final Level[] tracker = new Level[count];
		Indexer ops = LevelSet.getIndexer();
		
		for (int i = 0; i < count; i++)
		{
			int offset = ops.encode(col, row, i);
			Level trackState = createTileInfo(offset);
			attachBlock(offset, trackState, true);
			
			tracker[i] = trackState;
		}

		return tracker;
	}

	protected int getSlotCount(int mode)
	{
		return 1;
	}
	
	protected Board createTile(int col, int row, Level[] tracker)
	{
		return null;
	}

	public final int getCount(int gameMode, int difficulty)
	{
		return getMaxCount(gameMode, difficulty, false);
	}
	
	protected final Board[] createRow(int gameMode)
	{
		int cols = getSlotCount(gameMode);
		
		Board[] row = new Board[cols];
		
		for (int i = 0; i < cols; i++)
		{
			// createTile returns null here, so rows hold nulls unless a subclass overrides it.
			Board set = createTile(gameMode, i, createObjects(gameMode, i));
			row[i] = set;
		}
		
		return row;
	}

	public final SceneNode getEntityAt(int modeIdx, int idx)
	{
		return spawnEntity(modeIdx, idx, (LevelSlot)null);
	}
	
	public final Board[] getRow(int mode)
	{
		// Throws a NullPointerException if initialize has not run, since tiles is still null then.
		Board[] row = tiles[0 + mode];
		
		// returns a copy so callers cannot change the stored row
		return (Board[])CloneUtil.copyCopyables(row, new Board[row.length]);
	}

	public final LevelSet getWorld()
	{
	    return world;
	}
	
	public final GameWorld getWorldState()
	{
	    return worldState;
	}

	public LevelSlot createCell(int width, int height)
    {
        // Width and height are ignored; the slot has no transform and no shape.
        return new LevelSlot(null, null);
    }

    protected LevelSlot resolveCell(int col, int row, LevelSlot level)
    {
        if (level == null)
            level = createCell(col, row);
        else
            level = (LevelSlot)level.copy();
        
        return level;
    }

    // builds the rows on first use
	public void initialize()
	{
	    // Only the first call builds the rows; later calls leave them as they are.
	    if (tiles == null)
	    {
	        getLayer();
	        allocateRows(); 
	    }
	}
    	
	public void setCellDims(int logicalOffset, int trackId, int levelIndex, int count)
	{
		// The fourth argument reaches loadLevelRange as maxLevel. The level files are stored
		// before the board reorders its cells, so both use the same range.
		loadLevelRange(logicalOffset, trackId, levelIndex, count);
		
		tiles[logicalOffset][trackId].reorderCells(levelIndex, count);
	}
	
	public final LevelTile getTileAt(int gameMode, int idx)
	{
	    // Null when the registry's match for the mode and index is not a LevelTile.
	    KeyValueEntry entry = getRegistry().findMatch(gameMode, idx);
	    
	    return entry instanceof LevelTile ? (LevelTile)entry : null;
	}
	
    protected void allocateRows()
	{
	    // On a repeat call the existing boards are disposed and the array is reused at its old
	    // size. NUM_GAME_MODES is read only on the first call.
	    if (tiles != null)
		{
	        for (int i = 0; i < tiles.length; i++)
	            DisposeUtil.disposeObjects(tiles[i], true);
		}
	    else
	    {
            tiles = new Board[getCache().getIntValue("NUM_GAME_MODES")][];
    	}

       	for (int i = 0; i < tiles.length; i++)
            tiles[i] = createRow(i);
	}
}
