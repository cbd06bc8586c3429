/*
 * Polls the foreground app about every 400 ms on a Handler and starts LockOverlayViewService when
 * the user switches into a package listed as locked for the selected profile. Each tick reads the
 * locked list from DatabaseHandler. It then moves the previous foreground package from newPackage
 * into oldPackage in shared preferences and compares the two, so the overlay starts only on a
 * change. When an unlocked app is in front, any running overlay is stopped. The loop repeats while
 * the service lives, and onDestroy removes the pending runnable.
 */
package com.jalderel.thebestapplocker.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.constants.Constants;
import com.jalderel.thebestapplocker.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppLockerService extends Service {

    /**
     * Set in onCreate and cleared in stopService() and onDestroy(). Receivers check it to decide
     * whether a start is needed.
     */
    private static AppLockerService instance = null;

    public Handler handler;
    private SharedPreferences appPrefs;

    public static AppLockerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Mint.initAndStartSession(this, "YOUR_MINT_APP_KEY");
        instance = this;
        appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Message 0 re-arms the poll after 500 ms and message 1 starts the overlay service.
        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing here.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                boolean isSuccess = true;
                if (message.what == 0)
                    handler.postDelayed(runnable, 500);
                else {
                    if (message.what == 1)
                        startService(new Intent(instance, LockOverlayViewService.class));
                    isSuccess = false;
                }
                return isSuccess;
            }
        });
        // The runnable field is already set here because field initializers run during
        // construction, before onCreate.
        handler.postDelayed(runnable, 500);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so the poll
        // loop resumes.
        return START_STICKY;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isAppLockerEnabled()) {
                String packageName = getCurrentPackageName();
                // The locker's own package and an empty result (no usage data in the window) are
                // skipped without touching the stored packages.
                if (!packageName.equalsIgnoreCase(getPackageName()) && !packageName.equalsIgnoreCase("")) {
                    DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
                    int profileId = getProfileIdFromPreference();
                    ArrayList<String> arrPackage = databaseHandler.getLockedAppList(profileId);
                    databaseHandler.close();
                    // Shift window: after ticks seeing A then B, oldPackage is A and newPackage is
                    // B. A third tick on B gives B and B, so the overlay is not restarted while
                    // the locked app stays in front.
                    updateSharedPreferences("oldPackage", getValueFromPreference("newPackage"));
                    updateSharedPreferences("newPackage", packageName);
                    System.out.println("inside packageName :: " + packageName);
                    if (arrPackage.contains(packageName)) {
                        if (!getValueFromPreference("oldPackage").equalsIgnoreCase(getValueFromPreference("newPackage"))) {
                            // Starting an already running overlay service does not re-run its
                            // onCreate, so the lock view is added once per overlay lifetime.
                            handler.sendEmptyMessage(1);
                            handler.postDelayed(runnable, 400);
                        } else {
                            handler.postDelayed(runnable, 400);
                        }
                    } else {
                        // Switching to an unlocked app tears down the overlay so it does not stay
                        // over that app.
                        if (LockOverlayViewService.getInstance() != null)
                            LockOverlayViewService.getInstance().stopService();
                        handler.postDelayed(runnable, 400);
                    }
                } else {
                    handler.postDelayed(runnable, 400);
                }
            } else {
                handler.postDelayed(runnable, 400);
            }
        }
    };

    private String getCurrentPackageName() {
        String currentApp = "";
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Usage stats from the last 10 seconds (10000 ms) are keyed by last-used time, and the
            // latest key wins. Entries with equal times overwrite each other in the map.
            List<UsageStats> usageStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    time - (1000 * 10), time);
            if (usageStatsList != null) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : usageStatsList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
            currentApp = tasks.get(0).processName;
        } else {
            // On older releases, the top activity of the single most recent task names the
            // foreground package.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            currentApp = componentInfo.getPackageName();
        }
        return currentApp;
    }

    private boolean isAppLockerEnabled() {
        if (appPrefs == null)
            appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Locking is on unless the status preference has been set to false.
        return appPrefs.getBoolean("status", true);
    }

    private void updateSharedPreferences(String key, String value) {
        if (appPrefs == null)
            appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        appPrefs.edit().putString(key, value).apply();
    }

    private String getValueFromPreference(String key) {
        if (appPrefs == null)
            appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return appPrefs.getString(key, "");
    }

    private int getProfileIdFromPreference() {
        if (appPrefs == null)
            appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to Constants.DEFAULT_SELECTED_PROFILE_ID when no profile has been chosen.
        return appPrefs.getInt("profile_selected", Constants.DEFAULT_SELECTED_PROFILE_ID);
    }

    public void stopService() {
        // Clearing instance first lets AppLockerReceiver start a fresh service even before
        // onDestroy runs.
        instance = null;
        stopSelf();
    }
}
