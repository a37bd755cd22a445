/*
 * Converts saved games to and from byte records for a bank loader that handles type 17 only.
 * Outgoing values are serialized with toBytes. Incoming bytes become a SavedGame built through the
 * factory. If the entry already holds a save, the new one is handed to that save's
 * onLevelCompleted instead of replacing it. Event 3 merges two byte records from a holder the same
 * way and stores the result as bytes.
 */
package com.game.level;

import com.b.e.resource.AbstractBankLoader;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceEntry;
import com.b.e.resource.ResourceHolder;
import com.b.e.aa.uri.UriUtils;

public class GameSaveStore extends AbstractBankLoader
{
	private static final String[] storageKeys = { "gm" };
	
	private final SavedGameFactory levelFactory;

    public GameSaveStore(ResourceBank bank, SavedGameFactory factory)
    {
        super(bank, storageKeys, 3);
        
        levelFactory = factory;
    }

    /**
     * The factory builds a save for the given mode, and null bytes leave it as the factory
     * returned it. The boolean from loadData is ignored.
     */
    private SavedGame createSave(byte[] recordData, int modifier)
    {
        SavedGame newSave = levelFactory.loadSave(modifier);
        
        if (recordData != null)
            newSave.loadData(recordData);
        
        return newSave;
    }

    @Override
    protected Object transformValue(int typeId, Object value)
    {
        SavedGame save = (SavedGame)value;
        
        return save.toBytes();
    }

    @Override
    protected Object transformEntryValue(Object value, ResourceEntry entry)
    {
        final byte[] recordData = (byte[]) value;
        final Object entryData;
        
        if (recordData == null)
            entryData = null;
        else
        {
            // The entry's path and its previous data are both read while holding the entry's
            // monitor.
            synchronized (entry)
            {
                String parentDir = UriUtils.getParentDirectory(entry.updateAll());

                // Mode 0 is always used here. loadSave does not read the filename or type id it is
                // given.
                entryData = loadSave(parentDir, 17, recordData, entry.onCleared(), 0); 
            }
        }
        return entryData;
    }

    protected Object loadSave(String filename, int typeId, byte[] recordData, Object oldData, int modifier)
    {
        SavedGame save = (SavedGame)oldData;
        
        // With no previous data a fresh save is returned. Otherwise the existing object is kept
        // and the new save goes to its onLevelCompleted, which in SavedGame only raises its
        // completed count.
        if (save == null)
            save = createSave(recordData, modifier);
        else
            save.onLevelCompleted(createSave(recordData, modifier));
        
        return save;
    }

    /**
     * Event 3 combines the two saves held by the holder and stores the combined bytes as its extra data.
     */
    @Override
    public final void onEvent(ResourceEntry entry, int event, Object arg)
    {
        switch (event)
        {
            case 3:
                ResourceHolder holder = (ResourceHolder)arg;
                byte[] inData = (byte[]) holder.getFirst();
                SavedGame org = createSave(inData, 0);
                
                SavedGame edited = createSave((byte[]) holder.getSecond(), 0);
                
                org.onLevelCompleted(edited);
                
                holder.setExtra(org.toBytes());
                break;
            default:
                super.onEvent(entry, event, arg);
        }
    }

    @Override
    public boolean supportsType(int typeId)
    {
        // This matches the type id loadSave is given and the type SavedGame.loadSlot opens its
        // shared handle under.
        return typeId == 17;
    }

}
