package com.jalderel.thebestapplocker;

import android.app.Application;

import com.github.johnkil.print.PrintConfig;

/**
 * Sets the Print library's default font once, so icons drawn without naming a font use the
 * shipped icon font.
 */
public class AppLockerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrintConfig.initDefault(getAssets(), "fonts/material-design-iconic-font.ttf");
    }
}
