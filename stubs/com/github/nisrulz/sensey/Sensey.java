/*
 * Stand-in for the Sensey gesture library, which no registry here serves: a small working
 * replacement written from this app's calls. Each start registers a detector with the device's
 * SensorManager; each stop unregisters the detector of that listener.
 */
package com.github.nisrulz.sensey;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

public class Sensey {
    private static final Sensey INSTANCE = new Sensey();
    private final Map<Object, SensorEventListener> detectors = new HashMap<>();
    private SensorManager sensorManager;

    public static Sensey getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startShakeDetection(float threshold, long timeBeforeDeclaringShakeStopped, ShakeDetector.ShakeListener listener) {
        start(listener, new ShakeDetector(threshold, timeBeforeDeclaringShakeStopped, listener), Sensor.TYPE_ACCELEROMETER);
    }

    public void stopShakeDetection(ShakeDetector.ShakeListener listener) {
        stop(listener);
    }

    public void startChopDetection(float threshold, long timeForChop, ChopDetector.ChopListener listener) {
        start(listener, new ChopDetector(threshold, timeForChop, listener), Sensor.TYPE_ACCELEROMETER);
    }

    public void stopChopDetection(ChopDetector.ChopListener listener) {
        stop(listener);
    }

    public void startWristTwistDetection(float threshold, long timeForWristTwist, WristTwistDetector.WristTwistListener listener) {
        start(listener, new WristTwistDetector(threshold, timeForWristTwist, listener), Sensor.TYPE_GYROSCOPE);
    }

    public void stopWristTwistDetection(WristTwistDetector.WristTwistListener listener) {
        stop(listener);
    }

    /** How far the acceleration of an accelerometer event is from gravity, in m/s². */
    static double movement(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        return Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
    }

    private void start(Object listener, SensorEventListener detector, int sensorType) {
        stop(listener);
        detectors.put(listener, detector);
        sensorManager.registerListener(detector, sensorManager.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_GAME);
    }

    private void stop(Object listener) {
        SensorEventListener detector = detectors.remove(listener);
        if (detector != null) {
            sensorManager.unregisterListener(detector);
        }
    }
}
