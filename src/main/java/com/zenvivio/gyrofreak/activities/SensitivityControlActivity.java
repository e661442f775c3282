/*
 * Lets the user tune detection sensitivity with seven seek bars: threshold and duration for shake,
 * chop and wrist twist, plus a threshold for the light sensor. Each bar is set from the value
 * stored in SharedPreferencesMgr, and one shared listener writes any change straight back under
 * the matching control. The starting values are applied before the listener is attached, so
 * loading them doesn't write them back.
 */
package com.zenvivio.gyrofreak.activities;

import android.os.Bundle;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvivio.gyrofreak.R;
import com.zenvivio.gyrofreak.utils.Common;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class SensitivityControlActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensitivity_control);

        // Final so the anonymous listener below can use it to store every change.
        final SharedPreferencesMgr sharedPreferencesMgr = new SharedPreferencesMgr(SensitivityControlActivity.this);

        final SeekBar seekBarShakeThreshold = findViewById(R.id.seekBarShakeThreshold);
        final SeekBar seekBarShakeDuration = findViewById(R.id.seekBarShakeDuration);
        final SeekBar seekBarChopThreshold = findViewById(R.id.seekBarChopThreshold);
        final SeekBar seekBarChopDuration = findViewById(R.id.seekBarChopDuration);
        final SeekBar wristTwistThreshold = findViewById(R.id.seekBarWristTwistThreshold);
        final SeekBar wristTwistDuration = findViewById(R.id.seekBarWristTwistDuration);
        final SeekBar lightSensorTHreshold = findViewById(R.id.seekBarLightSensorThreshold);

        // Progress is set before any listener exists, so these calls only show the stored values.
        seekBarShakeThreshold.setProgress(sharedPreferencesMgr.getControlThreshold(Common.GyroControls.Shake));
        seekBarShakeDuration.setProgress(sharedPreferencesMgr.getControlDuration(Common.GyroControls.Shake));
        seekBarChopThreshold.setProgress(sharedPreferencesMgr.getControlThreshold(Common.GyroControls.Chop));
        seekBarChopDuration.setProgress(sharedPreferencesMgr.getControlDuration(Common.GyroControls.Chop));
        wristTwistThreshold.setProgress(sharedPreferencesMgr.getControlThreshold(Common.GyroControls.WristTwist));
        wristTwistDuration.setProgress(sharedPreferencesMgr.getControlDuration(Common.GyroControls.WristTwist));
        lightSensorTHreshold.setProgress(sharedPreferencesMgr.getControlThreshold(Common.GyroControls.Light));

        // One listener serves every bar and uses the view id to pick which control and which
        // setting to store.
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Stores on every progress change, including each step while dragging and changes made
            // from code, since fromUser is not checked; e.g. dragging the shake threshold from 10
            // to 13 writes 11, 12 and 13.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.seekBarShakeThreshold:
                        sharedPreferencesMgr.setControlThreshold(Common.GyroControls.Shake, progress);
                        break;
                    case R.id.seekBarShakeDuration:
                        sharedPreferencesMgr.setControlDuration(Common.GyroControls.Shake, progress);
                        break;
                    case R.id.seekBarChopThreshold:
                        sharedPreferencesMgr.setControlThreshold(Common.GyroControls.Chop, progress);
                        break;
                    case R.id.seekBarChopDuration:
                        sharedPreferencesMgr.setControlDuration(Common.GyroControls.Chop, progress);
                        break;
                    case R.id.seekBarWristTwistThreshold:
                        sharedPreferencesMgr.setControlThreshold(Common.GyroControls.WristTwist, progress);
                        break;
                    case R.id.seekBarWristTwistDuration:
                        sharedPreferencesMgr.setControlDuration(Common.GyroControls.WristTwist, progress);
                        break;
                    // Light has only a threshold; there is no duration bar for it.
                    case R.id.seekBarLightSensorThreshold:
                        sharedPreferencesMgr.setControlThreshold(Common.GyroControls.Light, progress);
                }
            }
        };
        // Listeners are attached only after all the initial setProgress calls above.
        seekBarShakeThreshold.setOnSeekBarChangeListener(seekBarChangeListener);
        seekBarShakeDuration.setOnSeekBarChangeListener(seekBarChangeListener);
        seekBarChopThreshold.setOnSeekBarChangeListener(seekBarChangeListener);
        seekBarChopDuration.setOnSeekBarChangeListener(seekBarChangeListener);
        wristTwistThreshold.setOnSeekBarChangeListener(seekBarChangeListener);
        wristTwistDuration.setOnSeekBarChangeListener(seekBarChangeListener);
        lightSensorTHreshold.setOnSeekBarChangeListener(seekBarChangeListener);
    }
}
