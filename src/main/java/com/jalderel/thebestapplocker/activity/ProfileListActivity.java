/*
 * Shows the stored profiles in a vertical list and lets the user create, rename and delete them
 * through dialogs. On every resume, getProfileList shows a progress dialog, reads the profiles
 * from the database on a worker thread, and sends message 0 to the handler, which dismisses the
 * dialog and attaches a fresh adapter over the loaded list. Create, rename and delete write to the
 * database on the calling thread. They then update profileModelList in place with adapter
 * notifications instead of reloading. Tapping a row opens EditProfileActivity with that profile's
 * id and name, and a static reference to the latest created instance is exposed through
 * getInstance.
 */
package com.jalderel.thebestapplocker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.github.johnkil.print.PrintDrawable;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.adapter.ProfileListAdapter;
import com.jalderel.thebestapplocker.db.DatabaseHandler;
import com.jalderel.thebestapplocker.model.ProfileModel;

import java.util.ArrayList;

public class ProfileListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    public static final String SELECTED_PROFILE_ID = "selectedProfileId";
    public static final String SELECTED_PROFILE_NAME = "selectedProfileName";


    /**
     * Set in onCreate to the most recently created activity, so getInstance returns null until the
     * first onCreate has run.
     */
    private static ProfileListActivity instance;

    private ProgressDialog pd;

    private RecyclerView recycleViewProfile;
    private FloatingActionButton fabBtnProfileAdd;

    private ProfileListAdapter adapter;
    private ArrayList<ProfileModel> profileModelList;

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so the
     * loader thread's message is handled on that thread, where views may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // Message 0 is the only case acted on; it is sent after the worker has replaced
            // profileModelList with the loaded data.
            switch (msg.what) {
                case 0:
                    // A new adapter is built on each load because profileModelList now refers to a
                    // different list object, and an older adapter would still hold the previous
                    // one.
                    adapter = new ProfileListAdapter(ProfileListActivity.this, profileModelList);
                    adapter.setOnItemClickListener(ProfileListActivity.this);
                    adapter.setOnItemLongClickListener(ProfileListActivity.this);
                    recycleViewProfile.setAdapter(adapter);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        setContentView(R.layout.activity_profile);

        instance = this;
        // Starts empty so the dialogs and the name check have a list to work with before the first
        // load completes.
        profileModelList = new ArrayList<>();

        getWidgetReferences();
        bindEventHandler();
        setAddButtonIcon();
        initializeRecycleView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume also brings in changes made in EditProfileActivity after
        // returning from it.
        getProfileList();
    }

    public static ProfileListActivity getInstance() {
        return instance;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(ProfileListActivity.this, EditProfileActivity.class);
        // The position indexes profileModelList, the same list the current adapter was given, so
        // the tapped row and the model line up.
        intent.putExtra(SELECTED_PROFILE_ID, profileModelList.get(position).getProfileId());
        intent.putExtra(SELECTED_PROFILE_NAME, profileModelList.get(position).getProfileName());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    private void getWidgetReferences(){
        recycleViewProfile = (RecyclerView) findViewById(R.id.recycleViewProfile);
        fabBtnProfileAdd = (FloatingActionButton) findViewById(R.id.fabBtnProfileAdd);
    }

    private void bindEventHandler(){
        fabBtnProfileAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False selects create mode, in which the position argument is never read.
                openCreateProfileDialog(false, 0);
            }
        });
    }

    private void setAddButtonIcon() {
        fabBtnProfileAdd.setImageDrawable(new PrintDrawable.Builder(this)
                .iconTextRes(R.string.icon_add)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .iconFont("fonts/material-design-iconic-font.ttf").build());
    }

    private void initializeRecycleView(){

        recycleViewProfile.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleViewProfile.setLayoutManager(mLayoutManager);

    }

    private void getProfileList() {
        // Kept in pd so the handler can dismiss it once loading finishes.
        pd = ProgressDialog.show(ProfileListActivity.this, "", getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHandler db = new DatabaseHandler(ProfileListActivity.this);
                // Assigns a new list rather than filling the old one; the handler reads this field
                // only after the message below arrives.
                profileModelList = db.getProfileModelList();
                db.close();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * isToUpdate selects renaming the profile at position in profileModelList; otherwise a new
     * profile is created with the entered name.
     */
    public void openCreateProfileDialog(final boolean isToUpdate, final int position) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if(isToUpdate) {
                    TextInputLayout textInputDialogCreateProfile = (TextInputLayout) dialog.findViewById(R.id.textInputDialogCreateProfile);

                    EditText etProfileName = textInputDialogCreateProfile.getEditText();
                    if (etProfileName != null) {
                        // Prefills the field with the current name when renaming.
                        etProfileName.setText(profileModelList.get(position).getProfileName());
                    }
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                TextInputLayout textInputDialogCreateProfile = (TextInputLayout) fragment.getDialog().findViewById(R.id.textInputDialogCreateProfile);

                EditText etProfileName = textInputDialogCreateProfile.getEditText();
                if (etProfileName != null) {
                    // Trimmed, so "  Work " is stored and compared as "Work", and a name of only
                    // spaces is rejected as empty.
                    String profileName = etProfileName.getText().toString().trim();

                    // On either error branch, the dialog stays open, because fragment.dismiss is
                    // reached only on the success branch.
                    if (profileName.isEmpty()) {
                        textInputDialogCreateProfile.setError(getString(R.string.profile_name_can_not_blank));
                        textInputDialogCreateProfile.setErrorEnabled(true);
                    } else if (isProfileNameInUse(profileName)) {
                        textInputDialogCreateProfile.setError(getString(R.string.profile_name_already_exists));
                        textInputDialogCreateProfile.setErrorEnabled(true);
                    } else {
                        textInputDialogCreateProfile.setErrorEnabled(false);
                        DatabaseHandler db = new DatabaseHandler(ProfileListActivity.this);

                        // Stays 0 for renames; for creates, both -1 and 0 are treated below as no
                        // row written, and nothing is added to the list.
                        long rowId = 0;

                        if(isToUpdate) {
                            db.updateProfile(profileModelList.get(position).getProfileId(), profileName);
                        } else {
                            rowId = db.insertIntoProfileTable(profileName);
                        }

                        db.close();

                        fragment.dismiss();

                        if(isToUpdate) {
                            //Change name of the profile in the list.
                            profileModelList.get(position).setProfileName(profileName);
                            // The adapter is null until the first load finishes, so the rename
                            // then only changes the model in memory until the next load.
                            if (adapter != null)
                                adapter.notifyItemChanged(position);
                        } else {
                            if (rowId != -1 && rowId != 0) {
                                //Create a profileModel and add it to profileModelList.
                                ProfileModel profileModel = new ProfileModel();
                                // The returned row id is narrowed to int and used as the profile
                                // id, so row 7 becomes profile id 7.
                                profileModel.setProfileId((int) rowId);
                                profileModel.setProfileName(profileName);

                                //Add this profile to profileModelList.
                                profileModelList.add(profileModel);
                                // Notifying adapter about the inserted item.
                                if (adapter != null)
                                    adapter.notifyItemInserted(profileModelList.size() - 1);
                            }
                        }
                    }
                }
            }
        };

        // The same dialog layout serves both modes; only the title differs.
        int profileTitleResId = R.string.create_profile;
        if(isToUpdate)
            profileTitleResId = R.string.rename_profile;

        builder.title(getString(profileTitleResId))
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel))
                .contentView(R.layout.dialog_create_profile);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    public void openDeleteProfileDialog(final ProfileModel selectedProfileModel) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);

                DatabaseHandler db = new DatabaseHandler(ProfileListActivity.this);
                // The returned count decides below whether the in-memory list is changed at all.
                int deletedRowCount = db.deleteProfile(selectedProfileModel.getProfileId());
                db.close();

                // Only when the database reports at least one deleted row is the model removed;
                // remove(Object) finds it through ProfileModel's equals.
                if(deletedRowCount != 0) {
                    profileModelList.remove(selectedProfileModel);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        };

        // The profile's name is substituted into the confirmation text so the user sees which
        // profile will be deleted.
        builder.message(String.format(getString(R.string.confirm_delete_formatted_string),
                selectedProfileModel.getProfileName()))
                .title(getString(R.string.delete_profile))
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    // Returns true when a profile with this name already exists.
    private boolean isProfileNameInUse(String profileName) {
        // A linear scan of the loaded profiles with case-sensitive String.equals, so "work" and
        // "Work" count as different names.
        for(ProfileModel profileModel : profileModelList) {
            if(profileModel.getProfileName().equals(profileName)) {
                return true;
            }
        }

        return false;
    }
}
