package com.jalderel.thebestapplocker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

/**
 * RecyclerView adapter that reports row taps and long presses to AdapterView listeners, with a
 * null parent and the row's adapter position.
 */
public abstract class CustomRecycleViewAdapter extends RecyclerView.Adapter<CustomRecycleViewHolder> {

    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    // Called by CustomRecycleViewHolder when its row is tapped.
    void onItemClick(View itemView, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, itemView, position, getItemId(position));
        }
    }

    // Called by CustomRecycleViewHolder when its row is long pressed; true if it was consumed.
    boolean onItemLongClick(View itemView, int position) {
        return onItemLongClickListener != null
                && onItemLongClickListener.onItemLongClick(null, itemView, position, getItemId(position));
    }
}
