/*
 * Shows a confirmation dialog as soon as the screen opens, and closes the screen once the dialog
 * goes away, whichever way it was dismissed. Confirming wipes the default shared preferences,
 * deletes the profile database file and shows a short toast. Cancelling or pressing back leaves
 * everything untouched.
 */
package com.jalderel.thebestapplocker.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.db.DatabaseHandler;

/**
 * The app's manage-space screen: asks for confirmation, then clears the settings and the
 * database.
 */
public class ClearDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AlertDialog.Builder(this)
                .setTitle(R.string.clear_data_title)
                .setMessage(R.string.clear_data_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAppData();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // OK, Cancel and back all end here.
                        finish();
                    }
                })
                .show();
    }

    /**
     * commit() writes synchronously, so the preferences are empty before the database file is
     * removed and the toast appears. Because the file is deleted by the same name DatabaseHandler
     * opens, the next open through DatabaseHandler runs its onCreate again and starts with empty
     * tables.
     */
    private void clearAppData() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
        deleteDatabase(DatabaseHandler.DATABASE_NAME);
        Toast.makeText(this, R.string.clear_data_done, Toast.LENGTH_SHORT).show();
    }
}
