/*
 * Runs the app locker's settings screen, which covers three mutually exclusive lock types
 * (pattern, PIN, password), hiding the launcher icon behind a dial code, turning device-admin
 * protection on or off, changing the recovery email, and opening lock profiles. Boolean flags in
 * the default SharedPreferences are the shared state: onResume copies them into the switches and
 * indicators, while switch changes and onActivityResult write them. Picking a lock type launches a
 * creator activity, and a RESULT_OK return is what clears all three lock flags and stores the new
 * secret with its own flag. The premium rows open a purchase dialog unless isPremium is set, and
 * the billing callbacks can set it after an inventory query or a purchase.
 */
package com.jalderel.thebestapplocker.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnkil.print.PrintDrawable;
import com.github.johnkil.print.PrintView;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Switch;
import com.splunk.mint.Mint;
import com.telnodor.pinlock.PinLockActivity;
import com.telnodor.pinlock.util.AppLock;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.constants.Constants;
import com.jalderel.thebestapplocker.constants.SharedPreferenceConstants;
import com.jalderel.thebestapplocker.receiver.DeviceAdminReceiver;
import com.jalderel.thebestapplocker.util.IabHelper;
import com.jalderel.thebestapplocker.util.IabResult;
import com.jalderel.thebestapplocker.util.Inventory;
import com.jalderel.thebestapplocker.util.Purchase;
import com.jalderel.thebestapplocker.utility.Utility;

import haibison.android.lockpattern.LockPatternActivity;

import java.util.ArrayList;

@SuppressWarnings({"deprecation", "UnusedParameters"})
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, Switch.OnCheckedChangeListener {

    // Request codes for startActivityForResult. onActivityResult uses them to tell apart a
    // returning pattern, PIN or password creator and the device-admin prompt. Purchases use their
    // own code in loadInAppItem and are routed to mHelper first.
    private static final int PATTERN_LOCK_REQ = 1;
    private static final int PIN_LOCK_REQ = 2;
    private static final int PASSWORD_LOCK_REQ = 3;
    private static final int DEVICE_ADMIN_REQ = 4;
    private LinearLayout llSettingPatternLock;
    private Switch swSettingsPatternLock;
    // Set to false at the end of every onCheckedChanged call. As a result, only the first switch
    // change delivered to this activity skips launching a creator; after that, turning any lock
    // switch on starts its creator.
    private boolean isFirstTime = true;
    private LinearLayout llSettingPinLock;
    private Switch swSettingsPinLock;
    private SharedPreferences appPrefs;
    private LinearLayout llSettingPasswordLock;
    private Switch swSettingsPasswordLock;
    private LinearLayout llSettingHideIcon;
    private ImageView ivSettingHideIcon;
    private LinearLayout llSettingChangeRecoveryEmail;
    private LinearLayout llSettingLockProfiles;
    private ImageView ivSettingLockProfiles;
    private PrintView printViewSettingHideIcon;
    // Gates the hide-icon, device-admin and profiles rows. It is read from preferences in onCreate
    // and set to true by either billing callback, and nothing in this class sets it back to false.
    private boolean isPremium;
    // Each price starts empty and is filled in when the inventory query succeeds. If openIAPDialog
    // runs before that, it shows empty price text.
    private String monthlyPrice = "";
    private String yearlyPrice = "";
    private String fullVersionPrice = "";
    private ImageView ivSettingLockSecureAppLocker;
    private LinearLayout llSettingLockSecureAppLocker;
    private PrintView printViewSettingDeviceAdmin;
    private DevicePolicyManager mDPM;
    private ComponentName mDeviceAdminComponent;
    // Cached admin state, read in initializeDeviceAdmin, refreshed after DEVICE_ADMIN_REQ returns
    // and cleared when enableDeviceAdmin removes the admin. updateDeviceAdminStatus reads only
    // this field.
    private boolean isDeviceAdminActive;
    // Created in setUpInAppBilling during onCreate. onActivityResult dereferences it for every
    // result, so it must exist before any launched activity returns.
    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_APP_KEY");
        setContentView(R.layout.activity_settings);
        initializeDeviceAdmin();
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        isPremium = appPrefs.
                getBoolean(SharedPreferenceConstants.IS_PREMIUM_VERSION, Constants.DEFAULT_IS_PREMIUM);
        // Widget references are fetched before handlers are bound and icons are set, because both
        // of those steps dereference these fields.
        getWidgetReferences();
        bindEventHandler();
        setIcons();
        // Setup and the inventory query finish asynchronously, so isPremium and the prices can
        // change after onCreate returns.
        setUpInAppBilling();
    }

    /**
     * Gets the device policy manager service and ours admin receiver security component.
     */
    private void initializeDeviceAdmin() {
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdminComponent = new ComponentName(this, DeviceAdminReceiver.class);
        // The result is true only while this app's DeviceAdminReceiver is an active admin on the
        // device.
        isDeviceAdminActive = mDPM.isAdminActive(mDeviceAdminComponent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Switch states are restored from preferences every time the screen comes back.
        // onActivityResult runs before onResume, so a lock saved there is already reflected, and a
        // cancelled creator leaves its switch unchecked again. The keys must match those written
        // in onCheckedChanged and onActivityResult.
        swSettingsPatternLock.setChecked(appPrefs.getBoolean("enablepatternsecurity", false));
        swSettingsPinLock.setChecked(appPrefs.getBoolean("enablepinsecurity", false));
        swSettingsPasswordLock.setChecked(appPrefs.getBoolean("Pass code security", false));
        if (appPrefs.getBoolean("Hide icon", false)) {
            printViewSettingHideIcon.setVisibility(View.VISIBLE);
        } else {
            printViewSettingHideIcon.setVisibility(View.INVISIBLE);
        }
        // The indicator follows the stored enabledeviceadmin flag, which is written after the
        // device-admin prompt returns, rather than querying mDPM again.
        if (appPrefs.getBoolean("enabledeviceadmin", false)) {
            printViewSettingDeviceAdmin.setVisibility(View.VISIBLE);
        } else {
            printViewSettingDeviceAdmin.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        setResult(Activity.RESULT_OK);
    }

    /**
     * Gets the references of the widgets used in this activity.
     */
    private void getWidgetReferences() {
        // imageview
        ivSettingHideIcon = (ImageView) findViewById(R.id.ivSettingHideIcon);
        ivSettingLockProfiles = (ImageView) findViewById(R.id.ivSettingLockProfiles);
        ivSettingLockSecureAppLocker = (ImageView) findViewById(R.id.ivSettingLockSecureAppLocker);

        // linear layouts
        llSettingPatternLock = (LinearLayout) findViewById(R.id.llSettingPatternLock);
        llSettingPinLock = (LinearLayout) findViewById(R.id.llSettingPinLock);
        llSettingPasswordLock = (LinearLayout) findViewById(R.id.llSettingPasswordLock);
        llSettingHideIcon = (LinearLayout) findViewById(R.id.llSettingHideIcon);
        llSettingLockProfiles = (LinearLayout) findViewById(R.id.llSettingLockProfiles);
        llSettingLockSecureAppLocker = (LinearLayout) findViewById(R.id.llSettingLockSecureAppLocker);
        llSettingChangeRecoveryEmail = (LinearLayout) findViewById(R.id.llSettingChangeRecoveryEmail);

        // Toggles
        swSettingsPasswordLock = (Switch) findViewById(R.id.swSettingsPasswordLock);
        swSettingsPatternLock = (Switch) findViewById(R.id.swSettingsPatternLock);
        swSettingsPinLock = (Switch) findViewById(R.id.swSettingsPinLock);

        // Printview
        printViewSettingHideIcon = (PrintView) findViewById(R.id.printViewSettingHideIcon);
        printViewSettingDeviceAdmin = (PrintView) findViewById(R.id.printViewSettingDeviceAdmin);
    }

    /**
     * Binds the event handlers to the widget of the views used in this activity.
     */
    private void bindEventHandler() {
        // All rows and all switches share this activity as their listener. onClick and
        // onCheckedChanged then dispatch on the view id.
        llSettingPatternLock.setOnClickListener(this);
        llSettingPinLock.setOnClickListener(this);
        llSettingPasswordLock.setOnClickListener(this);
        llSettingLockSecureAppLocker.setOnClickListener(this);
        llSettingLockProfiles.setOnClickListener(this);
        llSettingHideIcon.setOnClickListener(this);
        llSettingChangeRecoveryEmail.setOnClickListener(this);

        swSettingsPatternLock.setOnCheckedChangeListener(this);
        swSettingsPinLock.setOnCheckedChangeListener(this);
        swSettingsPasswordLock.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSettingPatternLock:
                // If the switch is off, tapping the row only turns it on and leaves the rest to
                // onCheckedChanged. If the switch is already on, tapping launches the creator
                // directly so the current secret can be replaced.
                if (!swSettingsPatternLock.isChecked()) {
                    swSettingsPatternLock.setChecked(true);
                } else {
                    startActivityForResult(LockPatternActivity.IntentBuilder
                            .newPatternCreator(SettingsActivity.this).getIntent(), PATTERN_LOCK_REQ);
                }
                break;
            case R.id.llSettingPinLock:
                if (!swSettingsPinLock.isChecked()) {
                    swSettingsPinLock.setChecked(true);
                } else {
                    startActivityForResult(new Intent(SettingsActivity.this, PinLockActivity.class)
                            .putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK), PIN_LOCK_REQ);
                }
                break;
            case R.id.llSettingPasswordLock:

                if (!swSettingsPasswordLock.isChecked()) {
                    swSettingsPasswordLock.setChecked(true);
                } else {
                    startActivityForResult(new Intent(SettingsActivity.this, ChangePasswordLockActivity.class)
                            , PASSWORD_LOCK_REQ);
                }

                break;
            case R.id.llSettingChangeRecoveryEmail:
                openUpdateRecoveryEmailDialog();
                break;
            case R.id.llSettingHideIcon:
                // Without premium, each of the three premium rows opens the purchase dialog
                // instead of its feature.
                if (isPremium) {
                    hideAppIcon();
                } else {
                    openIAPDialog();
                }
                break;
            case R.id.llSettingLockSecureAppLocker:
                if (isPremium) {
                    // enableDeviceAdmin toggles: it removes an active admin, or otherwise asks the
                    // system to add one.
                    enableDeviceAdmin();
                } else {
                    openIAPDialog();
                }
                break;
            case R.id.llSettingLockProfiles:

                if (isPremium) {
                    startActivity(new Intent(SettingsActivity.this, ProfileListActivity.class));
                } else {
                    openIAPDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(Switch view, boolean checked) {

        // A single editor collects any change and is applied once at the end, even when nothing
        // was put into it.
        SharedPreferences.Editor edit = appPrefs.edit();

        switch (view.getId()) {
            case R.id.swSettingsPatternLock:
                // Turning a switch on does not store its flag. The flag becomes true only when the
                // creator returns RESULT_OK to onActivityResult; until then the check mark exists
                // only on screen.
                if (checked && !isFirstTime) {
                    startActivityForResult(LockPatternActivity.IntentBuilder
                            .newPatternCreator(SettingsActivity.this)
                            .getIntent(), PATTERN_LOCK_REQ);
                }
                // Turning a lock off clears only that lock's flag. Its stored secret is left in
                // preferences.
                if (!checked) {
                    edit.putBoolean("enablepatternsecurity", false);
                }
                break;
            case R.id.swSettingsPinLock:
                if (checked && !isFirstTime) {
                    startActivityForResult(new Intent(SettingsActivity.this, PinLockActivity.class)
                            .putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK), PIN_LOCK_REQ);
                }
                if (!checked) {
                    edit.putBoolean("enablepinsecurity", false);
                }
                break;
            case R.id.swSettingsPasswordLock:
                if (checked && !isFirstTime) {
                    startActivityForResult(new Intent(SettingsActivity.this, ChangePasswordLockActivity.class),
                            PASSWORD_LOCK_REQ);
                }
                if (!checked) {
                    edit.putBoolean("Pass code security", false);
                }
                break;
            default:
                break;
        }
        edit.apply();
        isFirstTime = false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Let the billing helper handle the result first
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Results the billing helper did not consume end up here: the lock creators and the
            // device-admin prompt.
            super.onActivityResult(requestCode, resultCode, data);
            // Only a successful creator result changes the lock, so cancelling leaves all stored
            // flags and secrets untouched.
            if (resultCode == Activity.RESULT_OK && (requestCode == PATTERN_LOCK_REQ
                    || requestCode == PIN_LOCK_REQ || requestCode == PASSWORD_LOCK_REQ)) {

                SharedPreferences.Editor edit = appPrefs.edit();
                // set all the lock false
                edit.putBoolean("enablepatternsecurity", false);
                edit.putBoolean("enablepinsecurity", false);
                edit.putBoolean("Pass code security", false);
                // The first apply saves the three cleared flags. The same editor then carries the
                // chosen lock's flag and secret into the second apply, which leaves one lock type
                // enabled. For example, PIN_LOCK_REQ ends with enablepinsecurity true and the
                // pattern and password flags false.
                edit.apply();
                if (requestCode == PATTERN_LOCK_REQ) {
                    edit.putBoolean("enablepatternsecurity", true);
                    // The pattern arrives as a char array extra and is stored as a String under
                    // the pattern key.
                    edit.putString("pattern", new String(data
                            .getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));
                } else if (requestCode == PIN_LOCK_REQ) {
                    edit.putBoolean("enablepinsecurity", true);
                    // The PIN is read from the extra named pin and the password from
                    // extraPassword; each is stored under its own preference key.
                    edit.putString("pinbasedsecuritycode", data
                            .getStringExtra("pin"));
                } else if (requestCode == PASSWORD_LOCK_REQ) {
                    edit.putBoolean("Pass code security", true);
                    edit.putString("Enter pass code", data
                            .getStringExtra("extraPassword"));
                }
                edit.apply();
            }
            // This check does not depend on resultCode. The live status is always queried again,
            // so a declined prompt leaves the indicator hidden and stores false.
            if (requestCode == DEVICE_ADMIN_REQ) {
                // Return from requesting Device Admin
                // status
                isDeviceAdminActive = mDPM
                        .isAdminActive(mDeviceAdminComponent);
                updateDeviceAdminStatus();
                appPrefs.edit().putBoolean("enabledeviceadmin", isDeviceAdminActive).apply();
            }
        } else {
            Log.d("MainActivity", "onActivityResult handled by IABUtil.");
        }
    }

    // Gives the three premium rows font-icon drawables in the primary color.
    private void setIcons() {
        ivSettingHideIcon.setImageDrawable(getIconDrawable(R.string.icon_hide_applocker));
        ivSettingLockSecureAppLocker.setImageDrawable(getIconDrawable(R.string.icon_secure_applocker));
        ivSettingLockProfiles.setImageDrawable(getIconDrawable(R.string.icon_profile));
    }

    /**
     * Returns a Drawable, which includes the specified icon.
     *
     * @param iconTextResId The id of the icon to be included in the Drawable.
     */
    private Drawable getIconDrawable(int iconTextResId) {
        return new PrintDrawable.Builder(this)
                .iconTextRes(iconTextResId)
                .iconColorRes(R.color.colorPrimary)
                .iconSizeRes(R.dimen.setting_premium_feature_icon_size)
                .build();
    }

    /**
     * Hides the app icon from the launcher, or shows it again if it is hidden.
     */
    private void hideAppIcon() {
        // Hiding goes through the access-code dialog, which disables the launcher entry only after
        // a valid code has been saved. Unhiding happens right away by re-enabling the splash
        // screen component.
        if (!appPrefs.getBoolean("Hide icon", false)) {
            openDialogToGetAccessCode();
        } else {
            PackageManager pm = getPackageManager();
            ComponentName componentName = new ComponentName(this, SplashScreenActivity.class);
            // DONT_KILL_APP keeps this process running while the component's enabled state
            // changes.
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            printViewSettingHideIcon.setVisibility(View.INVISIBLE);
            // Hide icon is the same key onResume reads to show or hide the indicator.
            appPrefs.edit().putBoolean("Hide icon", false).apply();
            Toast.makeText(this, R.string.icon_not_show_then_restart_phone, Toast.LENGTH_SHORT).show();
        }

    }

    // Asks for a dial code, saves it, then disables the splash screen component so the launcher
    // icon disappears. The code shown at the start is the stored one, or
    // Constants.DEFAULT_DIAL_CODE if none has been stored yet.
    private void openDialogToGetAccessCode() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                final TextView tvDialogAccessCodeMsg = (TextView) dialog.findViewById(R.id.tvDialogAccessCodeMsg);
                // The message is an HTML-formatted string resource that embeds the current code.
                tvDialogAccessCodeMsg.setText(Html.fromHtml(String.format(getString(R.string.dial_code_formatted_string),
                        appPrefs.getString("accessCode", Constants.DEFAULT_DIAL_CODE))));
                TextInputLayout textInputAccessCode = (TextInputLayout) dialog.findViewById(R.id.textInputAccessCode);
                EditText etAccessCode = textInputAccessCode.getEditText();
                if (etAccessCode != null) {
                    etAccessCode.setText(appPrefs.getString("accessCode", Constants.DEFAULT_DIAL_CODE));
                    etAccessCode.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        // Rebuilds the message on every edit, so it always shows the trimmed text
                        // currently in the field.
                        public void afterTextChanged(Editable s) {
                            if (s != null) {
                                tvDialogAccessCodeMsg.setText(Html.fromHtml(String.format(getString(R.string.dial_code_formatted_string),
                                        s.toString().trim())));
                            }
                        }
                    });
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {

                TextInputLayout textInputAccessCode = (TextInputLayout) fragment.getDialog().findViewById(R.id.textInputAccessCode);
                EditText etAccessCode = textInputAccessCode.getEditText();
                if (etAccessCode != null) {
                    // Length is checked after trimming. "12345" (5) passes, while "123" (3) or
                    // "1234567" (7) fails and shows the long toast instead.
                    if (etAccessCode.getText().toString().trim().length() >= 4 && etAccessCode.getText().toString().trim().length() <= 6) {
                        appPrefs.edit().putString("accessCode", etAccessCode.getText().toString().trim()).apply();
                        Intent intent = new Intent(SettingsActivity.this, SplashScreenActivity.class);
                        PackageManager pm = getPackageManager();
                        // The code has already been saved by this point. Disabling the component
                        // named by the intent then removes the launcher entry.
                        pm.setComponentEnabledSetting(intent.getComponent(),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                        printViewSettingHideIcon.setVisibility(View.VISIBLE);
                        appPrefs.edit().putBoolean("Hide icon", true).apply();
                        Toast.makeText(SettingsActivity.this, R.string.icon_not_hide_then_restart_phone, Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed only here, on a valid code. The failure branch
                        // leaves it open for another try.
                        fragment.dismiss();

                    } else {
                        Toast.makeText(SettingsActivity.this, R.string.dial_code_between_4_to_6_digits, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        builder.title(getString(R.string.dial_code))
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel))
                .contentView(R.layout.dialog_access_code);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Removes the device admin if it is active, otherwise asks the user to activate it.
     */
    private void enableDeviceAdmin() {
        // Reads the live status from DevicePolicyManager rather than the cached field.
        final boolean active = mDPM.isAdminActive(mDeviceAdminComponent);
        if (active) {
            // Removal happens at once with no result callback, so the cache and indicator are
            // updated here. The stored enabledeviceadmin flag is not touched in this branch.
            mDPM.removeActiveAdmin(mDeviceAdminComponent);
            isDeviceAdminActive = false;
            updateDeviceAdminStatus();
        } else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                    mDeviceAdminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getString(R.string.device_admin_explanation));
            // The outcome of the system prompt arrives in onActivityResult under DEVICE_ADMIN_REQ,
            // which queries the status again and saves it.
            startActivityForResult(intent, DEVICE_ADMIN_REQ);
        }
    }

    /**
     * Shows the device admin indicator only while the device admin is active.
     */
    private void updateDeviceAdminStatus() {

        // Reads the cached field only, so callers set isDeviceAdminActive before calling this.
        if (isDeviceAdminActive) {
            printViewSettingDeviceAdmin.setVisibility(View.VISIBLE);
        } else {
            printViewSettingDeviceAdmin.setVisibility(View.INVISIBLE);
        }
    }

    // Edits the recovery email stored under userEmailID and reuses the profile-creation dialog
    // layout for its single text field.
    private void openUpdateRecoveryEmailDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                TextInputLayout textInputDialogCreateProfile = (TextInputLayout) dialog.findViewById(R.id.textInputDialogCreateProfile);
                EditText etEmailId = textInputDialogCreateProfile.getEditText();
                if (etEmailId != null) {
                    etEmailId.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Prefilled with the stored email, or left empty if none is stored.
                    etEmailId.setText(appPrefs.getString("userEmailID", ""));
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                TextInputLayout textInputDialogCreateProfile = (TextInputLayout) fragment.getDialog().findViewById(R.id.textInputDialogCreateProfile);
                EditText etEmailId = textInputDialogCreateProfile.getEditText();
                if (etEmailId != null) {
                    String emailId = etEmailId.getText().toString().trim();
                    // Utility.isValidEmailID decides on the trimmed text. Valid input clears any
                    // earlier error, is saved and closes the dialog. Invalid input shows the error
                    // inline and keeps the dialog open.
                    if (Utility.isValidEmailID(etEmailId.getText().toString().trim())) {
                        textInputDialogCreateProfile.setErrorEnabled(false);
                        appPrefs.edit().putString("userEmailID", emailId).apply();
                        fragment.dismiss();
                    } else {
                        textInputDialogCreateProfile.setError(getString(R.string.please_enter_valid_email_id));
                        textInputDialogCreateProfile.setErrorEnabled(true);
                    }
                }
            }
        };

        builder.title(getString(R.string.change_recovery_email))
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel))
                .contentView(R.layout.dialog_create_profile);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }


    /**
     * Functions for InApp Billing
     */

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs when a purchase flow ends. A failed result returns silently. A purchase whose
        // developer payload does not pass verifyDeveloperPayload shows an error toast and grants
        // nothing.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
            final SharedPreferences.Editor edit = sharedPref.edit();
            if (result.isFailure()) {
                return;
            }

            // verify
            if (!verifyDeveloperPayload(purchase)) {

                // show message
                Toast.makeText(SettingsActivity.this, R.string.error_purchasing_verification_fail, Toast.LENGTH_LONG).show();
                return;
            }

            // Three SKUs grant premium here: full version, monthly and yearly.
            // UPGRADE_FULL_VERSION_OLD is recognised only by the inventory query.
            if (purchase.getSku().equals(Constants.UPGRADE_FULL_VERSION) ||
                    purchase.getSku().equals(Constants.UPGRADE_MONTHLY) ||
                    purchase.getSku().equals(Constants.UPGRADE_YEARLY)) {
                edit.putBoolean(SharedPreferenceConstants.IS_PREMIUM_VERSION, true);
                edit.apply();
                // Updating the field lets the premium rows work right away, without reopening the
                // screen.
                isPremium = true;
            }
        }
    };

    private void setUpInAppBilling() {
        // All four SKUs, including the old full-version one, are queried so that owners of any of
        // them are recognised.
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add(Constants.UPGRADE_FULL_VERSION);
        skuList.add(Constants.UPGRADE_FULL_VERSION_OLD);
        skuList.add(Constants.UPGRADE_YEARLY);
        skuList.add(Constants.UPGRADE_MONTHLY);
        mHelper = new IabHelper(this, Constants.BASE_64_ENCODE_PUBLIC_KEY);

        try {
            // Setup is asynchronous, and the inventory query starts only after setup reports
            // success; a failed setup leaves isPremium and the prices as they were.
            mHelper.startSetup(new
                                       IabHelper.OnIabSetupFinishedListener() {
                                           public void onIabSetupFinished(IabResult result) {
                                               if (result.isSuccess()) {
                                                   mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
                                                       @Override
                                                       public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                                           if (mHelper == null) {
                                                               return;
                                                           }
                                                           if (!result.isFailure()) {
                                                               final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                                                               final SharedPreferences.Editor edit = sharedPref.edit();
                                                               // Owning any one of the four SKUs stores premium as
                                                               // true. No branch stores false, so a premium flag
                                                               // saved earlier stays set.
                                                               if (inv.hasPurchase(Constants.UPGRADE_FULL_VERSION) ||
                                                                       inv.hasPurchase(Constants.UPGRADE_FULL_VERSION_OLD) ||
                                                                       inv.hasPurchase(Constants.UPGRADE_YEARLY) ||
                                                                       inv.hasPurchase(Constants.UPGRADE_MONTHLY)) {
                                                                   edit.putBoolean(SharedPreferenceConstants.IS_PREMIUM_VERSION, true);
                                                                   edit.apply();
                                                                   isPremium = true;
                                                               }
                                                               // Prices are cached for openIAPDialog. Only the
                                                               // three SKUs that the dialog offers are read.
                                                               monthlyPrice = inv.getSkuDetails(Constants.UPGRADE_MONTHLY).getPrice();
                                                               yearlyPrice = inv.getSkuDetails(Constants.UPGRADE_YEARLY).getPrice();
                                                               fullVersionPrice = inv.getSkuDetails(Constants.UPGRADE_FULL_VERSION).getPrice();
                                                           }
                                                       }

                                                   });
                                               }
                                           }
                                       });
        } catch (Exception e) {
            // Exceptions from setup are printed and swallowed. The screen then keeps the isPremium
            // value read from preferences.
            e.printStackTrace();
        }
    }

    private void openIAPDialog() {
        // A plain platform dialog with its title bar removed, built fresh on each call.
        android.app.Dialog dialog = new android.app.Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_inapp_purchase);
        final Button btnSubscribeMonthly = (Button) dialog.findViewById(R.id.btnMonthlySubscribe);
        final Button btnSubscribeYearly = (Button) dialog.findViewById(R.id.btnYearlySubscribe);
        final Button btnPurchaseFullVersion = (Button) dialog.findViewById(R.id.btnFullVersionPurchase);
        TextView tvIapDialogMonthSubscriptionPrice = (TextView) dialog.findViewById(R.id.tvIapDialogMonthSubscriptionPrice);
        TextView tvIapDialogYearSubscriptionPrice = (TextView) dialog.findViewById(R.id.tvIapDialogYearSubscriptionPrice);
        TextView tvIapDialogFullVersionPrice = (TextView) dialog.findViewById(R.id.tvIapDialogFullVersionPrice);

        // Shows whatever prices the inventory query has cached so far.
        tvIapDialogMonthSubscriptionPrice.setText(monthlyPrice);
        tvIapDialogYearSubscriptionPrice.setText(yearlyPrice);
        tvIapDialogFullVersionPrice.setText(fullVersionPrice);

        // One listener maps each button id to its purchase method, and each of those passes a SKU
        // to loadInAppItem.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnMonthlySubscribe:
                        onMonthlySubscription();
                        break;
                    case R.id.btnYearlySubscribe:
                        onYearlySubscription();
                        break;
                    case R.id.btnFullVersionPurchase:
                        onFullVersionSubscription();
                        break;
                    default:
                        break;
                }
            }
        };
        btnPurchaseFullVersion.setOnClickListener(onClickListener);
        btnSubscribeMonthly.setOnClickListener(onClickListener);
        btnSubscribeYearly.setOnClickListener(onClickListener);

        // show dailog
        dialog.show();
    }

    private void onMonthlySubscription() {
        loadInAppItem(Constants.UPGRADE_MONTHLY);
    }

    private void onYearlySubscription() {
        loadInAppItem(Constants.UPGRADE_YEARLY);
    }

    private void onFullVersionSubscription() {
        loadInAppItem(Constants.UPGRADE_FULL_VERSION);
    }

    private void loadInAppItem(String upgradeFullVersion) {

        try {
            // The SKU, the fixed request code, the finish listener and Constants.PAYLOAD are
            // handed to mHelper. The payload is what verifyDeveloperPayload compares when the
            // purchase finishes, and the flow's result reaches onActivityResult, where mHelper
            // handles it.
            mHelper.launchPurchaseFlow(SettingsActivity.this, upgradeFullVersion, 10001, mPurchaseFinishedListener, Constants.PAYLOAD);
        } catch (IllegalStateException e) {
            // An IllegalStateException from the helper is printed and ignored, so the tap simply
            // does nothing.
            e.printStackTrace();
        }

    }

    private boolean verifyDeveloperPayload(Purchase p) {
        // A purchase is accepted only when its payload equals the same Constants.PAYLOAD value
        // that loadInAppItem sends.
        String payload = p.getDeveloperPayload();
        return payload.equals(Constants.PAYLOAD);
    }
}
