/*
 * Shows the installed apps for choosing which to lock, with a search box, a toggle that turns the
 * locker on or off and, when the premium flag is set, a profile spinner. onCreate finds the
 * widgets and then builds the list adapter from FetchAppListUtil's existing instance, or shows a
 * progress dialog and constructs a new FetchAppListUtil. When the premium flag is set, setData
 * loads profiles on a worker thread that posts message 0 to handler. handler then refreshes both
 * adapters from the database, restores the spinner to the id stored under "profile_selected" and
 * asks for permissions. Message 1 finishes the activity, and the "status" preference decides the
 * bar colours, the lock icon and whether the locker service is started or stopped.
 */
package com.jalderel.thebestapplocker.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rey.material.widget.Spinner;
import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.adapter.AppListRecyclerAdapter;
import com.jalderel.thebestapplocker.adapter.ProfileSpinnerAdapter;
import com.jalderel.thebestapplocker.constants.Constants;
import com.jalderel.thebestapplocker.constants.SharedPreferenceConstants;
import com.jalderel.thebestapplocker.db.DatabaseHandler;
import com.jalderel.thebestapplocker.model.AppEntryModel;
import com.jalderel.thebestapplocker.model.ProfileModel;
import com.jalderel.thebestapplocker.utility.FetchAppListUtil;
import com.jalderel.thebestapplocker.utility.Utility;

import java.util.ArrayList;
import java.util.TreeSet;

public class MainActivity extends AppCompatActivity {
    private RecyclerView recycleViewAppList;
    private AppListRecyclerAdapter appListRecyclerAdapter;
    /**
     * Set to the newest activity in onCreate and returned by getInstance; it stays null until
     * onCreate first runs.
     */
    private static MainActivity instance;
    private SharedPreferences appPrefs;
    private ProgressDialog pd;
    private LinearLayout llMainProfile;
    private Spinner spinnerMainProfile;
    /**
     * Null until setData runs; whenever it is filled, position 0 holds the default profile from
     * getDefaultProfileModel, followed by database profiles once getProfileList has loaded them.
     */
    private ArrayList<ProfileModel> profileModelList;
    private ProfileSpinnerAdapter customAdapter;
    /**
     * Id of the spinner's current selection. handler uses it to reload locked apps and
     * populateSearchList uses it to build the filtered adapter. It stays 0 until the spinner first
     * reports a selection.
     */
    private int currentProfileId;
    private boolean isFirstTime = true;//Initially we check if it's first time or not.
    /**
     * Latest query from the search view, kept so populateSearchList can filter without being given
     * the text.
     */
    private String searchText = "";

    /**
     * The order matters: widgets must be found before listeners, the layout manager or visibility
     * are applied to them, and displayAppList runs last because it sets adapters on the recycler
     * view and spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.activity_main);
        instance = this;
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        getWidgetReferences();
        bindEventHandler();
        initializeRecycleView();
        initializeValues();
        displayAppList();

    }

    /**
     * Returns whichever activity last ran onCreate, or null if none has.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Colours the action bar, and from Lollipop the status bar, to match the "status" preference,
     * so a disabled locker looks different from the start. onOptionsItemSelected applies the same
     * colours when the user toggles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem actionAppLockOnOff = menu.findItem(R.id.actionAppLockOnOff);
        if (isAppLockerEnabled()) {
            actionAppLockOnOff.setIcon(Utility.getPrintDrawableForMenu(this, R.string.icon_lock_enable));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                        R.color.colorPrimary)));
            }
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark));
            }
        } else {
            actionAppLockOnOff.setIcon(Utility.getPrintDrawableForMenu(this, R.string.icon_lock_disable));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                        R.color.disable_app_locker_color)));
            }
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this,
                        R.color.disable_app_locker_status_bar_color));
            }
        }
        menu.findItem(R.id.actionSetting).setIcon(Utility.getPrintDrawableForMenu(this, R.string.icon_setting));
        menu.findItem(R.id.actionAppLockSearch).setIcon(Utility.getPrintDrawableForMenu(this, R.string.icon_search));
        // The search view is built with the action bar's themed context so it matches the toolbar
        // style, then attached as the action view of the search item.
        final SearchView mSearchView = new SearchView(getSupportActionBar().getThemedContext());
        setupSearchView(mSearchView);
        MenuItem searchMenuItem = menu.findItem(R.id.actionAppLockSearch);
        MenuItemCompat.setActionView(searchMenuItem, mSearchView);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The lock item saves the new state first, then swaps the icon, starts or stops the service,
     * recolours the bars and shows a toast. Settings opens with request code 2, so
     * onActivityResult reloads profiles on return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.actionAppLockOnOff) {
            if (isAppLockerEnabled()) {
                updateSharedPreferences(false);
                item.setIcon(Utility.getPrintDrawableForMenu(this, R.string.icon_lock_disable));
                Utility.stopAppLockerService(this);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                            R.color.disable_app_locker_color)));
                }
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,
                            R.color.disable_app_locker_status_bar_color));
                }
                Toast.makeText(this, R.string.app_locker_is_disable, Toast.LENGTH_SHORT).show();
            } else {
                updateSharedPreferences(true);
                item.setIcon(Utility.getPrintDrawableForMenu(this, R.string.icon_lock_enable));
                Utility.startAppLockerService(this);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                            R.color.colorPrimary)));
                }
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,
                            R.color.colorPrimaryDark));
                }
                Toast.makeText(this, R.string.app_locker_is_enable, Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.actionSetting) {
            Intent settingIntent = new Intent(this, SettingsActivity.class);
            startActivityForResult(settingIntent, 2);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 1 comes from the overlay-permission screen, and the permission is read again instead of
     * trusting resultCode. If it is still denied on API 23, the dialog gets handler and what-code
     * 1, which handleMessage treats as finish. Code 2 returns from settings, where profiles may
     * have changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1){
            if(Build.VERSION.SDK_INT==Build.VERSION_CODES.M){
                if(!Settings.canDrawOverlays(this)) {
                    Utility.showAlertDialog(this, getString(R.string.app_name), getString(R.string.app_locker_will_not_work), handler, 1);
                }
            }
        }else if(requestCode==2){
            getProfileList();
        }
    }

    /**
     * Installs the app list adapter and gives the spinner a list holding only the default profile,
     * so a selection exists before the real profiles load. It also closes the fetch progress
     * dialog if it is showing.
     */
    public void setData(AppListRecyclerAdapter appListRecyclerAdapter) {
        this.appListRecyclerAdapter = appListRecyclerAdapter;
        recycleViewAppList.setAdapter(this.appListRecyclerAdapter);
        profileModelList = new ArrayList<>();
        profileModelList.add(0, getDefaultProfileModel());
        customAdapter = new ProfileSpinnerAdapter(this, R.layout.inflater_profile_spinner, profileModelList);
        customAdapter.setDropDownViewResource(R.layout.inflater_profile_spinner);
        spinnerMainProfile.setAdapter(customAdapter);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Premium: after a 100 ms pause, profiles load through getProfileList on the UI thread,
        // since it opens a dialog; permissions are then asked from handler. Otherwise the
        // permission check runs at once.
        if (appPrefs.getBoolean(SharedPreferenceConstants.IS_PREMIUM_VERSION,Constants.DEFAULT_IS_PREMIUM)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getProfileList();
                        }
                    });
                }
            }).start();
        } else {
            askForPermission();//ask for access app permission
        }
    }

    private void getWidgetReferences() {
        recycleViewAppList = (RecyclerView) findViewById(R.id.recycleViewAppList);
        spinnerMainProfile = (Spinner) findViewById(R.id.spinnerMainProfile);
        llMainProfile = (LinearLayout) findViewById(R.id.llMainProfile);
    }

    /**
     * Each selection reads that profile's locked apps from the database and pushes the profile id
     * and list into the app adapter, so the list's lock marks follow the spinner.
     */
    private void bindEventHandler() {
        spinnerMainProfile.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int position, long id) {
                DatabaseHandler databaseHandler = new DatabaseHandler(MainActivity.this);
                if (profileModelList != null) {
                    // position indexes profileModelList directly, so the spinner adapter must show
                    // exactly this list in the same order.
                    ArrayList<String> lockedAppList = databaseHandler.getLockedAppList(profileModelList.get(position).getProfileId());
                    databaseHandler.close();
                    if (appListRecyclerAdapter != null) {
                        appListRecyclerAdapter.setProfileId(profileModelList.get(position).getProfileId());
                        appListRecyclerAdapter.setLockedAppList(lockedAppList);
                        appListRecyclerAdapter.notifyDataSetChanged();

                    }
                    // "profile_selected" holds the chosen profile's id, which the service and the
                    // app list read.
                    currentProfileId = profileModelList.get(position).getProfileId();
                    // The first callback comes from the spinner's initial selection. It is not
                    // persisted, so the saved choice is not overwritten by the default profile before
                    // the handler restores it.
                    if(!isFirstTime) {
                        appPrefs.edit().putInt("profile_selected", currentProfileId).apply();
                    }else {
                        isFirstTime = false;
                    }
                }

            }
        });

    }

    /**
     * A vertical, non-reversed list; fixed size tells RecyclerView that content changes never
     * alter its own dimensions.
     */
    private void initializeRecycleView() {
        recycleViewAppList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleViewAppList.setLayoutManager(mLayoutManager);

    }

    /**
     * The profile row is shown only for premium. The service is started here because "status"
     * defaults to true, so a fresh install runs the locker at once.
     */
    private void initializeValues() {
        if (appPrefs.getBoolean(SharedPreferenceConstants.IS_PREMIUM_VERSION, Constants.DEFAULT_IS_PREMIUM)) {
            llMainProfile.setVisibility(View.VISIBLE);
        } else {
            llMainProfile.setVisibility(View.GONE);
        }
        if (isAppLockerEnabled()) {
            Utility.startAppLockerService(this);
        } else {
            Toast.makeText(this, R.string.app_locker_is_disable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reuses the app list that FetchAppListUtil already holds, and passes the stored profile id so
     * the adapter marks that profile's locked apps. Otherwise a progress dialog opens and a new
     * FetchAppListUtil is constructed with this activity.
     */
    private void displayAppList() {
        if (FetchAppListUtil.getInstance() != null) {
            setData(new AppListRecyclerAdapter(this, FetchAppListUtil.getInstance().getAppEntryModelList(),
                    FetchAppListUtil.getInstance().getSeparatorsSet()
                    , appPrefs.getInt("profile_selected", Constants.DEFAULT_SELECTED_PROFILE_ID)));
        } else {
            pd = ProgressDialog.show(this, "", getString(R.string.fetching_app_list));
            new FetchAppListUtil(this);
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must choose. OK opens usage-access settings with
     * no request code, so nothing is checked again on return. Cancel shows a follow-up dialog tied
     * to handler with code 1, which finishes the activity.
     */
    private void showAccessAppPermission() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                this);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_access_title);
        // Setting Dialog Message
        alertDialog.setMessage(R.string.app_access_message);

        // On pressing OK button
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utility.showAlertDialog(MainActivity.this, MainActivity.this.getString(R.string.app_name)
                        , MainActivity.this.getString(R.string.app_locker_will_not_work), handler, 1);
            }
        });
        // Showing Alert Message
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same flow as showAccessAppPermission, but OK opens the overlay-permission screen for this
     * package with request code 1, so onActivityResult checks the result again.
     */
    private void showAccessAppPermissionForMarshMellow() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                this);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_access_title);
        // Setting Dialog Message
        alertDialog.setMessage(R.string.app_access_message_for_marshmellow);

        // On pressing OK button
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" +  MainActivity.this.getPackageName()));
                startActivityForResult(intent, 1);
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utility.showAlertDialog(MainActivity.this, MainActivity.this.getString(R.string.app_name)
                        , MainActivity.this.getString(R.string.app_locker_will_not_work), handler, 1);
            }
        });
        // Showing Alert Message
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private boolean isAppLockerEnabled() {
        // Missing key reads as true, so the locker counts as enabled until the user turns it off.
        return appPrefs.getBoolean("status", true);
    }

    private void updateSharedPreferences(boolean isEnabled) {
        appPrefs.edit().putBoolean("status", isEnabled).apply();
    }

    /**
     * Built during construction on the main thread with no Looper given, so messages posted by
     * getProfileList's worker thread are handled on the UI thread, where touching views is
     * allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Message 0 arrives after getProfileList has refilled profileModelList, so the spinner
            // adapter is told its data changed before the selection is restored.
            if (msg.what == 0) {
                if (customAdapter != null) {
                    customAdapter.notifyDataSetChanged();
                }
                if (appListRecyclerAdapter != null) {
                    DatabaseHandler databaseHandler = new DatabaseHandler(MainActivity.this);
                    ArrayList<String> lockedAppList = databaseHandler.getLockedAppList(currentProfileId);
                    databaseHandler.close();
                    appListRecyclerAdapter.setLockedAppList(lockedAppList);

                    appListRecyclerAdapter.notifyDataSetChanged();
                }
                // Make that selected Spinner: the position of the stored profile id, else the default
                // profile at position 0.
                int selectedProfileId = MainActivity.this.appPrefs.getInt("profile_selected"
                        , Constants.DEFAULT_SELECTED_PROFILE_ID);
                // Example: list [default, id 5, id 9] with 9 stored gives position 2; an unknown
                // id keeps 0. If ids repeated, the last match would win.
                int selectedPosition = 0;
                for (int i = 0; i < profileModelList.size(); i++) {
                    if (profileModelList.get(i).getProfileId() == selectedProfileId) {
                        selectedPosition = i;
                    }
                }
                MainActivity.this.spinnerMainProfile.setSelection(selectedPosition);
                // On the premium path this is where permissions are first asked, after profiles
                // are in place.
                MainActivity.this.askForPermission();//Ask for permission for showing the password page.

            } else if (msg.what == 1) {
                MainActivity.this.finish();
            }
            return false;
        }
    });

    /**
     * Opens the loading dialog on the calling thread, then refills the shared list on a worker
     * thread, clearing it rather than replacing it so the spinner adapter keeps the same list. The
     * default profile is put back at position 0 and message 0 is posted.
     */
    private void getProfileList() {
        pd = ProgressDialog.show(MainActivity.this, "", getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (profileModelList != null) {
                    profileModelList.clear();
                } else {
                    profileModelList = new ArrayList<>();
                }
                DatabaseHandler databaseHandler = new DatabaseHandler(MainActivity.this);
                profileModelList.addAll(databaseHandler.getProfileModelList());
                databaseHandler.close();
                profileModelList.add(0,getDefaultProfileModel());
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Both checks run on their own, so on API 23 both dialogs can appear. The overlay check
     * applies only to API level 23 exactly.
     */
    private void askForPermission() {
        //Ask for usage access permission on 5.0 or above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!Utility.isUsageAccessPermissionGranted(MainActivity.this)) {
                showAccessAppPermission();
            }
        }
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(this)) {
                showAccessAppPermissionForMarshMellow();
            }
        }
    }

    /**
     * Get default ProfileModel for post loading
     *
     * @return ProfileModel object
     */
    private ProfileModel getDefaultProfileModel() {
        // Entry for the default profile at spinner position 0, using the same id as the
        // "profile_selected" fallback so the stored-id lookup in handler can match it.
        ProfileModel profileModel = new ProfileModel();
        profileModel.setProfileId(Constants.DEFAULT_SELECTED_PROFILE_ID);
        profileModel.setLockedAppCount(0);
        profileModel.setProfileName(getString(R.string.default_profile_name));
        return profileModel;
    }

    /**
     * Method  to setup search view. We setup search view using app compact and support v4 library
     * of android.
     *
     * @param searchView - Simple search view object, which will be used populate search text to recyclerview
     */

    private void setupSearchView(SearchView searchView) {
        // Submit returns true and does nothing more, because each change of text already rebuilds
        // the list through populateSearchList.
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                MainActivity.this.searchText = newText;
                populateSearchList();
                return true;
            }
        });
    }

    /**
     * Create new Fetched app list from search string.
     */
    private void populateSearchList() {
        // Rebuilds the list from FetchAppListUtil's full list on each query. Entries named by the
        // "advanced" or "general" strings are always kept, and their new index is stored as a
        // separator. Other entries are kept when the lower-cased name contains the lower-cased
        // query: "Camera" matches "ca".
        if (FetchAppListUtil.getInstance() != null) {
            ArrayList<AppEntryModel> appEntryModelList = new ArrayList<>();
            TreeSet<Integer> separatorSet = new TreeSet<>();
            boolean isAdvancedAppAvailable = false;
            for (AppEntryModel appEntryModel : FetchAppListUtil.getInstance().getAppEntryModelList()) {
                if (appEntryModel.getAppName().equalsIgnoreCase(getString(R.string.advanced)) || appEntryModel.getAppName().equalsIgnoreCase(getString(R.string.general))) {
                    appEntryModelList.add(appEntryModel);
                    separatorSet.add(appEntryModelList.size() - 1);
                } else {
                    if (appEntryModel.getAppName().toLowerCase().contains(searchText.toLowerCase())) {
                        // Notes whether any match is one of these three system packages.
                        if (appEntryModel.getPackageName().equalsIgnoreCase("com.android.packageinstaller") || appEntryModel.getPackageName().equalsIgnoreCase("com.android.vending") || appEntryModel.getPackageName().equalsIgnoreCase("com.android.settings")) {
                            isAdvancedAppAvailable = true;
                        }
                        appEntryModelList.add(appEntryModel);
                    }
                }
            }
            // With a non-empty query and none of those three packages matched, the entry at index
            // 0 and the separator value 1 are removed.
            if (searchText.length() != 0 && !isAdvancedAppAvailable) {
                appEntryModelList.remove(0);
                separatorSet.remove(1);
            }
            // A single remaining entry can only be a kept header, so the list is emptied and
            // separator 0 dropped.
            if (appEntryModelList.size() == 1) {
                appEntryModelList.clear();
                separatorSet.remove(0);
            }
            // A fresh adapter bound to currentProfileId replaces the old one, so lock marks still
            // follow the selected profile.
            if (profileModelList.size() > 0) {
                appListRecyclerAdapter = new AppListRecyclerAdapter(this, appEntryModelList,
                        separatorSet, currentProfileId);
                recycleViewAppList.setAdapter(appListRecyclerAdapter);
            }
        } else {
            // With no FetchAppListUtil instance, the progress dialog opens and a new
            // FetchAppListUtil is constructed, the same as in displayAppList.
            pd = ProgressDialog.show(this, "", getString(R.string.fetching_app_list));
            new FetchAppListUtil(this);
        }
    }
}
