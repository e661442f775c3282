/*
 * Registers one low-importance, silent notification channel per process and promotes a service to
 * the foreground with a notification that opens NavigationActivity. The channel is only created on
 * Android O and above; below O neither the channel nor the foreground call happens.
 */
package com.zenvivio.gyrofreak.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zenvivio.gyrofreak.R;
import com.zenvivio.gyrofreak.activities.NavigationActivity;

public class App {
    public static final String CHANNEL_ID = "serviceChannel";
    /**
     * Static, so the channel is built once per process no matter how many App instances are
     * created.
     */
    private static NotificationChannel serviceChannel;

    /**
     * Any Throwable is logged and swallowed, so a failed channel registration does not stop the
     * notification code that follows.
     */
    private void createNotificationChannel(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && serviceChannel == null) {
                serviceChannel = new NotificationChannel(
                        CHANNEL_ID,
                        "service channel",
                        NotificationManager.IMPORTANCE_LOW
                );
                serviceChannel.setDescription(CHANNEL_ID);
                // A null sound keeps the channel silent, so the notification makes no noise.
                serviceChannel.setSound(null, null);
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(serviceChannel);
            }
        } catch (Throwable t){
            Log.d("error", "exception in notification");
        }
    }


    public void createServiceNotification(Service service) {
        createNotificationChannel(service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(service, NavigationActivity.class);
            // Tapping the notification opens NavigationActivity; request code 0 and flags 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(service,
                    0, notificationIntent, 0);

            Notification notification = new Notification
                    .Builder(service, CHANNEL_ID)
                    .setContentText("Gestures detection is active.")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setContentIntent(pendingIntent)
                    .build();

            // Uses the fixed notification id 1 and must run while the service is starting for it
            // to count as foreground.
            service.startForeground(1, notification);
        }
    }
}
