/*
 * Drives the settings screens inside NavigationActivity by touching real widgets, then checks what
 * lands in SharedPreferencesMgr and which services the application starts or stops. Each test gets
 * a fresh application, preference store and fully set-up activity from the field initialisers.
 * Custom-app buttons are exercised through pick, which plays out the Chooser round trip. The click
 * must start Chooser for a result, and the test answers it with a package name in the
 * MESSAGE_package_name extra. The last test runs Chooser on its own to check what it returns when
 * an app is tapped or back is pressed.
 */
package com.zenvivio.gyrofreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.zenvivio.gyrofreak.activities.NavigationActivity;
import com.zenvivio.gyrofreak.adapters.Chooser;
import com.zenvivio.gyrofreak.services.ShakeOpenCamService;
import com.zenvivio.gyrofreak.services.ShakeService;
import com.zenvivio.gyrofreak.services.WristTwistForCustomAppService;
import com.zenvivio.gyrofreak.services.WristTwistService;
import com.zenvivio.gyrofreak.utils.Common.GyroActions;
import com.zenvivio.gyrofreak.utils.Common.GyroControls;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesMgr prefs = new SharedPreferencesMgr(app);
    /**
     * setup() takes the activity through create, start, resume and becoming visible, so the
     * fragments' widgets exist for findViewById.
     */
    private final NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();

    /** Taps a custom-app button and answers the Chooser it opens with a package name. */
    private void pick(int buttonId, String packageName) {
        activity.findViewById(buttonId).performClick();
        // If the click started no activity for a result, this is null and the next line throws.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Chooser.class.getName(), Apps.target(chooser.intent));
        // receiveResult matches the intent to the pending request and hands the activity RESULT_OK
        // with the chosen package, the same shape of answer Chooser gives in the last test.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("MESSAGE_package_name", packageName));
    }

    @Test
    public void shakeSettingsStoreTheActionAndRunTheServices() throws Exception {
        Spinner spinner = activity.findViewById(R.id.spinnerShakeAction);
        // Index 2 of the shake spinner must map to OpenGallery; this is checked once detection is
        // switched on.
        spinner.setSelection(2);
        ((Switch) activity.findViewById(R.id.shakeDetection)).setChecked(true);
        assertEquals(GyroActions.OpenGallery, Apps.storedAction(prefs, "shake"));
        // getNextStartedService and getNextStoppedService consume the shadow's queue. The later
        // check for ShakeOpenCamService therefore expects no other service to have started in
        // between.
        assertEquals(ShakeService.class.getName(), Apps.target(shadowOf(app).getNextStartedService()));
        // While detection is on, the action cannot be changed; switching it off enables the
        // spinner again.
        assertFalse(spinner.isEnabled());
        ((Switch) activity.findViewById(R.id.shakeDetection)).setChecked(false);
        assertEquals(ShakeService.class.getName(), Apps.target(shadowOf(app).getNextStoppedService()));
        assertTrue(spinner.isEnabled());

        ((CheckBox) activity.findViewById(R.id.shakeDetectionOpenCam)).setChecked(true);
        assertEquals(ShakeOpenCamService.class.getName(), Apps.target(shadowOf(app).getNextStartedService()));
        ((SeekBar) activity.findViewById(R.id.seekBarShakeThreshold)).setProgress(20);
        // Seek bar progress is stored as the shake threshold unchanged: 20 in, 20 out.
        assertEquals(20, prefs.getControlThreshold(GyroControls.Shake));

        Apps.installLaunchable("org.sample.camera");
        pick(R.id.customAppPackageNameShake, "org.sample.camera");
        assertEquals("org.sample.camera", prefs.getCustomAppName());
        // After the pick, the button shows the app's label instead of the package name, and the
        // shake custom-app checkbox is enabled.
        assertEquals("camera", ((Button) activity.findViewById(R.id.customAppPackageNameShake)).getText().toString());
        assertTrue(activity.findViewById(R.id.shakeDetectionCustomApp).isEnabled());
    }

    @Test
    public void wristTwistSettingsStoreTheActionAndRunTheServices() throws Exception {
        ((Spinner) activity.findViewById(R.id.spinnerWristTwistAction)).setSelection(6);
        ((Switch) activity.findViewById(R.id.wristTwistDetection)).setChecked(true);
        // Index 6 of the wrist-twist spinner must map to ControlBluetooth, stored under the name
        // wristTwist.
        assertEquals(GyroActions.ControlBluetooth, Apps.storedAction(prefs, "wristTwist"));
        assertEquals(WristTwistService.class.getName(), Apps.target(shadowOf(app).getNextStartedService()));
        ((SeekBar) activity.findViewById(R.id.seekBarWristTwistDuration)).setProgress(300);
        // Progress 300 is stored as the wrist-twist duration unchanged.
        assertEquals(300, prefs.getControlDuration(GyroControls.WristTwist));

        Apps.installLaunchable("org.sample.music");
        pick(R.id.customAppPackageNameWristTwist, "org.sample.music");
        assertEquals("org.sample.music", prefs.getWristTwistCustomAppName());
        // The wrist-twist pick goes to its own slot and leaves the shake custom app at its empty
        // default.
        assertEquals("", prefs.getCustomAppName());
        CheckBox customApp = activity.findViewById(R.id.wristTwistDetectionCustomApp);
        assertTrue(customApp.isEnabled());
        customApp.setChecked(true);
        // Checking the now enabled box starts the custom-app variant of the wrist-twist service.
        assertEquals(WristTwistForCustomAppService.class.getName(), Apps.target(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void anAppWithoutLaunchActivityIsRefusedAndNoPickChangesNothing() throws Exception {
        // An app that only answers VIEW in the default category has no launcher entry to open.
        Apps.install("org.sample.widget", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        pick(R.id.customAppPackageNameShake, "org.sample.widget");
        // The toast text is compared character for character with the app's string, so this
        // assertion must change whenever that string does.
        assertEquals("Sorry, we could not found open actio the  please try another one.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getCustomAppName());
        // After a refused pick, nothing is stored and the shake custom-app box stays disabled.
        assertFalse(activity.findViewById(R.id.shakeDetectionCustomApp).isEnabled());

        activity.findViewById(R.id.customAppPackageNameWristTwist).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled Chooser returns no data, and the wrist-twist slot must stay empty.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", prefs.getWristTwistCustomAppName());
    }

    @Test
    public void chooserListsLaunchableAppsAndReturnsThePickedPackage() throws Exception {
        Apps.installLaunchable("org.sample.camera");
        Chooser chooser = Robolectric.buildActivity(Chooser.class).setup().get();
        ListView list = chooser.findViewById(R.id.appList);
        int camera = -1;
        // Rows are found by their text containing the package, so the test does not depend on row
        // order.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().contains("org.sample.camera")) camera = i;
        assertTrue(camera >= 0);

        // Both position and id are the row index; a null view is enough for performItemClick.
        list.performItemClick(null, camera, camera);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("org.sample.camera", shadowOf(chooser).getResultIntent().getStringExtra("MESSAGE_package_name"));
        // Chooser finishes itself after answering.
        assertTrue(chooser.isFinishing());

        Chooser back = Robolectric.buildActivity(Chooser.class).setup().get();
        // Back without a pick must report RESULT_CANCELED and leave no result intent, the same
        // answer the cancel case above feeds to the settings screen.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertNull(shadowOf(back).getResultIntent());
    }
}
