/*
 * Declares a subclass of StaticTransform that adds no members of its own.
 */
package com.engine.android.math.transform;

import com.b.e.q.transform.StaticTransform;

public class MathAdapter extends StaticTransform {
}
