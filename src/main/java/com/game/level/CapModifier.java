/*
 * Limits one named stat to capValue and passes every other stat through unchanged. A
 * ModifierCallback, when given, may adjust the capped value.
 */
package com.game.level;

public class CapModifier extends StatModifier 
{
    private final String statName;
    private final int capValue;
    
    public CapModifier(String name, String description, String statName, int capValue) 
    {
        super(name, description);
        this.statName = statName;
        this.capValue = capValue;
    }

    @Override
    protected int applyModifier(String statName, int targetBase, int currBase, ModifierCallback modifierSource) 
    {
        if (statName.equals(this.statName))
        {
            int cap = capValue;
            
            // The cap applies only while the gain over targetBase is below it. For example, with
            // cap 10, target 5 and current 12, the gain is 7, so 12 becomes 10. With current 20
            // the gain is 15, so 20 is returned as is.
            if ((currBase - targetBase) < cap)
            {
                int newBase = currBase >= cap ? cap : currBase;
                
                if (modifierSource != null)
                    newBase = modifierSource.applyTo(this, targetBase, newBase);                
                
                return newBase;
            }
        }            

        return currBase;
    }

}
