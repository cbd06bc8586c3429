package com.jalderel.thebestapplocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** What the tests share: a phone's installed apps, real touches, waiting for background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The app keeps its running screens and services in static fields; each test starts clean. */
    public static void resetStatics() throws Exception {
        String[] holders = {"utility.FetchAppListUtil", "activity.SplashScreenActivity",
                "activity.SplashScreenDisableIconActivity", "activity.MainActivity", "activity.EditProfileActivity",
                "activity.ProfileListActivity", "service.AppLockerService", "service.LockOverlayViewService",
                "singletone.MySingleton"};
        for (String holder : holders) {
            java.lang.reflect.Field field = Class.forName("com.jalderel.thebestapplocker." + holder).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a launcher app as a phone would have it. */
    public static void installApp(String packageName, String label) {
        PackageManager pm = context().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    /** The rey dialog that the activity showed last (its DialogFragment shows it on the next loop). */
    public static Dialog reyDialog(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (Dialog) ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
    }

    private static long lastFront;

    /** The app moves to the front now, as usage stats tell it, then the app locker service polls. */
    public static void bringToFront(String packageName) {
        // The service takes the app used last, so two apps brought forward in one millisecond would tie.
        long now = System.currentTimeMillis();
        while (now <= lastFront) {
            now = System.currentTimeMillis();
        }
        lastFront = now;
        shadowOf(context().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(now)
                        .setLastTimeStamp(now).setLastTimeUsed(now).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the condition holds, for background threads that post to it. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int tick = 0; tick < 200 && !condition.getAsBoolean(); tick++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Draws through the cells (row * 3 + column) of a pattern grid with one finger. */
    public static void draw(View grid, int... cells) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, action,
                    (cell % 3 + .5f) * grid.getWidth() / 3, (cell / 3 + .5f) * grid.getHeight() / 3, 0));
        }
    }

    /** A finger down and up on the view's centre. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
