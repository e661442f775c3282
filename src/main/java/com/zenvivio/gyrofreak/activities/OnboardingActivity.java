/*
 * Shows a three-card onboarding flow on AhoyOnboarderActivity: app actions, sensitivity control,
 * and why the overlay permission is needed. The finish button opens the system overlay-permission
 * screen for this package, and when that screen returns with request code 1, the flow moves on to
 * NavigationActivity and closes itself, whatever the user chose there.
 */
package com.zenvivio.gyrofreak.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;
import com.zenvivio.gyrofreak.R;

import java.util.ArrayList;
import java.util.List;

public class OnboardingActivity extends AhoyOnboarderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AhoyOnboarderCard aboutApp = new AhoyOnboarderCard("Actions & Gestures", "Pick the actions you want to activate with the gestures you want to use", R.drawable.screenshot_1);
        // Both screenshot cards use the same icon layout parameters; the permission card uses its
        // own.
        aboutApp.setIconLayoutParams(900, 1300, 60, 25, 25, 100);

        AhoyOnboarderCard sensitivityControl = new AhoyOnboarderCard("Sensitivity Control", "Control the  sensitivity of the gestures detection", R.drawable.screenshot_2);
        sensitivityControl.setIconLayoutParams(900, 1300, 60, 25, 25, 100);

        AhoyOnboarderCard permissions = new AhoyOnboarderCard("Permissions", "The app needs the appear on top permission to open actions when the app in background", R.drawable.shake_hand_100);
        permissions.setIconLayoutParams(350, 550, 250, 25, 25, 100);

        // Cards appear in the order they are added to this list.
        List<AhoyOnboarderCard> pages = new ArrayList<>();

        pages.add(aboutApp);
        pages.add(sensitivityControl);
        pages.add(permissions);

        setGradientBackground();

        setOnboardPages(pages);
    }

    @Override
    public void onFinishButtonPressed() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.fromParts("package", getPackageName(), null));
        // Request code 1 is the one onActivityResult checks for before leaving onboarding.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Continues whether or not the permission was granted; finish() keeps back navigation
            // from returning to onboarding.
            startActivity(new Intent(OnboardingActivity.this, NavigationActivity.class));
            finish();
        }
    }
}
