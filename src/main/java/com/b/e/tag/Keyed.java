/*
 * Anything that exposes an int key, which TagUtils searches and CodeMatcher compares.
 */
package com.b.e.tag;

public interface Keyed {
    int getKey2();
}
