/*
 * Contact record that adds an origin vector, a normal vector and an index starting at -1 to a
 * ContactCache built with 4, 4.
 */
package com.b.e.q.geom;

import com.game.engine.math.vector.Vector3;

public class Intersection extends ContactCache {
        private final Vector3 origin = new Vector3();
        private final Vector3 normal = new Vector3();
        private int index2 = -1;
        public Intersection() {
                super(4, 4);
        }
}
