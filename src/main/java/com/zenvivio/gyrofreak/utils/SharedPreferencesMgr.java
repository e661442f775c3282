/*
 * Wraps one private SharedPreferences file holding all app settings. The gesture-to-action list is
 * stored as a single JSON array of ServiceToAction under one key: getData parses it and
 * writeNewAction rewrites it whole. The threshold and duration methods map each GyroControls value
 * to its own key and return a default when nothing is stored. Every write uses commit(), so it is
 * saved before the method returns.
 */
package com.zenvivio.gyrofreak.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SharedPreferencesMgr {

    private final String SHARED_PREFERENCES_FILE_NAME = "com.zenvivio.gyrofreak.shared_preferences";
    private final String SHARED_PREFERENCES_ACTION_DATA_KEY = "actions_data";
    private final String SHARED_PREFERENCES_IS_FIRST_TIME_KEY = "is_first_time";
    private final String SHARED_PREFERENCES_IS_ALREADY_GET_FREE_TRIAL = "is_already_get_free_trial";
    private final String SHARED_PREFERENCES_FREE_TRIAL_END_DATE = "free_trial_end_date";
    private final String SHARED_PREFERENCES_CUSTOM_APP_NAME_KEY = "custom_app_name";
    private final String SHARED_PREFERENCES_CHOP_CUSTOM_APP_NAME_KEY = "chop_custom_app_name";
    private final String SHARED_PREFERENCES_WRIST_TWIST_CUSTOM_APP_NAME_KEY = "wrist_twist_custom_app_name";
    private final String SHARED_PREFERENCES_SHAKE_THRESHOLD_KEY = "shake_threshold";
    private final String SHARED_PREFERENCES_SHAKE_DURATION_KEY = "shake_duration";
    private final String SHARED_PREFERENCES_CHOP_THRESHOLD_KEY = "chop_threshold";
    private final String SHARED_PREFERENCES_CHOP_DURATION_KEY = "chop_duration";
    private final String SHARED_PREFERENCES_WRIST_TWIST_THRESHOLD_KEY = "wrist_twist_threshold";
    private final String SHARED_PREFERENCES_WRIST_TWIST_DURATION_KEY = "wrist_twist_duration";
    private final String SHARED_PREFERENCES_LIGHT_SENSOR_THRESHOLD_KEY = "light_threshold";
    private final String SHARED_PREFERENCES_VIBRATE_ON_DETECTION_KEY = "vibrate_on_detection";

    private SharedPreferences sharedPreferences;

    public SharedPreferencesMgr(Context cnt) {
        sharedPreferences = cnt.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the whole stored action list with the given string as is; getData parses it later.
     */
    public void writeData(String data) {
        sharedPreferences.edit().putString(SHARED_PREFERENCES_ACTION_DATA_KEY, data).commit();
    }

    /**
     * Read-modify-write: matching is by name using Objects.equals, so null names match each other.
     * If several entries share the name, only the last is updated. Example: the stored list
     * [wristTwist→OpenCam] with the input wristTwist→Vibrate becomes [wristTwist→Vibrate], while a
     * new name is appended.
     */
    public void writeNewAction(ServiceToAction serviceToAction) {
        List<ServiceToAction> allServicesToActionList = new ArrayList<>(Arrays.asList(getData()));
        ServiceToAction existingService = null;

        for (ServiceToAction stp : allServicesToActionList) {
            if (Objects.equals(stp.getServiceName(), serviceToAction.getServiceName()))
                existingService = stp;
        }

        if (existingService == null)
            allServicesToActionList.add(serviceToAction);
        else
            existingService.setServiceAction(serviceToAction.getServiceAction());

        Gson gson = new Gson();

        String JsonData = gson.toJson(allServicesToActionList);

        // The whole list is serialized again, so entries that were not touched are written back
        // unchanged.
        sharedPreferences.edit().putString(SHARED_PREFERENCES_ACTION_DATA_KEY, JsonData).commit();
    }

    /**
     * A missing key gives a null string, Gson returns null for it, and the method returns an empty
     * array, so callers can iterate without a null check.
     */
    public ServiceToAction[] getData() {
        String json = sharedPreferences.getString(SHARED_PREFERENCES_ACTION_DATA_KEY, null);
        ServiceToAction[] serviceToActionList = (new Gson()).fromJson(json, ServiceToAction[].class);

        if (serviceToActionList == null)
            serviceToActionList = new ServiceToAction[0];

        return serviceToActionList;
    }

    /**
     * Returns true exactly once; the first call stores false, so later calls return false.
     */
    public boolean isFirstTimeUse() {
        boolean isFirstTime = sharedPreferences.getBoolean(SHARED_PREFERENCES_IS_FIRST_TIME_KEY, true);

        if (isFirstTime)
            sharedPreferences.edit().putBoolean(SHARED_PREFERENCES_IS_FIRST_TIME_KEY, false).commit();

        return isFirstTime;
    }

    /**
     * An unset custom app name gives the empty string.
     */
    public String getCustomAppName() {
        return sharedPreferences.getString(SHARED_PREFERENCES_CUSTOM_APP_NAME_KEY, "");
    }

    public void setCustomApp(String customAppPackageName) {
        sharedPreferences.edit().putString(SHARED_PREFERENCES_CUSTOM_APP_NAME_KEY, customAppPackageName).commit();
    }

    public String getChopCustomAppName() {
        return sharedPreferences.getString(SHARED_PREFERENCES_CHOP_CUSTOM_APP_NAME_KEY, "");
    }

    public void setChopCustomApp(String customAppPackageName) {
        sharedPreferences.edit().putString(SHARED_PREFERENCES_CHOP_CUSTOM_APP_NAME_KEY, customAppPackageName).commit();
    }

    public String getWristTwistCustomAppName() {
        return sharedPreferences.getString(SHARED_PREFERENCES_WRIST_TWIST_CUSTOM_APP_NAME_KEY, "");
    }

    public void setWristTwistCustomApp(String customAppPackageName) {
        sharedPreferences.edit().putString(SHARED_PREFERENCES_WRIST_TWIST_CUSTOM_APP_NAME_KEY, customAppPackageName).commit();
    }

    /**
     * Defaults when unset: Shake 11, Chop 4, WristTwist 5, Light 5.
     */
    public int getControlThreshold(Common.GyroControls controls) {
        switch (controls) {
            case Shake:
                return sharedPreferences.getInt(SHARED_PREFERENCES_SHAKE_THRESHOLD_KEY, 11);
            case Chop:
                return sharedPreferences.getInt(SHARED_PREFERENCES_CHOP_THRESHOLD_KEY, 4);
            case WristTwist:
                return sharedPreferences.getInt(SHARED_PREFERENCES_WRIST_TWIST_THRESHOLD_KEY, 5);
            case Light:
                return sharedPreferences.getInt(SHARED_PREFERENCES_LIGHT_SENSOR_THRESHOLD_KEY, 5);
            default:
                return 0;
        }
    }

    /**
     * Defaults when unset: Shake 900, Chop 400, WristTwist 200; Light has no duration key and
     * gives 0.
     */
    public int getControlDuration(Common.GyroControls controls) {
        switch (controls) {
            case Shake:
                return sharedPreferences.getInt(SHARED_PREFERENCES_SHAKE_DURATION_KEY, 900);
            case Chop:
                return sharedPreferences.getInt(SHARED_PREFERENCES_CHOP_DURATION_KEY, 400);
            case WristTwist:
                return sharedPreferences.getInt(SHARED_PREFERENCES_WRIST_TWIST_DURATION_KEY, 200);
            default:
                return 0;
        }
    }

    /**
     * Each control writes to its own key, so changing one control leaves the others as they were.
     */
    public void setControlThreshold(Common.GyroControls control, int threshold) {
        switch (control) {
            case Shake:
                sharedPreferences.edit().putInt(SHARED_PREFERENCES_SHAKE_THRESHOLD_KEY, threshold).commit();
                break;
            case Chop:
                sharedPreferences.edit().putInt(SHARED_PREFERENCES_CHOP_THRESHOLD_KEY, threshold).commit();
                break;
            case WristTwist:
                sharedPreferences.edit().putInt(SHARED_PREFERENCES_WRIST_TWIST_THRESHOLD_KEY, threshold).commit();
                break;
            case Light:
                sharedPreferences.edit().putInt(SHARED_PREFERENCES_LIGHT_SENSOR_THRESHOLD_KEY, threshold).commit();
                break;
        }
    }

    /**
     * Light has no case, so a duration passed for it is not stored.
     */
    public void setControlDuration(Common.GyroControls control, int duration) {
        switch (control) {
            case Shake:
                sharedPreferences.edit().putInt(SHARED_PREFERENCES_SHAKE_DURATION_KEY, duration).commit();
                break;
            case Chop:
                sharedPreferences.edit().putInt(SHARED_PREFERENCES_CHOP_DURATION_KEY, duration).commit();
                break;
            case WristTwist:
                sharedPreferences.edit().putInt(SHARED_PREFERENCES_WRIST_TWIST_DURATION_KEY, duration).commit();
                break;
        }
    }

    public boolean isVibrateOnGestureDetect() {
        // Vibration on detection is off until it is turned on.
        return sharedPreferences.getBoolean(SHARED_PREFERENCES_VIBRATE_ON_DETECTION_KEY, false);
    }

    public void setIsVibrateOnGestureDetect(boolean value) {
        sharedPreferences.edit().putBoolean(SHARED_PREFERENCES_VIBRATE_ON_DETECTION_KEY, value).commit();
    }
}
