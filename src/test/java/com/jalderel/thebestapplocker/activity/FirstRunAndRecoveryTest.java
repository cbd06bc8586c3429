/*
 * Walks the first-run and recovery flows end to end against a local HTTP recovery server started
 * for each test with a fresh temporary folder. The assertions read what the server leaves there:
 * registrations.properties for registered addresses and one file per sent mail under outbox. Setup
 * also gives the app a package signature and a network country. The tests then drive the splash,
 * pin creation, e-mail registration, settings and forgot-password screens by clicking views and
 * pumping the main looper. They check both the preferences the app leaves behind and the server's
 * files.
 */
package com.jalderel.thebestapplocker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.TestSupport;
import com.rey.material.app.Dialog;
import com.sun.net.httpserver.HttpServer;
import com.telnodor.pinlock.PinLockActivity;
import com.telnodor.pinlock.enums.KeyboardButtonEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunAndRecoveryTest {

    /**
     * A four-digit PIN, 1234. The creation screen takes it twice, once to enter it and once to
     * confirm it.
     */
    private static final KeyboardButtonEnum[] PIN = {KeyboardButtonEnum.BUTTON_1, KeyboardButtonEnum.BUTTON_2,
            KeyboardButtonEnum.BUTTON_3, KeyboardButtonEnum.BUTTON_4};

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private HttpServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        Context context = TestSupport.context();
        // Gives the app's own package info a fixed signature and sets the network country the
        // telephony service reports, so code reading either gets a set value.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("30820122")};
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The server class is found by name at run time and started through reflection, on the
        // port from the recovery.port system property, with the temporary folder as its data
        // directory. If the property is unset, Integer.getInteger returns null, which cannot fill
        // the int parameter, so invoke fails.
        server = (HttpServer) Class.forName("RecoveryServer").getMethod("start", int.class, File.class)
                .invoke(null, Integer.getInteger("recovery.port"), dir.getRoot());
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port before the next test starts a server on it.
        server.stop(0);
    }

    private static void press(Activity pin, KeyboardButtonEnum... keys) {
        for (KeyboardButtonEnum key : keys) {
            // Each key's button is found by its enum tag inside the keypad view and clicked once,
            // in order.
            pin.findViewById(R.id.pin_code_keyboard_view).findViewWithTag(key).performClick();
        }
    }

    /**
     * Types the address and taps Register, then pumps the looper until the screen either finishes,
     * on success, or shows a toast, on failure.
     */
    private GetEmailFromUserActivity register(Intent intent, String address) throws Exception {
        GetEmailFromUserActivity email = Robolectric.buildActivity(GetEmailFromUserActivity.class, intent).setup().get();
        ((EditText) email.findViewById(R.id.etGetEmailFromUserEmailID)).setText(address);
        email.findViewById(R.id.btnGetEmailFromUserRegister).performClick();
        TestSupport.waitUntil(() -> email.isFinishing() || ShadowToast.getLatestToast() != null);
        return email;
    }

    @Test
    public void firstRunCreatesPinThenRegistersEmailThenOpensMain() throws Exception {
        // The splash must wait at least 3000 ms before starting the next screen. This start time
        // is read from the clock that waitUntil's looper idling advances.
        long start = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        ShadowActivity.IntentForResult forPin = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PinLockActivity.class.getName(), forPin.intent.getComponent().getClassName());
        // Type 0 opens the pin screen in creation mode. It is started for a result so the PIN
        // comes back to the splash.
        assertEquals(0, forPin.intent.getIntExtra("type", -1));

        PinLockActivity pin = Robolectric.buildActivity(PinLockActivity.class, forPin.intent).setup().get();
        press(pin, PIN);
        // The second entry confirms the first; matching entries finish the screen with the PIN in
        // its result.
        press(pin, PIN);
        assertTrue(pin.isFinishing());
        // After the pin screen's result is delivered to the splash, the PIN and the enable flag
        // must be in preferences and the splash must be finishing.
        shadowOf(splash).receiveResult(forPin.intent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        assertEquals("1234", prefs.getString("pinbasedsecuritycode", null));
        assertTrue(prefs.getBoolean("enablepinsecurity", false));
        assertTrue(splash.isFinishing());

        // The splash's next start is the e-mail screen. Registering a valid address must finish it
        // and open the main screen.
        GetEmailFromUserActivity email = register(shadowOf(splash).getNextStartedActivity(), "me@example.com");
        assertTrue(email.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(email).getNextStartedActivity().getComponent().getClassName());
        // once turns false only after a successful registration; the failure test finds it still
        // true.
        assertFalse(prefs.getBoolean("once", true));
        assertEquals("me@example.com", prefs.getString("userEmailID", null));
        Properties registrations = new Properties();
        registrations.load(Files.newBufferedReader(new File(dir.getRoot(), "registrations.properties").toPath()));
        // The unique id the app stores must equal the one the server recorded for that address.
        assertEquals(registrations.getProperty("me@example.com"), prefs.getString("userUniqueID", null));
    }

    @Test
    public void pinConfirmMismatchStartsOverAndClearRemovesLastDigit() {
        PinLockActivity pin = Robolectric.buildActivity(PinLockActivity.class, new Intent().putExtra("type", 0)).setup().get();
        press(pin, PIN);
        // Confirming with 5678 against 1234 does not match, so the screen stays open and goes back
        // to the create step.
        press(pin, KeyboardButtonEnum.BUTTON_5, KeyboardButtonEnum.BUTTON_6, KeyboardButtonEnum.BUTTON_7, KeyboardButtonEnum.BUTTON_8);
        assertFalse(pin.isFinishing());
        assertEquals(pin.getString(R.string.pin_code_step_create),
                ((TextView) pin.findViewById(R.id.pin_code_step_textview)).getText().toString());
        press(pin, KeyboardButtonEnum.BUTTON_5, KeyboardButtonEnum.BUTTON_6, KeyboardButtonEnum.BUTTON_7, KeyboardButtonEnum.BUTTON_8);
        // With the clear key, 5, 6, 9, clear, 7, 8 leaves 5678. That matches the 5678 just entered
        // at the create step, so the screen finishes and returns 5678.
        press(pin, KeyboardButtonEnum.BUTTON_5, KeyboardButtonEnum.BUTTON_6, KeyboardButtonEnum.BUTTON_9,
                KeyboardButtonEnum.BUTTON_CLEAR, KeyboardButtonEnum.BUTTON_7, KeyboardButtonEnum.BUTTON_8);
        assertTrue(pin.isFinishing());
        assertEquals("5678", shadowOf(pin).getResultIntent().getStringExtra("pin"));
    }

    @Test
    public void emailScreenRefusesInvalidAddressAndShowsServerFailure() throws Exception {
        // The screen is built with a null intent. An address that is not a valid form is refused
        // with a toast, and no dialog is shown.
        GetEmailFromUserActivity email = register(null, "not-an-address");
        assertEquals(email.getString(R.string.please_enter_valid_email_id), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing toasts first means the wait below succeeds only on the toast from this second
        // attempt.
        ShadowToast.reset();
        // With the server stopped, registration must fail with the connection toast, keep the
        // screen open and leave once true.
        server.stop(0);
        ((EditText) email.findViewById(R.id.etGetEmailFromUserEmailID)).setText("me@example.com");
        email.findViewById(R.id.btnGetEmailFromUserRegister).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(email.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        assertTrue(prefs.getBoolean("once", true));
    }

    @Test
    public void forgotPasswordMailsTheCurrentLock() throws Exception {
        // Stores a PIN lock so the recovery mail has a lock type and secret to report, then
        // registers an address.
        prefs.edit().putBoolean("enablepinsecurity", true).putString("pinbasedsecuritycode", "4321").commit();
        register(null, "me@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The recovery address is changed through a rey dialog. The new address must replace the
        // registered one before the forgot-password screen shows it.
        settings.findViewById(R.id.llSettingChangeRecoveryEmail).performClick();
        Dialog dialog = TestSupport.reyDialog(settings);
        ((TextInputLayout) dialog.findViewById(R.id.textInputDialogCreateProfile)).getEditText().setText("new@example.com");
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        assertEquals("new@example.com", ((TextView) forgot.findViewById(R.id.tvForgotPasswordUserEmailID)).getText().toString());
        // The confirmation section turns visible once the background send completes, so it is
        // awaited with the looper pumped.
        forgot.findViewById(R.id.btnForgotPasswordOk).performClick();
        View sent = forgot.findViewById(R.id.llForgotPasswordEmailSent);
        TestSupport.waitUntil(() -> sent.getVisibility() == View.VISIBLE);
        assertEquals(forgot.getString(R.string.email_sent_successfully),
                ((TextView) forgot.findViewById(R.id.tvForgotPasswordEmailSentMessage)).getText().toString());
        // Exactly one mail file must exist, addressed to the new address and naming the lock type
        // and its secret.
        File[] outbox = new File(dir.getRoot(), "outbox").listFiles();
        assertEquals(1, outbox.length);
        String mail = new String(Files.readAllBytes(outbox[0].toPath()));
        assertTrue(mail, mail.contains("To: new@example.com") && mail.contains("Lock type: pin") && mail.contains("Secret: 4321"));
    }

    @Test
    public void forgotPasswordWithoutAddressSaysSoAndCloses() {
        // With no recovery address stored, the screen shows a toast and finishes during setup.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        assertTrue(forgot.isFinishing());
        assertEquals(forgot.getString(R.string.please_enter_recovery_email), ShadowToast.getTextOfLatestToast());
    }
}
