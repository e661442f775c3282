/*
 * Shared helpers for the gesture actions. The class holds the display texts for the actions and
 * maps between those texts, list indices and GyroActions. PickSelectedAction dispatches a
 * GyroActions value to one static method per action. Those methods start intents or toggle the
 * camera torch, WiFi, Bluetooth or the vibrator. Most intent-based actions check that some app can
 * handle the intent and show a Toast when none is found. The torch toggle keeps its on/off state
 * in a static field for the life of the process.
 */
package com.zenvivio.gyrofreak.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.zenvivio.gyrofreak.R;

import java.util.Arrays;

public class Common {

    /**
     * Null until loadActionTextList runs. Index i matches GyroActions ordinal i for the first
     * eight constants; CustomApp has no text.
     */
    public static String[] ACTIONS_TEXT_LIST;
    public static void loadActionTextList(Context context) {
        ACTIONS_TEXT_LIST = new String[]{
                context.getResources().getString(R.string.open_camera),
                context.getResources().getString(R.string.open_camera_secure),
                context.getResources().getString(R.string.open_gallery),
                context.getResources().getString(R.string.flash_light),
                context.getResources().getString(R.string.wifi),
                context.getResources().getString(R.string.voice_assistant),
                context.getResources().getString(R.string.bluetooth),
                context.getResources().getString(R.string.vibrate)
        };
    }

    /**
     * Relies on the list order matching the enum order; for example, the gallery text is at index
     * 2 and gives OpenGallery. Text not in the list gives -1, which throws
     * ArrayIndexOutOfBoundsException.
     */
    public static GyroActions ActionTextToGyroActions(String text) {
        int index = Arrays.asList(ACTIONS_TEXT_LIST).indexOf(text);
        return GyroActions.values()[index];
    }

    /**
     * The reverse of the list lookup. Null, OpenCam and CustomApp all give 0, so the first list
     * entry is selected.
     */
    public static int getIndexOfActionTextFromGyroAction(GyroActions action) {

        if (action == null)
            return 0;

        switch (action) {
            case OpenSecureCam:
                return 1;
            case OpenGallery:
                return 2;
            case ControlFlashLight:
                return 3;
            case ControlWIFI:
                return 4;
            case OpenAssistant:
                return 5;
            case ControlBluetooth:
                return 6;
            case Vibrate:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * CustomApp has no case and does nothing here; a null action throws NullPointerException from
     * the enum switch.
     */
    public static void PickSelectedAction(Context context, GyroActions action) {
        switch (action) {
            case OpenCam:
                OpenCamAction(context);
                break;
            case OpenSecureCam:
                OpenCamSecureAction(context);
                break;
            case OpenGallery:
                OpenGalleryAction(context);
                break;
            case ControlFlashLight:
                ControlFlashLightAction(context);
                break;
            case ControlWIFI:
                ControlWifiAction(context);
                break;
            case OpenAssistant:
                OpenAssistent(context);
                break;
            case ControlBluetooth:
                ControlBluetooth();
                break;
            case Vibrate:
                Vibrate(context);
                break;
        }
    }

    public static void OpenCamAction(final Context context) {
        try {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(intent);
            else
                Toast.makeText(context, "did not find any camera app to activate", Toast.LENGTH_LONG).show();

        } catch (Throwable t) {
            // Any failure while starting the camera is swallowed and reported to nobody.
            t.getMessage();
        }
    }

    public static void OpenCamSecureAction(final Context context) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.addFlags(
                android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
        else
            Toast.makeText(context, "did not find any camera app to activate", Toast.LENGTH_LONG).show();
    }

    public static void OpenGalleryAction(final Context context) {
        // Views the images in the device's internal media store.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
        else
            Toast.makeText(context, "did not find any gallery app to activate", Toast.LENGTH_LONG).show();
    }

    /**
     * The torch state is tracked only in this field and is never read back from the hardware; it
     * starts false, so the first call asks for the torch on.
     */
    private static boolean flashLightState = false;

    public static void ControlFlashLightAction(final Context context) {

        // The flag flips before any camera call, so it still flips when the camera call below
        // fails.
        flashLightState = !flashLightState;

        CameraManager camManager = null;
        String cameraId = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        try {
            // Uses the first camera id; an empty list throws ArrayIndexOutOfBoundsException, which
            // the catch below absorbs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                cameraId = camManager.getCameraIdList()[0];

            else
                Toast.makeText(context, "availeble only from android M and above", Toast.LENGTH_LONG).show();

            // setTorchMode needs API 23, so on API 21 and 22 the flag flips but the torch is not
            // touched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                camManager.setTorchMode(cameraId, flashLightState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ControlWifiAction(final Context context) {
        // From Android Q the WiFi settings screen is opened instead of toggling WiFi directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            wifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(wifiIntent);
            Toast.makeText(context, "Cannot set WIFI state since android Q, open WIFI setting instead", Toast.LENGTH_SHORT).show();

        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Toggles WiFi: it is turned off if on, and on if off.
            wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
        }
    }

    public static void OpenAssistent(final Context context) {
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
        else
            Toast.makeText(context, "did not find any assistent app to activate", Toast.LENGTH_LONG).show();
    }

    public static void ControlBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Flips the default adapter's current state.
        if (bluetoothAdapter.isEnabled())
            bluetoothAdapter.disable();
        else {
            bluetoothAdapter.enable();
        }
    }

    public static void Vibrate(final Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both branches vibrate for 500 ms; the effect API is used from O on.
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    /**
     * Constant order matters: ActionTextToGyroActions indexes values() by the position in
     * ACTIONS_TEXT_LIST.
     */
    public enum GyroActions {
        OpenCam,
        OpenSecureCam,
        OpenGallery,
        ControlFlashLight,
        ControlWIFI,
        OpenAssistant,
        ControlBluetooth,
        Vibrate,
        CustomApp
    }

    /**
     * Selects which threshold and duration keys SharedPreferencesMgr reads and writes.
     */
    public enum GyroControls{
        Shake,
        Chop,
        WristTwist,
        Light
    }
}
