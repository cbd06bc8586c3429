/*
 * Runs the same splash flow as SplashScreenActivity, using its own static instance and handler. A
 * three-second delayed message 0 starts navigation when no FetchAppListUtil instance exists or its
 * list is ready. First run opens PIN setup for a result, and later runs open the pattern, PIN or
 * passcode lock screen or MainActivity, based on stored flags. It also prints the Android release
 * string to standard output at creation. Both classes read and write the same default
 * SharedPreferences keys, so a PIN set through either one is seen by the other.
 */
package com.jalderel.thebestapplocker.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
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

public class SplashScreenDisableIconActivity extends AppCompatActivity {

    /**
     * Request code that identifies the PIN setup result in onActivityResult.
     */
    private static final int PIN_LOCK_REQ = 1;
    private static SplashScreenDisableIconActivity instance;

    /**
     * Message 0 only moves on when the app list is ready or no fetcher instance exists; a message
     * that arrives while loading is discarded, leaving startMainActivity as the way forward.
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

        Mint.initAndStartSession(SplashScreenDisableIconActivity.this, "YOUR_MINT_API_KEY");

        setContentView(R.layout.activity_splash_screen);
        // Set before the fetcher is created, so getInstance already returns this activity when
        // other code looks for it.
        instance = this;

        new FetchAppListUtil(SplashScreenDisableIconActivity.this);

        ((TextView) findViewById(R.id.tvSplashVersion))
                .setText(String.format(getString(R.string.version_formatted_string), Utility.getAppVersion(SplashScreenDisableIconActivity.this)));

        DotsProgressBar dotsProgressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
        dotsProgressBar.setDotsCount(7);
        dotsProgressBar.start();

        // Logs the platform release string, for example "8.1.0", to standard output.
        System.out.println("android.os.Build.VERSION.RELEASE :: " + Build.VERSION.RELEASE);
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    public static SplashScreenDisableIconActivity getInstance() {
        return instance;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping cancels the timer; afterwards startMainActivity sees no queued message and
        // navigates at once.
        handler.removeMessages(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK ends the splash; an OK result with a different request
        // code does nothing.
        if (resultCode == RESULT_OK) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(SplashScreenDisableIconActivity.this).edit();
            if (requestCode == PIN_LOCK_REQ) {
                edit.putBoolean("enablepinsecurity", true);
                // The PIN comes from the "pin" extra of the returned intent and is saved together
                // with the enabled flag in a single apply().
                edit.putString("pinbasedsecuritycode", data.getStringExtra("pin"));
                edit.apply();

                if (PreferenceManager.getDefaultSharedPreferences(SplashScreenDisableIconActivity.this).getBoolean("once", true)) {
                    startActivity(new Intent(SplashScreenDisableIconActivity.this, GetEmailFromUserActivity.class));
                } else {
                    startActivity(new Intent(SplashScreenDisableIconActivity.this, MainActivity.class));
                }
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Public entry for other code: it does nothing while the three-second timer is still queued.
     */
    public void startMainActivity() {
        if (!handler.hasMessages(0))
            startNextActivity();
    }

    private void startNextActivity() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(SplashScreenDisableIconActivity.this);
        // A missing "once" key counts as first run.
        if (appPrefs.getBoolean("once", true)) {
            startActivityForResult(new Intent(SplashScreenDisableIconActivity.this, PinLockActivity.class)
                    .putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK), PIN_LOCK_REQ);
        } else {
            // Only the first enabled flag counts: pattern, then PIN, then passcode, then
            // MainActivity as the fallback.
            if (appPrefs.getBoolean("enablepatternsecurity", false))
                startActivity(new Intent(SplashScreenDisableIconActivity.this, PatternLockForAppActivity.class));
            else if (appPrefs.getBoolean("enablepinsecurity", false))
                startActivity(new Intent(SplashScreenDisableIconActivity.this, PinLockForAppActivity.class));
            else if (appPrefs.getBoolean("Pass code security", false))
                startActivity(new Intent(SplashScreenDisableIconActivity.this, PasswordLockForAppActivity.class));
            else
                startActivity(new Intent(SplashScreenDisableIconActivity.this, MainActivity.class));
            // Finishes only on this branch; the first-run branch must stay alive to receive the
            // PIN result.
            finish();
        }
    }
}
