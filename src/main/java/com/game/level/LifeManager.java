/*
 * Keeps a life count in a property bag under LM_NUM_LIVES and refills it over time. The refill
 * timer's start is stored as LM_PREVIOUS_AWARD_TIME, where Long.MIN_VALUE means no timer. addLives
 * starts the timer when lives fall below the maximum and clears it when they reach it. onValue
 * triggers awardLivesOverTime, which adds one life per full interval since the timer started.
 */
package com.game.level;

import com.b.e.numeric.MathUtils;
import com.b.e.props.PropertyBag;
import com.core.util.IntTarget;

public class LifeManager implements IntTarget
{
    private PropertyBag prefs;
    private int maxLives;
    private long awardIntervalMillis;
    /**
     * Set by loseLife and cleared by every addLives call.
     */
    private boolean paused;

    /**
     * Lives are kept in prefs; a count or award time not stored yet starts full, with no timer.
     */
    public LifeManager(PropertyBag prefs, int maxLives, long awardIntervalMillis)
    {
        this.prefs = prefs;
        this.maxLives = maxLives;
        this.awardIntervalMillis = awardIntervalMillis;

        if (!prefs.contains("LM_NUM_LIVES"))
            prefs.putInt("LM_NUM_LIVES", maxLives);
        if (!prefs.contains("LM_PREVIOUS_AWARD_TIME"))
            prefs.putLong("LM_PREVIOUS_AWARD_TIME", Long.MIN_VALUE);
    }

    private void awardLivesOverTime()
    {
        final long previousAwardTime = prefs.getLongValue("LM_PREVIOUS_AWARD_TIME");
        
        if (previousAwardTime != Long.MIN_VALUE)
        {
            // With a 60000 ms interval, 150000 ms elapsed awards 2 lives. The leftover 30000 ms is
            // dropped because the timer restarts at now.
            final long now = System.currentTimeMillis();
            final long deltaTime = now - previousAwardTime;

            if (deltaTime >= awardIntervalMillis)
            {
                addLives((int)(deltaTime / awardIntervalMillis));
                
                // Reaching the maximum already cleared the timer inside addLives, so it is
                // restarted only while lives are still missing.
                if (getLives() < maxLives)
                    prefs.putLong("LM_PREVIOUS_AWARD_TIME", now);
            }
        }
    }

    protected final void addLives(int adjust)
    {
        int current = prefs.getIntValue("LM_NUM_LIVES");
        
        // Clamped to 0..maxLives, so adding 3 at 4 of 5 lives stores 5.
        int updated = MathUtils.clampInt(current + adjust, getMinLives(), getMaxLives());

        // If the clamp cancels the change, as when losing a life at 0, the count and timer stay as
        // they are.
        if (updated != current)
        {
            prefs.putInt("LM_NUM_LIVES", updated);
            
            if (updated < maxLives)
            {
                // start the award timer when it is unset or the lives were full before
                if ((prefs.getLongValue("LM_PREVIOUS_AWARD_TIME") == Long.MIN_VALUE) ||
                    (current == maxLives))
                {
                    prefs.putLong("LM_PREVIOUS_AWARD_TIME", System.currentTimeMillis());
                }
            }
            else
                prefs.putLong("LM_PREVIOUS_AWARD_TIME", Long.MIN_VALUE);
        }

        // Runs even when the count did not change, so every add clears the pause; loseLife sets it
        // again right after.
        setPaused(false);
    }
    
    public final boolean refillLives()
    {
        // True only when lives were below the maximum; filling them also clears the timer.
        int deficit = maxLives - getLives();
        boolean didRefill = false;
        
        if (deficit > 0)
        {
            addLives(deficit);
            
            didRefill = true;
        }
        
        return didRefill;
    }
    
    public final int getLives() { return prefs.getIntValue("LM_NUM_LIVES"); }
    public final int getMaxLives() { return maxLives; }
    public final int getMinLives() { return 0; }
    
    public int getTimeUntilNextLife()
    {
        int msTimeUntilNextLife;
        final long previousAwardTime = prefs.getLongValue("LM_PREVIOUS_AWARD_TIME");
        
        // Integer.MIN_VALUE means no life is pending. Otherwise the remaining time stops at 0 once
        // the interval has passed.
        if (previousAwardTime == Long.MIN_VALUE)
            msTimeUntilNextLife = Integer.MIN_VALUE;
        else  
            msTimeUntilNextLife = Math.max(0, (int) (previousAwardTime + awardIntervalMillis - System.currentTimeMillis()));
    
        return msTimeUntilNextLife;
    }
    
    public final boolean isPaused() { return paused; }
    
    public void setPaused(boolean b) 
    {
        paused = b;
    }
    
    public final void addLife()
    {
        addLives(1);
    }

    /**
     * A world that ends failed costs a life; GameScene calls this when it marks the save ready.
     */
    public final void release()
    {
        loseLife();
    }

    public final void loseLife()
    {
        addLives(-1);
        setPaused(true);
    }

    @Override
    public void onValue(int arg)
    {
        // The argument is ignored; each call only checks the elapsed time.
        awardLivesOverTime();        
    }
}
