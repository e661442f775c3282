/*
 * Stand-in for the Sensey gesture library (see Sensey): a shake is accelerometer movement beyond
 * the threshold (m/s² away from gravity); it stops once the device has been still for the given
 * time.
 */
package com.github.nisrulz.sensey;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {
    private final float threshold;
    private final long timeBeforeDeclaringShakeStopped;
    private final ShakeListener listener;
    private boolean shaking;
    private long lastShakeMillis;

    ShakeDetector(float threshold, long timeBeforeDeclaringShakeStopped, ShakeListener listener) {
        this.threshold = threshold;
        this.timeBeforeDeclaringShakeStopped = timeBeforeDeclaringShakeStopped;
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = event.timestamp / 1000000;
        if (Sensey.movement(event) > threshold) {
            if (!shaking) {
                shaking = true;
                listener.onShakeDetected();
            }
            lastShakeMillis = now;
        } else if (shaking && now - lastShakeMillis >= timeBeforeDeclaringShakeStopped) {
            shaking = false;
            listener.onShakeStopped();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ShakeListener {
        void onShakeDetected();

        void onShakeStopped();
    }
}
