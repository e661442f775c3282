/*
 * Pins down the behaviour of SharedPreferencesMgr on Robolectric's preferences, which start empty
 * for each test. It covers the stored gesture-to-action list, per-gesture thresholds and durations
 * with their defaults, the per-gesture custom apps, and two flags.
 */
package com.zenvivio.gyrofreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvivio.gyrofreak.utils.Common.GyroActions;
import com.zenvivio.gyrofreak.utils.Common.GyroControls;
import com.zenvivio.gyrofreak.utils.ServiceToAction;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesMgrTest {
    private final SharedPreferencesMgr prefs = new SharedPreferencesMgr(RuntimeEnvironment.getApplication());

    @Test
    public void actionsAreUpsertedByGestureNameInPlace() {
        // The action list is empty, not null, before anything is written.
        assertEquals(0, prefs.getData().length);
        prefs.writeNewAction(new ServiceToAction("chop", GyroActions.OpenCam));
        prefs.writeNewAction(new ServiceToAction("shake", GyroActions.Vibrate));
        // Writing chop a second time replaces its entry where it stands rather than appending. The
        // list stays at two entries and chop keeps index 0.
        prefs.writeNewAction(new ServiceToAction("chop", GyroActions.ControlWIFI));

        // The list is read through a new manager, so the check covers what reached the
        // preferences, not state held by the first instance.
        ServiceToAction[] actions = new SharedPreferencesMgr(RuntimeEnvironment.getApplication()).getData();
        assertEquals(2, actions.length);
        assertEquals("chop", actions[0].getServiceName());
        assertEquals(GyroActions.ControlWIFI, actions[0].getServiceAction());
        assertEquals(GyroActions.Vibrate, actions[1].getServiceAction());
    }

    @Test
    public void sensitivityHasDefaultsUntilStoredAndLightHasNoDuration() {
        // Defaults before anything is stored are thresholds 11, 4, 5 and 5 for shake, chop, wrist
        // twist and light, and durations 900, 400 and 200 for the first three.
        assertEquals(11, prefs.getControlThreshold(GyroControls.Shake));
        assertEquals(4, prefs.getControlThreshold(GyroControls.Chop));
        assertEquals(5, prefs.getControlThreshold(GyroControls.WristTwist));
        assertEquals(5, prefs.getControlThreshold(GyroControls.Light));
        assertEquals(900, prefs.getControlDuration(GyroControls.Shake));
        assertEquals(400, prefs.getControlDuration(GyroControls.Chop));
        assertEquals(200, prefs.getControlDuration(GyroControls.WristTwist));

        prefs.setControlThreshold(GyroControls.Shake, 14);
        prefs.setControlDuration(GyroControls.Chop, 250);
        prefs.setControlDuration(GyroControls.Light, 99);
        assertEquals(14, prefs.getControlThreshold(GyroControls.Shake));
        // Storing the shake threshold leaves the chop threshold at its default.
        assertEquals(4, prefs.getControlThreshold(GyroControls.Chop));
        assertEquals(250, prefs.getControlDuration(GyroControls.Chop));
        // Light has no duration: even after 99 is set, the getter gives 0.
        assertEquals(0, prefs.getControlDuration(GyroControls.Light));
    }

    @Test
    public void customAppsAreKeptPerGestureAndFlagsHaveTheirDefaults() {
        prefs.setCustomApp("org.sample.shake");
        prefs.setChopCustomApp("org.sample.chop");
        assertEquals("org.sample.shake", prefs.getCustomAppName());
        assertEquals("org.sample.chop", prefs.getChopCustomAppName());
        // A gesture with no custom app gives an empty string, not null.
        assertEquals("", prefs.getWristTwistCustomAppName());

        // isFirstTimeUse answers true once and false afterwards, so reading it also records the
        // first use.
        assertTrue(prefs.isFirstTimeUse());
        assertFalse(prefs.isFirstTimeUse());
        // Vibration on gesture detection stays off until it is set.
        assertFalse(prefs.isVibrateOnGestureDetect());
        prefs.setIsVibrateOnGestureDetect(true);
        assertTrue(prefs.isVibrateOnGestureDetect());
    }
}
