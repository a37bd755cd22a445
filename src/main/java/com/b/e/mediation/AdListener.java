/*
 * Receives the boolean state that AdCache.notifyFilters broadcasts.
 */
package com.b.e.mediation;

public interface AdListener {
    void onStateChanged(boolean z);
}
