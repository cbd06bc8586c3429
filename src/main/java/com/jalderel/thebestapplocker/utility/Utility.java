package com.jalderel.thebestapplocker.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.github.johnkil.print.PrintDrawable;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.receiver.AppLockerReceiver;
import com.jalderel.thebestapplocker.service.AppLockerService;
import com.jalderel.thebestapplocker.service.LockOverlayViewService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Utility
{
    /**
     * Start and stop must build the PendingIntent with this same request code and receiver intent,
     * or cancel() will not match the scheduled alarm.
     */
    private static final int ALARM_REQUEST_CODE = 985647;

    // Return PrintDrawable for menu of action bar.
    public static Drawable getPrintDrawableForMenu(Context context, int res)
    {
        return new PrintDrawable.Builder(context)
                .iconTextRes(res)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build();
    }

    // Start AppLockerService service to keep watch when
    // app is open or close in background thread.
    public static void startAppLockerService(Context context)
    {
        // If app status is ON.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The "status" preference defaults to true, so locking is on until turned off. Nothing is
        // started while a service instance already exists.
        if(prefs.getBoolean("status", true) && AppLockerService.getInstance() == null)
        {
            context.startService(new Intent(context, AppLockerService.class));

            // For continuous observation of service, set an
            // alarm so that after specific interval service
            // will resume again.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AppLockerReceiver.class);
            // An alarm set with an equal PendingIntent replaces the earlier one, so repeated calls
            // do not stack alarms.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The alarm first fires now, then roughly every 2000 ms. Inexact repeating lets the
            // system batch and shift deliveries, and RTC does not wake a sleeping device.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), 2000, pendingIntent);
        }
    }

    // Stop AppLockerService and remove the scheduled alarm.
    public static void stopAppLockerService(Context context)
    {
        // If service is running.
        if(AppLockerService.getInstance() != null)
        {
            AppLockerService.getInstance().stopService();

            // Cancel the alarm which is scheduled for AppLockerService.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AppLockerReceiver.class);
            // AlarmManager matches alarms by the wrapped intent, so this must mirror the one built
            // in startAppLockerService.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            alarmManager.cancel(pendingIntent);
        }
    }

    // Hide the lock overlay view if app is locked occurs.
    public static void hideLockOverlayView()
    {
        // Does nothing when the overlay service is not running.
        if(LockOverlayViewService.getInstance() != null)
        {
            LockOverlayViewService.getInstance().stopService();
        }
    }

    // Launch home screen of device.
    public static void launchHomeScreenOfDevice(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // This flag is required when the context is not an Activity, such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Return TRUE when UsageAccessPermission on the app
    // is granted else return FALSE.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isUsageAccessPermissionGranted(Context context)
    {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Stats from time 0 to now are requested only to probe access. Without usage access, the
        // list comes back empty.
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
        // An empty list reads as not granted, whatever the reason. The annotation only silences
        // lint, so callers must be on API 21 or later.
        return !queryUsageStats.isEmpty();
    }

    // Return App Version.
    public static String getAppVersion(Activity activity)
    {
        PackageInfo pInfo = null;
        try
        {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Falls back to a fixed label when the package lookup fails.
        return pInfo != null ? pInfo.versionName : "Un-Recognize";
    }

    // Return app name from package name.
    public static String getAppNameFromPackageName(Context context, String packageName)
    {
        String appName;
        PackageManager packageManager = context.getPackageManager();
        try
        {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // Unknown or uninstalled packages get the generic application label instead of an
            // exception reaching the caller.
            appName = applicationInfo != null ? (String) packageManager.getApplicationLabel(applicationInfo) : context.getString(R.string.application);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            appName = context.getString(R.string.application);
        }
        return appName;
    }

    // Return Application Icon from packageName.
    public static Drawable getAppIconFromPackageName(Context context, String packageName)
    {
        Drawable icon;
        PackageManager packageManager = context.getPackageManager();
        try
        {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            icon = applicationInfo != null ? packageManager.getApplicationIcon(applicationInfo) : ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            icon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
        }
        return icon;
    }

    // Return key hash value of the app's first signature.
    public static String getKeyHash(Context context)
    {
        String keyHashValue = "";
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is hashed because the loop breaks after one pass. With no
            // signatures, the initial value is returned.
            for (Signature signature : signatures)
            {
                // "SHA" selects SHA-1. NO_WRAP keeps the line terminator out of the hash, which
                // is sent as an HTTP header value.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // digest() resets the MessageDigest, so compute it only once.
                String hash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                Log.e("KeyHash:", hash);
                keyHashValue = hash;
                break;
            }
        }
        catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return keyHashValue;
    }

    // Return TRUE when email Id is matched with the
    // Patterns.EMAIL_ADDRESS regex and emailId
    // is not an empty string.
    public static boolean isValidEmailID(String emailId)
    {
        // emailId must not be null. The empty check runs first and skips the regex.
        return !emailId.equals("") && Patterns.EMAIL_ADDRESS.matcher(emailId).matches();
    }

    // Method show an Alert Dialog.
    public static void showAlertDialog(final Activity activity, String title, String message, final Handler handler, final int what)
    {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight)
        {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment)
            {
                super.onPositiveActionClicked(fragment);
                // Only the positive button sends the message. Cancel and dismissal send nothing to
                // the handler.
                handler.sendEmptyMessage(what);
            }
        };
        builder.message(message)
                .title(title)
                .positiveAction(activity.getString(R.string.ok))
                .negativeAction(activity.getString(R.string.cancel));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // activity must be an AppCompatActivity, or this cast throws ClassCastException.
        fragment.show(((AppCompatActivity)activity).getSupportFragmentManager(), null);
    }
}
