/*
 * Checks how the locker service reacts to the package in front. A locked package starts the lock
 * overlay once, the locker's own package leaves the overlay alone, and any other package stops it.
 * Locked apps are read from the database for the profile chosen in profile_selected, and nothing
 * starts while status is false. Setup locks Notes under profile 0, the profile used when none is
 * chosen, and Calculator under profile 2.
 */
package com.jalderel.thebestapplocker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.jalderel.thebestapplocker.TestSupport;
import com.jalderel.thebestapplocker.db.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLockerServiceTest {

    private final Application app = (Application) TestSupport.context();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertIntoAppLockerTable(0, "Notes", "com.example.notes");
        db.insertIntoAppLockerTable(2, "Calculator", "com.example.calc");
        db.close();
    }

    /** The app moves to the front now, then the service polls. */
    private Intent front(String packageName) {
        TestSupport.bringToFront(packageName);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void lockedAppInFrontStartsTheOverlayOnceAndAnotherAppStopsIt() {
        Robolectric.buildService(AppLockerService.class).create();
        assertEquals(LockOverlayViewService.class.getName(), front("com.example.notes").getComponent().getClassName());
        // The overlay is not started a second time while the same locked app stays in front.
        assertNull(front("com.example.notes"));
        LockOverlayViewService overlay = Robolectric.buildService(LockOverlayViewService.class).create().get();
        assertNull(front(app.getPackageName()));
        assertNotNull(LockOverlayViewService.getInstance());
        // An unlocked app in front stops the overlay and clears its static instance, after which
        // Notes locks again.
        assertNull(front("com.example.calc"));
        assertNull(LockOverlayViewService.getInstance());
        assertTrue(shadowOf(overlay).isStoppedBySelf());
        assertNotNull(front("com.example.notes"));
    }

    @Test
    public void followsTheChosenProfileAndStaysIdleWhileSwitchedOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("profile_selected", 2).commit();
        Robolectric.buildService(AppLockerService.class).create();
        // With profile 2 chosen, Notes from profile 0 is not locked but Calculator is.
        assertNull(front("com.example.notes"));
        assertNotNull(front("com.example.calc"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("status", false).commit();
        // Bringing Notes forward first makes Calculator's next arrival a new one; it still starts
        // nothing because status is false.
        front("com.example.notes");
        assertNull(front("com.example.calc"));
    }
}
