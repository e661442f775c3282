/*
 * Robolectric tests of the app's screens. They cover NavigationActivity's fragments and menu,
 * MainActivity's gesture switches, custom-app picker, restored service state and rating prompt,
 * and SensitivityControlActivity's seek bars. Each test checks the stored preferences through
 * SharedPreferencesMgr, and the services or activities started, as read from the application's
 * shadow.
 */
package com.zenvivio.gyrofreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.zenvivio.gyrofreak.activities.DonateActivity;
import com.zenvivio.gyrofreak.activities.MainActivity;
import com.zenvivio.gyrofreak.activities.NavigationActivity;
import com.zenvivio.gyrofreak.activities.SensitivityControlActivity;
import com.zenvivio.gyrofreak.adapters.Chooser;
import com.zenvivio.gyrofreak.services.ChopForCustomAppService;
import com.zenvivio.gyrofreak.services.ChopService;
import com.zenvivio.gyrofreak.services.LightSensorService;
import com.zenvivio.gyrofreak.services.WristTwistService;
import com.zenvivio.gyrofreak.utils.Common.GyroActions;
import com.zenvivio.gyrofreak.utils.Common.GyroControls;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

import org.junit.Test;

import java.util.Arrays;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesMgr prefs = new SharedPreferencesMgr(app);

    /**
     * Clicks the menu item and expects the next started activity to be the given screen.
     */
    private static void assertMenuOpens(Activity activity, int itemId, Class<?> screen) {
        shadowOf(activity).clickMenuItem(itemId);
        assertEquals(screen.getName(), Apps.target(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void navigationShowsBothGestureSettingsAndItsMenuOpensEachScreen() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Both spinners hold 8 entries, as many as the action texts, and with nothing stored the
        // seek bars start at 11 and 200.
        assertEquals(8, ((Spinner) activity.findViewById(R.id.spinnerShakeAction)).getAdapter().getCount());
        assertEquals(8, ((Spinner) activity.findViewById(R.id.spinnerWristTwistAction)).getAdapter().getCount());
        assertEquals(11, ((SeekBar) activity.findViewById(R.id.seekBarShakeThreshold)).getProgress());
        assertEquals(200, ((SeekBar) activity.findViewById(R.id.seekBarWristTwistDuration)).getProgress());

        assertMenuOpens(activity, R.id.homeActivity, MainActivity.class);
        // The menu also starts a new copy of the screen already showing.
        assertMenuOpens(activity, R.id.navActivity, NavigationActivity.class);
        assertMenuOpens(activity, R.id.sensitivityControl, SensitivityControlActivity.class);
        assertMenuOpens(activity, R.id.donate, DonateActivity.class);
    }

    @Test
    public void mainSwitchesStoreTheActionAndRunTheirServices() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinnerChopAction);
        // Position 3 is chosen before the switch is turned on. Because the texts follow the enum
        // order, it is stored as ControlFlashLight, and position 7 below as Vibrate.
        spinner.setSelection(3);
        ((Switch) activity.findViewById(R.id.chopDetection)).setChecked(true);
        // Turning the switch on stores the selected action, starts ChopService and locks the
        // spinner; turning it off stops the service and unlocks the spinner.
        assertEquals(GyroActions.ControlFlashLight, Apps.storedAction(prefs, "chop"));
        assertEquals(ChopService.class.getName(), Apps.target(shadowOf(app).getNextStartedService()));
        assertFalse(spinner.isEnabled());
        ((Switch) activity.findViewById(R.id.chopDetection)).setChecked(false);
        assertEquals(ChopService.class.getName(), Apps.target(shadowOf(app).getNextStoppedService()));
        assertTrue(spinner.isEnabled());

        ((Spinner) activity.findViewById(R.id.spinnerWristTwistAction)).setSelection(7);
        ((Switch) activity.findViewById(R.id.wristTwistDetection)).setChecked(true);
        assertEquals(GyroActions.Vibrate, Apps.storedAction(prefs, "wristTwist"));
        assertEquals(WristTwistService.class.getName(), Apps.target(shadowOf(app).getNextStartedService()));

        assertMenuOpens(activity, R.id.donate, DonateActivity.class);
        assertMenuOpens(activity, R.id.sensitivityControl, SensitivityControlActivity.class);
    }

    @Test
    public void mainChopCustomAppPickIsStoredAndItsCheckboxRunsTheService() throws Exception {
        Apps.installLaunchable("org.sample.notes");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBox chopCustomApp = activity.findViewById(R.id.chopDetectionCustomApp);
        // The checkbox stays disabled until an app has been picked.
        assertFalse(chopCustomApp.isEnabled());

        activity.findViewById(R.id.customAppPackageNameChop).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Chooser.class.getName(), Apps.target(chooser.intent));
        // The chop pick uses request code 2, and the result is fed back in the form Chooser sends
        // it.
        assertEquals(2, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("MESSAGE_package_name", "org.sample.notes"));
        assertEquals("org.sample.notes", prefs.getChopCustomAppName());
        // The pick goes only to the chop custom app; the shake one stays empty.
        assertEquals("", prefs.getCustomAppName());
        assertTrue(chopCustomApp.isEnabled());

        chopCustomApp.setChecked(true);
        // Checking the now enabled box starts the chop custom-app service.
        assertEquals(ChopForCustomAppService.class.getName(), Apps.target(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void mainShowsRunningServicesCheckedOnLoad() {
        ActivityManager.RunningServiceInfo light = new ActivityManager.RunningServiceInfo();
        light.service = new ComponentName(app, LightSensorService.class);
        ActivityManager.RunningServiceInfo chop = new ActivityManager.RunningServiceInfo();
        chop.service = new ComponentName(app, ChopService.class);
        // The shadow activity manager reports the light and chop services as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(light, chop));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On load the screen reflects those services: light is checked, chop is switched on with
        // its spinner locked, and falling is unchecked. No service is started again.
        assertTrue(((CheckBox) activity.findViewById(R.id.lightDetectionFreeAction)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.chopDetection)).isChecked());
        assertFalse(activity.findViewById(R.id.spinnerChopAction).isEnabled());
        assertFalse(((CheckBox) activity.findViewById(R.id.fallingDetectionFreeAction)).isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void sensitivityLoadsAndStoresEachSetting() {
        // A stored value is loaded into its bar, while unset ones show defaults, here 900 for
        // shake duration and 5 for light threshold.
        prefs.setControlThreshold(GyroControls.Chop, 7);
        SensitivityControlActivity activity = Robolectric.buildActivity(SensitivityControlActivity.class).setup().get();
        assertEquals(7, ((SeekBar) activity.findViewById(R.id.seekBarChopThreshold)).getProgress());
        assertEquals(900, ((SeekBar) activity.findViewById(R.id.seekBarShakeDuration)).getProgress());
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.seekBarLightSensorThreshold)).getProgress());

        int[] bars = {R.id.seekBarShakeThreshold, R.id.seekBarShakeDuration, R.id.seekBarChopThreshold,
                R.id.seekBarChopDuration, R.id.seekBarWristTwistThreshold, R.id.seekBarWristTwistDuration,
                R.id.seekBarLightSensorThreshold};
        // The bars get 1 to 7 in order, so each stored value shows which setting a bar writes;
        // e.g. the fifth bar, wrist twist threshold, stores 5.
        for (int i = 0; i < bars.length; i++)
            ((SeekBar) activity.findViewById(bars[i])).setProgress(i + 1);
        assertEquals(1, prefs.getControlThreshold(GyroControls.Shake));
        assertEquals(2, prefs.getControlDuration(GyroControls.Shake));
        assertEquals(3, prefs.getControlThreshold(GyroControls.Chop));
        assertEquals(4, prefs.getControlDuration(GyroControls.Chop));
        assertEquals(5, prefs.getControlThreshold(GyroControls.WristTwist));
        assertEquals(6, prefs.getControlDuration(GyroControls.WristTwist));
        assertEquals(7, prefs.getControlThreshold(GyroControls.Light));
    }

    @Test
    public void ratePromptComesOnTheFourthSessionAndThanksForARating() {
        // Each setup of MainActivity counts as one session, and the first three show no dialog.
        for (int session = 1; session <= 3; session++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The fourth session shows the rating dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        // A rating of 5 on the dialog's bar is answered with the thanks toast.
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
    }
}
