/*
 * Checks the app-list search on the main screen and in the profile editor. Three launcher apps are
 * installed before each test, and each screen's list is awaited until rows appear. Queries are
 * then typed into the toolbar SearchView, and the visible rows are compared, with headers written
 * in brackets. The expected rows show that matching ignores case, finds text anywhere in a label,
 * and keeps a section header only while something under it matches.
 */
package com.jalderel.thebestapplocker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A 2000 dp tall screen lets the RecyclerView lay out every row at once, so getChildCount counts
 * all matches rather than only those on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppSearchTest {

    @Before
    public void setUp() throws Exception {
        // Statics are cleared first so instances left by an earlier test do not carry over into
        // this one.
        TestSupport.resetStatics();
        TestSupport.installApp("com.example.notes", "Notes");
        TestSupport.installApp("com.android.settings", "Settings");
        TestSupport.installApp("com.example.calc", "Calculator");
    }

    private static RecyclerView list(Activity activity, int listId) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // The adapter is filled by background work, so the looper is pumped until at least one row
        // exists; reading earlier would see an empty list.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** Types the query and returns the rows shown, headers in brackets. */
    private static List<String> search(Activity activity, int itemId, RecyclerView list, String query) {
        // The SearchView is the action view of the given menu item. setQuery with submit false
        // filters as typing would, and idle lets the list rebind before its children are read.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(shadowOf(activity).getOptionsMenu().findItem(itemId));
        searchView.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = (TextView) row.findViewById(R.id.tvAppListHeader);
            // A row with a header view is recorded as [text]; any other row is recorded by its app
            // name.
            rows.add(header != null ? "[" + header.getText() + "]"
                    : ((TextView) row.findViewById(R.id.tvAppListInflaterAppName)).getText().toString());
        }
        return rows;
    }

    @Test
    public void mainSearchKeepsMatchesUnderTheirHeaders() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = list(activity, R.id.recycleViewAppList);
        int search = R.id.actionAppLockSearch;
        // For "S": Settings and Install / uninstall apps both contain an s, so Advanced stays.
        // Notes keeps General, and Calculator has no s, so it drops.
        assertEquals(Arrays.asList("[Advanced]", "Install / uninstall apps", "Settings", "[General]", "Notes"),
                search(activity, search, list, "S"));
        assertEquals(Arrays.asList("[General]", "Calculator"), search(activity, search, list, "calc"));
        // An empty query brings back the full list of seven rows, headers included.
        assertEquals(7, search(activity, search, list, "").size());
    }

    @Test
    public void profileEditorSearchWithNoMatchShowsNothing() throws Exception {
        // The editor is opened for profile id 1, passed as selectedProfileId in its intent.
        Intent intent = new Intent(TestSupport.context(), EditProfileActivity.class).putExtra("selectedProfileId", 1);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        RecyclerView list = list(activity, R.id.recycleViewAddProfile);
        assertEquals(Arrays.asList("[General]", "Notes"), search(activity, R.id.actionEditProfileSearch, list, "no"));
        // With no match the headers disappear too, leaving zero rows.
        assertEquals(0, search(activity, R.id.actionEditProfileSearch, list, "zzz").size());
    }
}
