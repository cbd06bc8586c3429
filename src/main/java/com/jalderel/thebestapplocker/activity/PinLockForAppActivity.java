package com.jalderel.thebestapplocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telnodor.pinlock.PinLockActivity;
import com.telnodor.pinlock.util.AppLock;

/**
 * The app's own lock screen when the PIN lock is chosen: the pin module's unlock step with the
 * stored PIN; the right PIN opens the main screen.
 */
public class PinLockForAppActivity extends PinLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
        getIntent().putExtra(AppLock.EXTRA_PIN, PreferenceManager.getDefaultSharedPreferences(this).getString("pinbasedsecuritycode", ""));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPinCodeSuccess() {
        startActivity(new Intent(this, MainActivity.class));
    }
}
