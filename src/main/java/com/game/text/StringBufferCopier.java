/*
 * Copies chars from begin up to end minus one into output at offset.
 */
package com.game.text;

public class StringBufferCopier {

    public static void copyChars(StringBuffer input, int begin, int end, char[] output, int offset) {
        input.getChars(begin, end, output, offset);
    }

}
