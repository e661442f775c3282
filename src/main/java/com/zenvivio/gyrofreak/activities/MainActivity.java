/*
 * Drives the app's main settings screen, where each gesture or sensor service is started or
 * stopped by a switch or checkbox, and the chop, wrist-twist and shake services are paired with an
 * action chosen from a spinner. onCreate finds the views, restores the stored custom-app names,
 * fills the spinners and sets every toggle from whether its service is running, and only then
 * attaches the listeners, so restoring state starts or stops nothing. Turning a gesture on writes
 * the chosen action to preferences before the service starts, and locks its spinner while the
 * service runs. The two custom-app checkboxes stay disabled until onActivityResult stores an app
 * returned by the Chooser activity.
 */
package com.zenvivio.gyrofreak.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.zenvivio.gyrofreak.R;
import com.zenvivio.gyrofreak.adapters.Chooser;
import com.zenvivio.gyrofreak.services.ChopForCustomAppService;
import com.zenvivio.gyrofreak.services.ChopService;
import com.zenvivio.gyrofreak.services.FallingService;
import com.zenvivio.gyrofreak.services.LightSensorService;
import com.zenvivio.gyrofreak.services.ShakeForCustomAppService;
import com.zenvivio.gyrofreak.services.ShakeOpenAssistent;
import com.zenvivio.gyrofreak.services.ShakeOpenCamService;
import com.zenvivio.gyrofreak.services.ShakeService;
import com.zenvivio.gyrofreak.services.WristTwistService;
import com.zenvivio.gyrofreak.utils.Common;
import com.zenvivio.gyrofreak.utils.ServiceToAction;
import com.zenvivio.gyrofreak.utils.SharedPreferencesMgr;

public class MainActivity extends AppCompatActivity
{
	
	/**
	 * Holds the action for the chop service; locked while ChopService is running so the stored
	 * action can't change under it.
	 */
	private Spinner chopActionsSpinner;
	/**
	 * Shared store for the chosen actions and the two custom-app package names; created in
	 * onCreate before any other method reads it.
	 */
	private SharedPreferencesMgr preferencesMgr;
	private Switch chopDetection;
	private Switch wristTwistDetection;
	private Switch shakeDetection;
	private CheckBox fallDetectionFreeAction;
	private CheckBox shakeDetectionOpenCam;
	private CheckBox shakeDetectionOpenAssistant;
	private CheckBox lightDetectionUnlockScreen;
	/**
	 * Enabled only once a shake custom-app package name is stored, either at startup or after a
	 * pick in onActivityResult.
	 */
	private CheckBox shakeDetectionCustomApp;
	/**
	 * Shows the last dot-separated part of the stored shake custom-app package, or a prompt when
	 * none is stored.
	 */
	private Button customAppPackageNameBtn;
	/**
	 * Same rule as the shake custom-app checkbox, but tied to the separately stored chop
	 * custom-app name.
	 */
	private CheckBox chopDetectionCustomApp;
	private Button chopCustomAppPackageNameBtn;
	private Spinner wristTwistActionsSpinner;
	private Spinner shakeActionsSpinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// init variables
		preferencesMgr = new SharedPreferencesMgr(MainActivity.this);
		chopActionsSpinner = findViewById(R.id.spinnerChopAction);
		wristTwistActionsSpinner = findViewById(R.id.spinnerWristTwistAction);
		shakeActionsSpinner = findViewById(R.id.spinnerShakeAction);
		chopDetection = findViewById(R.id.chopDetection);
		wristTwistDetection = findViewById(R.id.wristTwistDetection);
		shakeDetection = findViewById(R.id.shakeDetection);
		fallDetectionFreeAction = findViewById(R.id.fallingDetectionFreeAction);
		shakeDetectionCustomApp = findViewById(R.id.shakeDetectionCustomApp);
		customAppPackageNameBtn = findViewById(R.id.customAppPackageName);
		shakeDetectionOpenCam = findViewById(R.id.shakeDetectionOpenCam);
		shakeDetectionOpenAssistant = findViewById(R.id.shakeDetectionOpenAssistant);
		lightDetectionUnlockScreen = findViewById(R.id.lightDetectionFreeAction);
		chopDetectionCustomApp = findViewById(R.id.chopDetectionCustomApp);
		chopCustomAppPackageNameBtn = findViewById(R.id.customAppPackageNameChop);
		
		// We don't have custom app so we will set it to off and change the name of the button to ask the user to pick on
		String customAppPackageName = preferencesMgr.getCustomAppName();
		// With no stored app, the checkbox is disabled so the custom-app service can't be started
		// without a target.
		if (customAppPackageName.isEmpty()) {
			shakeDetectionCustomApp.setEnabled(false);
			customAppPackageNameBtn.setText("Pick Custom app");
		} else {
			// Shows only the text after the last dot, e.g. "com.example.camera" gives "camera"; a
			// name with no dot gives lastIndexOf -1, so substring(0) shows the whole name.
			customAppPackageNameBtn.setText(customAppPackageName.substring(customAppPackageName.lastIndexOf('.') + 1));
		}
		
		// The chop custom app works the same way, under its own stored name.
		String chopCustomAppPackageName = preferencesMgr.getChopCustomAppName();
		if (chopCustomAppPackageName.isEmpty()) {
			chopDetectionCustomApp.setEnabled(false);
			chopCustomAppPackageNameBtn.setText("Pick Custom app");
		} else {
			chopCustomAppPackageNameBtn.setText(chopCustomAppPackageName.substring(chopCustomAppPackageName.lastIndexOf('.') + 1));
		}
		
		// Runs before the spinners are filled, since loadAllActionsOptionsAndRunningActions reads
		// Common.ACTIONS_TEXT_LIST next.
		Common.loadActionTextList(MainActivity.this);
		// Must run before the listeners below are attached: it calls setChecked on every toggle,
		// and with listeners in place that would start or stop services and rewrite the stored
		// actions.
		loadAllActionsOptionsAndRunningActions();
		openRateThisAppDialog();
		
		
		// From here on, each toggle maps straight to starting or stopping one service; the chop,
		// wrist-twist and shake switches also store the spinner's action and lock or unlock the
		// spinner.
		chopDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				chopAction(isChecked);
			}
		});
		
		wristTwistDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				wristTwistAction(isChecked);
			}
		});
		
		shakeDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				shakeAction(isChecked);
			}
		});
		
		fallDetectionFreeAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Intent intent = new Intent(MainActivity.this, FallingService.class);
				// Handle service
				if (isChecked)
				{
					// On API 26 and up, startForegroundService is used; below it, plain
					// startService.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
						startForegroundService(intent);
					else
						startService(intent);
				}
				else
				{
					stopService(intent);
				}
			}
		});
		
		shakeDetectionOpenCam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Intent intent = new Intent(MainActivity.this, ShakeOpenCamService.class);
				// Handle service
				if (isChecked)
				{
					// Only the camera and assistant toggles catch a failure when starting the
					// foreground service.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
						try {
							startForegroundService(intent);
						} catch (Throwable e) {
							Log.e("error", "exception", e);
							// Unchecking here fires this listener again with isChecked false,
							// which calls stopService, so the toggle and the service end up off
							// together.
							buttonView.setChecked(false);
						}
					else
						startService(intent);
				}
				else
				{
					stopService(intent);
				}
			}
		});
		
		shakeDetectionOpenAssistant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Intent intent = new Intent(MainActivity.this, ShakeOpenAssistent.class);
				// Handle service
				if (isChecked)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
						try {
							startForegroundService(intent);
						} catch (Throwable e) {
							Log.e("error", "exception", e);
							buttonView.setChecked(false);
						}
					else
						startService(intent);
				}
				else
				{
					stopService(intent);
				}
			}
		});
		
		lightDetectionUnlockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Intent intent = new Intent(MainActivity.this, LightSensorService.class);
				// Handle service
				if (isChecked)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
						startForegroundService(intent);
					else
						startService(intent);
				}
				else
				{
					stopService(intent);
				}
			}
		});
		
		// Usable only while enabled, i.e. after a shake custom-app package has been stored.
		shakeDetectionCustomApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Intent intent = new Intent(MainActivity.this, ShakeForCustomAppService.class);
				// Handle service
				if (isChecked)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
						startForegroundService(intent);
					else
						startService(intent);
				}
				else
				{
					stopService(intent);
				}
			}
		});
		
		// Same start and stop pattern as the shake custom-app checkbox, for
		// ChopForCustomAppService.
		chopDetectionCustomApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Intent intent = new Intent(MainActivity.this, ChopForCustomAppService.class);
				// Handle service
				if (isChecked)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
						startForegroundService(intent);
					else
						startService(intent);
				}
				else
				{
					stopService(intent);
				}
			}
		});
		
		
	}
	
	/**
	 * Request code 1 marks this as the shake custom-app pick in onActivityResult.
	 */
	public void onClickPickCustomApp(View view)
	{
		Intent intent = new Intent(this, Chooser.class);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Wired from the layout. Request code 2 must match the check in onActivityResult.
	 */
	public void onClickPickChopCustomApp(View view)
	{
		Intent intent = new Intent(this, Chooser.class);
		startActivityForResult(intent, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result with no data Intent changes nothing.
		if (data != null)
		{
			// Codes 1 (shake) and 2 (chop) share the launchability check; only the branch below
			// picks which preference and button are updated.
			if (requestCode == 1 || requestCode == 2)
			{
				String appName = data.getStringExtra("MESSAGE_package_name");
				
				// Check if the there is action to open the app that the user picked
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appName);
				// The pick is kept only if the package has a launch Intent that resolves to an
				// activity; otherwise a toast is shown and the stored name, label and enabled
				// state are left unchanged.
				if (launchIntent == null || launchIntent.resolveActivity(getPackageManager()) == null)
				{
					// User picked app with no open action.
					Toast.makeText(MainActivity.this, "Sorry, we could not found open actio the  please try another one.", Toast.LENGTH_LONG).show();
				}
				else if (requestCode == 2)
				{
					// Stores the chop target, shows its short name, and enables its checkbox so
					// the chop custom-app service can now be turned on.
					preferencesMgr.setChopCustomApp(appName);
					chopCustomAppPackageNameBtn.setText(appName.substring(appName.lastIndexOf('.') + 1));
					chopDetectionCustomApp.setEnabled(true);
				}
				else
				{
					// User picked app with open action let's work!
					preferencesMgr.setCustomApp(appName);
					// Same short-name rule as in onCreate; enabling the checkbox here is what
					// first makes the shake custom-app service reachable.
					customAppPackageNameBtn.setText(appName.substring(appName.lastIndexOf('.') + 1));
					shakeDetectionCustomApp.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * One adapter is shared by all three spinners, so they list the same actions at the same
	 * positions.
	 */
	private void loadAllActionsOptionsAndRunningActions()
	{
		// loads all actions into the spinners
		String[] actionTextList = Common.ACTIONS_TEXT_LIST;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_dropdown_item, actionTextList);
		chopActionsSpinner.setAdapter(adapter);
		wristTwistActionsSpinner.setAdapter(adapter);
		shakeActionsSpinner.setAdapter(adapter);
		// Selections are restored from preferences before the toggles are set, so a locked spinner
		// shows the action its running service was given.
		loadCurrentActions();
		// Each toggle mirrors whether its service is currently running, not a stored flag.
		chopDetection.setChecked(isMyServiceRunning(ChopService.class));
		wristTwistDetection.setChecked(isMyServiceRunning(WristTwistService.class));
		shakeDetection.setChecked(isMyServiceRunning(ShakeService.class));
		fallDetectionFreeAction.setChecked(isMyServiceRunning(FallingService.class));
		shakeDetectionOpenCam.setChecked(isMyServiceRunning(ShakeOpenCamService.class));
		shakeDetectionCustomApp.setChecked(isMyServiceRunning(ShakeForCustomAppService.class));
		shakeDetectionOpenAssistant.setChecked(isMyServiceRunning(ShakeOpenAssistent.class));
		lightDetectionUnlockScreen.setChecked(isMyServiceRunning(LightSensorService.class));
		chopDetectionCustomApp.setChecked(isMyServiceRunning(ChopForCustomAppService.class));
		
		
		
		// disable spinner if service is running
		if (chopDetection.isChecked())
			chopActionsSpinner.setEnabled(false);
		
		// Spinners stay locked while their service runs; chopAction, wristTwistAction and
		// shakeAction unlock them when the service stops.
		if (wristTwistDetection.isChecked())
			wristTwistActionsSpinner.setEnabled(false);
		
		if (shakeDetection.isChecked())
			shakeActionsSpinner.setEnabled(false);
	}
	
	/**
	 * Called from the chop switch listener; the selected action is written under "chop" on every
	 * toggle, on or off, before the service is started or stopped.
	 */
	private void chopAction(boolean isChecked)
	{
		
		// Handle intent
		Intent intent = new Intent(MainActivity.this, ChopService.class);
		
		// Write the new action the user chose
		preferencesMgr.writeNewAction(new ServiceToAction("chop", Common.ActionTextToGyroActions(chopActionsSpinner.getSelectedItem().toString())));
		
		// Handle service
		if (isChecked)
		{
			// Need to be check because startForegroundService was added in API 26
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
				startForegroundService(intent);
			else
				startService(intent);
			// Locked so the action can't be changed while the service runs; unchecking unlocks it
			// again.
			chopActionsSpinner.setEnabled(false);
		}
		else
		{
			stopService(intent);
			chopActionsSpinner.setEnabled(true);
		}
		
	}
	
	/**
	 * Same steps as chopAction, storing under "wristTwist" and controlling WristTwistService.
	 */
	private void wristTwistAction(boolean isChecked)
	{
		
		// Handle intent
		Intent intent = new Intent(MainActivity.this, WristTwistService.class);
		

		// Write the new action the user chose
		preferencesMgr.writeNewAction(new ServiceToAction("wristTwist", Common.ActionTextToGyroActions(wristTwistActionsSpinner.getSelectedItem().toString())));
		
		// Handle service
		if (isChecked)
		{
			// Need to be check because startForegroundService was added in API 26
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
				startForegroundService(intent);
			else
				startService(intent);
			wristTwistActionsSpinner.setEnabled(false);
		}
		else
		{
			stopService(intent);
			wristTwistActionsSpinner.setEnabled(true);
		}
		
	}
	
	/**
	 * Same steps as chopAction, storing under "shake" and controlling ShakeService.
	 */
	private void shakeAction(boolean isChecked) {

		// Handle intent
		Intent intent = new Intent(MainActivity.this, ShakeService.class);


		// Write the new action the user chose
		preferencesMgr.writeNewAction(new ServiceToAction("shake", Common.ActionTextToGyroActions(shakeActionsSpinner.getSelectedItem().toString())));

		// Handle service
		if (isChecked) {
			// Need to be check because startForegroundService was added in API 26
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
				startForegroundService(intent);
			else
				startService(intent);
			shakeActionsSpinner.setEnabled(false);
		} else {
			stopService(intent);
			shakeActionsSpinner.setEnabled(true);
		}
	}

	// Check if the service is running
	private boolean isMyServiceRunning(Class<?> serviceClass)
	{
		// Scans the running-service list and matches by fully qualified class name; returns false
		// when no entry matches.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for the whole list rather than a capped number of entries.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}
	
	private void loadCurrentActions()
	{
		// Each stored entry sets the spinner whose key matches; any other key is ignored, and if a
		// key appears more than once the last entry wins.
		for (ServiceToAction action : preferencesMgr.getData())
		{
			// Keys must match the strings written by chopAction, wristTwistAction and shakeAction:
			// "chop", "wristTwist" and "shake".
			if (action.getServiceName().equals("chop"))
				chopActionsSpinner.setSelection(Common.getIndexOfActionTextFromGyroAction(action.getServiceAction()));
			if (action.getServiceName().equals("wristTwist"))
				wristTwistActionsSpinner.setSelection(Common.getIndexOfActionTextFromGyroAction(action.getServiceAction()));
			if (action.getServiceName().equals("shake"))
				shakeActionsSpinner.setSelection(Common.getIndexOfActionTextFromGyroAction(action.getServiceAction()));
		}
	}
	
	private void openRateThisAppDialog()
	{
		// Shown from every onCreate; session(4) is passed to RatingDialog as its session setting,
		// and any rating selection shows a thanks toast.
		new RatingDialog.Builder(this)
				.playstoreUrl("https://play.google.com/store/apps/details?id=com.example.gyrofreak")
				.session(4)
				.onRatingChanged(new RatingDialog.Builder.RatingDialogListener()
				{
					@Override
					public void onRatingSelected(float rating, boolean thanksToUser)
					{
						Toast.makeText(getApplicationContext(), "Thanks!", Toast.LENGTH_LONG).show();
					}
				}).build().show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			// Starts a new MainActivity on top of this one rather than returning to it.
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
