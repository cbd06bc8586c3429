/*
 * Reads the stored password from the default preferences and fills the password layout with this
 * app's own name and icon. It then waits for a tap. OK compares the typed text with the stored
 * value, ignoring case: a match starts the main screen and closes this one, while a mismatch
 * clears the field and shows a toast. Cancel only closes the screen, and the forgot link opens the
 * recovery screen on top of it.
 */
package com.jalderel.thebestapplocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.utility.Utility;

/**
 * The app's own lock screen when the password lock is chosen: the right password opens the main
 * screen.
 */
public class PasswordLockForAppActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etPasswordLock;
    private String passwordToCompare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_password_lock);

        // The key "Enter pass code" has to match the key the password setting is saved under, or
        // the comparison runs against the default value.
        passwordToCompare = PreferenceManager.getDefaultSharedPreferences(this).getString("Enter pass code", "");

        etPasswordLock = (EditText) findViewById(R.id.etPasswordLock);
        ((TextView) findViewById(R.id.tvLockViewInflaterAppTitle)).setText(Utility.getAppNameFromPackageName(this, getPackageName()));
        ((ImageView) findViewById(R.id.ivLockViewInflaterAppIcon)).setImageDrawable(Utility.getAppIconFromPackageName(this, getPackageName()));
        ((TextView) findViewById(R.id.tvPasswordLockMessage)).setText(R.string.enter_app_locker_password);
        etPasswordLock.setHint(R.string.enter_app_locker_password);

        // This is the app's own lock screen, never the "has stopped" disguise.
        findViewById(R.id.llPasswordLockMain).setVisibility(View.VISIBLE);
        findViewById(R.id.llPasswordLockForceStop).setVisibility(View.GONE);

        findViewById(R.id.btnPasswordLockOk).setOnClickListener(this);
        findViewById(R.id.btnPasswordLockCancel).setOnClickListener(this);
        findViewById(R.id.tvPasswordLockForgotPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPasswordLockForgotPassword:
                // The recovery screen is started without finish(), so this lock screen stays
                // underneath it.
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.btnPasswordLockCancel:
                finish();
                break;
            case R.id.btnPasswordLockOk:
                // The comparison ignores case, so "Secret" and "secret" both unlock. finish()
                // after starting the main screen takes the lock screen off the back stack, so Back
                // from the main screen does not return here.
                if (etPasswordLock.getText().toString().equalsIgnoreCase(passwordToCompare)) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    etPasswordLock.setText("");
                    Toast.makeText(this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
