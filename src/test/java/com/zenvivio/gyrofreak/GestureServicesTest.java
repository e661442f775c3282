/*
 * Robolectric tests that start the gesture services and feed them accelerometer and gyroscope
 * events through the shadow sensor manager. They check what each detected gesture does: started
 * activities, toasts, vibration and the foreground notification. Actions, custom apps and
 * thresholds are written to SharedPreferencesMgr before a service starts. The helpers shake, chop
 * and wristTwist send fixed event sequences with millisecond timestamps. An accelerometer service
 * is destroyed before another accelerometer service starts, so only one hears each sequence.
 */
package com.zenvivio.gyrofreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.zenvivio.gyrofreak.activities.NavigationActivity;
import com.zenvivio.gyrofreak.services.ChopForCustomAppService;
import com.zenvivio.gyrofreak.services.ChopService;
import com.zenvivio.gyrofreak.services.ShakeForCustomAppService;
import com.zenvivio.gyrofreak.services.ShakeOpenAssistent;
import com.zenvivio.gyrofreak.services.ShakeOpenCamService;
import com.zenvivio.gyrofreak.services.ShakeService;
import com.zenvivio.gyrofreak.services.WristTwistForCustomAppService;
import com.zenvivio.gyrofreak.services.WristTwistService;
import com.zenvivio.gyrofreak.utils.Common.GyroActions;
import com.zenvivio.gyrofreak.utils.Common.GyroControls;
import com.zenvivio.gyrofreak.utils.ServiceToAction;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The gesture services, fed sensor events through Robolectric's sensor manager. */
@RunWith(RobolectricTestRunner.class)
public class GestureServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesMgr prefs = new SharedPreferencesMgr(app);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));

    {
        // JUnit builds a new instance per test, so both sensors are registered afresh before any
        // service asks the sensor manager for them.
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);
    }

    /**
     * Timestamps are given in milliseconds and stored in nanoseconds, as SensorEvent uses; 1100 ms
     * becomes 1,100,000,000 ns.
     */
    private void send(Sensor sensor, long millis, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(millis * 1000000).build());
    }

    /** A shake of the given strength, then stillness past the stored shake duration. */
    private void shake(float strength) {
        // Rest with gravity on z, then one x spike at 1100 ms lasting 100 ms, rest again at 1200
        // ms, and a last resting sample 900 ms later at 2100 ms.
        send(accelerometer, 1000, 0, 0, 9.8f);
        send(accelerometer, 1100, strength, 0, 9.8f);
        send(accelerometer, 1200, 0, 0, 9.8f);
        send(accelerometer, 2100, 0, 0, 9.8f);
    }

    private void chop() {
        // A z spike from 9.8 to 20 for 100 ms, with no x or y movement.
        send(accelerometer, 1000, 0, 0, 9.8f);
        send(accelerometer, 1100, 0, 0, 20f);
        send(accelerometer, 1200, 0, 0, 9.8f);
    }

    private void wristTwist(float speed) {
        // Rotation about y one way, then the other way 100 ms later.
        send(gyroscope, 1000, 0, speed, 0);
        send(gyroscope, 1100, 0, -speed, 0);
    }

    private String startedAction() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getAction();
    }

    private <T extends Service> ServiceController<T> start(Class<T> service) {
        // startCommand(0, 1) passes flags 0 and start id 1, so both onCreate and onStartCommand
        // run before any events are sent.
        return Robolectric.buildService(service).create().startCommand(0, 1);
    }

    @Test
    public void eachGestureRunsItsStoredActionOnlyWhenTheEventsShowIt() throws Exception {
        Apps.install("org.sample.camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, Intent.CATEGORY_DEFAULT);
        Apps.install("org.sample.assistant", Intent.ACTION_VOICE_COMMAND, Intent.CATEGORY_DEFAULT);
        // Each gesture gets a different action so the test can tell which service fired.
        prefs.writeNewAction(new ServiceToAction("shake", GyroActions.OpenCam));
        prefs.writeNewAction(new ServiceToAction("chop", GyroActions.OpenAssistant));
        prefs.writeNewAction(new ServiceToAction("wristTwist", GyroActions.Vibrate));
        prefs.setIsVibrateOnGestureDetect(true);

        ServiceController<ShakeService> shakeService = start(ShakeService.class);
        // Small x and y movement of 0.5 must not count as a shake.
        send(accelerometer, 0, 0, 0, 9.8f);
        send(accelerometer, 2000, 0.5f, 0.5f, 9.8f);
        assertNull(startedAction());
        shake(25);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, startedAction());
        // The vibration comes from the vibrate-on-detect setting, not from the shake's own action.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The foreground notification's tap target is NavigationActivity.
        PendingIntent notification = shadowOf(shakeService.get()).getLastForegroundNotification().contentIntent;
        assertEquals(NavigationActivity.class.getName(), Apps.target(shadowOf(notification).getSavedIntent()));
        shakeService.destroy();

        start(ChopService.class);
        chop();
        assertEquals(Intent.ACTION_VOICE_COMMAND, startedAction());

        start(WristTwistService.class);
        // The wrist twist action is Vibrate, so detection shows only the toast and starts no
        // activity.
        wristTwist(8);
        assertEquals("wrist twist detected", ShadowToast.getTextOfLatestToast());
        assertNull(startedAction());
    }

    @Test
    public void gesturesBelowTheThresholdOrAfterStopRunNothing() {
        prefs.writeNewAction(new ServiceToAction("shake", GyroActions.OpenGallery));
        prefs.writeNewAction(new ServiceToAction("wristTwist", GyroActions.OpenGallery));
        ServiceController<ShakeService> shakeService = start(ShakeService.class);
        // Strength 15 is expected to stay below the stored shake threshold, which 25 elsewhere
        // passes.
        shake(15);
        // These further samples, a lone spike and a rest 800 ms later, must start nothing either.
        send(accelerometer, 2000, 25, 0, 9.8f);
        send(accelerometer, 2800, 0, 0, 9.8f);
        assertNull(startedAction());
        shakeService.destroy();
        // After destroy the service no longer reacts, even to a full-strength shake.
        shake(25);
        assertNull(startedAction());

        start(WristTwistService.class);
        wristTwist(4);
        // Full-speed halves 300 ms apart, instead of the 100 ms in wristTwist, are expected not to
        // count as a twist.
        send(gyroscope, 2000, 0, 8, 0);
        send(gyroscope, 2300, 0, -8, 0);
        assertNull(startedAction());
        // The latest toast is still the start message, so no twist was detected.
        assertEquals("start listen to wrist twist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeOpensTheCameraOrTheAssistantOrSaysNoneIsFound() throws Exception {
        ServiceController<ShakeOpenCamService> camService = start(ShakeOpenCamService.class);
        // Without a camera app the service only reports that none is found; the same shake
        // succeeds once one is installed.
        shake(25);
        assertEquals("did not find any camera app to activate", ShadowToast.getTextOfLatestToast());
        Apps.install("org.sample.camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, Intent.CATEGORY_DEFAULT);
        shake(25);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, startedAction());
        camService.destroy();

        start(ShakeOpenAssistent.class);
        shake(25);
        assertEquals("did not find any assistent app to activate", ShadowToast.getTextOfLatestToast());
        Apps.install("org.sample.assistant", Intent.ACTION_VOICE_COMMAND, Intent.CATEGORY_DEFAULT);
        shake(25);
        assertEquals(Intent.ACTION_VOICE_COMMAND, startedAction());
    }

    @Test
    public void eachGestureOpensItsOwnCustomApp() throws Exception {
        Apps.installLaunchable("org.sample.shake");
        Apps.installLaunchable("org.sample.chop");
        Apps.installLaunchable("org.sample.twist");
        // Each gesture has its own stored package, and each service must read only its own.
        prefs.setCustomApp("org.sample.shake");
        prefs.setChopCustomApp("org.sample.chop");
        prefs.setWristTwistCustomApp("org.sample.twist");

        ServiceController<ShakeForCustomAppService> shakeService = start(ShakeForCustomAppService.class);
        shake(25);
        assertEquals("org.sample.shake", shadowOf(app).getNextStartedActivity().getPackage());
        shakeService.destroy();

        start(ChopForCustomAppService.class);
        chop();
        assertEquals("org.sample.chop", shadowOf(app).getNextStartedActivity().getPackage());

        start(WristTwistForCustomAppService.class);
        wristTwist(8);
        assertEquals("org.sample.twist", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void wristTwistCustomAppUsesTheWristTwistSensitivity() throws Exception {
        Apps.installLaunchable("org.sample.twist");
        prefs.setWristTwistCustomApp("org.sample.twist");
        // Chop's threshold is 1 and the wrist twist's is 10. A speed of 8 would pass the first but
        // not the second, so no launch at 8 and a launch at 12 prove the service reads the wrist
        // twist value.
        prefs.setControlThreshold(GyroControls.Chop, 1);
        prefs.setControlThreshold(GyroControls.WristTwist, 10);
        ServiceController<WristTwistForCustomAppService> service = start(WristTwistForCustomAppService.class);
        wristTwist(8);
        assertNull(shadowOf(app).getNextStartedActivity());
        wristTwist(12);
        assertEquals("org.sample.twist", shadowOf(app).getNextStartedActivity().getPackage());
        service.destroy();
        // Destroying the service shows the stop toast.
        assertEquals("stop listen to wrist twist", ShadowToast.getTextOfLatestToast());
    }
}
