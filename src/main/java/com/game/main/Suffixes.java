/*
 * Appends "_sz1" when the suffix number is 1 or less, and the default "_sz0" otherwise.
 */
package com.game.main;

public abstract class Suffixes
{
    private static String strDefaultSuffix = "_sz0";

    //**** Methods *******************************************************************************************

    public static String withSuffix(String str, int suffix)
    {
        return (suffix <= 1) ? str + "_sz1" : str + strDefaultSuffix;
    }
}
