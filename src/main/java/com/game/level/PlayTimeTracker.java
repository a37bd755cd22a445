/*
 * Starts elements through the host world's tracker and keeps, in a PlacementHandle, what is
 * running and the elapsed time at which it ends. A new request goes through only when nothing is
 * running or its priority is at least the running one. tryPlay and tryPlayById resolve a logical
 * id through the tracker's binding, and tryPlayMode passes a track directly. All of them end in
 * tryPlayAt.
 */
package com.game.level;

import com.dalravik.bank.AudioTrackBase;
import com.dalravik.bank.PlacementHandle;

public class PlayTimeTracker
{	
	/**
	 * Shared by all instances to receive the duration from the tracker; it is read right after
	 * each call.
	 */
	private static final int[] scratch = new int[1];
	
    private final GameWorld host;
    private PlacementHandle timer = new PlacementHandle();
    /**
     * Stays -1 until a play succeeds; tryPlayMode stores -1 as well.
     */
    private int lastMode = -1;
    private int nextAllowedTime;

	public PlayTimeTracker(GameWorld mode)
	{
	    host = mode;
	}
	
	public void reset()
	{
	    timer.update();
	}

	public final boolean tryPlay(int modeId)
	{
		return tryPlayById(modeId, 2, false, null);
	}

    public final boolean tryPlayAt(int logical, int modeId, int trackId, int priority, boolean clear, int[] durationOut)
    {
        boolean didPlay = false;
    
        if (trackId != -1)
        {
            final boolean ready = isReady();
            // A running element is replaced only by an equal or higher priority.
            if (!ready || (priority >= timer.getPriority()))
            {
                // The handle is reset before reuse whenever it is still busy or attached.
                if (ready || timer.isAttached())
                {
                    reset();
                }
                
                int expiry = Integer.MAX_VALUE;
                
                host.getTracker().applyElementChecked(logical, trackId, 1.0f, 0.0f, priority, clear, scratch, timer);
                if (timer.isAttached())
                {
                    lastMode = modeId;
                    // A clearing play never expires by time. Otherwise it ends at elapsed time
                    // plus the reported duration, so elapsed 1000 and duration 250 give 1250.
                    if (clear)
                        nextAllowedTime = Integer.MAX_VALUE;
                    else
                    {
                        expiry = scratch[0];
                        nextAllowedTime = (int) (host.getElapsedTime() + expiry);
                    }

                    // durationOut receives Integer.MAX_VALUE for a clearing play.
                    if (durationOut != null)
                        durationOut[0] = expiry;

                    didPlay = true;
                }
            }       
        }

        return didPlay;
    } 
	
    public final boolean tryPlayMode(int logical, int trackOffset, int priority, boolean clear, int[] durationOut)
    {
        return tryPlayAt(logical, -1, trackOffset, priority, clear, durationOut);
    }

    public final boolean tryPlayById(int logical, int priority, boolean clear, int[] durationOut)
    {
        AudioTrackBase place = host.getTracker().getBinding(logical);
        
        // The binding's track id goes in as logical and this logical id goes in as modeId.
        if (place != null)
            return tryPlayAt(place.getTrackId(), logical, place.getDefault(), priority, clear, durationOut);
        
        return false;
    }
	
	public final boolean isReady()
	{
		// Busy means the handle is attached and the recorded end time has not yet been reached.
		return timer.isAttached() && ((host.getElapsedTime() < nextAllowedTime));
	}
}
