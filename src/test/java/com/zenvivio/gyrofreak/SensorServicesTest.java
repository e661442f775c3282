/*
 * Checks the fall and light services by feeding them hand-built sensor events through
 * Robolectric's shadow SensorManager, then reading what they leave behind: toasts, media players
 * and wake locks. Each test first adds the sensor it needs to the shadow manager, then builds the
 * service, then calls send with readings in order. Every assertion therefore depends on the
 * sequence of values sent. The two fall tests share assertAFallSoundsTheAlarm, which also prepares
 * the media shadow so that the alarm can be played and inspected.
 */
package com.zenvivio.gyrofreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;

import com.zenvivio.gyrofreak.services.FallingService;
import com.zenvivio.gyrofreak.services.LightSensorService;
import com.zenvivio.gyrofreak.utils.Common.GyroControls;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SensorServicesTest {
    /**
     * Sensor objects made by Robolectric. The shadow manager offers them only after addSensor,
     * which is why each test adds one before building its service.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    /**
     * Shadow of the application's SensorManager, the one the services get from getSystemService.
     * Its sendSensorEventToListeners reaches whatever listeners they registered.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    /**
     * Builds one event for the given sensor and delivers it at once. Accelerometer readings pass
     * x, y and z in m/s²; the light sensor passes a single lux value.
     */
    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void aDropBelowOnePointTwoAfterMoreThanTwoIsAFall() {
        assertAFallSoundsTheAlarm();
    }

    /**
     * Runs the same check under the de resource qualifier, so the app handles the readings with a
     * German configuration.
     */
    @Test
    @Config(qualifiers = "de")
    public void aFallIsDetectedWhereTheLocaleWritesADecimalComma() {
        assertAFallSoundsTheAlarm();
    }

    private void assertAFallSoundsTheAlarm() {
        Uri alarm = Uri.parse("android.resource://com.zenvivio.gyrofreak/" + R.raw.alarm_dubstep);
        // ShadowMediaPlayer rejects a data source it has no MediaInfo for. This registers the
        // alarm resource with a 500 ms duration and no preparation delay, so the service's player
        // can reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), alarm), new ShadowMediaPlayer.MediaInfo(500, 0));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The service creates its own player, so the test records every shadow created and checks
        // the last one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        sensors.addSensor(accelerometer);
        // create followed by startCommand (flags 0, start id 1) runs the service as a started
        // service before any reading arrives.
        Robolectric.buildService(FallingService.class).create().startCommand(0, 1);
        // 9.8 along z is about gravity, a phone at rest. The 0.5 that follows is near free fall,
        // and this pair must be reported as a fall.
        send(accelerometer, 0, 0, 9.8f);
        send(accelerometer, 0, 0, 0.5f);
        assertEquals("fall detected", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    @Test
    public void noFallWithoutAHighReadingBeforeOrBelowPointThree() {
        sensors.addSensor(accelerometer);
        Robolectric.buildService(FallingService.class).create().startCommand(0, 1);
        // Two sequences that must not count: a drop to 0.5 after only 1.5, and a drop to 0.2 after
        // 9.8.
        send(accelerometer, 0, 0, 1.5f);
        send(accelerometer, 0, 0, 0.5f);
        send(accelerometer, 0, 0, 9.8f);
        send(accelerometer, 0, 0, 0.2f);
        // The start toast is still the latest, which shows that neither sequence produced a fall
        // toast.
        assertEquals("start listen to falling", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lightGoingDarkThenBrightWakesTheScreen() {
        sensors.addSensor(light);
        Robolectric.buildService(LightSensorService.class).create();
        // A reading of 30 lux alone, with no dark reading before it, must not create a wake lock.
        send(light, 30);
        assertNull(ShadowPowerManager.getLatestWakeLock());
        // Dark 3 then bright 16, at the default light threshold of 5, is enough to create a wake
        // lock. The assertion below finds that lock no longer held.
        send(light, 3);
        send(light, 16);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(wakeLock);
        assertEquals(false, wakeLock.isHeld());
    }

    @Test
    public void lightThresholdWidensTheDarkAndBrightBands() {
        // The threshold is stored before the service is built. With threshold 8, the same 3 then
        // 16 that woke the screen at the default no longer does, while 1 then 19 does.
        new SharedPreferencesMgr(RuntimeEnvironment.getApplication()).setControlThreshold(GyroControls.Light, 8);
        sensors.addSensor(light);
        Robolectric.buildService(LightSensorService.class).create();
        send(light, 3);
        send(light, 16);
        assertNull(ShadowPowerManager.getLatestWakeLock());
        send(light, 1);
        send(light, 19);
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
    }
}
