/*
 * Covers the settings screen's lock types, premium gates, recovery email, hidden launcher icon and
 * device admin. setUp stores a PIN lock with a code and sets "newPackage" to the app's own
 * package. settings() then fixes the premium flag and builds a fresh SettingsActivity, so each
 * test chooses free or paid behaviour. When settings opens another screen, the test takes the
 * started intent, builds that screen itself and drives it. It then hands the screen's result code
 * and intent back through receiveResult and checks the preferences written. Two tests go further:
 * the pattern test checks that the saved pattern is the one a lock overlay accepts, and the
 * dial-code test checks how a stored number is handled on an outgoing call.
 */
package com.jalderel.thebestapplocker.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnkil.print.PrintDrawable;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.TestSupport;
import com.jalderel.thebestapplocker.constants.SharedPreferenceConstants;
import com.jalderel.thebestapplocker.receiver.DeviceAdminReceiver;
import com.jalderel.thebestapplocker.service.LockOverlayViewService;
import com.jalderel.thebestapplocker.view.PatternLockView;
import com.rey.material.app.Dialog;
import com.telnodor.pinlock.PinLockActivity;
import com.telnodor.pinlock.enums.KeyboardButtonEnum;

import haibison.android.lockpattern.LockPatternActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static final String PREMIUM = SharedPreferenceConstants.IS_PREMIUM_VERSION;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
        // An existing PIN lock, so the pattern and password tests can check that choosing another
        // lock type turns PIN security off.
        prefs.edit().putBoolean("enablepinsecurity", true).putString("pinbasedsecuritycode", "1234")
                .putString("newPackage", TestSupport.context().getPackageName()).commit();
    }

    private SettingsActivity settings(boolean premium) {
        // Written before the activity is built, so the new screen sees the chosen flag.
        prefs.edit().putBoolean(PREMIUM, premium).commit();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void positive(Dialog dialog) {
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails at the launch step if settings opened any other screen; the intent is returned for
        // handing back the result.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String toast() {
        // Throws if no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void patternFromTheCreatorUnlocksTheOverlay() throws Exception {
        SettingsActivity settings = settings(false);
        TestSupport.touch(settings.findViewById(R.id.swSettingsPatternLock));
        Intent ask = started(settings, LockPatternActivity.class);
        LockPatternActivity creator = Robolectric.buildActivity(LockPatternActivity.class, ask).setup().get();
        // The grid is the second child of the creator's root layout, and the draws below pass it
        // numbered cells.
        View grid = ((ViewGroup) ((ViewGroup) creator.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        TestSupport.draw(grid, 0, 1, 2, 5);
        // A different second pattern does not confirm the first, so the creator stays open.
        TestSupport.draw(grid, 0, 3, 6);
        assertFalse(creator.isFinishing());
        // After the mismatch the pattern has to be drawn twice more before the creator finishes
        // with a result.
        TestSupport.draw(grid, 0, 1, 2, 5);
        TestSupport.draw(grid, 0, 1, 2, 5);
        assertTrue(creator.isFinishing());
        Intent result = shadowOf(creator).getResultIntent();
        // Handing the result back must switch the lock type to pattern, turn PIN off and store the
        // returned char array as a string.
        shadowOf(settings).receiveResult(ask, shadowOf(creator).getResultCode(), result);
        assertTrue(prefs.getBoolean("enablepatternsecurity", false));
        assertFalse(prefs.getBoolean("enablepinsecurity", true));
        assertEquals(new String(result.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)), prefs.getString("pattern", ""));

        // The overlay is created so its instance exists. The PatternLockView is measured and laid
        // out at 1080x1920 by hand, so the pad has a size for the drawn touches to land on.
        LockOverlayViewService overlay = Robolectric.buildService(LockOverlayViewService.class).create().get();
        PatternLockView lock = new PatternLockView(TestSupport.context());
        lock.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 1080, 1920);
        View pad = lock.findViewById(R.id.lockPatternView);
        View busy = lock.findViewById(R.id.alp_42447968_view_group_progress_bar);
        // A wrong pattern: once the progress bar hides, the overlay must still be running and no
        // activity started.
        TestSupport.draw(pad, 0, 3, 6);
        TestSupport.waitUntil(() -> busy.getVisibility() == View.GONE);
        assertSame(overlay, LockOverlayViewService.getInstance());
        assertNull(shadowOf((Application) TestSupport.context()).getNextStartedActivity());
        // The stored pattern unlocks, so the overlay clears its instance and stops itself.
        TestSupport.draw(pad, 0, 1, 2, 5);
        TestSupport.waitUntil(() -> LockOverlayViewService.getInstance() == null);
        assertTrue(shadowOf(overlay).isStoppedBySelf());
    }

    @Test
    public void pinAndPasswordComeFromTheirScreens() {
        SettingsActivity settings = settings(false);
        settings.findViewById(R.id.llSettingPinLock).performClick();
        Intent ask = started(settings, PinLockActivity.class);
        // The -1 default makes a missing "type" extra fail rather than pass.
        assertEquals(0, ask.getIntExtra("type", -1));
        PinLockActivity pin = Robolectric.buildActivity(PinLockActivity.class, ask).setup().get();
        // Eight presses: "2468" entered and then repeated to confirm, replacing the "1234" stored
        // in setUp.
        for (char digit : "24682468".toCharArray()) {
            pin.findViewById(R.id.pin_code_keyboard_view).findViewWithTag(KeyboardButtonEnum.valueOf("BUTTON_" + digit)).performClick();
        }
        shadowOf(settings).receiveResult(ask, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        assertEquals("2468", prefs.getString("pinbasedsecuritycode", null));

        settings.findViewById(R.id.llSettingPasswordLock).performClick();
        ask = started(settings, ChangePasswordLockActivity.class);
        ChangePasswordLockActivity change = Robolectric.buildActivity(ChangePasswordLockActivity.class, ask).setup().get();
        EditText password = (EditText) change.findViewById(R.id.etResetPasswordNewPassword);
        EditText retype = (EditText) change.findViewById(R.id.etResetPasswordReTypeNewPassword);
        View ok = change.findViewById(R.id.btnResetPasswordLockOk);
        // Both fields empty gives the empty-password toast.
        ok.performClick();
        assertEquals(change.getString(R.string.password_empty), toast());
        password.setText("secret");
        // The two entries differ only in letter case, yet they count as a mismatch, and the retype
        // field is cleared.
        retype.setText("secreT");
        ok.performClick();
        assertEquals(change.getString(R.string.password_not_match), toast());
        assertEquals("", retype.getText().toString());
        View disguise = change.findViewById(R.id.chbResetPasswordLockForceCloseDialog);
        // While unpaid, touching the disguise box leaves it unchecked and shows the purchase
        // dialog, and the screen stays open.
        TestSupport.touch(disguise);
        assertFalse(((android.widget.CompoundButton) disguise).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnFullVersionPurchase).isShown());
        assertFalse(change.isFinishing());
        retype.setText("secret");
        ok.performClick();
        shadowOf(settings).receiveResult(ask, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        // A matching save stores the password, switches to pass-code security, turns PIN off and
        // leaves disguise off.
        assertEquals("secret", prefs.getString("Enter pass code", null));
        assertTrue(prefs.getBoolean("Pass code security", false));
        assertFalse(prefs.getBoolean("enablepinsecurity", true));
        assertFalse(prefs.getBoolean("App dialog disguise", true));

        // Once premium is set, a change screen built with no intent lets the box stay checked, and
        // a one-character password is enough to store disguise on.
        prefs.edit().putBoolean(PREMIUM, true).commit();
        change = Robolectric.buildActivity(ChangePasswordLockActivity.class).setup().get();
        TestSupport.touch(change.findViewById(R.id.chbResetPasswordLockForceCloseDialog));
        ((EditText) change.findViewById(R.id.etResetPasswordNewPassword)).setText("x");
        ((EditText) change.findViewById(R.id.etResetPasswordReTypeNewPassword)).setText("x");
        change.findViewById(R.id.btnResetPasswordLockOk).performClick();
        assertTrue(prefs.getBoolean("App dialog disguise", false));
    }

    @Test
    public void recoveryEmailChangesOnlyToAValidAddress() {
        prefs.edit().putString("userEmailID", "old@example.com").commit();
        SettingsActivity settings = settings(false);
        settings.findViewById(R.id.llSettingChangeRecoveryEmail).performClick();
        Dialog dialog = TestSupport.reyDialog(settings);
        TextInputLayout box = (TextInputLayout) dialog.findViewById(R.id.textInputDialogCreateProfile);
        box.getEditText().setText("old@example");
        // This entry is refused: an error shows on the field and the stored value is unchanged.
        positive(dialog);
        assertEquals(settings.getString(R.string.please_enter_valid_email_id), box.getError().toString());
        assertEquals("old@example.com", prefs.getString("userEmailID", ""));
        box.getEditText().setText("new@example.com");
        // The same dialog then accepts a valid entry and stores it.
        positive(dialog);
        assertEquals("new@example.com", prefs.getString("userEmailID", ""));
    }

    @Test
    public void premiumRowsOfferThePurchaseWhileUnpaid() {
        SettingsActivity settings = settings(false);
        // Each premium row is paired with the purchase button pressed in the dialog it opens.
        int[][] rowAndButton = {{R.id.llSettingHideIcon, R.id.btnMonthlySubscribe},
                {R.id.llSettingLockSecureAppLocker, R.id.btnYearlySubscribe},
                {R.id.llSettingLockProfiles, R.id.btnFullVersionPurchase}};
        android.app.Dialog previous = null;
        for (int[] pair : rowAndButton) {
            settings.findViewById(pair[0]).performClick();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            // Each row must show a new dialog, not the one already handled.
            assertNotSame(previous, dialog);
            assertTrue(dialog.isShowing());
            // Both price fields are expected to read $1.99.
            assertEquals("$1.99", ((TextView) dialog.findViewById(R.id.tvIapDialogMonthSubscriptionPrice)).getText().toString());
            assertEquals("$1.99", ((TextView) dialog.findViewById(R.id.tvIapDialogFullVersionPrice)).getText().toString());
            dialog.findViewById(pair[1]).performClick();
            previous = dialog;
        }
        // Pressing the purchase buttons neither sets premium nor starts an activity here.
        assertFalse(prefs.getBoolean(PREMIUM, true));
        assertNull(shadowOf(settings).getNextStartedActivity());
        PrintDrawable icon = (PrintDrawable) ((ImageView) settings.findViewById(R.id.ivSettingHideIcon)).getDrawable();
        // The hide-icon marker must use the iconic icon font from assets.
        assertEquals("fonts/material-design-iconic-font.ttf", shadowOf(icon.getIconFont()).getFontDescription().getFamilyName());
    }

    @Test
    public void dialCodeHidesTheIconAndOpensTheApp() {
        SettingsActivity settings = settings(true);
        PackageManager pm = settings.getPackageManager();
        ComponentName launcher = new ComponentName(settings, SplashScreenActivity.class);
        settings.findViewById(R.id.llSettingHideIcon).performClick();
        Dialog dialog = TestSupport.reyDialog(settings);
        EditText code = ((TextInputLayout) dialog.findViewById(R.id.textInputAccessCode)).getEditText();
        code.setText("123");
        // Three digits are refused with a toast, and the icon stays shown.
        positive(dialog);
        assertEquals(settings.getString(R.string.dial_code_between_4_to_6_digits), toast());
        assertFalse(prefs.getBoolean("Hide icon", false));
        code.setText("2468");
        // Four digits are accepted: the SplashScreenActivity launcher entry is disabled, the flag
        // is set and the marker is shown.
        positive(dialog);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertTrue(prefs.getBoolean("Hide icon", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.printViewSettingHideIcon).getVisibility());

        String[] dialled = {"5555", "2468"};
        for (int i = 0; i < dialled.length; i++) {
            final int call = i;
            // Each number goes out as an ordered outgoing-call broadcast whose initial result data
            // is the number. The final receiver copies the result data back into the array.
            settings.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, dialled[i]),
                    null, new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            dialled[call] = getResultData();
                        }
                    }, null, Activity.RESULT_OK, dialled[i], null);
            shadowOf(getMainLooper()).idle();
        }
        // Other numbers pass through unchanged. The stored code has its result data set to null,
        // which cancels the call.
        assertEquals("5555", dialled[0]);
        assertNull(dialled[1]);
        Application app = (Application) TestSupport.context();
        // The stored code opens SplashScreenDisableIconActivity exactly once.
        assertEquals(SplashScreenDisableIconActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second click unhides at once with no dialog: the launcher entry is re-enabled and the
        // flag cleared.
        settings.findViewById(R.id.llSettingHideIcon).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
        assertFalse(prefs.getBoolean("Hide icon", true));
    }

    @Test
    public void deviceAdminTurnsOnAndOff() {
        SettingsActivity settings = settings(true);
        DevicePolicyManager dpm = settings.getSystemService(DevicePolicyManager.class);
        View marker = settings.findViewById(R.id.printViewSettingDeviceAdmin);
        settings.findViewById(R.id.llSettingLockSecureAppLocker).performClick();
        // The row must ask for device admin rights for DeviceAdminReceiver.
        Intent ask = shadowOf(settings).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(DeviceAdminReceiver.class.getName(), admin.getClassName());
        // Robolectric does not grant the request, so the admin is made active by hand before
        // RESULT_OK is handed back.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertTrue(prefs.getBoolean("enabledeviceadmin", false));
        // Clicking again while active removes the admin and hides the marker.
        settings.findViewById(R.id.llSettingLockSecureAppLocker).performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertEquals(View.INVISIBLE, marker.getVisibility());

        // The receiver's own callbacks keep the "enabledeviceadmin" flag in step with the system
        // state.
        new DeviceAdminReceiver().onDisabled(settings, new Intent());
        assertFalse(prefs.getBoolean("enabledeviceadmin", true));
        new DeviceAdminReceiver().onEnabled(settings, new Intent());
        assertTrue(prefs.getBoolean("enabledeviceadmin", false));
    }
}
