/*
 * Adds nothing, so ResourceUtil.notifyAll calls its process like any other processor.
 */
package com.b.e.resource;

public interface ResourceProcessorA extends ResourceProcessor {
}
