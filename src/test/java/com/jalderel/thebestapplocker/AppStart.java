/*
 * Drives the app the way a user launching it would, one screen after another. It builds the
 * launcher activity, saves a PNG of its window, then pumps the main looper until that activity
 * starts another, and repeats with the started intent. The walk stops after five screens, or when
 * a screen starts nothing within a hundred polls. Screen size and density come from the Config
 * qualifiers, and native graphics mode gives the captured window real pixels.
 */
package com.jalderel.thebestapplocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under its host, Robolectric: resolves the launcher activity from the manifest,
 * lets it run and saves a picture of each screen it reaches under target/screens. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Limiting the query to the app's own package and the LAUNCHER category finds the
        // manifest's entry activity; get(0) takes the first match and throws if there is none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The screen number prefixes each file name, so one walk's files sort in the order the
        // screens were reached.
        for (int screen = 1; launch != null && screen <= 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            save(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
            launch = null;
            // Each tick sleeps 50 ms of real time so background threads can post, then advances
            // the main looper's clock by 100 ms. So a screen gets up to about 10 s of looper time,
            // enough for a timed splash, before the walk ends.
            for (int tick = 0; launch == null && tick < 100; tick++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // getNextStartedActivity consumes the intent, so the same start is never followed
                // twice.
                launch = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /**
     * The first idle lets pending layout finish so the decor view has a size; a zero width or
     * height would make createBitmap throw. The second idle runs whatever PixelCopy posted to the
     * main-looper handler before the bitmap is written.
     */
    private static void save(Activity activity, File file) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
