/*
 * Shows the shake and wrist-twist settings fragments together and offers an options menu that
 * starts any of four screens, including a fresh copy of this one.
 */
package com.zenvivio.gyrofreak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvivio.gyrofreak.R;
import com.zenvivio.gyrofreak.fargments.ShakeFragment;
import com.zenvivio.gyrofreak.fargments.WristTwistFragment;

/**
 * Hosts the shake and wrist-twist settings fragments. They look up their views through the
 * activity, so both are added to containers of this layout.
 */
public class NavigationActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		// Only on first creation: after a recreation the fragment manager restores both fragments
		// itself, so adding them again would duplicate them.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.shakeContainer, ShakeFragment.newInstance())
					.add(R.id.wristTwistContainer, WristTwistFragment.newInstance())
					.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each known item starts its screen and reports the item handled; any other id goes to the
		// superclass.
		switch (item.getItemId())
		{
			case R.id.homeActivity:
				startActivity(new Intent(this, MainActivity.class));
				return true;
			case R.id.navActivity:
				startActivity(new Intent(this, NavigationActivity.class));
				return true;
			case R.id.sensitivityControl:
				startActivity(new Intent(this, SensitivityControlActivity.class));
				return true;
			case R.id.donate:
				startActivity(new Intent(this, DonateActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
