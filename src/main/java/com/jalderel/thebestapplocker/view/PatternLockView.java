/*
 * Draws a pattern lock screen for the app stored under "newPackage" and checks each completed
 * pattern against a stored hash. A drawn pattern is hashed and compared inside a LoadingView
 * background task. A match stores the pattern's text under "pString", where ForgotPasswordView
 * reads it, and hides the overlay. Each miss shows the wrong state for a second, and the third
 * miss hides the overlay and goes home. Back does the same, and a hidden link can open
 * ForgotPasswordView in its own window.
 */
package com.jalderel.thebestapplocker.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.utility.Utility;

import haibison.android.lockpattern.utils.LoadingView;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

public class PatternLockView extends LinearLayout {

    private Context context;
    private LockPatternView lockPatternView;
    /**
     * The stored pattern hash as chars, loaded once in initializeValues.
     */
    private char[] currentSavedPattern;
    private View viewGroupProgressBar;
    private TextView tvLockViewInflaterAppTitle, tvPatternLockForgotPassword;
    private ImageView ivLockViewInflaterAppIcon;
    private View forgotPasswordView;
    private WindowManager windowManager;
    /**
     * Counts wrong patterns only; a correct pattern does not touch it.
     */
    private int tryCount = 0;

    public PatternLockView(@NonNull Context context) {
        super(context);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.view_pattern_lock, this, true);

            // Widget lookup must come first, since both bindEventHandler and initializeValues use
            // the fields it sets.
            getWidgetReferences();

            bindEventHandler();

            initializeValues();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean value;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBack();
            value = true;
        } else {
            value = super.dispatchKeyEvent(event);
        }
        return value;
    }

    private void getWidgetReferences() {
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        viewGroupProgressBar = findViewById(R.id.alp_42447968_view_group_progress_bar);
        tvPatternLockForgotPassword = (TextView) findViewById(R.id.tvPatternLockForgotPassword);
        tvLockViewInflaterAppTitle = (TextView) findViewById(R.id.tvLockViewInflaterAppTitle);
        ivLockViewInflaterAppIcon = (ImageView) findViewById(R.id.ivLockViewInflaterAppIcon);
    }

    /**
     * Resets the grid after a wrong attempt. Removing its own pending callbacks first leaves no
     * queued copy to clear a later pattern.
     */
    private final Runnable mLockPatternViewReLoader = new Runnable() {
        @Override
        public void run() {
            lockPatternView.removeCallbacks(mLockPatternViewReLoader);
            lockPatternView.clearPattern();
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        }
    };

    private void bindEventHandler() {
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
                // Only a completed pattern triggers a check; the start, clear and cell-added
                // callbacks do nothing.
                doComparePattern(pattern);
            }
        });
        tvPatternLockForgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPassword();
            }
        });
    }

    private void initializeValues() {
        // An unset key gives an empty array, which never equals a non-empty SHA-1 string, so every
        // pattern fails.
        currentSavedPattern = PreferenceManager.getDefaultSharedPreferences(context).getString("pattern", "").toCharArray();
        // The forgot-password link starts hidden, so its listener only fires if something makes
        // the link visible.
        tvPatternLockForgotPassword.setVisibility(GONE);
        String packageName = PreferenceManager.getDefaultSharedPreferences(context).getString("newPackage", "");
        tvLockViewInflaterAppTitle.setText(Utility.getAppNameFromPackageName(context, packageName));
        ivLockViewInflaterAppIcon.setImageDrawable(Utility.getAppIconFromPackageName(context, packageName));
    }

    private void onForgotPassword() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        forgotPasswordView = new ForgotPasswordView(context, this);
        windowManager.addView(forgotPasswordView, windowParams);
    }

    private void onBack() {
        Utility.hideLockOverlayView();
        Utility.launchHomeScreenOfDevice(context);
    }

    private void doComparePattern(@NonNull final List<LockPatternView.Cell> pattern) {
        // Uses the doInBackground/onPostExecute split, so hashing and the preference write run in
        // doInBackground and the view changes happen in onPostExecute.
        new LoadingView<Void, Void, Object>(context, viewGroupProgressBar) {
            @Override
            protected Object doInBackground(Void... params) {
                // Both sides are char arrays, so Arrays.equals compares them element by element
                // rather than by reference.
                boolean valid = Arrays.equals(currentSavedPattern, LockPatternUtils.patternToSha1(pattern).toCharArray());
                if (valid) {
                    // commit writes synchronously, so "pString" is stored before the result
                    // reaches onPostExecute.
                    PreferenceManager.getDefaultSharedPreferences(PatternLockView.this.context).edit().putString("pString", pattern.toString()).commit();
                }
                return valid;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The Boolean returned from doInBackground arrives as Object and is unboxed here.
                boolean valid = (boolean) result;
                if (valid) {
                    Utility.hideLockOverlayView();
                } else {
                    // Example: misses 1 and 2 each show the wrong state and reset after a second;
                    // miss 3 hides the overlay and opens home.
                    tryCount++;
                    if (tryCount >= 3) {
                        onBack();
                    } else {
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        // The wrong state stays visible for 1000 ms before
                        // mLockPatternViewReLoader clears the grid.
                        lockPatternView.postDelayed(
                                mLockPatternViewReLoader,
                                1000);
                    }
                }
            }
        }.execute();
    }

    /**
     * Called by ForgotPasswordView. Exceptions from removeView, such as when the view is already
     * removed, are caught and logged.
     */
    public void removeForgotPasswordView() {
        if (forgotPasswordView != null) {
            try {
                windowManager.removeView(forgotPasswordView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
