/*
 * Checks the main screen's app list with four test apps installed: the row order under two header
 * rows, and the two ways a row locks or unlocks an app. Lock state is read back from the database
 * for profile 0, so each test proves the UI action reached storage and not only the widget. setUp
 * blocks until the list has an adapter and a child, because the rows are read right after. The
 * h2000dp qualifier gives a screen tall enough for all eight rows to be bound.
 */
package com.jalderel.thebestapplocker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.TestSupport;
import com.jalderel.thebestapplocker.db.DatabaseHandler;
import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.installApp("com.example.notes", "Notes");
        TestSupport.installApp("com.android.settings", "Settings");
        TestSupport.installApp("com.example.calc", "Calculator");
        TestSupport.installApp("com.android.providers.downloads.ui", "Downloads");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recycleViewAppList);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
    }

    private View row(int position) {
        // Fails with a null holder if the row at that position is not bound, which the tall screen
        // qualifier guards against.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean locked(String packageName) {
        // A fresh handler per check, closed at once, so each call reads what is stored at that
        // moment.
        DatabaseHandler db = new DatabaseHandler(activity);
        // The list's toggles are expected to write to profile 0 when no other profile has been
        // picked.
        boolean locked = db.getLockedAppList(0).contains(packageName);
        db.close();
        return locked;
    }

    @Test
    public void listsAppsUnderAdvancedAndGeneralHeaders() {
        // Headers sit at positions 0 and 3. Rows 4 to 7 hold the General group in alphabetical
        // order, including "App Locker", which setUp does not install.
        String[] expected = {"Advanced", "Install / uninstall apps", "Settings", "General", "App Locker", "Calculator", "Downloads", "Notes"};
        assertEquals(expected.length, list.getAdapter().getItemCount());
        assertEquals(expected[0], ((TextView) row(0).findViewById(R.id.tvAppListHeader)).getText().toString());
        assertEquals(expected[3], ((TextView) row(3).findViewById(R.id.tvAppListHeader)).getText().toString());
        assertEquals(expected[5], ((TextView) row(5).findViewById(R.id.tvAppListInflaterAppName)).getText().toString());
    }

    @Test
    public void touchingTheSwitchStoresWhatItShows() {
        // Row 5 is Calculator in the order above.
        Switch lock = (Switch) row(5).findViewById(R.id.switchAppListInflaterLockUnlock);
        // A real touch, not setChecked, so the switch's own touch handling has to drive both its
        // checked state and the database write.
        TestSupport.touch(lock);
        assertTrue(lock.isChecked());
        assertTrue(locked("com.example.calc"));
        TestSupport.touch(lock);
        assertFalse(lock.isChecked());
        assertFalse(locked("com.example.calc"));
    }

    @Test
    public void tappingTheRowLocksAndUnlocks() {
        // Row 7 is Notes; a click on the whole row layout toggles the lock just as the switch
        // does.
        row(7).findViewById(R.id.llAppListInflaterMain).performClick();
        assertTrue(locked("com.example.notes"));
        row(7).findViewById(R.id.llAppListInflaterMain).performClick();
        assertFalse(locked("com.example.notes"));
    }

    @Test
    public void downloadsLocksAndUnlocksTheDocumentsAppWithIt() {
        // Row 6 is Downloads; locking it must also lock com.android.documentsui, a package setUp
        // never installs, and unlocking must remove that lock too.
        row(6).findViewById(R.id.llAppListInflaterMain).performClick();
        assertTrue(locked("com.android.documentsui"));
        row(6).findViewById(R.id.llAppListInflaterMain).performClick();
        assertFalse(locked("com.android.documentsui"));
    }
}
