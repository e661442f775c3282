/*
 * Settings screen for the shake gesture. It shows the stored threshold, duration, chosen action
 * and custom app, mirrors which shake services are already running, and starts or stops those
 * services as the user toggles controls. onViewCreated finds the views in the host activity and
 * fills them from SharedPreferencesMgr and the running-service state. Only after that does it
 * attach listeners, so setting the initial values triggers no writes or service starts. The main
 * switch saves the spinner's action under "shake" before starting or stopping ShakeService. The
 * custom app is picked in the Chooser activity and returned through onActivityResult with request
 * code 1.
 */
package com.zenvivio.gyrofreak.fargments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.zenvivio.gyrofreak.services.ShakeForCustomAppService;
import com.zenvivio.gyrofreak.services.ShakeOpenAssistent;
import com.zenvivio.gyrofreak.services.ShakeOpenCamService;
import com.zenvivio.gyrofreak.services.ShakeService;
import com.zenvivio.gyrofreak.utils.Common;
import com.zenvivio.gyrofreak.utils.ServiceToAction;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class ShakeFragment extends Fragment {

    private Spinner shakeActionsSpinner;
    private Switch shakeDetection;
    private CheckBox shakeDetectionCustomApp;
    private Button customAppPackageNameBtn;
    private CheckBox shakeDetectionOpenCam;
    private SharedPreferencesMgr preferencesMgr;
    private CheckBox shakeDetectionOpenAssistant;

    /**
     * Both seek bars share this listener, which tells them apart by view id. It saves each
     * progress change at once, including every value passed through while dragging.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            switch (seekBar.getId()) {
                case R.id.seekBarShakeThreshold:
                    preferencesMgr.setControlThreshold(Common.GyroControls.Shake, progress);
                    break;
                case R.id.seekBarShakeDuration:
                    preferencesMgr.setControlDuration(Common.GyroControls.Shake, progress);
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


    public static ShakeFragment newInstance() {
        return new ShakeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_shake, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The preferences manager must exist before any listener below can fire, because every
        // listener reads or writes through it.
        this.preferencesMgr = new SharedPreferencesMgr(getContext());
        // Views are looked up in the host activity rather than in the given view, so the inflated
        // fragment layout must already be attached there.
        this.shakeActionsSpinner = getActivity().findViewById(R.id.spinnerShakeAction);
        this.shakeDetection = getActivity().findViewById(R.id.shakeDetection);
        this.shakeDetectionCustomApp = getActivity().findViewById(R.id.shakeDetectionCustomApp);
        this.customAppPackageNameBtn = getActivity().findViewById(R.id.customAppPackageNameShake);
        this.shakeDetectionOpenCam = getActivity().findViewById(R.id.shakeDetectionOpenCam);
        this.shakeDetectionOpenAssistant = getActivity().findViewById(R.id.shakeDetectionOpenAssistant);

        SeekBar seekBarShakeThreshold = getActivity().findViewById(R.id.seekBarShakeThreshold);
        SeekBar seekBarShakeDuration = getActivity().findViewById(R.id.seekBarShakeDuration);
        // Progress is restored before the listener is attached, so setting it does not write the
        // same values straight back to preferences.
        seekBarShakeThreshold.setProgress(this.preferencesMgr.getControlThreshold(Common.GyroControls.Shake));
        seekBarShakeDuration.setProgress(this.preferencesMgr.getControlDuration(Common.GyroControls.Shake));
        seekBarShakeThreshold.setOnSeekBarChangeListener(this.seekBarChangeListener);
        seekBarShakeDuration.setOnSeekBarChangeListener(this.seekBarChangeListener);

        // An empty name means no app has been picked yet. The custom-app checkbox then stays
        // disabled until onActivityResult saves a launchable package.
        String customAppName = this.preferencesMgr.getCustomAppName();
        if (customAppName.isEmpty()) {
            this.shakeDetectionCustomApp.setEnabled(false);
            this.customAppPackageNameBtn.setText("Pick Custom app");
        } else {
            // Only the last dot-separated segment is shown, e.g. "org.sample.notes" becomes
            // "notes". With no dot, lastIndexOf gives -1 and the whole name is shown.
            this.customAppPackageNameBtn.setText(customAppName.substring(customAppName.lastIndexOf('.') + 1));
        }

        // The action text list must be loaded before the spinner adapter is built from
        // Common.ACTIONS_TEXT_LIST.
        Common.loadActionTextList(getContext());
        // This runs before the checked-change listeners below are attached, so matching the
        // switches to running services does not start or stop anything.
        loadAllActionsOptionsAndRunningActions();


        this.shakeDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shakeAction(isChecked);

            }
        });

        this.shakeDetectionOpenCam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Intent i = new Intent(getContext(), ShakeOpenCamService.class);
                if (isChecked) {
                    /* Start service via service intent */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A failed start is logged and unchecks the box again.
                        try {
                            getContext().startForegroundService(i);
                        } catch (Throwable e) {
                            Log.e("error", "exception", e);
                            // Unchecking re-enters this listener with isChecked false, which calls
                            // stopService for the same intent.
                            buttonView.setChecked(false);
                        }
                    } else {
                        getContext().startService(i);
                    }
                } else {
                    getContext().stopService(i);
                }
            }
        });

        this.shakeDetectionOpenAssistant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Intent i = new Intent(getContext(), ShakeOpenAssistent.class);
                if (isChecked) {
                    /* Start service via service intent */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Same start-or-roll-back handling as the camera checkbox: a thrown start
                        // is logged and the box is unchecked.
                        try {
                            getContext().startForegroundService(i);
                        } catch (Throwable e) {
                            Log.e("error", "exception", e);
                            buttonView.setChecked(false);
                        }
                    } else {
                        getContext().startService(i);
                    }
                } else {
                    getContext().stopService(i);
                }
            }
        });

        this.shakeDetectionCustomApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent i = new Intent(getContext(), ShakeForCustomAppService.class);
                if (isChecked) {
                    /* Start service via service intent */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
                // Request code 1 is the value onActivityResult checks to recognise the Chooser's
                // reply.
                startActivityForResult(i, 1);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A reply with no data returns with no change. resultCode is not checked, so any reply
        // that carries data is processed.
        if (null == data) {
            return;
        }

        if (requestCode == 1) {
            String packageName = data.getStringExtra("MESSAGE_package_name");
            // The package is saved only if it has a launch intent that resolves to an activity.
            // Otherwise the previous choice stays and a toast is shown.
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);

            if (intent != null && intent.resolveActivity(getContext().getPackageManager()) != null) {

                this.preferencesMgr.setCustomApp(packageName);
                this.customAppPackageNameBtn.setText(packageName.substring(packageName.lastIndexOf('.') + 1));
                this.shakeDetectionCustomApp.setEnabled(true);
            } else {
                Toast.makeText(getContext(),
                        "Sorry, we could not found open actio the  please try another one."
                        , Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills the spinner, selects the stored shake action, then copies which of the four shake
     * services are running into the switch and checkboxes.
     */
    private void loadAllActionsOptionsAndRunningActions() {
        String[] items = Common.ACTIONS_TEXT_LIST;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                items);
        this.shakeActionsSpinner.setAdapter(adapter);
        this.loadCurrentActions();

        this.shakeDetection.setChecked(isMyServiceRunning(ShakeService.class));
        this.shakeDetectionOpenCam.setChecked(isMyServiceRunning(ShakeOpenCamService.class));
        this.shakeDetectionCustomApp.setChecked(isMyServiceRunning(ShakeForCustomAppService.class));
        this.shakeDetectionOpenAssistant.setChecked(isMyServiceRunning(ShakeOpenAssistent.class));
        // While detection runs, the spinner stays locked, matching the state shakeAction sets when
        // it starts the service.
        if (this.shakeDetection.isChecked()) {
            this.shakeActionsSpinner.setEnabled(false);
        }

    }


    /**
     * Saves the spinner's current action under "shake" on both check and uncheck, then starts or
     * stops ShakeService. The spinner is disabled while the service runs, so the saved action
     * cannot be changed underneath it.
     */
    private void shakeAction(boolean isChecked) {
        Intent shakeDetectionService = new Intent(getContext(), ShakeService.class);
        // The selected text is mapped back to an action value through Common. This needs a
        // selected item, so the adapter must not be empty.
        ServiceToAction shakeAction = new ServiceToAction("shake", Common.ActionTextToGyroActions(this.shakeActionsSpinner.getSelectedItem().toString()));
        this.preferencesMgr.writeNewAction(shakeAction);
        if (isChecked) {
            /* Start service via service intent */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getContext().startForegroundService(shakeDetectionService);
            } else {
                getContext().startService(shakeDetectionService);
            }
            this.shakeActionsSpinner.setEnabled(false);
        } else {
            getContext().stopService(shakeDetectionService);
            this.shakeActionsSpinner.setEnabled(true);
        }

    }


    /**
     * Scans the running services and matches by fully-qualified class name. Returns false when
     * none matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void loadCurrentActions() {
        // Every stored entry named "shake" sets the selection, so with duplicate entries the last
        // one wins.
        for (ServiceToAction action : this.preferencesMgr.getData()) {

            if (action.getServiceName().equals("shake")) {
                this.shakeActionsSpinner.setSelection(Common.getIndexOfActionTextFromGyroAction(action.getServiceAction()));
            }
        }

    }
}
