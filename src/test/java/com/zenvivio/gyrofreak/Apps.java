package com.zenvivio.gyrofreak;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenvivio.gyrofreak.utils.Common.GyroActions;
import com.zenvivio.gyrofreak.utils.ServiceToAction;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: installs an app with one activity for an action on Robolectric's package manager. */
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

    /** The action stored for a gesture; the last entry of that name wins, as the screens read it. */
    static GyroActions storedAction(SharedPreferencesMgr prefs, String gesture) {
        GyroActions action = null;
        for (ServiceToAction entry : prefs.getData())
            if (entry.getServiceName().equals(gesture)) action = entry.getServiceAction();
        return action;
    }

    /** The class an intent starts, or null for no intent. */
    static String target(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
