package com.core.util;

/**
 * An {@link Activatable} subtype.
 */
public interface ActivatableRef extends Activatable
{
}
