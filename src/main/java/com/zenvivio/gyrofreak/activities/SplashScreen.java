package com.zenvivio.gyrofreak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvivio.gyrofreak.R;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class SplashScreen extends AppCompatActivity
{
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
        final SharedPreferencesMgr preferencesMgr = new SharedPreferencesMgr(SplashScreen.this);

        // The no-argument Handler posts to this thread's looper, so the choice runs on the main
        // thread after 1700 ms, unless the splash is destroyed first.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // First-time users see onboarding. Everyone else goes straight to
                // NavigationActivity.
                if (!preferencesMgr.isFirstTimeUse())
                    moveToMainPageActivity();
                else
                    moveToOnBoardingActivity();
            }
        }, 1700);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Moving to the main activity
     */
    private void moveToMainPageActivity()
    {
        startActivity(new Intent(SplashScreen.this, NavigationActivity.class));
        // Finished so that Back does not return to the splash.
        finish();
    }

    /**
     * Moving to the on boarding activity
     */
    private void moveToOnBoardingActivity()
    {
        startActivity(new Intent(SplashScreen.this, OnboardingActivity.class));
        finish();
    }
}
