/*
 * Maps gravity codes to an orientation: 0, 6 and 8 give 0; 1, 7 and 9 give 1; any other code gives
 * -1.
 */
package com.game.platform.view;

import com.b.e.view.RectUtils;

public abstract class GravityHelper extends RectUtils {

    public static int toOrientation(int gravity) {
        switch (gravity) {
            case 0:
            case 6:
            case 8:
                return 0;
            case 1:
            case 7:
            case 9:
                return 1;
        }
        return -1;
    }

}
