/*
 * Queries the activities matching MAIN with the LAUNCHER category, shows their labels in a list,
 * and finishes with the package of the tapped one as its result.
 */
package com.zenvivio.gyrofreak.adapters;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvivio.gyrofreak.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable apps by label. A tap returns that app's package name in the extra
 * "MESSAGE_package_name"; Back returns no data.
 */
public class Chooser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooser);

        PackageManager packageManager = getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(launcherIntent, 0);
        // Labels are built in the same order as apps, so a list position indexes the matching
        // ResolveInfo in the click listener.
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(packageManager));
        }

        ListView appList = findViewById(R.id.appList);
        appList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        appList.setOnItemClickListener((parent, view, position, id) -> {
            // An app with several launcher activities is listed once per activity, and each entry
            // returns the same package.
            setResult(RESULT_OK, new Intent().putExtra("MESSAGE_package_name", apps.get(position).activityInfo.packageName));
            finish();
        });
    }
}
