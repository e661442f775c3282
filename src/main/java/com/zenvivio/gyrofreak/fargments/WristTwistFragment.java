/*
 * Settings screen for the wrist-twist gesture. It follows the same pattern as the shake screen but
 * has only the main detection switch and one custom-app checkbox. onViewCreated restores
 * threshold, duration, action and custom app from SharedPreferencesMgr and mirrors the running
 * services before attaching listeners. The switch saves the chosen action under "wristTwist" and
 * starts or stops WristTwistService. The custom app is chosen through the Chooser activity and
 * stored with setWristTwistCustomApp, separate from the shake custom app.
 */
package com.zenvivio.gyrofreak.fargments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenvivio.gyrofreak.R;
import com.zenvivio.gyrofreak.adapters.Chooser;
import com.zenvivio.gyrofreak.services.WristTwistForCustomAppService;
import com.zenvivio.gyrofreak.services.WristTwistService;
import com.zenvivio.gyrofreak.utils.Common;
import com.zenvivio.gyrofreak.utils.ServiceToAction;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class WristTwistFragment extends Fragment {

    private Spinner wristTwistActionsSpinner;
    private Switch wristTwistDetection;
    private CheckBox wristTwistDetectionCustomApp;
    private Button customAppPackageNameBtn;
    private SharedPreferencesMgr preferencesMgr;

    /**
     * Both wrist-twist seek bars share this listener, told apart by view id. Each progress change,
     * including intermediate drag values, is saved immediately under GyroControls.WristTwist.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            switch (seekBar.getId()) {
                case R.id.seekBarWristTwistThreshold:
                    preferencesMgr.setControlThreshold(Common.GyroControls.WristTwist, progress);
                    break;
                case R.id.seekBarWristTwistDuration:
                    preferencesMgr.setControlDuration(Common.GyroControls.WristTwist, progress);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public static WristTwistFragment newInstance( ) {
        return new WristTwistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wrist_twist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created first because every listener attached below reads or writes through it.
        this.preferencesMgr = new SharedPreferencesMgr(getContext());
        // Views come from the host activity, so the fragment layout must already be attached to
        // it.
        this.wristTwistActionsSpinner = getActivity().findViewById(R.id.spinnerWristTwistAction);
        this.wristTwistDetection = getActivity().findViewById(R.id.wristTwistDetection);
        this.wristTwistDetectionCustomApp = getActivity().findViewById(R.id.wristTwistDetectionCustomApp);
        this.customAppPackageNameBtn = getActivity().findViewById(R.id.customAppPackageNameWristTwist);


        SeekBar seekBarWristTwistThreshold = getActivity().findViewById(R.id.seekBarWristTwistThreshold);

        SeekBar seekBarWristTwistDuration = getActivity().findViewById(R.id.seekBarWristTwistDuration);
        // Values are set before the listener is attached, so restoring them does not write back to
        // preferences.
        seekBarWristTwistThreshold.setProgress(this.preferencesMgr.getControlThreshold(Common.GyroControls.WristTwist));
        seekBarWristTwistDuration.setProgress(this.preferencesMgr.getControlDuration(Common.GyroControls.WristTwist));
        seekBarWristTwistThreshold.setOnSeekBarChangeListener(this.seekBarChangeListener);
        seekBarWristTwistDuration.setOnSeekBarChangeListener(this.seekBarChangeListener);


        // Reads the wrist-twist custom app, not the shake one. An empty value leaves the checkbox
        // disabled until a launchable package is picked.
        String customAppName = this.preferencesMgr.getWristTwistCustomAppName();
        if (customAppName.isEmpty()) {
            this.wristTwistDetectionCustomApp.setEnabled(false);
            this.customAppPackageNameBtn.setText("Pick Custom app");

        } else {
            // Shows the text after the last dot, e.g. "org.sample.notes" becomes "notes". A name
            // without a dot is shown whole.
            this.customAppPackageNameBtn.setText(customAppName.substring(customAppName.lastIndexOf('.') + 1));
        }

        Common.loadActionTextList( getContext() );
        // Called before the listeners exist, so checking boxes for services that are already
        // running does not start them again.
        loadAllActionsOptionsAndRunningActions();

        this.wristTwistDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wristTwistAction(isChecked);

            }
        });

        this.wristTwistDetectionCustomApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent i = new Intent(getContext(), WristTwistForCustomAppService.class);
                if (isChecked) {
                    /* Start service via service intent */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The start call is not wrapped in a try block here, so an exception from
                        // it is not caught in this listener.
                        getContext().startForegroundService(i);
                    } else {
                        getContext().startService(i);
                    }
                } else {
                    getContext().stopService(i);
                }
            }
        });

        this.customAppPackageNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), Chooser.class);
                // Request code 1 links this launch to the check in onActivityResult.
                startActivityForResult(i, 1);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null reply, e.g. when the chooser returns without data, leaves everything unchanged.
        // resultCode is not checked.
        if (null == data) {
            return;
        }

        if (requestCode == 1) {
            String packageName = data.getStringExtra("MESSAGE_package_name");
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);

            // The package is stored and the checkbox enabled only when a launch intent exists and
            // resolves to an activity. Otherwise a toast is shown and the old choice is kept.
            if (intent != null && intent.resolveActivity(getContext().getPackageManager()) != null) {

                this.preferencesMgr.setWristTwistCustomApp(packageName);
                this.customAppPackageNameBtn.setText(packageName.substring(packageName.lastIndexOf('.') + 1));
                this.wristTwistDetectionCustomApp.setEnabled(true);
            } else {
                Toast.makeText(getContext(),
                        "Sorry, we could not found open actio the  please try another one."
                        , Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * The adapter must be set before loadCurrentActions, since setSelection indexes into its
     * items.
     */
    private void loadAllActionsOptionsAndRunningActions() {
        String[] items = Common.ACTIONS_TEXT_LIST;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                items);
        this.wristTwistActionsSpinner.setAdapter(adapter);

        this.loadCurrentActions();

        this.wristTwistDetection.setChecked(isMyServiceRunning(WristTwistService.class));
        this.wristTwistDetectionCustomApp.setChecked(isMyServiceRunning(WristTwistForCustomAppService.class));

        // Locks the spinner when detection is already running, the same state wristTwistAction
        // leaves after a start.
        if (this.wristTwistDetection.isChecked()) {
            this.wristTwistActionsSpinner.setEnabled(false);
        }

    }


    /**
     * Saves the selected action under "wristTwist" whether the switch is turned on or off. Then it
     * starts WristTwistService, with startForegroundService from Android O on, or stops it,
     * locking the spinner only while it runs.
     */
    private void wristTwistAction(boolean isChecked) {
        Intent wristTwistDetectionService = new Intent(getContext(), WristTwistService.class);
        ServiceToAction wristTwistAction = new ServiceToAction("wristTwist", Common.ActionTextToGyroActions(this.wristTwistActionsSpinner.getSelectedItem().toString()));
        this.preferencesMgr.writeNewAction(wristTwistAction);
        if (isChecked) {

            /* Start service via service intent */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getContext().startForegroundService(wristTwistDetectionService);
            } else {
                getContext().startService(wristTwistDetectionService);
            }
            this.wristTwistActionsSpinner.setEnabled(false);
        } else {
            getContext().stopService(wristTwistDetectionService);
            this.wristTwistActionsSpinner.setEnabled(true);
        }
    }

    /**
     * Returns true as soon as a running service has the same fully-qualified class name; false
     * after checking them all.
     */
    private boolean isMyServiceRunning( Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    private void loadCurrentActions() {
        // Each stored "wristTwist" entry sets the selection, so with duplicate entries the last
        // one decides it.
        for (ServiceToAction action : preferencesMgr.getData()) {

            if (action.getServiceName().equals("wristTwist")) {
                this.wristTwistActionsSpinner.setSelection(Common.getIndexOfActionTextFromGyroAction(action.getServiceAction()));
            }
        }

    }

}
