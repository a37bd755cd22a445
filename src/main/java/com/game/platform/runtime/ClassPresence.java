/*
 * Reports whether a class name can be resolved with Class.forName.
 */
package com.game.platform.runtime;

import com.app.base.EmptyBase;

public class ClassPresence extends EmptyBase {

    public static boolean isClassLoadable(String clsname) {
        Class cls = null;
        try {
            cls = Class.forName(clsname);
        } catch (ClassNotFoundException ex) {
        }
        // A ClassNotFoundException leaves cls null, so the method returns false.
        return (cls != null);
    }

}
