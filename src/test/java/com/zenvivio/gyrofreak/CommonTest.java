/*
 * Robolectric tests of Common's helpers: the action text list and its two-way mapping to
 * GyroActions, and what PickSelectedAction does for each action. Effects are read back from
 * shadows: started activities, the latest toast, the camera manager's torch state, the Bluetooth
 * adapter and the vibrator.
 */
package com.zenvivio.gyrofreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;

import com.zenvivio.gyrofreak.utils.Common;
import com.zenvivio.gyrofreak.utils.Common.GyroActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next started activity from the shadow's queue, so each call sees a new one; null
     * when nothing was started.
     */
    private String startedAction() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getAction();
    }

    @Test
    public void actionTextsFollowTheActionOrderBothWays() {
        // Loaded with the application context before the list is read.
        Common.loadActionTextList(app);
        assertEquals(8, Common.ACTIONS_TEXT_LIST.length);
        // Text i must map to GyroActions.values()[i] and back to i, so the text order has to
        // follow the enum's declaration order; e.g. text 3 gives the action at ordinal 3.
        for (int i = 0; i < Common.ACTIONS_TEXT_LIST.length; i++) {
            GyroActions action = Common.ActionTextToGyroActions(Common.ACTIONS_TEXT_LIST[i]);
            assertEquals(GyroActions.values()[i], action);
            assertEquals(i, Common.getIndexOfActionTextFromGyroAction(action));
        }
        assertEquals(GyroActions.ControlFlashLight, Common.ActionTextToGyroActions(app.getString(R.string.flash_light)));
        // null and CustomApp both fall back to index 0.
        assertEquals(0, Common.getIndexOfActionTextFromGyroAction(null));
        assertEquals(0, Common.getIndexOfActionTextFromGyroAction(GyroActions.CustomApp));
    }

    @Test
    public void cameraGalleryAndAssistantOpenTheirAppOrSayNoneIsFound() throws Exception {
        // With no matching app installed, each action only shows a toast and starts nothing, which
        // the null check below confirms for both calls.
        Common.PickSelectedAction(app, GyroActions.OpenSecureCam);
        assertEquals("did not find any camera app to activate", ShadowToast.getTextOfLatestToast());
        Common.PickSelectedAction(app, GyroActions.OpenGallery);
        assertEquals("did not find any gallery app to activate", ShadowToast.getTextOfLatestToast());
        assertEquals(null, startedAction());

        // A secure-camera activity with the default category is enough for the camera action to
        // start that intent.
        Apps.install("org.sample.camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, Intent.CATEGORY_DEFAULT);
        Common.PickSelectedAction(app, GyroActions.OpenSecureCam);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, startedAction());
        Apps.install("org.sample.assistant", Intent.ACTION_VOICE_COMMAND, Intent.CATEGORY_DEFAULT);
        Common.PickSelectedAction(app, GyroActions.OpenAssistant);
        assertEquals(Intent.ACTION_VOICE_COMMAND, startedAction());
    }

    @Test
    public void torchAndBluetoothToggleOnEachCall() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A camera with id 0 must exist for the torch calls to have a target.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Common.PickSelectedAction(app, GyroActions.ControlFlashLight);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The second call turns the torch back off, so the action toggles rather than sets.
        Common.PickSelectedAction(app, GyroActions.ControlFlashLight);
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The starting state is read, not assumed, so the toggle checks hold whatever the
        // adapter's default.
        boolean wasEnabled = bluetooth.isEnabled();
        Common.PickSelectedAction(app, GyroActions.ControlBluetooth);
        assertEquals(!wasEnabled, bluetooth.isEnabled());
        Common.PickSelectedAction(app, GyroActions.ControlBluetooth);
        assertEquals(wasEnabled, bluetooth.isEnabled());
    }

    @Test
    public void wifiOpensItsSettingsAndVibrateVibratesHalfASecond() {
        // Wi-Fi is not switched directly; the action opens the Wi-Fi settings screen.
        Common.PickSelectedAction(app, GyroActions.ControlWIFI);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, startedAction());

        Common.PickSelectedAction(app, GyroActions.Vibrate);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }
}
