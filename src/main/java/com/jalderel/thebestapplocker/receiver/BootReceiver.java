/*
 * Opens a crash-reporting session when this broadcast arrives and then hands the actual start of
 * the locker service to Utility.
 */
package com.jalderel.thebestapplocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.utility.Utility;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Mint.initAndStartSession(context, "YOUR_MINT_APP_KEY");
        Utility.startAppLockerService(context);
    }
}
