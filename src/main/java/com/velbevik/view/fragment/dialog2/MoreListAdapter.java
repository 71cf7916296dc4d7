/*
 * Supplies the rows of the more-items dialog from a list of Record objects, one MoreItemHolder per
 * row. Each row shows the trimmed description in its icon text view and the title in its title
 * view. Clicks are handled in the holder, which calls back into getItem. A null list is treated as
 * empty.
 */
package com.velbevik.view.fragment.dialog2;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.model.Record;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class MoreListAdapter extends RecyclerView.Adapter {
    final MoreItemsDialog fragment;
    private final ArrayList<Record> items;

    MoreListAdapter( MoreItemsDialog fragment, ArrayList items) {
        super();
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated through the fragment's activity, so the fragment must be attached
        // whenever rows are created.
        LayoutInflater from = (LayoutInflater) fragment.getActivity().getSystemService("layout_inflater");
        return new MoreItemHolder(this, from.inflate(R.layout.more_panel_list_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MoreItemHolder itemHolder = (MoreItemHolder) viewHolder;
        Record item = getItem(i);
        if (item != null) {
            TextView titleView = itemHolder.titleView;
            String description = item.description;
            // An empty or null description clears the icon text, so a recycled row never keeps the
            // previous row's icon.
            if (!TextUtils.isEmpty(description)) {
                itemHolder.iconView.setText(description.trim());
            } else {
                itemHolder.iconView.setText("");
            }
            titleView.setText(item.title);
        }
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }

    @Override
    public final long getItemId(int i) {
        Record item = getItem(i);
        // The row's Record type serves as its id; a position with no item gives -1.
        return item != null ? (long) item.type : -1;
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    final Record getItem(int i) {
        // This lookup is bounds-checked: with 3 items, positions 0 to 2 return records, while -1
        // or 3 return null instead of throwing.
        return (i >= 0 && items != null && i < items.size()) ? items.get(i) : null;
    }
}
