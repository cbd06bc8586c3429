/*
 * Draws a pass-code lock screen for the app whose package name is stored under "newPackage", with
 * a second panel that can be shown instead as a disguise. The constructor reads the stored pass
 * code, then fills and shows the right panel before attaching click handlers. A correct entry
 * hides the overlay through Utility. After three failed tries, or on cancel or back, it hides the
 * overlay and goes to the home screen. It can also open ForgotPasswordView in its own window and
 * remove it again when that view calls back.
 */
package com.jalderel.thebestapplocker.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Button;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.utility.Utility;

public class PasswordLockView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private EditText etPasswordLock;
    private Button btnPasswordLockCancel, btnPasswordLockOk;
    private android.widget.Button btnPasswordLockForceStopOk, btnPasswordLockForceStopReport;
    private LinearLayout llPasswordLockForceStop, llPasswordLockMain;
    /**
     * Counts OK presses for the life of this view and is never reset.
     */
    private int tryCount = 0;
    /**
     * Read once in the constructor, so later changes to the preference are not seen by this
     * instance.
     */
    private String passwordToCompare;
    private TextView tvPasswordLockMessage, tvPasswordLockForgotPassword, tvPasswordLockForceStopText, tvLockViewInflaterAppTitle;
    private ImageView ivLockViewInflaterAppIcon;
    /**
     * Set by onForgotPassword and read by removeForgotPasswordView; both stay null until the
     * recovery panel is first opened.
     */
    private View forgotPasswordView;
    private WindowManager windowManager;

    public PasswordLockView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.view_password_lock, this, true);

            passwordToCompare = PreferenceManager.getDefaultSharedPreferences(context).getString("Enter pass code", "");

            getWidgetReferences();

            setInitialData();

            // Must come after setInitialData, which makes the main panel visible; when disguise is
            // on, this swaps the panels.
            checkForShowForceCloseDialog();

            bindEventHandler();
        }

    }

    /**
     * Back is consumed and treated like cancel: the overlay is hidden and the home screen opens.
     */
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
        etPasswordLock = (EditText) findViewById(R.id.etPasswordLock);
        btnPasswordLockCancel = (Button) findViewById(R.id.btnPasswordLockCancel);
        btnPasswordLockOk = (Button) findViewById(R.id.btnPasswordLockOk);
        llPasswordLockForceStop = (LinearLayout) findViewById(R.id.llPasswordLockForceStop);
        llPasswordLockMain = (LinearLayout) findViewById(R.id.llPasswordLockMain);
        btnPasswordLockForceStopOk = (android.widget.Button) findViewById(R.id.btnPasswordLockForceStopOk);
        btnPasswordLockForceStopReport = (android.widget.Button) findViewById(R.id.btnPasswordLockForceStopReport);
        tvPasswordLockMessage = (TextView) findViewById(R.id.tvPasswordLockMessage);
        tvPasswordLockForgotPassword = (TextView) findViewById(R.id.tvPasswordLockForgotPassword);
        tvPasswordLockForceStopText = (TextView) findViewById(R.id.tvPasswordLockForceStopText);
        tvLockViewInflaterAppTitle = (TextView) findViewById(R.id.tvLockViewInflaterAppTitle);
        ivLockViewInflaterAppIcon = (ImageView) findViewById(R.id.ivLockViewInflaterAppIcon);
    }

    private void bindEventHandler() {
        btnPasswordLockCancel.setOnClickListener(this);
        btnPasswordLockOk.setOnClickListener(this);
        btnPasswordLockForceStopOk.setOnClickListener(this);
        btnPasswordLockForceStopReport.setOnClickListener(this);
        tvPasswordLockForgotPassword.setOnClickListener(this);
    }

    /**
     * Title and icon come from the package stored under "newPackage"; an unset key passes "" to
     * the Utility lookups.
     */
    private void setInitialData() {
        String packageName = PreferenceManager.getDefaultSharedPreferences(context).getString("newPackage", "");
        tvLockViewInflaterAppTitle.setText(Utility.getAppNameFromPackageName(context, packageName));
        ivLockViewInflaterAppIcon.setImageDrawable(Utility.getAppIconFromPackageName(context, packageName));
        // The forgot-password link starts hidden, so its click handler only fires if something
        // makes the link visible.
        tvPasswordLockForgotPassword.setVisibility(GONE);
        llPasswordLockMain.setVisibility(VISIBLE);
        llPasswordLockForceStop.setVisibility(GONE);
        etPasswordLock.setHint(R.string.enter_app_locker_password);
        etPasswordLock.setFocusable(true);
        etPasswordLock.requestFocus();
        tvPasswordLockMessage.setText(R.string.enter_app_locker_password);
        tvPasswordLockForceStopText.setText(String.format(context.getString(R.string.app_has_stopped_formatted_text), Utility.getAppNameFromPackageName(context, PreferenceManager.getDefaultSharedPreferences(context).getString("newPackage", ""))));
    }

    /**
     * Puts ForgotPasswordView in a separate full-screen translucent system alert window on top of
     * this one. The manager and view are kept so removeForgotPasswordView can take it down.
     */
    private void onForgotPassword() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // Passing this lets ForgotPasswordView call removeForgotPasswordView on this instance.
        forgotPasswordView = new ForgotPasswordView(context, this);
        windowManager.addView(forgotPasswordView, windowParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPasswordLockForgotPassword:
                onForgotPassword();
                break;
            case R.id.btnPasswordLockCancel:
                onBack();
                break;
            case R.id.btnPasswordLockOk:
                // The counter goes up before the check. Example: wrong on tries 1 and 2 clears the
                // field and shows a toast; wrong on try 3 hides the overlay and opens the home
                // screen.
                tryCount++;
                if (isValidPassword()) {
                    Utility.hideLockOverlayView();
                } else if (tryCount >= 3) {
                    onBack();
                } else {
                    etPasswordLock.setText("");
                    Toast.makeText(context, context.getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnPasswordLockForceStopReport:
                onForceStopReport();
                break;
            case R.id.btnPasswordLockForceStopOk:
                onBack();
                break;
        }
    }

    /**
     * Switches from the disguise panel to the main panel with crash-report hint and title, and
     * relabels OK as send. OK presses still go through the btnPasswordLockOk case in onClick.
     */
    private void onForceStopReport() {
        llPasswordLockMain.setVisibility(VISIBLE);
        llPasswordLockForceStop.setVisibility(GONE);
        etPasswordLock.setHint(R.string.enter_application_crash_report);
        etPasswordLock.setFocusable(true);
        etPasswordLock.requestFocus();
        btnPasswordLockOk.setText(R.string.send);
        tvPasswordLockMessage.setText(R.string.crash_report);
    }

    private boolean isValidPassword() {
        // Case-insensitive, so typing "ABC" unlocks a stored "abc"; with no stored pass code, an
        // empty field matches.
        return etPasswordLock.getText().toString().equalsIgnoreCase(passwordToCompare);
    }

    /**
     * Hiding the overlay and then launching home leaves the locked app behind the home screen.
     */
    private void onBack() {
        Utility.hideLockOverlayView();
        Utility.launchHomeScreenOfDevice(context);
    }

    private void checkForShowForceCloseDialog() {
        // With disguise on, the force-stop panel replaces the password form; its OK goes home and
        // its report button opens the main panel.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("App dialog disguise", false)) {
            llPasswordLockForceStop.setVisibility(VISIBLE);
            llPasswordLockMain.setVisibility(GONE);
        }
    }

    /**
     * removeView throws if the view is not attached, for example on a second call, since the field
     * is never reset; that exception is caught and logged.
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
