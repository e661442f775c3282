/*
 * Robolectric tests of the launch path. SplashScreen waits, then opens onboarding on first use and
 * NavigationActivity afterwards. OnboardingActivity's last page asks for the overlay permission
 * before opening NavigationActivity. Delays are checked by advancing the paused main looper by
 * hand rather than by waiting.
 */
package com.zenvivio.gyrofreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import androidx.viewpager.widget.ViewPager;

import com.zenvivio.gyrofreak.activities.NavigationActivity;
import com.zenvivio.gyrofreak.activities.OnboardingActivity;
import com.zenvivio.gyrofreak.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashOpensOnboardingOnFirstUseAndNavigationAfterwards() {
        SplashScreen first = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // After 1000 ms nothing has started and the splash is still open; another 700 ms, 1700 in
        // total, brings the next screen and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(first).getNextStartedActivity());
        assertFalse(first.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(OnboardingActivity.class.getName(), Apps.target(shadowOf(first).getNextStartedActivity()));
        assertTrue(first.isFinishing());

        // The first splash already ran in this test, so the second one goes to NavigationActivity
        // after the same 1700 ms.
        SplashScreen second = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertEquals(NavigationActivity.class.getName(), Apps.target(shadowOf(second).getNextStartedActivity()));
        assertTrue(second.isFinishing());
    }

    @Test
    public void onboardingFinishAsksForOverlayPermissionThenOpensNavigation() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.vp_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last of the three pages without animation; idling the looper lets the page
        // change take effect before the button is clicked.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        onboarding.findViewById(R.id.btn_skip).performClick();

        ShadowActivity.IntentForResult settings = shadowOf(onboarding).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The settings screen is asked to manage this app's overlay permission through a package:
        // URI.
        assertEquals("package:com.zenvivio.gyrofreak", settings.intent.getDataString());
        // Even a cancelled result leads on to NavigationActivity.
        shadowOf(onboarding).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(NavigationActivity.class.getName(), Apps.target(shadowOf(onboarding).getNextStartedActivity()));
    }
}
