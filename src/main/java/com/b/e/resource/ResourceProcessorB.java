/*
 * Adds processWith, which notifyAllWith and notifyOne call instead of process.
 */
package com.b.e.resource;

import com.b.e.engine.AppScreen;

public interface ResourceProcessorB extends ResourceProcessor {
    void processWith(ResourceBank bank, AppScreen screen);
}
