/*
 * Checks how the app gets past its own lock once first run is done. The splash screen picks a lock
 * screen from three preference flags in a fixed priority. Each lock screen must keep the user on
 * it after a wrong entry and open the main screen only after the stored one. Every test first
 * clears the app's statics and marks first run as finished.
 */
package com.jalderel.thebestapplocker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.TestSupport;
import com.telnodor.pinlock.enums.KeyboardButtonEnum;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
        // With once false, the splash routes to a lock screen or the main screen rather than into
        // pin creation.
        prefs.edit().putBoolean("once", false).commit();
    }

    /**
     * Starts a fresh splash, waits until it starts another activity, and returns that activity's
     * class name relative to the package, for example .activity.MainActivity.
     */
    private String routedTo() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * The wrong entry must start nothing and keep the lock open; the right one must finish it and
     * start the main screen.
     */
    private static void assertOpensMainOnlyAfter(Activity lock, Runnable wrong, Runnable right) {
        wrong.run();
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
        right.run();
        assertTrue(lock.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Presses one key four times, entering a four-digit PIN of a single repeated digit.
     */
    private static void pin(Activity lock, KeyboardButtonEnum key) {
        for (int i = 0; i < 4; i++) {
            lock.findViewById(R.id.pin_code_keyboard_view).findViewWithTag(key).performClick();
        }
    }

    @Test
    public void splashRoutesToPatternThenPinThenPasswordLock() throws Exception {
        // Pattern wins over pin, and pin over password. Each step turns off the current winner and
        // checks the next, and with all three off the splash opens the main screen.
        prefs.edit().putBoolean("enablepatternsecurity", true).putBoolean("enablepinsecurity", true)
                .putBoolean("Pass code security", true).commit();
        assertEquals(".activity.PatternLockForAppActivity", routedTo());
        prefs.edit().putBoolean("enablepatternsecurity", false).commit();
        assertEquals(".activity.PinLockForAppActivity", routedTo());
        prefs.edit().putBoolean("enablepinsecurity", false).commit();
        assertEquals(".activity.PasswordLockForAppActivity", routedTo());
        prefs.edit().putBoolean("Pass code security", false).commit();
        assertEquals(".activity.MainActivity", routedTo());
    }

    @Test
    public void patternLockOpensMainOnlyForTheStoredPattern() {
        // The stored pattern is the SHA-1 form of the cells (0,0), (0,1), (1,1), (2,2), given as
        // row and column.
        prefs.edit().putString("pattern", LockPatternUtils.patternToSha1(Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2)))).commit();
        PatternLockForAppActivity lock = Robolectric.buildActivity(PatternLockForAppActivity.class).setup().get();
        LockPatternView view = (LockPatternView) lock.findViewById(R.id.lockPatternView);
        // TestSupport.draw numbers cells row * 3 + column, so 0, 1, 4, 8 traces the stored cells.
        // The wrong draw, 0, 1, 4, 6, ends at row 2 column 0 instead.
        assertOpensMainOnlyAfter(lock, () -> TestSupport.draw(view, 0, 1, 4, 6), () -> TestSupport.draw(view, 0, 1, 4, 8));
    }

    @Test
    public void pinLockOpensMainOnlyForTheStoredPin() {
        prefs.edit().putString("pinbasedsecuritycode", "7777").commit();
        PinLockForAppActivity lock = Robolectric.buildActivity(PinLockForAppActivity.class).setup().get();
        // Entering 0000 is refused against the stored 7777; four presses of 7 unlock.
        assertOpensMainOnlyAfter(lock, () -> pin(lock, KeyboardButtonEnum.BUTTON_0), () -> pin(lock, KeyboardButtonEnum.BUTTON_7));
    }

    @Test
    public void passwordLockOpensMainOnlyForTheStoredPasswordAndLinksToForgotPassword() {
        prefs.edit().putString("Enter pass code", "secret").commit();
        PasswordLockForAppActivity lock = Robolectric.buildActivity(PasswordLockForAppActivity.class).setup().get();
        EditText field = (EditText) lock.findViewById(R.id.etPasswordLock);
        View ok = lock.findViewById(R.id.btnPasswordLockOk);
        // The forgot-password link is checked first and its start consumed, so the lock then has
        // no pending start before the password attempts.
        lock.findViewById(R.id.tvPasswordLockForgotPassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertOpensMainOnlyAfter(lock, () -> {
            field.setText("guess");
            ok.performClick();
            // A wrong password must also clear the field.
            assertEquals("", field.getText().toString());
        }, () -> {
            field.setText("secret");
            ok.performClick();
        });
    }
}
