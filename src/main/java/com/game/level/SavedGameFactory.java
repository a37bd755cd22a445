/*
 * Creates the SavedGame that a GameSaveStore fills from each loaded record.
 */
package com.game.level;

public interface SavedGameFactory
{
    public SavedGame loadSave(int gameMode);
}
