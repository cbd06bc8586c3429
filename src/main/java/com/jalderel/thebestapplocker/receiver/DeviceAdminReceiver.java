/*
 * Records in the default shared preferences whether device administration is active, under the key
 * enabledeviceadmin, and shows a toast for each change. It also supplies the warning text shown
 * when the user asks to turn administration off.
 */
package com.jalderel.thebestapplocker.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.R;

public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        Mint.initAndStartSession(context, "YOUR_MINT_APP_KEY");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the flag is stored before the toast appears.
        sharedPref.edit().putBoolean("enabledeviceadmin", true).commit();
        Toast.makeText(context, R.string.device_admin_enabled, Toast.LENGTH_LONG).show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The returned text is shown to the user as a warning before administration is disabled.
        return "To make application unable to uninstall it's require.";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("enabledeviceadmin", false).commit();
        Toast.makeText(context, R.string.device_admin_disabled, Toast.LENGTH_LONG).show();
    }
}
