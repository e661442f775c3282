/*
 * Plays an alarm when the accelerometer's total acceleration drops from above 2 to a value
 * strictly between 0.3 and 1.2. onCreate looks up the accelerometer, and each start request
 * registers this service as its listener at normal delay. onDestroy unregisters it. Each sample's
 * magnitude is rounded to two decimals and compared with the previous rounded magnitude kept in
 * lastCheckAccRound, so a trigger depends on two consecutive samples.
 */
package com.zenvivio.gyrofreak.services;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zenvivio.gyrofreak.R;
import com.zenvivio.gyrofreak.utils.App;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FallingService extends Service implements SensorEventListener{
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Starts at 10, which is above 2, so even the very first sample can trigger if it falls inside
     * the range.
     */
    private double lastCheckAccRound = 10;

    @Override
    public void onCreate() {
        super.onCreate();
        new App().createServiceNotification(this);
        Toast.makeText(getApplicationContext(), "start listen to falling", Toast.LENGTH_LONG).show();

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Listening begins only when the service is started, not when it is merely created.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(getApplicationContext(), "stop listen to falling", Toast.LENGTH_LONG).show();
        // unregisterListener(this) removes this listener from every sensor it was registered on.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            fallingDetect(event);
        }
    }

    private void fallingDetect(SensorEvent event) {
        double accX, accY, accZ;
        accX = event.values[0];
        accY = event.values[1];
        accZ = event.values[2];
        // Euclidean length of the acceleration vector; for example, (0.3, 0.4, 0.0) gives 0.5.
        double Sax = Math.sqrt(Math.pow(accX, 2) + Math.pow(accY, 2) + Math.pow(accZ, 2));

        // Locale.ROOT keeps the decimal separator as '.', which Double.parseDouble needs; under a
        // comma locale the text "0,53" would fail to parse.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

        double accRound = 0;
        // If parsing throws, the catch only logs it and lastCheckAccRound keeps its old value, so
        // the next sample is compared with the last good one.
        try {
            // Round-trips through text to cut the magnitude to two decimals; for example, 0.5347
            // becomes "0.53" and then 0.53.
            accRound = Double.parseDouble(df.format(Sax));

            // Both bounds are exclusive. For example, a previous value of 9.81 followed by 0.53
            // sounds the alarm, but a following 0.60 does not, because the previous value 0.53 is
            // no longer above 2.
            if (accRound > 0.3 && accRound < 1.2 && lastCheckAccRound > 2){
                Toast.makeText(getApplicationContext(), "fall detected", Toast.LENGTH_SHORT).show();
                // Points at the raw alarm resource inside this app's own package.
                Uri notification = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarm_dubstep);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }

            // Updated after every parsed sample, whether or not the alarm sounded.
            lastCheckAccRound = accRound;
        }
        catch (NumberFormatException nfe) {
            // An error on the double parsing
            Log.d("exception", "fallingDetect: number format exception");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
