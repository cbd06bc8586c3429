/*
 * Shows each profile's name and locked-app count in a RecyclerView row with edit and delete icons.
 * The icons do not change any data themselves. Each stores its row position as a view tag and,
 * when clicked, passes that position, or the matching ProfileModel, to the ProfileListActivity
 * returned by its static getInstance. If getInstance returns null, the click does nothing.
 */
package com.jalderel.thebestapplocker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.activity.ProfileListActivity;
import com.jalderel.thebestapplocker.model.ProfileModel;

import java.util.ArrayList;

public class ProfileListAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    private ArrayList<ProfileModel> profileModelList;

    public ProfileListAdapter(Activity activity, ArrayList<ProfileModel> profileModelList) {
        this.activity = activity;
        this.profileModelList = profileModelList;
    }

    @Override
    public int getItemCount() {
        return profileModelList.size();
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.inflater_profile_list, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        // Every row uses the single item layout, so the cast to ItemHolder always holds.
        ProfileModel currentModel = profileModelList.get(position);
        ItemHolder myHolder = (ItemHolder) holder;

        myHolder.tvProfileListInflaterName.setText(currentModel.getProfileName());
        // The locked-app count is filled into the app_count_formatted_text resource through
        // String.format.
        myHolder.tvProfileListInflaterCount.setText(
                String.format(activity.getString(R.string.app_count_formatted_text), currentModel.getLockedAppCount()));

        // The position is kept as a tag and read back at click time; the (int) cast unboxes the
        // stored Integer.
        myHolder.printViewProfileListEdit.setTag(position);
        myHolder.printViewProfileListEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                // Clicks are ignored when no ProfileListActivity instance is available.
                if (ProfileListActivity.getInstance() != null) {
                    // Passes true and the row index to the activity's create-profile dialog.
                    ProfileListActivity.getInstance().openCreateProfileDialog(true, index);
                }
            }
        });

        myHolder.printViewProfileListDelete.setTag(position);
        myHolder.printViewProfileListDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                if (ProfileListActivity.getInstance() != null) {
                    // The model is looked up at click time, using the index stored in the tag.
                    ProfileListActivity.getInstance().openDeleteProfileDialog(profileModelList.get(index));
                }
            }
        });
    }

    public class ItemHolder extends CustomRecycleViewHolder {

        private TextView tvProfileListInflaterName;
        private TextView tvProfileListInflaterCount;
        private PrintView printViewProfileListEdit;
        private PrintView printViewProfileListDelete;

        public ItemHolder(View itemView) {
            super(itemView);

            tvProfileListInflaterName = (TextView) itemView.findViewById(R.id.tvProfileListInflaterName);
            tvProfileListInflaterCount = (TextView) itemView.findViewById(R.id.tvProfileListInflaterCount);
            printViewProfileListEdit = (PrintView) itemView.findViewById(R.id.printViewProfileListEdit);
            printViewProfileListDelete = (PrintView) itemView.findViewById(R.id.printViewProfileListDelete);
        }
    }
}
