/*
 * Static tables of per-axis velocity and deviation property names and of body type names, plus
 * boolToString, which maps true to "TRUE" and false to "FALSE".
 */
package com.b.e.scene;

public abstract class FlagStrings {

    private static final String[] VELOCITY_X_NAMES = { "velocityX", "velocityY", "velocityY", };

    private static final String[] VELOCITY_MIN_NAMES = { "velocityDevMinX", "velocityDevMinY", "velocityDevMinZ", };

    private static final String[] VELOCITY_MAX_NAMES = { "velocityDevMaxX", "velocityDevMaxY", "velocityDevMaxZ", };

    private static final String[] BODY_TYPE_NAMES = { "STATIC", "DYNAMIC", "KINEMATIC", };

    public static String boolToString(boolean value) {
        return (value) ? "TRUE" : "FALSE";
    }

}
