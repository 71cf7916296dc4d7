/*
 * Supplies the help list to a RecyclerView. Each row is inflated, wrapped in a HelpItemViewHolder
 * and bound with its Record's title. On click the holder calls back into getItem and the fragment
 * field.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velbevik.model.Record;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class HelpItemsAdapter extends RecyclerView.Adapter {

	private final ArrayList<Record> items;

    final MorePanelHelpFragment fragment;

    HelpItemsAdapter(MorePanelHelpFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelpItemViewHolder(this,
                ((LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_view_v3_item_navigation_no_icon, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HelpItemViewHolder vh = (HelpItemViewHolder) viewHolder;
        Record it = getItem(position);
        vh.button.setText(it.title);
    }

    @Override
    public final long getItemId(int position) {
        Record it = getItem(position);
        // The record's type doubles as the item id; -1 marks a position that has no record.
        return it != null ? it.type : -1;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return items != null ? items.size() : 0;
    }

    final Record getItem(int position) {
        // Bounds are checked here, so callers get null instead of an exception for -1 or a
        // position past the end.
        return position >= 0 && items != null && position < items.size() ? items.get(position) : null;
    }

}
