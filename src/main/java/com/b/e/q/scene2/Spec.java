package com.b.e.q.scene2;

/**
 * Settings a SceneNode reads when computing its mode and threshold.
 */
public class Spec {
	public Named target;
	/**
	 * SceneNode treats 0 as mode off and 1 as enabling a threshold.
	 */
	public int index;
	public float minValue;
	public float maxValue;
}
