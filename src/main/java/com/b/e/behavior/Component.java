package com.b.e.behavior;

/**
 * Something whose state changes are reported to the behaviors attached to it.
 */
public interface Component {
}
