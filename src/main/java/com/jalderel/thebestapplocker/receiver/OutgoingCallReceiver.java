/*
 * Watches outgoing calls and, while the launcher icon is hidden, uses the stored access code as a
 * way back into the app. onReceive reads the dialled number and the hide flag, then hands off to
 * endCall. endCall compares the number with the code, cancels the call and opens a splash
 * activity. killCall ends a live call by reaching the hidden telephony interface through
 * reflection.
 */
package com.jalderel.thebestapplocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.activity.SplashScreenDisableIconActivity;
import com.jalderel.thebestapplocker.constants.Constants;

import java.lang.reflect.Method;

public class OutgoingCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Mint.initAndStartSession(context, "YOUR_MINT_APP_KEY");
        String mobileNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean("Hide icon", false)) {
            endCall(context, mobileNumber);
        }
    }

    public boolean killCall(Context context) {
        try {
            // Reach the hidden ITelephony interface through reflection to end the call
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService( Context.TELEPHONY_SERVICE );
            Class classTelephonyManager = Class.forName(telephonyManager.getClass().getName());
            Method methodTelephonyManager = classTelephonyManager.getDeclaredMethod("getITelephony");
            methodTelephonyManager.setAccessible(true);
            Object telephonyManagerObject = methodTelephonyManager.invoke(telephonyManager);

            Class telecomClass = Class.forName(telephonyManagerObject.getClass().getName());
            Method methodEndCall = telecomClass.getDeclaredMethod("endCall");
            methodEndCall.invoke(telephonyManagerObject);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void endCall(Context context, String mobileNumber) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean("Hide icon", false)){
            // The dialled number is compared case-insensitively with the saved access code,
            // falling back to Constants.DEFAULT_DIAL_CODE when none has been saved.
            if (mobileNumber.equalsIgnoreCase(sharedPreferences.getString("accessCode", Constants.DEFAULT_DIAL_CODE))) {
                // Setting null result data on the ordered outgoing-call broadcast cancels the
                // call, so the access code is never actually dialled.
                setResultData(null);
                Intent intentLaunch = new Intent(context, SplashScreenDisableIconActivity.class);
                // NEW_TASK is needed because a receiver context has no activity task to launch
                // into.
                intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentLaunch);
            }
        }
    }

}
