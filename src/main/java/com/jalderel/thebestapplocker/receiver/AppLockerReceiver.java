/*
 * Starts the crash-reporting session, then starts the locker service only when it has no live
 * instance.
 */
package com.jalderel.thebestapplocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.service.AppLockerService;

public class AppLockerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Mint.initAndStartSession(context, "YOUR_MINT_APP_KEY");
        // getInstance() is non-null only between the service's onCreate and its stop or destroy,
        // so a running monitor is not started twice.
        if (AppLockerService.getInstance() == null) {
            context.startService(new Intent(context, AppLockerService.class));
        }
    }
}
