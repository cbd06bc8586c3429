/*
 * Exercises profiles on the premium path across three screens. These are the profile list (create,
 * rename and delete, with name checks), the editor that locks apps under one profile, and the main
 * screen's profile spinner, search and lock service. setUp sets the premium flag and stores a
 * "Work" profile with Notes and Calculator locked under it. It keeps one DatabaseHandler open for
 * the whole test, and tearDown closes it. Each test builds activities over that stored state and
 * reads results back through the same handler, so every UI action is checked against what the
 * database holds.
 */
package com.jalderel.thebestapplocker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.TestSupport;
import com.jalderel.thebestapplocker.constants.SharedPreferenceConstants;
import com.jalderel.thebestapplocker.db.DatabaseHandler;
import com.jalderel.thebestapplocker.model.ProfileModel;
import com.jalderel.thebestapplocker.service.AppLockerService;
import com.jalderel.thebestapplocker.service.LockOverlayViewService;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfilesTest {

    private DatabaseHandler db;
    private SharedPreferences prefs;
    /**
     * The row id returned by the insert, cast to int; used later to check that deleting Work also
     * clears its locks.
     */
    private int work;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.installApp("com.example.notes", "Notes");
        TestSupport.installApp("com.example.calc", "Calculator");
        prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
        // Committed synchronously so the flag is in place before any screen is built.
        prefs.edit().putBoolean(SharedPreferenceConstants.IS_PREMIUM_VERSION, true).commit();
        db = new DatabaseHandler(TestSupport.context());
        work = (int) db.insertIntoProfileTable("Work");
        db.insertIntoAppLockerTable(work, "Notes", "com.example.notes");
        db.insertIntoAppLockerTable(work, "Calculator", "com.example.calc");
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static RecyclerView list(Activity activity, int id) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Waits for an adapter and at least one bound child, since callers read rows right away.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Dialog openDialog(ProfileListActivity activity, View button) {
        // Clicks the button first, then looks up the dialog that click opened.
        button.performClick();
        return TestSupport.reyDialog(activity);
    }

    /**
     * Types the name, presses the positive button and idles the main looper so posted updates land
     * before any assert. The field is returned so callers can read its error. After a rejected
     * name the same dialog stays open, which lets one dialog take several attempts.
     */
    private static TextInputLayout submit(Dialog dialog, String name) {
        TextInputLayout field = (TextInputLayout) dialog.findViewById(R.id.textInputDialogCreateProfile);
        field.getEditText().setText(name);
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    @Test
    public void createRenameAndDeleteProfiles() throws Exception {
        ProfileListActivity activity = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        RecyclerView list = list(activity, R.id.recycleViewProfile);
        assertEquals("Work", text(list.getChildAt(0), R.id.tvProfileListInflaterName));
        // Both apps locked under Work in setUp are counted in the row's summary text.
        assertEquals("2 apps locked", text(list.getChildAt(0), R.id.tvProfileListInflaterCount));

        Dialog dialog = openDialog(activity, activity.findViewById(R.id.fabBtnProfileAdd));
        // A name of only spaces counts as blank and is refused, so the dialog stays open for the
        // next attempt.
        assertEquals(activity.getString(R.string.profile_name_can_not_blank), submit(dialog, "  ").getError());
        // A name equal to an existing profile is refused.
        assertEquals(activity.getString(R.string.profile_name_already_exists), submit(dialog, "Work").getError());
        submit(dialog, "Home");
        // A new profile is added after the existing ones, so Home lands at index 1.
        assertEquals("Home", text(list.getChildAt(1), R.id.tvProfileListInflaterName));

        dialog = openDialog(activity, list.getChildAt(1).findViewById(R.id.printViewProfileListEdit));
        // The edit dialog opens with the current name already filled in.
        assertEquals("Home", ((TextInputLayout) dialog.findViewById(R.id.textInputDialogCreateProfile)).getEditText().getText().toString());
        submit(dialog, "Family");
        assertEquals("Family", text(list.getChildAt(1), R.id.tvProfileListInflaterName));

        // The delete icon on Work asks for confirmation; only the positive click followed by an
        // idle removes it.
        dialog = openDialog(activity, list.getChildAt(0).findViewById(R.id.printViewProfileListDelete));
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Family", text(list.getChildAt(0), R.id.tvProfileListInflaterName));
        List<ProfileModel> profiles = db.getProfileModelList();
        assertEquals(1, profiles.size());
        assertEquals("Family", profiles.get(0).getProfileName());
        // Deleting a profile also removes its lock rows, not just the profile row.
        assertTrue(db.getLockedAppList(work).isEmpty());
    }

    @Test
    public void editingAProfileLocksAppsUnderIt() throws Exception {
        // Inserted after Work, so Home is the second row of the profile list.
        int home = (int) db.insertIntoProfileTable("Home");
        ProfileListActivity profiles = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        list(profiles, R.id.recycleViewProfile).getChildAt(1).performClick();
        // Robolectric does not launch the next screen, so the started intent is replayed into a
        // new EditProfileActivity below.
        Intent intent = shadowOf(profiles).getNextStartedActivity();
        // The -1 default makes a missing extra fail the check instead of matching an id.
        assertEquals(home, intent.getIntExtra(ProfileListActivity.SELECTED_PROFILE_ID, -1));
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        assertEquals("Home", editor.getTitle().toString());
        RecyclerView apps = list(editor, R.id.recycleViewAddProfile);
        // With only Notes and Calculator installed, row 4 of the editor's list is Calculator.
        assertEquals("Calculator", text(apps.getChildAt(4), R.id.tvAppListInflaterAppName));
        apps.getChildAt(4).findViewById(R.id.llAppListInflaterMain).performClick();
        // Only Calculator is locked under Home; Work's locks are not copied into the new profile.
        assertEquals(List.of("com.example.calc"), db.getLockedAppList(home));
    }

    @Test
    public void pickingAProfileOnTheMainScreenShowsItsLocks() throws Exception {
        // With a profile deleted first, the picked profile's id differs from its spinner position.
        int pool = (int) db.insertIntoProfileTable("Pool");
        // After this only Pool is stored, with an id past Work's, yet Pool sits at spinner
        // position 1 behind Default.
        db.deleteProfile(work);
        db.insertIntoAppLockerTable(pool, "Notes", "com.example.notes");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView apps = list(activity, R.id.recycleViewAppList);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerMainProfile);
        // The spinner fills after startup; two entries means the Default entry plus Pool, with the
        // deleted Work gone.
        TestSupport.waitUntil(() -> spinner.getAdapter().getCount() == 2);
        assertEquals("Default", ((ProfileModel) spinner.getAdapter().getItem(0)).getProfileName());
        assertEquals("Pool", ((ProfileModel) spinner.getAdapter().getItem(1)).getProfileName());
        Switch notes = (Switch) apps.getChildAt(5).findViewById(R.id.switchAppListInflaterLockUnlock);
        // Default is selected at start, and Notes is locked only under Pool, so its switch shows
        // off.
        assertFalse(notes.isChecked());

        // Picks Pool by position. The stored "profile_selected" must be Pool's id, not the
        // position 1, which the earlier delete makes different.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notes.isChecked());
        assertEquals(pool, prefs.getInt("profile_selected", -1));

        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(activity).getOptionsMenu()
                .findItem(R.id.actionAppLockSearch));
        // Filtering on "not" leaves Notes at row 1, and its switch must still show Pool's lock.
        search.setQuery("not", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Switch) apps.getChildAt(1).findViewById(R.id.switchAppListInflaterLockUnlock)).isChecked());

        Application app = activity.getApplication();
        // Cleared so the next started service can only come from the lock service's reaction.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(AppLockerService.class).create();
        // With Pool selected and Notes locked under it, bringing Notes to the front must make the
        // lock service start the overlay.
        TestSupport.bringToFront("com.example.notes");
        assertEquals(LockOverlayViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A fresh MainActivity must restore the spinner to position 1 from the stored profile id.
        Spinner restored = (Spinner) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.spinnerMainProfile);
        TestSupport.waitUntil(() -> restored.getSelectedItemPosition() == 1);
    }
}
