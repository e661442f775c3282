/*
 * Wakes the screen when ambient light goes dark and then turns bright again. onCreate registers an
 * anonymous listener on the default light sensor if the device has one, and onDestroy unregisters
 * it. The listener records in isNewLightEvent whether a dark reading has been seen since the last
 * wake. It reads the threshold from preferences on every event, so a change applies at once.
 */
package com.zenvivio.gyrofreak.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.zenvivio.gyrofreak.utils.App;
import com.zenvivio.gyrofreak.utils.Common.GyroControls;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class LightSensorService extends Service {

    Sensor lightSensor;
    SensorManager mySensorManager;
    /**
     * True means it is waiting for darkness, and false means darkness was seen and it is waiting
     * for light. Starting at true keeps a bright first reading from waking the screen.
     */
    boolean isNewLightEvent = true;
    SharedPreferencesMgr sharedPreferencesMgr;

    @Override
    public void onCreate() {
        super.onCreate();
        new App().createServiceNotification(this);

        // light sensor
        sharedPreferencesMgr = new SharedPreferencesMgr(getApplicationContext());
        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // On a device without a light sensor nothing is registered, and the service never wakes
        // the screen.
        if (lightSensor != null)
            mySensorManager.registerListener(lightSensorLstener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(getApplicationContext(), "stop listen to light sensor", Toast.LENGTH_SHORT).show();
        mySensorManager.unregisterListener(lightSensorLstener, lightSensor);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    private SensorEventListener lightSensorLstener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Fetched on every event rather than cached, so the listener always uses the current
            // preference.
            int lightThreshold = sharedPreferencesMgr.getControlThreshold(GyroControls.Light);

            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                Log.d("sensor", "onSensorChanged: " + event.values[0]);

                // Light readings are in lux, with a gap around 10: dark means below 10 minus the
                // threshold, and bright means above 10 plus it. With a threshold of 3, a reading
                // of 6 arms, a later 14 wakes the screen, and readings from 7 to 13 change
                // nothing.
                if (event.values[0] < 10 - lightThreshold) {
                    if (isNewLightEvent)
                        isNewLightEvent = false;
                }

                // Requires an earlier dark reading, and resets the flag so the next wake needs
                // darkness again.
                if (!isNewLightEvent && event.values[0] > 10 + lightThreshold) { //on light turned on
                    isNewLightEvent = true;
                    turnOnScreen();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // not in use
        }
    };

    /**
     * Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on. The lock is released straight
     * away, so the service holds no wake lock afterwards.
     */
    private void turnOnScreen()
    {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                , "shakeItApp:lockScreenTag");

        wakeLock.acquire();
        wakeLock.release();
    }
}
