package com.app.engine.scene.editor;

import com.b.e.al.input.Pointer;

/**
 * One pointer tracked by a TouchRotator during a tick: its last position, the movement summed
 * over the tick (raw and mapped), and the time of the last move.
 */
class TouchPoint {
	Pointer pointer;
	float x;
	float y;
	float deltaX;
	float deltaY;
	float mappedX;
	float mappedY;
	long time;
}
