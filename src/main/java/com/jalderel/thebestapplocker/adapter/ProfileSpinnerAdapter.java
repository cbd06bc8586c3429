/*
 * ArrayAdapter over ProfileModel items that inflates its own rows and writes each profile's name
 * into tvProfileSpinnerName, both for the closed spinner and for its drop-down list. The drop-down
 * layout starts out as the row layout and follows any later setDropDownViewResource call. Every
 * layout used must contain that TextView.
 */
package com.jalderel.thebestapplocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.model.ProfileModel;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each profile's name in tvProfileSpinnerName.
 */
public class ProfileSpinnerAdapter extends ArrayAdapter<ProfileModel> {

    private int layout;
    private int dropDownLayout;

    public ProfileSpinnerAdapter(Context context, int layout, ArrayList<ProfileModel> profileModelList) {
        super(context, layout, profileModelList);
        this.layout = layout;
        // Starting the drop-down layout as the row layout lets the drop-down work even if
        // setDropDownViewResource is never called.
        this.dropDownLayout = layout;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        this.dropDownLayout = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(layout, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(dropDownLayout, position, convertView, parent);
    }

    /**
     * A new view is inflated only when no recycled view is offered. A recycled view keeps its
     * layout and only has its name text replaced.
     */
    private View bindView(int resource, int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvProfileSpinnerName)).setText(getItem(position).getProfileName());
        return view;
    }
}
