/*
 * Checks that locked apps are stored per profile id. Two new profiles get consecutive ids, and
 * each profile counts only its own rows. Deleting one profile removes its rows but keeps the rows
 * of other ids, including id 0.
 */
package com.jalderel.thebestapplocker.db;

import static org.junit.Assert.assertEquals;

import com.jalderel.thebestapplocker.TestSupport;
import com.jalderel.thebestapplocker.model.ProfileModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void profilesKeepTheirOwnLockedApps() {
        DatabaseHandler db = new DatabaseHandler(TestSupport.context());
        int work = (int) db.insertIntoProfileTable("Work");
        int home = (int) db.insertIntoProfileTable("Home");
        // Ids come from the insert's return value, so Home's id is Work's plus one; the later
        // calls key locked apps by these ids.
        assertEquals(work + 1, home);
        db.insertIntoAppLockerTable(work, "Notes", "com.example.notes");
        db.insertIntoAppLockerTable(work, "Calculator", "com.example.calc");
        db.insertIntoAppLockerTable(home, "Notes", "com.example.notes");
        // Id 0 has no profile row, so its app is counted under neither listed profile and stays
        // through the delete below.
        db.insertIntoAppLockerTable(0, "Settings", "com.android.settings");

        List<ProfileModel> profiles = db.getProfileModelList();
        assertEquals("Work", profiles.get(0).getProfileName());
        assertEquals(2, profiles.get(0).getLockedAppCount());
        assertEquals("Home", profiles.get(1).getProfileName());
        assertEquals(1, profiles.get(1).getLockedAppCount());

        // deleteProfile returns 1 for the one removed profile, and the profile's locked apps go
        // with it.
        assertEquals(1, db.deleteProfile(work));
        assertEquals(0, db.getLockedAppList(work).size());
        assertEquals(Arrays.asList("com.example.notes"), db.getLockedAppList(home));
        assertEquals(Arrays.asList("com.android.settings"), db.getLockedAppList(0));
        assertEquals(1, db.getProfileModelList().size());
        db.close();
    }
}
