/*
 * Launches a user-chosen app each time Sensey reports that a shake has ended. onCreate reads the
 * shake threshold, duration and vibrate flag from preferences once and starts detection with a
 * listener kept in a field. onDestroy stops detection with that same listener. The package name is
 * read again on every shake, so a new choice applies without restarting the service.
 */
package com.zenvivio.gyrofreak.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.github.nisrulz.sensey.Sensey;
import com.github.nisrulz.sensey.ShakeDetector;
import com.zenvivio.gyrofreak.utils.App;
import com.zenvivio.gyrofreak.utils.Common;
import com.zenvivio.gyrofreak.utils.Common.GyroControls;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class ShakeForCustomAppService extends Service {
    /**
     * Shared between onCreate and onDestroy so both detection calls get the same instance.
     */
    ShakeDetector.ShakeListener shakeListener;
    private boolean isSupposeToVibrate = false;


    @Override
    public void onCreate() {
        super.onCreate();
        new App().createServiceNotification(this);
        Toast.makeText(getApplicationContext(), "start listen to shake", Toast.LENGTH_SHORT).show();
        Sensey.getInstance().init(getApplicationContext());

        // The work runs in onShakeStopped, so the app opens after the shaking ends rather than
        // when it begins.
        shakeListener = new ShakeDetector.ShakeListener() {
            @Override
            public void onShakeStopped() {
                Toast.makeText(getApplicationContext(), "shake detected", Toast.LENGTH_SHORT).show();

                if (isSupposeToVibrate)
                    Common.Vibrate(getApplicationContext());

                // open custom app
                SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(getApplicationContext());
                // This service reads the general custom app name; the chop and wrist-twist
                // services each read their own key.
                String appName = sharedPreferencesMgr.getCustomAppName();

                // If no launch intent is found for the name, the result is null and nothing is
                // started.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appName);
                if (launchIntent != null)
                    startActivity(launchIntent);
            }

            @Override
            public void onShakeDetected() {
                // not in use
            }
        };


        SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(this);
        // These are the GyroControls.Shake settings, the same ones every shake service here reads.
        float shakeThreshold = sharedPreferencesMgr.getControlThreshold(GyroControls.Shake);
        int shakeTimeForwardMilles = sharedPreferencesMgr.getControlDuration(GyroControls.Shake);
        isSupposeToVibrate = sharedPreferencesMgr.isVibrateOnGestureDetect();

        // Started last, after the listener and vibrate flag exist.
        Sensey.getInstance().startShakeDetection(shakeThreshold, shakeTimeForwardMilles, shakeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(getApplicationContext(), "stop listen to shake", Toast.LENGTH_SHORT).show();
        Sensey.getInstance().stopShakeDetection(shakeListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not recreated after its process is killed.
        return START_NOT_STICKY;
    }
}
