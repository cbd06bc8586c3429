/*
 * Loads the stored pattern digest, shows this app's name and icon above a pattern grid, and checks
 * each pattern the user completes. onPatternDetected hands the drawn cells to doComparePattern,
 * which hashes them and compares the result with the stored text. A match opens the main screen
 * and closes this one. A mismatch marks the grid as wrong, and a delayed runnable clears it one
 * second later. The forgot link opens the recovery screen.
 */
package com.jalderel.thebestapplocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.utility.Utility;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own lock screen when the pattern lock is chosen: the right pattern opens the main
 * screen.
 */
public class PatternLockForAppActivity extends AppCompatActivity {

    private LockPatternView lockPatternView;
    private char[] currentSavedPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pattern_lock);

        // The value under "pattern" is compared with the text LockPatternUtils.patternToSha1
        // produces. Holding it as a char array lets Arrays.equals compare it with the hash one
        // character at a time.
        currentSavedPattern = PreferenceManager.getDefaultSharedPreferences(this).getString("pattern", "").toCharArray();

        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        ((TextView) findViewById(R.id.tvLockViewInflaterAppTitle)).setText(Utility.getAppNameFromPackageName(this, getPackageName()));
        ((ImageView) findViewById(R.id.ivLockViewInflaterAppIcon)).setImageDrawable(Utility.getAppIconFromPackageName(this, getPackageName()));

        // Only a finished pattern matters here, so the start, clear and cell-added callbacks are
        // left empty.
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                doComparePattern(pattern);
            }
        });

        findViewById(R.id.tvPatternLockForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PatternLockForAppActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * Resets the grid after a wrong attempt: it clears the drawn cells and switches back to
     * Correct mode, so the next attempt is not drawn in the error style. It is held in a field so
     * every wrong attempt posts the same instance.
     */
    private final Runnable mLockPatternViewReLoader = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        }
    };

    private void doComparePattern(List<LockPatternView.Cell> pattern) {
        // Arrays.equals checks the length first and then each character, so the drawn pattern must
        // hash to exactly the saved text.
        if (Arrays.equals(currentSavedPattern, LockPatternUtils.patternToSha1(pattern).toCharArray())) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            // The wrong pattern stays on screen in Wrong mode for 1000 ms before the reloader
            // clears it.
            lockPatternView.postDelayed(mLockPatternViewReLoader, 1000);
        }
    }
}
