package com.game.level;

import com.b.e.social.Activatable;

/**
 * An Activatable that can adjust the value computed by a StatModifier.
 */
public interface ModifierCallback extends Activatable
{
    /**
     * Returns the adjusted value for currBase; referenceBase is the target's reference value.
     */
    public int applyTo(StatModifier target, int referenceBase, int currBase);
    
    public void reset();
}
