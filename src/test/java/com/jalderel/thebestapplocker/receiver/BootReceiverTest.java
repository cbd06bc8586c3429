/*
 * Drives the boot receiver and the locker service through Robolectric shadows. Boot starts the
 * service and schedules a repeating alarm, and that alarm starts the service again only when no
 * instance is alive. Stopping the locker stops the live service and cancels the alarm. With the
 * status preference false, boot starts nothing and schedules nothing.
 */
package com.jalderel.thebestapplocker.receiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.jalderel.thebestapplocker.TestSupport;
import com.jalderel.thebestapplocker.service.AppLockerService;
import com.jalderel.thebestapplocker.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Application app = (Application) TestSupport.context();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Runs pending main-looper work first so that any start posted by the receiver is recorded. It
     * then takes the next started service, and null means nothing was started since the last call.
     */
    private String startedService() {
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void bootStartsTheServiceAndAnAlarmThatRestartsItAfterADestroyUntilStopped() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AppLockerService.class.getName(), startedService());
        // One alarm repeats every 2000 ms and fires a PendingIntent aimed at AppLockerReceiver
        // rather than at the service itself.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(2000, alarm.interval);
        assertEquals(AppLockerReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(alarm);
        assertEquals(AppLockerService.class.getName(), startedService());
        // A service that was created and then destroyed no longer counts, so the next alarm starts
        // it again.
        Robolectric.buildService(AppLockerService.class).create().destroy();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertEquals(AppLockerService.class.getName(), startedService());
        // While this instance is alive, firing the alarm starts nothing.
        AppLockerService service = Robolectric.buildService(AppLockerService.class).create().get();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertNull(startedService());

        // Stopping must both make the live service stop itself and cancel the alarm; the steps
        // above show that the alarm would otherwise start the service again.
        Utility.stopAppLockerService(app);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootStartsNothingWhileTheLockerIsOff() {
        // commit() writes synchronously, so the receiver already reads false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("status", false).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(startedService());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
