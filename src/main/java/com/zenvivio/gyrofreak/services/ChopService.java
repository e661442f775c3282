/*
 * Runs a configurable action each time Sensey reports a chop gesture. onCreate first resolves the
 * action through loadSelectedAction. It then builds the listener, reads the chop threshold,
 * duration and vibrate flag, and starts detection. onDestroy stops detection with the same
 * listener. The action and the vibrate flag are fixed for the life of the instance, so preference
 * changes apply only after the service is recreated.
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
import com.zenvivio.gyrofreak.utils.Common.GyroActions;
import com.zenvivio.gyrofreak.utils.Common.GyroControls;
import com.zenvivio.gyrofreak.utils.ServiceToAction;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class ChopService extends Service {
    private ChopDetector.ChopListener chopListener;
    /**
     * Stays null until loadSelectedAction finds an entry named "chop"; if none matches, null is
     * what PickSelectedAction receives on each chop.
     */
    private GyroActions selectedAction;
    private boolean isSupposeToVibrate = false;


    @Override
    public void onCreate() {
        super.onCreate();
        new App().createServiceNotification(this);
        Toast.makeText(getApplicationContext(), "start listen to chop", Toast.LENGTH_SHORT).show();
        Sensey.getInstance().init(getApplicationContext());
        // Must run before detection starts so that the first chop already has its action.
        loadSelectedAction();

        chopListener = new ChopDetector.ChopListener() {
            @Override
            public void onChop() {
                Toast.makeText(getApplicationContext(), "chop detected", Toast.LENGTH_SHORT).show();
                // The action runs before the optional vibration, which is the reverse of the
                // custom-app services.
                Common.PickSelectedAction(getApplicationContext(), selectedAction);

                if (isSupposeToVibrate)
                    Common.Vibrate(getApplicationContext());
            }
        };


        SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(this);
        float chopThreshold = sharedPreferencesMgr.getControlThreshold(GyroControls.Chop);
        int chopTimeForwardMilles = sharedPreferencesMgr.getControlDuration(GyroControls.Chop);
        isSupposeToVibrate = sharedPreferencesMgr.isVibrateOnGestureDetect();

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

    /**
     * Scans every entry without stopping at the first match, so the last entry named "chop" wins.
     * For example, [("chop",A), ("shake",B), ("chop",C)] yields C. The null check turns any
     * further call into a no-op once an action has been set.
     */
    private void loadSelectedAction(){
        if (selectedAction == null){
            SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(this);
            ServiceToAction[] activate = sharedPreferencesMgr.getData();

            for (ServiceToAction action : activate) {
                // The match is exact and case-sensitive, so "Chop" would not select anything.
                if (action.getServiceName().equals("chop"))
                    selectedAction = action.getServiceAction();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated after its process is killed, and start requests do no extra
        // work.
        return START_NOT_STICKY;
    }
}
