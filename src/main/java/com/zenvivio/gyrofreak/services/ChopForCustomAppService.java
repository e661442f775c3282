/*
 * Launches a user-chosen app whenever the Sensey library reports a chop gesture, for as long as
 * this started service exists. onCreate reads the chop threshold, duration and vibrate flag from
 * SharedPreferencesMgr once. It then starts detection with a listener kept in a field, and
 * onDestroy hands that same listener to stopChopDetection. The package name to launch is read
 * again on every chop, so changing it takes effect without restarting the service.
 */
package com.zenvivio.gyrofreak.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.github.nisrulz.sensey.ChopDetector;
import com.github.nisrulz.sensey.Sensey;
import com.zenvivio.gyrofreak.utils.App;
import com.zenvivio.gyrofreak.utils.Common;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class ChopForCustomAppService extends Service {
    /**
     * startChopDetection and stopChopDetection must both receive this one instance.
     */
    private ChopDetector.ChopListener chopListener;
    /**
     * Set once in onCreate before detection starts; the listener reads it on every chop, so a
     * later preference change is seen only after the service is recreated.
     */
    private boolean isSupposeToVibrate = false;


    @Override
    public void onCreate() {
        super.onCreate();
        new App().createServiceNotification(this);
        Toast.makeText(getApplicationContext(), "start listen to chop", Toast.LENGTH_SHORT).show();
        // Sensey is initialised with the application context before the startChopDetection call at
        // the end of this method.
        Sensey.getInstance().init(getApplicationContext());

        // On each chop it shows a toast, vibrates if enabled, and then resolves and starts the
        // stored app; vibration comes before the launch here.
        chopListener = new ChopDetector.ChopListener() {
            @Override
            public void onChop() {
                Toast.makeText(getApplicationContext(), "chop detected", Toast.LENGTH_SHORT).show();

                if (isSupposeToVibrate)
                    Common.Vibrate(getApplicationContext());

                // open custom app
                SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(getApplicationContext());
                String appName = sharedPreferencesMgr.getChopCustomAppName();

                // getLaunchIntentForPackage gives null when no launchable activity is found for
                // that package name, and in that case nothing is started.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appName);
                if (launchIntent != null)
                    startActivity(launchIntent);
            }
        };


        SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(this);
        // The chop threshold and duration go unchanged into startChopDetection.
        float chopThreshold = sharedPreferencesMgr.getControlThreshold(Common.GyroControls.Chop);
        int chopTimeForwardMilles = sharedPreferencesMgr.getControlDuration(Common.GyroControls.Chop);
        isSupposeToVibrate = sharedPreferencesMgr.isVibrateOnGestureDetect();

        // Called last, after the listener and vibrate flag are set, so the first callback already
        // sees both.
        Sensey.getInstance().startChopDetection(chopThreshold, chopTimeForwardMilles, chopListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(getApplicationContext(), "stop listen to chop", Toast.LENGTH_SHORT).show();
        Sensey.getInstance().stopChopDetection(chopListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed, unless a new start request arrives.
        return START_NOT_STICKY;
    }
}
