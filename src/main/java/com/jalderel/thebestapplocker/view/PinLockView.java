/*
 * Overlay view that asks for a 4-digit PIN for the app named by the stored "newPackage"
 * preference. Presses on the pin module's KeyboardView build pinCode one digit at a time, and the
 * round indicator mirrors its length. Once four digits are in, onPinCodeInputed compares them with
 * the stored PIN: a match hides the overlay, while Back or a third wrong PIN hides it and sends
 * the user to the home screen. onForgotPassword adds a separate ForgotPasswordView window, which
 * removeForgotPasswordView takes down again.
 */
package com.jalderel.thebestapplocker.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.utility.Utility;
import com.telnodor.pinlock.enums.KeyboardButtonEnum;
import com.telnodor.pinlock.interfaces.KeyboardButtonClickedListener;
import com.telnodor.pinlock.view.KeyboardView;
import com.telnodor.pinlock.view.PinCodeRoundView;

public class PinLockView extends LinearLayout implements KeyboardButtonClickedListener {

    /**
     * The PIN is checked once its length reaches this value, which also sets the indicator length
     * and the number shown in the step text.
     */
    private static final int PIN_LENGTH = 4;
    private Context context;
    private String pinCode = "";
    private String pinToCompare;
    /**
     * Counts wrong PINs for the life of this view. Nothing here resets it, so the third wrong
     * entry ends the attempt.
     */
    private int tryCount = 0;
    private TextView tvLockViewInflaterAppTitle, tvPinLockForgotPassword, tvPinCodeStep;
    private ImageView ivLockViewInflaterAppIcon;
    private PinCodeRoundView pinCodeRoundView;
    private KeyboardView keyboardView;
    private View forgotPasswordView;
    private WindowManager windowManager;

    public PinLockView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If no inflater is returned, the view stays empty and the widget fields stay null.
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.view_pin_lock, this, true);

            pinToCompare = PreferenceManager.getDefaultSharedPreferences(context).getString("pinbasedsecuritycode", "");

            getWidgetReferences();

            bindEventHandler();

            setInitialData();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean value;
        // Back is consumed here and runs onBack, so it never reaches the window below the overlay.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBack();
            value = true;
        } else {
            value = super.dispatchKeyEvent(event);
        }
        return value;
    }

    private void getWidgetReferences() {
        tvLockViewInflaterAppTitle = (TextView) findViewById(R.id.tvLockViewInflaterAppTitle);
        ivLockViewInflaterAppIcon = (ImageView) findViewById(R.id.ivLockViewInflaterAppIcon);
        tvPinCodeStep = (TextView) findViewById(R.id.pin_code_step_textview);
        pinCodeRoundView = (PinCodeRoundView) findViewById(R.id.pin_code_round_view);
        keyboardView = (KeyboardView) findViewById(R.id.pin_code_keyboard_view);
        tvPinLockForgotPassword = (TextView) findViewById(R.id.tvPinLockForgotPassword);
    }

    private void bindEventHandler() {
        keyboardView.setKeyboardButtonClickedListener(this);
        tvPinLockForgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPassword();
            }
        });
    }

    private void setInitialData() {
        String packageName = PreferenceManager.getDefaultSharedPreferences(context).getString("newPackage", "");
        tvLockViewInflaterAppTitle.setText(Utility.getAppNameFromPackageName(context, packageName));
        ivLockViewInflaterAppIcon.setImageDrawable(Utility.getAppIconFromPackageName(context, packageName));
        tvPinLockForgotPassword.setVisibility(GONE);
        // The step text is formatted with the PIN length, 4.
        tvPinCodeStep.setText(context.getString(R.string.pin_code_step_unlock, PIN_LENGTH));
        pinCodeRoundView.setPinLength(PIN_LENGTH);
    }

    @Override
    public void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum) {
        // Clear on an empty PIN does nothing. Any other key appends its value: "123" plus 4
        // becomes "1234", which starts the check.
        if (keyboardButtonEnum == KeyboardButtonEnum.BUTTON_CLEAR) {
            // Remove the last digit
            if (!pinCode.isEmpty()) {
                setPinCode(pinCode.substring(0, pinCode.length() - 1));
            }
        } else {
            setPinCode(pinCode + keyboardButtonEnum.getButtonValue());
            if (pinCode.length() == PIN_LENGTH) {
                onPinCodeInputed();
            }
        }
    }

    @Override
    public void onRippleAnimationEnd() {
    }

    private void onPinCodeInputed() {
        // The entry must equal the stored "pinbasedsecuritycode" string exactly.
        if (pinCode.equals(pinToCompare)) {
            Utility.hideLockOverlayView();
        } else {
            tryCount++;
            // The first two wrong PINs clear the entry and show a toast. The third calls onBack
            // instead.
            if (tryCount >= 3) {
                onBack();
            } else {
                setPinCode("");
                Toast.makeText(context, context.getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setPinCode(String pinCode) {
        this.pinCode = pinCode;
        pinCodeRoundView.refresh(pinCode.length());
    }

    private void onForgotPassword() {
        // Adds a full-screen, translucent system-alert window above other windows. The manager and
        // the view are kept in fields so removeForgotPasswordView can remove this window later.
        // ForgotPasswordView is given a reference to this view.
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
        // The overlay is hidden before the home screen is launched.
        Utility.hideLockOverlayView();
        Utility.launchHomeScreenOfDevice(context);
    }

    public void removeForgotPasswordView() {
        // Nothing happens if the window was never added. forgotPasswordView is not cleared after
        // removal, so a second call fails inside removeView, and that error is caught and printed.
        if (forgotPasswordView != null) {
            try {
                windowManager.removeView(forgotPasswordView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
