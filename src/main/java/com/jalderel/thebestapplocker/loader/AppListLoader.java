/*
 * Asynchronous loader that asks the package manager for activities in the launcher category,
 * builds one entry for each, sorts the entries and delivers them. The built list is cached in
 * appList. Starting again delivers the cache instead of querying, stopping cancels a load in
 * progress, and a reset drops the cache so the next start reloads.
 */
package com.jalderel.thebestapplocker.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.AsyncTaskLoader;

import com.jalderel.thebestapplocker.model.AppEntryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the launchable installed apps (label, package and icon), sorted by name.
 */
public class AppListLoader extends AsyncTaskLoader<List<AppEntryModel>> {

    private List<AppEntryModel> appList;

    public AppListLoader(Context context) {
        super(context);
    }

    @Override
    public List<AppEntryModel> loadInBackground() {
        PackageManager pm = getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        ArrayList<AppEntryModel> entries = new ArrayList<>();
        // One entry is made per launcher activity, so an app with two launcher activities appears
        // twice with the same package name.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            AppEntryModel appEntryModel = new AppEntryModel();
            appEntryModel.setAppName(info.loadLabel(pm).toString());
            appEntryModel.setPackageName(info.activityInfo.packageName);
            appEntryModel.setIcon(info.loadIcon(pm));
            entries.add(appEntryModel);
        }

        Collections.sort(entries, new Comparator<AppEntryModel>() {
            @Override
            public int compare(AppEntryModel lhs, AppEntryModel rhs) {
                // The sort ignores case, so "apple" comes before "Banana".
                return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
            }
        });
        return entries;
    }

    @Override
    public void deliverResult(List<AppEntryModel> data) {
        appList = data;
        // While the loader is stopped the result is only cached; the next onStartLoading delivers
        // it.
        if (isStarted()) {
            // The receiver removes entries from the list it gets, so it gets a copy and the
            // cached list stays whole for later deliveries.
            super.deliverResult(new ArrayList<>(data));
        }
    }

    @Override
    protected void onStartLoading() {
        if (appList != null) {
            deliverResult(appList);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Dropping the cache makes the next start query the package manager again.
        appList = null;
    }
}
