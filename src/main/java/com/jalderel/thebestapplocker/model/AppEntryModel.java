package com.jalderel.thebestapplocker.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the app list: an installed app, or a header / special row whose icon is null.
 */
public class AppEntryModel {

    private String appName;
    private String packageName;
    private Drawable icon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
