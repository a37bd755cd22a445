package com.b.e.tag;

/**
 * A string table looked up by integer codes.
 */
public interface StringTable {
    String getDescription(int i);

    /**
     * Same as getDescription.
     */
    String get(int i);

    /**
     * Same as getDescription.
     */
    String fetchData(int i);

    /**
     * Same as getDescription.
     */
    String getString(int i);

    /**
     * Same as getFlags.
     */
    int getDefaultIndex();

    String getDefault(int i);

    String getName(int i);

    String getNameFor(int i, int i2);

    String lookup(int i, int i2);

    /**
     * Default lookup mode (flags for getNameFor).
     */
    int getFlags();
}
