/*
 * Covers the whole screen with a translucent system-alert window holding a lock view chosen from
 * preferences. The view is added in onCreate and removed in onDestroy. AppLockerService starts
 * this service and calls stopService() when an unlocked app comes to the front. getInstance() is
 * non-null from onCreate until stopService().
 */
package com.jalderel.thebestapplocker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.utility.Utility;
import com.jalderel.thebestapplocker.view.PasswordLockView;
import com.jalderel.thebestapplocker.view.PatternLockView;
import com.jalderel.thebestapplocker.view.PinLockView;

public class LockOverlayViewService extends Service {
    private View lockView;
    private static LockOverlayViewService instance = null;
    private WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static LockOverlayViewService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Mint.initAndStartSession(this, "YOUR_MINT_APP_KEY");
        instance = this;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        try {
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Pattern takes priority over PIN, and the password view is used unless Pass code
            // security has been set to false. If every option is off, lockView stays null.
            if (appPrefs.getBoolean("enablepatternsecurity", false))
                lockView = new PatternLockView(getApplicationContext());
            else if (appPrefs.getBoolean("enablepinsecurity", false))
                lockView = new PinLockView(getApplicationContext());
            else if (appPrefs.getBoolean("Pass code security", true))
                lockView = new PasswordLockView(getApplicationContext());
            windowManager.addView(lockView, params);
        } catch (Exception e) {
            e.printStackTrace();
            // With no lock on screen the locked app would stay open, so the user goes home instead.
            Utility.launchHomeScreenOfDevice(this);
            stopService();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lockView != null) {
            // Removal failures are only logged, and lockView is cleared so the view is not removed
            // twice.
            try {
                windowManager.removeView(lockView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lockView = null;
        }
    }

    public void stopService() {
        // Clearing instance here lets AppLockerService see no overlay and start a new one on the
        // next locked app.
        instance = null;
        stopSelf();
    }
}
