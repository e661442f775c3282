/*
 * Runs wrist-twist detection as a foreground Android service for as long as the service exists.
 * onCreate posts the service notification through App and starts Sensey. It then reads the action
 * stored for "wristTwist", the threshold, the duration and the vibrate flag from
 * SharedPreferencesMgr, and registers one listener. On each twist the listener runs the chosen
 * action through Common and may vibrate. onDestroy unregisters that same listener instance.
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
import com.zenvivio.gyrofreak.utils.ServiceToAction;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class WristTwistService extends Service {

    /**
     * Set only by loadSelectedAction during onCreate; it stays null if no stored entry is named
     * "wristTwist".
     */
    private Common.GyroActions selectedAction;
    private WristTwistDetector.WristTwistListener wristTwistListener;
    private boolean isSupposeToVibrate = false;

    @Override
    public void onCreate() {
        super.onCreate();

        new App().createServiceNotification(this);

        Toast.makeText(getApplicationContext(), "start listen to wrist twist", Toast.LENGTH_SHORT).show();

        Sensey.getInstance().init(getApplicationContext());

        loadSelectedAction();

        // The listener reads selectedAction and isSupposeToVibrate when a twist fires, not when it
        // is built, so the flag assigned further down still takes effect.
        wristTwistListener = new WristTwistDetector.WristTwistListener() {
            @Override
            public void onWristTwist() {
                Toast.makeText(getApplicationContext(), "wrist twist detected", Toast.LENGTH_SHORT).show();
                Common.PickSelectedAction(getApplicationContext(), selectedAction);

                if (isSupposeToVibrate)
                    Common.Vibrate(getApplicationContext());
            }
        };

        SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(this);
        // getControlThreshold returns an int that is widened to float here; with nothing stored
        // the values are threshold 5 and duration 200.
        float wristTwistThreshold = sharedPreferencesMgr.getControlThreshold(Common.GyroControls.WristTwist);
        int wristTwistDuration = sharedPreferencesMgr.getControlDuration(Common.GyroControls.WristTwist);

        isSupposeToVibrate = sharedPreferencesMgr.isVibrateOnGestureDetect();

        Sensey.getInstance().startWristTwistDetection(wristTwistThreshold, wristTwistDuration, wristTwistListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it;
        // detection is set up in onCreate, not here.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Toast.makeText(getApplicationContext(), "stop listen to wrist twist", Toast.LENGTH_SHORT).show();

        // Must pass the same listener object that startWristTwistDetection received so Sensey can
        // find and remove it.
        Sensey.getInstance().stopWristTwistDetection(wristTwistListener);
    }

    /**
     * Loads the action only while selectedAction is null; every entry is scanned and the last one
     * named "wristTwist" wins.
     */
    private void loadSelectedAction() {
        if (selectedAction != null)
            return;

        SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(this);
        ServiceToAction[] serviceToActionList = sharedPreferencesMgr.getData();

        for (ServiceToAction stp : serviceToActionList){
            if (stp.getServiceName().equals("wristTwist")) {
                selectedAction = stp.getServiceAction();

            }
        }
    }
}
