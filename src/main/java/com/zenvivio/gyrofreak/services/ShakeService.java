/*
 * Runs a configurable action each time Sensey reports that a shake has ended. onCreate resolves
 * the action first through loadSelectedAction, which looks for the stored ServiceToAction entry
 * named "shake". It then builds the listener, reads the shake threshold, duration and vibrate
 * flag, and starts detection. onDestroy stops detection with the same listener. The action and the
 * flag stay fixed until the service is recreated.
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
import com.zenvivio.gyrofreak.utils.Common.GyroActions;
import com.zenvivio.gyrofreak.utils.Common.GyroControls;
import com.zenvivio.gyrofreak.utils.ServiceToAction;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class ShakeService extends Service {
    ShakeDetector.ShakeListener shakeListener;
    private boolean isSupposeToVibrate = false;
    /**
     * Stays null if no stored entry is named "shake", and in that case null is passed to
     * PickSelectedAction.
     */
    private GyroActions selectedAction;


    @Override
    public void onCreate() {
        super.onCreate();
        new App().createServiceNotification(this);
        Toast.makeText(getApplicationContext(), "start listen to shake", Toast.LENGTH_SHORT).show();
        Sensey.getInstance().init(getApplicationContext());
        // Runs before detection starts so that the first shake already has its action.
        loadSelectedAction();

        shakeListener = new ShakeDetector.ShakeListener() {
            @Override
            public void onShakeStopped() {
                Toast.makeText(getApplicationContext(), "shake detected", Toast.LENGTH_SHORT).show();
                // The action runs before the optional vibration.
                Common.PickSelectedAction(getApplicationContext(), selectedAction);

                if (isSupposeToVibrate)
                    Common.Vibrate(getApplicationContext());
            }

            // Only the end of a shake acts; its start is ignored.
            @Override
            public void onShakeDetected() {
            }
        };


        SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(this);
        // These are the shared GyroControls.Shake settings used by all the shake services here.
        float shakeThreshold = sharedPreferencesMgr.getControlThreshold(GyroControls.Shake);
        int shakeTimeForwardMilles = sharedPreferencesMgr.getControlDuration(GyroControls.Shake);
        isSupposeToVibrate = sharedPreferencesMgr.isVibrateOnGestureDetect();

        Sensey.getInstance().startShakeDetection(shakeThreshold, shakeTimeForwardMilles, shakeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(getApplicationContext(), "stop listen to shake", Toast.LENGTH_SHORT).show();
        Sensey.getInstance().stopShakeDetection(shakeListener);
    }

    /**
     * Goes through every entry, so the last one named "shake" wins; for example, [("shake",A),
     * ("chop",B), ("shake",C)] gives C. Once an action is set, the null check makes later calls do
     * nothing.
     */
    private void loadSelectedAction(){
        if (selectedAction == null){
            SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(this);
            ServiceToAction[] activate = sharedPreferencesMgr.getData();

            for (ServiceToAction action : activate) {
                // The comparison is exact and case-sensitive.
                if (action.getServiceName().equals("shake"))
                    selectedAction = action.getServiceAction();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated after its process is killed.
        return START_NOT_STICKY;
    }
}
