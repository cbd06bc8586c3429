/*
 * Loads the device's app list through a support-library loader and turns it into a sectioned list
 * for the app's screens. The constructor registers itself as the shared instance and starts loader
 * 0. The AppListLoader result reaches onLoadFinished, and makeAppListData then builds the list in
 * this order: an "advanced" header, an install/uninstall placeholder, the Play Store and Settings
 * entries taken out of the loaded data, a "general" header, and then every remaining app. Header
 * positions are recorded in separatorsSet, the ready flag is set, and the hosting activity is told
 * what to do next. The getters return null until the first load finishes.
 */
package com.jalderel.thebestapplocker.utility;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.activity.EditProfileActivity;
import com.jalderel.thebestapplocker.activity.MainActivity;
import com.jalderel.thebestapplocker.activity.SplashScreenActivity;
import com.jalderel.thebestapplocker.activity.SplashScreenDisableIconActivity;
import com.jalderel.thebestapplocker.adapter.AppListRecyclerAdapter;
import com.jalderel.thebestapplocker.constants.Constants;
import com.jalderel.thebestapplocker.loader.AppListLoader;
import com.jalderel.thebestapplocker.model.AppEntryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FetchAppListUtil implements LoaderManager.LoaderCallbacks<List<AppEntryModel>>
{
    private static FetchAppListUtil instance;                 // Return FetchAppListUtil instance
    /**
     * Set once the list is built and never cleared, so it stays true across later reloads.
     */
    private boolean isAppListReady = false;
    private ArrayList<AppEntryModel> appEntryModelList;
    /**
     * Holds the sorted indexes in appEntryModelList of the header rows, which carry no icon.
     */
    private TreeSet<Integer> separatorsSet;
    private AppCompatActivity activity;

    public FetchAppListUtil(AppCompatActivity activity)
    {
        this.activity = activity;
        // getInstance returns whichever object was constructed last, so a new activity replaces
        // the previous one.
        instance = this;
        // If this activity already has loader 0, LoaderManager reuses it and sends its results to
        // these callbacks instead of creating a new loader.
        activity.getSupportLoaderManager().initLoader(0, null, this);
    }

    public static FetchAppListUtil getInstance()
    {
        return instance;
    }

    // Return TRUE when app list is ready else return
    // FALSE.
    public boolean isAppListReady()
    {
        return isAppListReady;
    }

    @Override
    public Loader<List<AppEntryModel>> onCreateLoader(int id, Bundle args)
    {
        return new AppListLoader(activity);
    }

    @Override
    public void onLoadFinished(Loader<List<AppEntryModel>> loader, List<AppEntryModel> data)
    {
        makeAppListData(data);
    }

    @Override
    public void onLoaderReset(Loader<List<AppEntryModel>> loader)
    {

    }

    // Method make an appEntryModelList using data given from
    // AppListLoader.
    @SuppressWarnings(value = "unchecked")
    private void makeAppListData(List<AppEntryModel> data)
    {
        appEntryModelList = new ArrayList<>();
        separatorsSet = new TreeSet<>();

        // Advanced Separator.
        appEntryModelList.add(getAppEntryModel(activity.getString(R.string.advanced), ""));
        // The first header is always at index 0.
        separatorsSet.add(appEntryModelList.size() - 1);

        // For Install uninstall option store only label,
        // package name and set icon null because it is
        // added only for name.
        appEntryModelList.add(getAppEntryModel(activity.getString(R.string.install_uninstall_application), "com.android.packageinstaller"));

        // Add playStore and Setting icon of device in the
        // list.
        AppEntryModel appEntryModelPlayStore = null, appEntryModelSettingIcon = null;
        // Package names are compared case-insensitively, and matches keep the order they have in
        // data.
        for(AppEntryModel appEntryModel : data)
        {
            if(appEntryModel.getPackageName().equalsIgnoreCase("com.android.vending"))
            {
                appEntryModelList.add(appEntryModel);
                appEntryModelPlayStore = appEntryModel;
            }
            else if(appEntryModel.getPackageName().equalsIgnoreCase("com.android.settings"))
            {
                appEntryModelList.add(appEntryModel);
                appEntryModelSettingIcon = appEntryModel;
            }
        }

        // Removing these entries from data keeps addAll below from listing them a second time.
        // This changes the loader's own list.
        if(appEntryModelPlayStore != null)
        {
            data.remove(appEntryModelPlayStore);
        }

        if(appEntryModelSettingIcon != null)
        {
            data.remove(appEntryModelSettingIcon);
        }

        // General Separator
        appEntryModelList.add(getAppEntryModel(activity.getString(R.string.general), ""));
        // When both Play Store and Settings are found, the rows are header, install/uninstall,
        // store, settings, header, so the set is {0, 4}. When neither is found, it is {0, 2}.
        separatorsSet.add(appEntryModelList.size() - 1);

        appEntryModelList.addAll(data);
        // The flag is set before the activity is notified, so code started by that notification
        // sees the list as ready.
        isAppListReady = true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // An activity of any other type gets no notification, but the list is still available
        // through the getters.
        if(activity instanceof SplashScreenActivity)
        {
            SplashScreenActivity.getInstance().startMainActivity();
        }
        else if (activity instanceof SplashScreenDisableIconActivity)
        {
            SplashScreenDisableIconActivity.getInstance().startMainActivity();
        }
        else if(activity instanceof  MainActivity)
        {
            // The main screen reads its profile id from the "profile_selected" preference.
            MainActivity.getInstance().setData(new AppListRecyclerAdapter(activity,
                    appEntryModelList, separatorsSet, prefs.getInt("profile_selected",
                    Constants.DEFAULT_SELECTED_PROFILE_ID)));
        }
        else if(activity instanceof  EditProfileActivity)
        {
            // The edit screen takes its profile id from the launching intent. Both screens fall
            // back to the default id.
            EditProfileActivity.getInstance().setData(new AppListRecyclerAdapter(activity,
                    appEntryModelList, separatorsSet, activity.getIntent().getIntExtra("selectedProfileId",
                    Constants.DEFAULT_SELECTED_PROFILE_ID)));
        }

    }

    // Creates AppEntryModel object in which  only app name
    // and package name is set and icon is null.
    private AppEntryModel getAppEntryModel(String appName, String packageName)
    {
        // Used for the header rows, which have an empty package name, and for the
        // install/uninstall row, which has a package name but no icon.
        AppEntryModel appEntryModel = new AppEntryModel();
        appEntryModel.setAppName(appName);
        appEntryModel.setPackageName(packageName);
        appEntryModel.setIcon(null);

        return appEntryModel;
    }

    // Return AppEntryModelList.
    public ArrayList<AppEntryModel> getAppEntryModelList()
    {
        // Returns the live list rather than a copy, so callers share this object's data.
        return appEntryModelList;
    }

    // Return separatorsSet.
    public TreeSet<Integer> getSeparatorsSet()
    {
        return separatorsSet;
    }
}
