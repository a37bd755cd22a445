/*
 * Turns program arguments into a property bag in which "?" and "v" default to the string "false".
 * Each argument is split by splitArgument and handed to parseArgument, and the first one rejected
 * throws IllegalArgumentException naming it. The accepted forms are the single flags "?" and "v"
 * and propertyInt:name=integer.
 */
package com.b.e.engine;

import com.b.e.props.PropertyBag;

import java.util.Hashtable;

public class CommandLineOptions extends PropertyBag {


    public CommandLineOptions() {
        this(new String[0]);
    }

    public CommandLineOptions(final String[] array) {
        super(array.length);
        this.snapshotTable();
        this.restore();
        for (int length = array.length, i = 0; i < length; ++i) {
            final String s = array[i];
            if (!this.parseArgument(i, length, splitArgument(s))) {
                throw new IllegalArgumentException("Invalid argument: " + s);
            }
        }
    }

    /**
     * One leading '-' is dropped, then the text splits at the first ':'. A single letter followed
     * by ":/" is not split, so "C:/x" stays whole. Without a split a second leading '-' is also
     * dropped, so "--v" gives "v", while "-propertyInt:LEVEL=3" gives "propertyInt" and "LEVEL=3".
     * An empty argument throws from charAt(0).
     */
    protected static String[] splitArgument(final String s) {
        String substring = s;
        if (s.charAt(0) == '-') {
            substring = s.substring(1, s.length());
        }
        int index = substring.indexOf(58);
        if (index == 1 && (Character.isLowerCase(substring.charAt(0)) || Character.isUpperCase(substring.charAt(0))) && substring.length() >= 3 && substring.charAt(2) == '/') {
            index = -1;
        }
        if (index == -1) {
            return new String[]{(substring.charAt(0) == '-') ? substring.substring(1, substring.length()) : substring};
        }
        return new String[]{substring.substring(0, index), substring.substring(substring.indexOf(58) + 1, substring.length())};
    }

    /**
     * Records the mode the game runs in under the key "MODE".
     */
    public void setMode(final int mode) {
        this.putInt("MODE", mode);
    }

    @Override
    protected void setTable(final Hashtable hashtable) {
        super.setTable(hashtable);
        hashtable.put("?", "false");
        hashtable.put("v", "false");
    }

    /**
     * Returns false for anything it does not recognise. propertyInt needs a name and a value on
     * either side of '=': "LEVEL=3" stores Integer 3 under LEVEL, while "=3", "LEVEL=" and
     * "LEVEL=x" are rejected.
     */
    protected boolean parseArgument(final int n, final int n2, final String[] array) {
        boolean b = false;
        final String s = array[0];
        if (array.length == 1) {
            String s2 = "?";
            if (!s.equals(s2)) {
                s2 = "v";
                if (!s.equals(s2)) {
                    return b;
                }
            }
            this.putObject(s2, "true");
            b = true;
        }
        else if (s.equals("propertyInt")) {
            final String s3 = array[1];
            final int length = s3.length();
            final int index = s3.indexOf(61);
            if (index == -1 || index == 0 || index >= length - 1) {
                return b;
            }
            final String substring = s3.substring(0, index);
            final String substring2 = s3.substring(index + 1);
            Integer value;
            try {
                value = new Integer(Integer.parseInt(substring2));
            }
            catch (NumberFormatException ex) {
                value = null;
            }
            if (value == null) {
                return b;
            }
            this.putObject(substring, value);
            b = true;
        }
        return b;
    }

}
