/*
 * Shows the app list for one profile, with the profile's name as the title and its id, from the
 * "selectedProfileId" extra, passed to each adapter. The entries come from the shared
 * FetchAppListUtil instance. When that instance does not exist yet, a progress dialog is shown and
 * a new FetchAppListUtil is created. setData installs an adapter and closes that dialog, and
 * getInstance exposes the last created activity so other code can reach it. Each change to the
 * search text rebuilds a filtered list, together with its separator positions, from the full list.
 */
package com.jalderel.thebestapplocker.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.adapter.AppListRecyclerAdapter;
import com.jalderel.thebestapplocker.constants.Constants;
import com.jalderel.thebestapplocker.model.AppEntryModel;
import com.jalderel.thebestapplocker.utility.FetchAppListUtil;
import com.jalderel.thebestapplocker.utility.Utility;

import java.util.ArrayList;
import java.util.TreeSet;

public class EditProfileActivity extends AppCompatActivity {

    private RecyclerView recycleViewAddProfile;

    private ProgressDialog pd;

    private String searchText = "";

    /**
     * Holds the most recently created activity; onCreate overwrites it each time.
     */
    private static EditProfileActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.activity_edit_profile);

        instance = this;

        setTitle(getIntent().getStringExtra("selectedProfileName"));

        getWidgetReferences();
        initializeRecycleView();
        displayAppList();
    }

    public static EditProfileActivity getInstance() {
        return instance;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);

        // The menu icon is replaced with a drawable built by Utility from a string resource
        // instead of the one in the menu XML.
        menu.findItem(R.id.actionEditProfileSearch).setIcon(Utility.getPrintDrawableForMenu(this, R.string.icon_search));

        SearchView mSearchView;
        // The search view is created only when an action bar exists, using its themed context so
        // the view matches the bar's styling.
        if (getSupportActionBar() != null) {
            mSearchView = new SearchView(getSupportActionBar().getThemedContext());
            setupSearchView(mSearchView);

            MenuItem searchMenuItem = menu.findItem(R.id.actionEditProfileSearch);
            MenuItemCompat.setActionView(searchMenuItem, mSearchView);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void getWidgetReferences() {
        recycleViewAddProfile = (RecyclerView) findViewById(R.id.recycleViewAddProfile);
    }

    private void initializeRecycleView() {
        // Tells the RecyclerView that adapter changes do not alter its own size, which is true
        // here since the adapter is swapped wholesale.
        recycleViewAddProfile.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleViewAddProfile.setLayoutManager(mLayoutManager);
    }

    /**
     * to display list of app on activity
     */
    private void displayAppList() {
        if (FetchAppListUtil.getInstance() != null) {
            setData(new AppListRecyclerAdapter(this, FetchAppListUtil.getInstance().getAppEntryModelList(), FetchAppListUtil.getInstance().getSeparatorsSet(),
                    getIntent().getIntExtra("selectedProfileId", Constants.DEFAULT_SELECTED_PROFILE_ID)));
        } else {
            // pd is kept in a field so that setData can dismiss it once an adapter arrives.
            pd = ProgressDialog.show(this, "", getString(R.string.fetching_app_list));
            new FetchAppListUtil(this);
        }
    }

    /**
     * @param adapter set data and dismiss progress bar if any
     */
    public void setData(AppListRecyclerAdapter adapter) {
        recycleViewAddProfile.setAdapter(adapter);
        // Guarded because setData can run when no progress dialog was ever shown.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * search recycler view item
     */
    private void setupSearchView(SearchView searchView) {
        searchView.setQueryHint(getString(R.string.search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Stored in a field because populateSearchList reads the query from there.
                searchText = newText;
                populateSearchList();
                return true;
            }
        });
    }

    /**
     * Populate search list
     */
    private void populateSearchList() {
        if (FetchAppListUtil.getInstance() != null) {
            ArrayList<AppEntryModel> searchList = new ArrayList<>();
            TreeSet<Integer> separatorsSet = new TreeSet<>();
            boolean isAdvancedAppAvailable = false;
            for (AppEntryModel model : FetchAppListUtil.getInstance().getAppEntryModelList()) {
                // Header rows named "advanced" or "general" are always kept, and their new
                // positions are recorded as separators.
                if (model.getAppName().equalsIgnoreCase(getString(R.string.advanced)) || model.getAppName().equalsIgnoreCase(getString(R.string.general))) {
                    searchList.add(model);
                    separatorsSet.add(searchList.size() - 1);
                } else if (model.getAppName().toLowerCase().contains(searchText.toLowerCase())) {
                    // Matching any of these three packages means the advanced section has content,
                    // so its header is kept.
                    if (model.getPackageName().equalsIgnoreCase("com.android.packageinstaller")
                            || model.getPackageName().equalsIgnoreCase("com.android.vending")
                            || model.getPackageName().equalsIgnoreCase("com.android.settings")) {
                        isAdvancedAppAvailable = true;
                    }
                    searchList.add(model);
                }
            }

            // This assumes the advanced header is the first entry and that the general header
            // lands at position 1 when no advanced app matched. For example, the query "cam" gives
            // [Advanced, General, Camera] with separators {0,1}, which becomes [General, Camera]
            // with separators {0}.
            if (searchText.length() != 0) {
                if (!isAdvancedAppAvailable) {
                    searchList.remove(0);
                    separatorsSet.remove(1);
                }
            }

            // A single remaining row can only be a header with nothing under it. For example,
            // "zzz" leaves [General] with {0}, which becomes an empty list with no separators.
            if (searchList.size() == 1) {
                searchList.clear();
                separatorsSet.remove(0);
            }

            recycleViewAddProfile.setAdapter(new AppListRecyclerAdapter(this, searchList, separatorsSet, getIntent().getIntExtra("selectedProfileId", Constants.DEFAULT_SELECTED_PROFILE_ID)));
        } else {
            // Searching before the list is ready starts the same fetch as displayAppList instead
            // of filtering.
            pd = ProgressDialog.show(this, "", getString(R.string.fetching_app_list));
            new FetchAppListUtil(this);
        }
    }
}
