/*
 * Shows a splash screen with the app version and a seven-dot progress animation, then decides
 * where the user goes next. A delayed message 0 fires after three seconds and calls
 * startNextActivity if no FetchAppListUtil instance exists or the existing one reports its app
 * list ready. On first run (preference "once" absent or true) that opens PinLockActivity for a
 * result; otherwise it opens a lock screen chosen from stored flags, or MainActivity.
 * onActivityResult saves the new PIN and moves on, while the static instance and startMainActivity
 * let other code resume navigation once the timer message is gone.
 */
package com.jalderel.thebestapplocker.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.splunk.mint.Mint;
import com.telnodor.pinlock.PinLockActivity;
import com.telnodor.pinlock.util.AppLock;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.util.DotsProgressBar;
import com.jalderel.thebestapplocker.utility.FetchAppListUtil;
import com.jalderel.thebestapplocker.utility.Utility;

public class SplashScreenActivity extends AppCompatActivity {

    private static final int PIN_LOCK_REQ = 1;
    /**
     * Last created splash activity, set in onCreate and returned by getInstance so other classes
     * can reach startMainActivity.
     */
    private static SplashScreenActivity instance;

    /**
     * Message 0 navigates when no FetchAppListUtil instance exists or its list is ready. If the
     * list is still loading, the message is dropped and navigation waits for a startMainActivity
     * call. Returning false leaves the message unconsumed for the Handler's own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {
                if (FetchAppListUtil.getInstance() != null) {
                    if (FetchAppListUtil.getInstance().isAppListReady()) {
                        startNextActivity();
                    }
                } else {
                    startNextActivity();
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(SplashScreenActivity.this, "YOUR_MINT_API_KEY");

        setContentView(R.layout.activity_splash_screen);

        instance = this;

        // The new object is not kept here; the handler later reaches an instance through
        // FetchAppListUtil.getInstance().
        new FetchAppListUtil(SplashScreenActivity.this);

        ((TextView) findViewById(R.id.tvSplashVersion))
                .setText(String.format(getString(R.string.version_formatted_string), Utility.getAppVersion(SplashScreenActivity.this)));

        DotsProgressBar dotsProgressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
        dotsProgressBar.setDotsCount(7);
        dotsProgressBar.start();

        // While this message is queued, startMainActivity does nothing, so the splash stays up for
        // at least three seconds.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    public static SplashScreenActivity getInstance() {
        return instance;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removes the queued timer so navigation cannot start while the activity is stopped;
        // hasMessages(0) then reports false, which lets startMainActivity proceed.
        handler.removeMessages(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK finishes the splash without saving anything.
        if (resultCode == RESULT_OK) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this).edit();
            if (requestCode == PIN_LOCK_REQ) {
                edit.putBoolean("enablepinsecurity", true);
                edit.putString("pinbasedsecuritycode", data.getStringExtra("pin"));
                edit.apply();

                // This class never writes "once", so after a first-run PIN setup it normally still
                // reads true and the email screen opens.
                if (PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this).getBoolean("once", true)) {
                    startActivity(new Intent(SplashScreenActivity.this, GetEmailFromUserActivity.class));
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                }


                finish();
            }
        } else {
            finish();
        }
    }

    public void startMainActivity() {
        if (!handler.hasMessages(0))
            startNextActivity();
    }

    private void startNextActivity() {

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);
        // First run opens PIN setup for a result and keeps the splash alive so onActivityResult
        // can receive it.
        if (appPrefs.getBoolean("once", true)) {
            startActivityForResult(new Intent(SplashScreenActivity.this, PinLockActivity.class).putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK), PIN_LOCK_REQ);
        } else {
            // Flags are checked in a fixed order: with both pattern and PIN enabled, the pattern
            // screen wins; if no flag is set, MainActivity opens.
            if (appPrefs.getBoolean("enablepatternsecurity", false))
                startActivity(new Intent(SplashScreenActivity.this, PatternLockForAppActivity.class));
            else if (appPrefs.getBoolean("enablepinsecurity", false))
                startActivity(new Intent(SplashScreenActivity.this, PinLockForAppActivity.class));
            else if (appPrefs.getBoolean("Pass code security", false))
                startActivity(new Intent(SplashScreenActivity.this, PasswordLockForAppActivity.class));
            else
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
            finish();
        }
    }
}
