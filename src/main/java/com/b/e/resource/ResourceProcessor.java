/*
 * Callback that the ResourceUtil notify helpers hand a ResourceBank.
 */
package com.b.e.resource;

public interface ResourceProcessor {
    void process(ResourceBank bank);
}
