/*
 * Drives the main screen's on/off menu item through one full cycle and checks what each toggle
 * does, both on screen and in the background. The stored "status" flag starts false, so the first
 * click must turn the locker on. That means the flag, a toast, the action-bar and status-bar
 * colours, a started AppLockerService and a scheduled alarm. The second click is made after a
 * service instance exists and must reverse each of these. The service must stop itself and the
 * alarm must be gone.
 */
package com.jalderel.thebestapplocker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.TestSupport;
import com.jalderel.thebestapplocker.service.AppLockerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockerOnOffTest {

    /**
     * Set inside the test and read by both helpers, so the helpers only work after the activity is
     * built.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so shared state left by an earlier test does not carry over.
        TestSupport.resetStatics();
    }

    private int barColour() {
        // The container's private mBackground field is read through reflection; the cast below
        // fails unless a ColorDrawable is stored there.
        Object bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        return ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor();
    }

    private boolean status() {
        // A missing key reads as on, which is why the test writes false before building the
        // activity.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("status", true);
    }

    @Test
    public void menuTurnsTheLockerOnAndOff() {
        // Committed synchronously before the activity is built, so the screen starts in the off
        // state.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putBoolean("status", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // No service started at launch confirms that an off locker does not start AppLockerService
        // on its own.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        shadowOf(activity).clickMenuItem(R.id.actionAppLockOnOff);
        assertTrue(status());
        assertEquals(activity.getString(R.string.app_locker_is_enable), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getColor(R.color.colorPrimary), barColour());
        assertEquals(activity.getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());
        assertEquals(AppLockerService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // A created service is needed so that the off toggle has an instance to stop; the
        // getInstance and isStoppedBySelf checks below depend on it.
        AppLockerService service = Robolectric.buildService(AppLockerService.class).create().get();
        shadowOf(activity).clickMenuItem(R.id.actionAppLockOnOff);
        assertFalse(status());
        assertEquals(activity.getString(R.string.app_locker_is_disable), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getColor(R.color.disable_app_locker_color), barColour());
        assertEquals(activity.getColor(R.color.disable_app_locker_status_bar_color), activity.getWindow().getStatusBarColor());
        assertNull(AppLockerService.getInstance());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
