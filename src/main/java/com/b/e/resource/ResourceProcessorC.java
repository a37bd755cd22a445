/*
 * Adds no members to ResourceProcessor.
 */
package com.b.e.resource;

public interface ResourceProcessorC extends ResourceProcessor {
}
