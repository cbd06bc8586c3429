package com.jalderel.thebestapplocker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder: passes taps and long presses on the row to the CustomRecycleViewAdapter of the
 * RecyclerView the row is in.
 */
public class CustomRecycleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public CustomRecycleViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CustomRecycleViewAdapter adapter = getAdapter();
        if (adapter != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.onItemClick(itemView, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        CustomRecycleViewAdapter adapter = getAdapter();
        return adapter != null && getAdapterPosition() != RecyclerView.NO_POSITION
                && adapter.onItemLongClick(itemView, getAdapterPosition());
    }

    // The adapter of the RecyclerView holding this row, or null while the row is not in one.
    private CustomRecycleViewAdapter getAdapter() {
        if (itemView.getParent() instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) itemView.getParent()).getAdapter();
            if (adapter instanceof CustomRecycleViewAdapter) {
                return (CustomRecycleViewAdapter) adapter;
            }
        }
        return null;
    }
}
