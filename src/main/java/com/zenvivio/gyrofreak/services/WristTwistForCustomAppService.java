/*
 * Launches a user-chosen app each time Sensey reports a wrist twist. onCreate reads the
 * wrist-twist threshold, duration and vibrate flag once and starts detection with a listener kept
 * in a field. onDestroy stops detection with that same listener. The package name comes from the
 * wrist-twist key and is read again on every twist, so a new choice applies without restarting the
 * service.
 */
package com.zenvivio.gyrofreak.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.github.nisrulz.sensey.Sensey;
import com.github.nisrulz.sensey.WristTwistDetector;
import com.zenvivio.gyrofreak.utils.App;
import com.zenvivio.gyrofreak.utils.Common;
import com.zenvivio.gyrofreak.utils.Common.GyroControls;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class WristTwistForCustomAppService extends Service {
    /**
     * startWristTwistDetection and stopWristTwistDetection both receive this one instance.
     */
    private WristTwistDetector.WristTwistListener wristTwistListener;
    /**
     * Set once in onCreate before detection starts, so a later preference change needs a service
     * restart.
     */
    private boolean isSupposeToVibrate = false;


    @Override
    public void onCreate() {
        super.onCreate();
        new App().createServiceNotification(this);
        Toast.makeText(getApplicationContext(), "start listen to wrist twist", Toast.LENGTH_SHORT).show();
        Sensey.getInstance().init(getApplicationContext());

        // On each twist it shows a toast, vibrates if enabled, and then launches the stored app.
        wristTwistListener = new WristTwistDetector.WristTwistListener() {
            @Override
            public void onWristTwist() {
                Toast.makeText(getApplicationContext(), "wrist twist detected", Toast.LENGTH_SHORT).show();

                if (isSupposeToVibrate)
                    Common.Vibrate(getApplicationContext());

                // open custom app
                SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(getApplicationContext());
                // This uses the wrist-twist key, separate from the shake and chop custom app
                // names.
                String appName = sharedPreferencesMgr.getWristTwistCustomAppName();

                // A null result, meaning no launchable activity was found for the name, leaves
                // nothing started.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appName);
                if (launchIntent != null)
                    startActivity(launchIntent);
            }
        };


        SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(this);
        // The wrist-twist threshold and duration are passed unchanged to startWristTwistDetection.
        float wristTwistThreshold = sharedPreferencesMgr.getControlThreshold(GyroControls.WristTwist);
        int wristTwistTimeForwardMilles = sharedPreferencesMgr.getControlDuration(GyroControls.WristTwist);
        isSupposeToVibrate = sharedPreferencesMgr.isVibrateOnGestureDetect();

        // Started last, once the listener and vibrate flag are in place.
        Sensey.getInstance().startWristTwistDetection(wristTwistThreshold, wristTwistTimeForwardMilles, wristTwistListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(getApplicationContext(), "stop listen to wrist twist", Toast.LENGTH_SHORT).show();
        Sensey.getInstance().stopWristTwistDetection(wristTwistListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not recreated after its process is killed, and start requests do no extra work.
        return START_NOT_STICKY;
    }
}
