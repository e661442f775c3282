package com.zenvivio.gyrofreak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric (mvn -q test -Dtest=Start): taps the launcher icon twice, the
 * first time and afterwards, follows each screen that opens, prints its class and saves a
 * screenshot of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void tapTheApp() throws Exception {
        for (int tap = 1; tap <= 2; tap++) {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.zenvivio.gyrofreak");
            while (intent != null) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("Screen: " + screen.getClass().getName());
                View root = screen.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/" + tap + "-" + screen.getClass().getSimpleName() + ".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // Frames stay paused while the splash's 1.7 s pass: natively drawn, they are slow.
                ShadowChoreographer.setPaused(true);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
                ShadowChoreographer.setPaused(false);
                intent = shadowOf(screen).getNextStartedActivity();
            }
        }
    }
}
