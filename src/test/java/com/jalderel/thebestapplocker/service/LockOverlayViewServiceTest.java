/*
 * Exercises the lock overlay for each kind of lock. The overlay adds a view to the window manager
 * and unlocks on the right secret. After three wrong tries, a cancel or a disguise OK it sends the
 * user home instead. Boolean preferences choose the view: pattern before PIN, and the password
 * view when neither is set, with an optional crash-message disguise. Each unlock or give-up must
 * make the overlay stop itself and clear its static instance; only a give-up also starts the home
 * screen.
 */
package com.jalderel.thebestapplocker.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.TestSupport;
import com.jalderel.thebestapplocker.view.PasswordLockView;
import com.jalderel.thebestapplocker.view.PatternLockView;
import com.jalderel.thebestapplocker.view.PinLockView;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockOverlayViewServiceTest {

    private final Application app = (Application) TestSupport.context();
    /**
     * Set by lock() and read by assertUnlocked(), so every check applies to the overlay built
     * last.
     */
    private LockOverlayViewService overlay;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.installApp("com.example.notes", "Notes");
        // The stored pattern is the SHA-1 of cells (0,0),(0,1),(1,1),(2,2), whose row*3+column
        // indexes are 0, 1, 4 and 8, matching the drawing draw(lock, 0, 1, 4, 8).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("newPackage", "com.example.notes")
                .putString("Enter pass code", "secret").putString("pinbasedsecuritycode", "1234")
                .putString("pattern", LockPatternUtils.patternToSha1(Arrays.asList(LockPatternView.Cell.of(0, 0),
                        LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2))))
                .commit();
    }

    /**
     * Turns the given boolean preferences on and builds a fresh overlay service. It idles the main
     * looper so the view gets attached, then returns the last view added. The keys are never
     * turned off again, so a later lock() in the same test keeps the same lock kind.
     */
    private View lock(String... enabled) {
        for (String key : enabled) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
        }
        overlay = Robolectric.buildService(LockOverlayViewService.class).create().get();
        shadowOf(getMainLooper()).idle();
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(overlay.getSystemService(WindowManager.class))).getViews();
        return views.get(views.size() - 1);
    }

    private void click(View lock, int id) {
        lock.findViewById(id).performClick();
        // Idles the main looper for a second so that work the click posts with a delay of up to
        // that long has run before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * home tells which path ran. A give-up must start a MAIN intent with the HOME category, and a
     * correct unlock starts no activity at all.
     */
    private void assertUnlocked(boolean home) {
        assertNull(LockOverlayViewService.getInstance());
        assertTrue(shadowOf(overlay).isStoppedBySelf());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(home, next != null);
        if (home) {
            assertTrue(Intent.ACTION_MAIN.equals(next.getAction()) && next.hasCategory(Intent.CATEGORY_HOME));
        }
    }

    @Test
    public void passwordLockOpensOnTheRightSecretAndGoesHomeAfterThreeWrongOrCancel() {
        View lock = lock();
        assertTrue(lock instanceof PasswordLockView);
        ((TextView) lock.findViewById(R.id.etPasswordLock)).setText("secret");
        click(lock, R.id.btnPasswordLockOk);
        assertUnlocked(false);

        lock = lock();
        // The overlay stays alive through the first two wrong tries; the third one shows the toast
        // and goes home.
        for (int attempt = 1; attempt <= 3; attempt++) {
            assertNotNull(LockOverlayViewService.getInstance());
            ((TextView) lock.findViewById(R.id.etPasswordLock)).setText("guess");
            click(lock, R.id.btnPasswordLockOk);
        }
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertUnlocked(true);

        // Cancel gives up at once, without any wrong try.
        click(lock(), R.id.btnPasswordLockCancel);
        assertUnlocked(true);
    }

    @Test
    public void disguiseShowsHasStoppedAndItsOkGoesHome() {
        View lock = lock("App dialog disguise");
        // The disguise hides the password form and shows a crash message built from the app label
        // installed in setup.
        assertEquals(View.GONE, lock.findViewById(R.id.llPasswordLockMain).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.llPasswordLockForceStop).getVisibility());
        assertEquals("Unfortunately, Notes has stopped.",
                ((TextView) lock.findViewById(R.id.tvPasswordLockForceStopText)).getText().toString());
        click(lock, R.id.btnPasswordLockForceStopOk);
        assertUnlocked(true);
    }

    /**
     * Presses each digit by finding the keyboard view whose text is that digit. No OK button is
     * pressed: the tests below show the PIN is checked after every four digits.
     */
    private void keys(View lock, String digits) {
        for (char digit : digits.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            lock.findViewById(R.id.pin_code_keyboard_view).findViewsWithText(found, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
    }

    @Test
    public void pinLockOpensOnTheRightPinAndGoesHomeAfterThreeWrong() {
        View lock = lock("enablepinsecurity");
        assertTrue(lock instanceof PinLockView);
        keys(lock, "1234");
        assertUnlocked(false);

        lock = lock();
        // Eight digits make two wrong four-digit PINs, so the overlay is still alive; the third
        // wrong PIN below goes home.
        keys(lock, "43214321");
        assertNotNull(LockOverlayViewService.getInstance());
        keys(lock, "4321");
        assertUnlocked(true);
    }

    /**
     * After drawing, waits until the progress view is gone, because the check runs in a background
     * task that shows that view while it runs.
     */
    private void draw(View lock, int... cells) throws InterruptedException {
        TestSupport.draw(lock.findViewById(R.id.lockPatternView), cells);
        View progress = lock.findViewById(R.id.alp_42447968_view_group_progress_bar);
        TestSupport.waitUntil(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void patternLockComesFirstOpensOnTheRightDrawingKeptForRecoveryAndGoesHomeAfterThreeWrong() throws Exception {
        // With both pattern and PIN enabled, the pattern view is shown.
        View lock = lock("enablepatternsecurity", "enablepinsecurity");
        assertTrue(lock instanceof PatternLockView);
        draw(lock, 0, 1, 4, 8);
        assertUnlocked(false);

        lock = lock();
        draw(lock, 0, 1, 4, 7);
        // A three-dot drawing is also wrong; after two wrong drawings the overlay is still alive.
        draw(lock, 0, 1, 4);
        assertNotNull(LockOverlayViewService.getInstance());
        draw(lock, 2, 4, 6);
        assertUnlocked(true);
        // After the give-up, pString holds the stored pattern's cells in Cell.toString form.
        assertEquals("[(0,0), (0,1), (1,1), (2,2)]", PreferenceManager.getDefaultSharedPreferences(app).getString("pString", null));
    }

    @Test
    public void anOverlayThatCannotShowGoesHome() {
        // With Pass code security off no lock view is shown, and the overlay goes home at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Pass code security", false).commit();
        overlay = Robolectric.buildService(LockOverlayViewService.class).create().get();
        assertUnlocked(true);
    }
}
