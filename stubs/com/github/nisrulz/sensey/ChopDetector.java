/*
 * Stand-in for the Sensey gesture library (see Sensey): a chop is a sharp accelerometer swing,
 * movement beyond the threshold (m/s² away from gravity) that is over within the given time.
 */
package com.github.nisrulz.sensey;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ChopDetector implements SensorEventListener {
    private final float threshold;
    private final long timeForChop;
    private final ChopListener listener;
    private long swingStartMillis = -1;

    ChopDetector(float threshold, long timeForChop, ChopListener listener) {
        this.threshold = threshold;
        this.timeForChop = timeForChop;
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = event.timestamp / 1000000;
        if (Sensey.movement(event) > threshold) {
            if (swingStartMillis < 0) {
                swingStartMillis = now;
            }
        } else if (swingStartMillis >= 0) {
            if (now - swingStartMillis <= timeForChop) {
                listener.onChop();
            }
            swingStartMillis = -1;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ChopListener {
        void onChop();
    }
}
