/*
 * Stand-in for the Sensey gesture library (see Sensey): a wrist twist is a gyroscope rotation
 * faster than the threshold (rad/s) about one axis, and back the other way within the given time.
 */
package com.github.nisrulz.sensey;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class WristTwistDetector implements SensorEventListener {
    private final float threshold;
    private final long timeForWristTwist;
    private final WristTwistListener listener;
    private int twistAxis = -1;
    private float twistDirection;
    private long twistMillis;

    WristTwistDetector(float threshold, long timeForWristTwist, WristTwistListener listener) {
        this.threshold = threshold;
        this.timeForWristTwist = timeForWristTwist;
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = event.timestamp / 1000000;
        for (int axis = 0; axis < 3; axis++) {
            float speed = event.values[axis];
            if (Math.abs(speed) <= threshold) {
                continue;
            }
            if (axis == twistAxis && Math.signum(speed) != twistDirection && now - twistMillis <= timeForWristTwist) {
                twistAxis = -1;
                listener.onWristTwist();
                return;
            }
            twistAxis = axis;
            twistDirection = Math.signum(speed);
            twistMillis = now;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface WristTwistListener {
        void onWristTwist();
    }
}
