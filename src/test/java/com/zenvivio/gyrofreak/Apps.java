package com.zenvivio.gyrofreak;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

/** Test helper: installs an app with one activity for an action on Robolectric's package manager. */
final class Apps {
    static void install(String packageName, String action, String category) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    static void installLaunchable(String packageName) throws Exception {
        install(packageName, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    /** The class an intent starts, or null for no intent. */
    static String target(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
