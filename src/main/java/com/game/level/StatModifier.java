package com.game.level;

/**
 * A named modifier that adjusts an integer value, optionally consulting callbacks.
 */
public abstract class StatModifier
{
    private final String name, displayName;
    
    /**
     * A null description makes the display name fall back to the name.
     */
    public StatModifier(String name, String description)
    {
        this.name = name;
        
        if (description != null)
            displayName = description;
        else
            displayName = this.name;
    }

    protected abstract int applyModifier(String statName, int targetBase, int currBase, ModifierCallback modifierSource);
    
    /**
     * Applies this modifier once per source and returns the largest of currBase and the results.
     * Without sources currBase is returned unchanged.
     * 
     * @param targetBase a reference value for the target
     * @param currBase the current modified base value
     */
    public int applyModifiers(String isFactor, int targetBase, int currBase, ModifierCallback[] modSources)
    {
        if (modSources != null)
        {
            int newBase = currBase;
            
            // An empty array behaves like null and leaves currBase unchanged.
            for (int i = 0; i < modSources.length; i++)
            {
                // Every source starts from the same currBase, so sources do not stack; only the
                // largest result survives.
                final int finalBase = applyModifier(isFactor, targetBase, currBase, modSources[i]);
                
                if (finalBase > newBase)
                    newBase = finalBase;
            }
            
            currBase = newBase;
        }
        
        return currBase;
    }
    
    public final String getName() { return name; }
}
