/*
 * Binds a mixed list of app rows and section headers to a RecyclerView and lets the user lock or
 * unlock each app for one profile. Positions listed in separatorsSet render as headers whose text
 * comes from the model's app name; all others render as rows with an icon, name, package and a
 * switch. The switch state comes from an in-memory list of locked package names loaded from
 * DatabaseHandler at construction. Every toggle writes the database first and then updates that
 * list, so later binds match the stored state.
 */
package com.jalderel.thebestapplocker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Switch;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.db.DatabaseHandler;
import com.jalderel.thebestapplocker.model.AppEntryModel;

import java.util.ArrayList;
import java.util.TreeSet;

public class AppListRecyclerAdapter extends CustomRecycleViewAdapter {

    /**
     * Profile whose lock entries are read and written. setProfileId changes it without reloading
     * lockedAppList, so the matching list must also be supplied through setLockedAppList.
     */
    private int profileId;
    private Activity activity;
    private ArrayList<AppEntryModel> appEntryModelList;
    private ArrayList<String> lockedAppList;

    /**
     * Adapter positions that are section headers; each one still has a model in appEntryModelList
     * at that position.
     */
    private TreeSet<Integer> separatorsSet;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public AppListRecyclerAdapter(Activity activity, ArrayList<AppEntryModel> appEntryModelList, TreeSet<Integer> separatorsSet, int profileId) {
        this.activity = activity;
        this.appEntryModelList = appEntryModelList;
        this.separatorsSet = separatorsSet;
        this.profileId = profileId;
        // Opened only to load this profile's locked packages, and closed straight away.
        DatabaseHandler db = new DatabaseHandler(activity);
        this.lockedAppList = db.getLockedAppList(profileId);
        db.close();
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setLockedAppList(ArrayList<String> lockedAppList) {
        this.lockedAppList = lockedAppList;
    }

    @Override
    public int getItemViewType(int position) {
        if (separatorsSet.contains(position)) {
            return TYPE_SEPARATOR;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Headers count as items, so the list size covers both kinds of row.
        return appEntryModelList.size();
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Picks the header or the item layout to match getItemViewType, so the casts in
        // onBindViewHolder hold.
        return viewType == TYPE_SEPARATOR ?
                new HeaderHolder(LayoutInflater.from(activity).inflate(R.layout.inflater_app_list_header, parent, false))
                : new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.inflater_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, final int position) {
        final AppEntryModel currentModel = appEntryModelList.get(position);
        if (getItemViewType(position) == TYPE_SEPARATOR) {
            HeaderHolder myHolder = (HeaderHolder) holder;
            myHolder.tvAppListHeader.setText(currentModel.getAppName());
        } else {
            ItemHolder myHolder = (ItemHolder) holder;

            // Models without an icon fall back to the launcher icon.
            if (currentModel.getIcon() == null) {
                myHolder.ivAppListInflaterAppIcon.setImageResource(R.mipmap.ic_launcher);
            } else {
                myHolder.ivAppListInflaterAppIcon.setImageDrawable(currentModel.getIcon());
            }

            myHolder.tvAppListInflaterAppName.setText(currentModel.getAppName());
            myHolder.tvAppListInflaterPackageName.setText(currentModel.getPackageName());
            // Set on every bind, so a recycled holder never keeps the previous row's switch state.
            myHolder.switchAppListInflaterLockUnlock.setChecked(lockedAppList.contains(currentModel.getPackageName()));

            myHolder.llAppListInflaterMain.setTag(position);
            // A row tap flips the switch first and then stores the new checked state. A touch on
            // the switch flips it itself before its click listener runs, so both store isChecked().
            myHolder.llAppListInflaterMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Switch switchAppListInflaterLockUnlock = (Switch) v.findViewById(R.id.switchAppListInflaterLockUnlock);
                    switchAppListInflaterLockUnlock.setChecked(!switchAppListInflaterLockUnlock.isChecked());
                    manageCheckState(appEntryModelList.get(position), switchAppListInflaterLockUnlock.isChecked());
                }
            });

            myHolder.switchAppListInflaterLockUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs after the switch has already toggled itself, so isChecked() is the new
                    // state.
                    manageCheckState(appEntryModelList.get(position), ((Switch) v).isChecked());
                }
            });
        }
    }

    /**
     * Each call opens and closes its own database handle; isChecked is the state the switch now
     * shows.
     */
    private void manageCheckState(AppEntryModel currentItem, boolean isChecked) {
        DatabaseHandler db = new DatabaseHandler(activity);
        if (isChecked) {

            db.insertIntoAppLockerTable(profileId, currentItem.getAppName(), currentItem.getPackageName());

            // Locking the downloads UI also locks the documents UI
            if (currentItem.getPackageName().equalsIgnoreCase("com.android.providers.downloads.ui")) {
                // Stored under the downloads entry's app name, but with the documents UI package.
                db.insertIntoAppLockerTable(profileId, currentItem.getAppName(), "com.android.documentsui");
            }

            // Keeps the in-memory list in step with the database so the switch stays correct when
            // the row is rebound.
            lockedAppList.add(currentItem.getPackageName());
        } else {
            // Deletes only this profile's row for the package.
            db.deleteFromAppLockerTable(currentItem.getPackageName(), profileId);
            if (currentItem.getPackageName().equalsIgnoreCase("com.android.providers.downloads.ui")) {
                db.deleteFromAppLockerTable("com.android.documentsui", profileId);
            }

            lockedAppList.remove(currentItem.getPackageName());
        }

        db.close();
    }

    /**
     * The Item View holder
     */
    public class ItemHolder extends CustomRecycleViewHolder {

        private LinearLayout llAppListInflaterMain;
        private ImageView ivAppListInflaterAppIcon;
        private TextView tvAppListInflaterAppName;
        private TextView tvAppListInflaterPackageName;
        private Switch switchAppListInflaterLockUnlock;

        public ItemHolder(View itemView) {
            super(itemView);

            llAppListInflaterMain = (LinearLayout) itemView.findViewById(R.id.llAppListInflaterMain);
            ivAppListInflaterAppIcon = (ImageView) itemView.findViewById(R.id.ivAppListInflaterAppIcon);
            tvAppListInflaterAppName = (TextView) itemView.findViewById(R.id.tvAppListInflaterAppName);
            tvAppListInflaterPackageName = (TextView) itemView.findViewById(R.id.tvAppListInflaterPackageName);
            switchAppListInflaterLockUnlock = (Switch) itemView.findViewById(R.id.switchAppListInflaterLockUnlock);
        }
    }

    /**
     * The Header View Holder
     */
    public class HeaderHolder extends CustomRecycleViewHolder {

        private TextView tvAppListHeader;

        public HeaderHolder(View itemView) {
            super(itemView);

            tvAppListHeader = (TextView) itemView.findViewById(R.id.tvAppListHeader);
        }
    }
}
