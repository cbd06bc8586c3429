package com.telnodor.pinlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.telnodor.pinlock.enums.KeyboardButtonEnum;
import com.telnodor.pinlock.interfaces.KeyboardButtonClickedListener;
import com.telnodor.pinlock.util.AppLock;
import com.telnodor.pinlock.view.KeyboardView;
import com.telnodor.pinlock.view.PinCodeRoundView;

import java.util.Arrays;
import java.util.List;

public class PinLockActivity extends AppCompatActivity implements KeyboardButtonClickedListener {

    private static final int DEFAULT_PIN_LENGTH = 4;
    private KeyboardView mKeyboardView;
    private String mOldPinCode;
    private String mPinCode;
    private PinCodeRoundView mPinCodeRoundView;
    private TextView mStepTextView;
    private String pinCodeToCompare = "";
    private int mType = AppLock.UNLOCK_PIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);

        initLayout(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initLayout(intent);
    }

    /**
     * Initialise the activity with the needed layout.
     */
    private void initLayout(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mType = bundle.getInt(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
            pinCodeToCompare = bundle.getString(AppLock.EXTRA_PIN, "");
        }

        mPinCode = "";
        mOldPinCode = "";
        mStepTextView = (TextView) findViewById(R.id.pin_code_step_textview);

        mPinCodeRoundView = (PinCodeRoundView) findViewById(R.id.pin_code_round_view);
        mPinCodeRoundView.setPinLength(getPinLength());
        mKeyboardView = (KeyboardView) findViewById(R.id.pin_code_keyboard_view);
        mKeyboardView.setKeyboardButtonClickedListener(this);
        setStepText();
    }

    /**
     * Sets the step text value.
     */
    private void setStepText() {
        mStepTextView.setText(getStepText(mType));
    }

    /**
     * Get the step text value from the type value.
     *
     * @param reason The type
     * @return The text
     */
    public String getStepText(int reason) {
        String msg = null;
        switch (reason) {
            case AppLock.ENABLE_PINLOCK: // Create
                msg = getString(R.string.pin_code_step_create);
                break;
            case AppLock.DISABLE_PINLOCK: // Disable
                msg = getString(R.string.pin_code_step_disable, getPinLength());
                break;
            case AppLock.CHANGE_PIN: // Modify
                msg = getString(R.string.pin_code_step_change, getPinLength());
                break;
            case AppLock.CONFIRM_PIN: // Confirm
                msg = getString(R.string.pin_code_step_enable_confirm);
                break;
            case AppLock.UNLOCK_PIN: // Unlock
                msg = getString(R.string.pin_code_step_unlock, getPinLength());
                break;
        }
        return msg;
    }

    @Override
    public void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum) {

        if (mPinCode.length() < getPinLength()) {

            // Get the button value
            int value = keyboardButtonEnum.getButtonValue();

            if (value == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                // Remove the last character if the user clicked the clear button
                if (!mPinCode.isEmpty()) {
                    setPinCode(mPinCode.substring(0, mPinCode.length() - 1));
                } else {
                    setPinCode("");
                }
            } else {
                // Append the button value to the pin code
                setPinCode(mPinCode + value);
            }
        }

        // Launch the next action if pin code is fill
        if (mPinCode.length() == getPinLength()) {
            onPinCodeInputed();
        }
    }

    @Override
    public void onRippleAnimationEnd() {

    }

    /**
     * Starts the right action depending of the current type.
     */
    protected void onPinCodeInputed() {
        switch (mType) {

            case AppLock.ENABLE_PINLOCK:
                mOldPinCode = mPinCode;
                setPinCode("");
                mType = AppLock.CONFIRM_PIN;
                setStepText();
                break;

            case AppLock.CHANGE_PIN:

                if (pinCodeToCompare.equals(mPinCode)) {
                    mType = AppLock.ENABLE_PINLOCK;
                    setStepText();
                    setPinCode("");
                    onPinCodeSuccess();
                } else {
                    onPinCodeError();
                }
                break;

            case AppLock.CONFIRM_PIN:

                if (mPinCode.equals(mOldPinCode)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("pin", mPinCode);
                    setResult(RESULT_OK, returnIntent);
                    onPinCodeSuccess();
                    finish();
                } else {
                    setPinCode("");
                    mType = AppLock.ENABLE_PINLOCK;
                    setStepText();
                    onPinCodeError();
                }
                break;

            case AppLock.UNLOCK_PIN:
                if (pinCodeToCompare.equals(mPinCode)) {
                    setResult(RESULT_OK);
                    onPinCodeSuccess();
                    finish();
                } else {
                    onPinCodeError();
                }
                break;

            case AppLock.DISABLE_PINLOCK:
                if (pinCodeToCompare.equals(mPinCode)) {
                    setResult(RESULT_OK);
                    onPinCodeSuccess();
                    finish();
                } else {
                    onPinCodeError();
                }
                break;
        }
    }

    /**
     * Indicates to which type the back button should be shown.
     */
    public List<Integer> getBackableTypes() {
        Integer[] array = {AppLock.CHANGE_PIN, AppLock.DISABLE_PINLOCK};
        return Arrays.asList(array);
    }

    /**
     * Starts the error action, clean the pin code and trigger a small
     * animation.
     */
    protected void onPinCodeError() {
        // Create an animation if the pin code is wrong
        Thread thread = new Thread() {
            @Override
            public void run() {
                mPinCode = "";
                mPinCodeRoundView.refresh(mPinCode.length());
                Animation animation = AnimationUtils.loadAnimation(PinLockActivity.this,
                        R.anim.shake);
                mKeyboardView.startAnimation(animation);
            }
        };
        runOnUiThread(thread);
    }

    /**
     * The action to execute when the pin code is unlock successfully.
     */
    protected void onPinCodeSuccess() {
    }

    /**
     * Sets the pin code and refresh the views.
     *
     * @param pinCode The pin code
     */
    public void setPinCode(String pinCode) {
        mPinCode = pinCode;
        mPinCodeRoundView.refresh(mPinCode.length());
    }

    /**
     * Gets the current type of the pin lock activity.
     *
     * @return The type
     */
    public int getType() {
        return mType;
    }

    /**
     * Gets the pin length to set.
     *
     * @return the pin length
     * @see #DEFAULT_PIN_LENGTH
     */
    public int getPinLength() {
        return DEFAULT_PIN_LENGTH;
    }

    /**
     * Of course, to use the activity, we need to know
     * what is the custom activity class.
     *
     * @return your custom activity lock
     */
    public Class<? extends PinLockActivity> getCustomAppLockActivityClass() {
        return getClass();
    }
}
