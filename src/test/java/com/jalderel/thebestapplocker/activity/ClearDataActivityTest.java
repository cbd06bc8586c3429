/*
 * Checks the clear-data screen's confirmation dialog. Each test stores a PIN preference and one
 * profile row, opens the screen, presses one dialog button and then inspects what survived. OK
 * must empty the default SharedPreferences and the profile table, Cancel must leave both as they
 * were, and either answer finishes the screen.
 */
package com.jalderel.thebestapplocker.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.TestSupport;
import com.jalderel.thebestapplocker.db.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClearDataActivityTest {

    /**
     * Read after the dialog is answered, to see whether the screen emptied the app's default
     * preferences.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        prefs.edit().putString("pinbasedsecuritycode", "1234").commit();
        // One profile row gives the database something to clear; the handler is closed before the
        // screen runs.
        DatabaseHandler db = new DatabaseHandler(TestSupport.context());
        db.insertIntoProfileTable("Work");
        db.close();
    }

    /** Answers the confirmation with the given button; returns whether the screen closed. */
    private boolean answer(int button) {
        ClearDataActivity activity = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        // The screen shows its dialog during setup, so the latest dialog is expected to be the
        // confirmation, and the title check makes sure it is.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear data", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        // Idling runs anything the button handler posted before isFinishing is read.
        shadowOf(getMainLooper()).idle();
        return activity.isFinishing();
    }

    private int profiles() {
        DatabaseHandler db = new DatabaseHandler(TestSupport.context());
        // Counts the profiles with a fresh handler, closed again afterwards.
        int count = db.getProfileModelList().size();
        db.close();
        return count;
    }

    @Test
    public void okClearsSettingsAndDatabase() {
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(0, profiles());
    }

    @Test
    public void cancelKeepsThem() {
        assertTrue(answer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("1234", prefs.getString("pinbasedsecuritycode", ""));
        assertEquals(1, profiles());
    }
}
