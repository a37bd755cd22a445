/*
 * Holds four consecutive integer resource ids as constants.
 */
package com.game.resources.android;

public final class AppResources {

    public static final class ResourceIds {

        /**
         * Set in a static block, these are not compile-time constants, so other classes read them
         * at run time and cannot use them as switch labels.
         */
        public static final int firstId;
        public static final int secondId;
        public static final int thirdId;
        public static final int fourthId;

        static {
            firstId = 0x7f0d003a;
            secondId = 0x7f0d003b;
            thirdId = 0x7f0d003c;
            fourthId = 0x7f0d003d;
        }

    }

}
