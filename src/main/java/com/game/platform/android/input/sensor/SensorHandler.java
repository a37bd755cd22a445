/*
 * Feeds accelerometer and game rotation vector readings into the input pipeline. Each call to
 * onCountChanged registers or unregisters this listener for one sensor type. onSensorChanged then
 * queues each reading under its sensor's array index (0 or 1) as the type, with a timestamp taken
 * from the sink.
 */
package com.game.platform.android.input.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.b.e.al.input.InputManager;
import com.b.e.al.b.pipeline.Pipeline;
import com.util.array.PrimitiveArrays;
import com.game.platform.android.input.AndroidInputHandler;

public class SensorHandler extends Pipeline implements
		SensorEventListener {

	private SensorManager sensorManager;
	
	/**
	 * Slot order fixes the type numbers: 0 is the accelerometer and 1 the game rotation vector. A
	 * slot stays null when the device lacks that sensor.
	 */
	private Sensor[] sensors = new Sensor[2];
	
	public SensorHandler(InputManager manager, Activity activity) {
		super(manager);
		
		sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		
		sensors[0] = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensors[1] = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
    }
	
	/**
	 * Fired when the accuracy of the sensor changes.
	 * 
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	@Override
	public void onAccuracyChanged (Sensor sensor, int accuracy) {
		// We'll ignore this case
	}

	/**
	 * Fired when the sensor changes. Readings of sensors that are in use are queued.
	 */
	@Override
	public void onSensorChanged (SensorEvent event) {
		// A sensor not in the array gives -1 and is dropped, as is a reading whose type count is
		// zero.
		int index = PrimitiveArrays.indexOfRef(sensors,event.sensor);
		if (index != -1 && counts[index] > 0) enqueue(index,((AndroidInputHandler)sink).getSensorTimestamp(event),event.values);
	}
	
	@Override
	protected void onCountChanged(int type, boolean adding) {
		super.onCountChanged(type,adding);
		Sensor sensor = sensors[type];
		// A null sensor skips both registering and unregistering, and listening uses the fastest
		// delivery rate.
		if (sensor != null) {
			if (adding) sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_FASTEST);
			else sensorManager.unregisterListener(this,sensor);
		}
	}
	
}
