/*
 * SQLite helper for two tables. profile holds named profiles with generated ids, and app_locker
 * holds one row per locked package, with its profile id and app name. Reads query the readable
 * database and copy the cursor into lists, while each write opens the writable database. Listing
 * profiles joins the two tables to count locked packages, and deleting a profile removes its
 * locked rows before the profile row.
 */
package com.jalderel.thebestapplocker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalderel.thebestapplocker.model.ProfileModel;

import java.util.ArrayList;

/**
 * Stores the profiles and, per profile, the locked apps. The default profile has no row in the
 * profile table; its locked apps use profile id 0.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Public so the manage-space screen can delete the database file by this same name.
     */
    public static final String DATABASE_NAME = "appLocker.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which changes nothing.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PROFILE = "profile";
    private static final String TABLE_APP_LOCKER = "app_locker";

    private static final String KEY_ID = "id";
    private static final String KEY_PROFILE_NAME = "profile_name";
    private static final String KEY_PROFILE_ID = "profile_id";
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_PACKAGE_NAME = "package_name";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PROFILE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PROFILE_NAME + " TEXT)");
        // profile_id is a plain integer with no foreign key, so rows for the default profile id 0
        // can exist with no matching profile row. There is also no unique constraint, so the same
        // package can be stored twice for one profile.
        db.execSQL("CREATE TABLE " + TABLE_APP_LOCKER + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PROFILE_ID + " INTEGER, " + KEY_APP_NAME + " TEXT, " + KEY_PACKAGE_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    // Package names locked under profileId.
    public ArrayList<String> getLockedAppList(int profileId) {
        ArrayList<String> lockedAppList = new ArrayList<>();
        // The profile id is bound as a string argument. Without an ORDER BY the rows come back in
        // no set order, and a package stored twice appears twice in the list.
        Cursor cursor = getReadableDatabase().query(TABLE_APP_LOCKER, new String[]{KEY_PACKAGE_NAME},
                KEY_PROFILE_ID + " = ?", new String[]{String.valueOf(profileId)}, null, null, null);
        while (cursor.moveToNext()) {
            lockedAppList.add(cursor.getString(0));
        }
        cursor.close();
        return lockedAppList;
    }

    /**
     * Nothing checks for an existing row. Inserting the same package twice makes getLockedAppList
     * return it twice, while getProfileModelList still counts it once.
     */
    public void insertIntoAppLockerTable(int profileId, String appName, String packageName) {
        ContentValues values = new ContentValues();
        values.put(KEY_PROFILE_ID, profileId);
        values.put(KEY_APP_NAME, appName);
        values.put(KEY_PACKAGE_NAME, packageName);
        getWritableDatabase().insert(TABLE_APP_LOCKER, null, values);
    }

    /**
     * Every row matching both the package and the profile is deleted, so duplicates are removed
     * together.
     */
    public void deleteFromAppLockerTable(String packageName, int profileId) {
        getWritableDatabase().delete(TABLE_APP_LOCKER, KEY_PACKAGE_NAME + " = ? AND " + KEY_PROFILE_ID + " = ?",
                new String[]{packageName, String.valueOf(profileId)});
    }

    // All profiles in creation order, each with its number of locked apps.
    public ArrayList<ProfileModel> getProfileModelList() {
        ArrayList<ProfileModel> profileModelList = new ArrayList<>();
        // The LEFT JOIN keeps profiles that have no locked apps, and their count is 0 because
        // COUNT skips NULLs. For example, a profile whose rows hold packages a, a and b gets a
        // count of 2. The default profile has no row, so it is never listed.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT p." + KEY_ID + ", p." + KEY_PROFILE_NAME
                + ", COUNT(DISTINCT a." + KEY_PACKAGE_NAME + ") FROM " + TABLE_PROFILE + " p LEFT JOIN "
                + TABLE_APP_LOCKER + " a ON a." + KEY_PROFILE_ID + " = p." + KEY_ID
                + " GROUP BY p." + KEY_ID + " ORDER BY p." + KEY_ID, null);
        while (cursor.moveToNext()) {
            ProfileModel profileModel = new ProfileModel();
            profileModel.setProfileId(cursor.getInt(0));
            profileModel.setProfileName(cursor.getString(1));
            profileModel.setLockedAppCount(cursor.getInt(2));
            profileModelList.add(profileModel);
        }
        cursor.close();
        return profileModelList;
    }

    // Returns the new profile's id, or -1 on failure.
    public long insertIntoProfileTable(String profileName) {
        ContentValues values = new ContentValues();
        values.put(KEY_PROFILE_NAME, profileName);
        // AUTOINCREMENT ids start at 1, so a new profile never takes id 0, which the default
        // profile uses.
        return getWritableDatabase().insert(TABLE_PROFILE, null, values);
    }

    /**
     * There is no row for the default profile's id 0, so renaming it changes nothing.
     */
    public void updateProfile(int profileId, String profileName) {
        ContentValues values = new ContentValues();
        values.put(KEY_PROFILE_NAME, profileName);
        getWritableDatabase().update(TABLE_PROFILE, values, KEY_ID + " = ?", new String[]{String.valueOf(profileId)});
    }

    // Deletes the profile and its locked apps; returns the number of profile rows deleted.
    public int deleteProfile(int profileId) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[]{String.valueOf(profileId)};
        // The locked-app rows go first. For id 0 this still removes the default profile's locked
        // apps, even though no profile row matches and the method returns 0.
        db.delete(TABLE_APP_LOCKER, KEY_PROFILE_ID + " = ?", args);
        return db.delete(TABLE_PROFILE, KEY_ID + " = ?", args);
    }
}
