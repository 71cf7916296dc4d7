/*
 * Binds FilterItem rows to a checked-list layout and reuses each row view through an
 * ItemViewHolder stored in its tag. Text colour and toggle visibility follow the item's enabled
 * flag and the two colours held by the owning ItemPickerDialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.reor_global.barbados.guide.R;

import java.util.List;

/**
 * Adapter for resolving view for filter items
 */
public final class FilterItemAdapter extends ArrayAdapter<FilterItem>{

    final ItemPickerDialog fragment;

    public FilterItemAdapter(final ItemPickerDialog fragment, final List<FilterItem> objects, final Context ct) {
        // The resource ids are 0 because getView inflates its own layout.
        super(ct, 0, 0, objects);
        this.fragment = fragment;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    @Override
    public long getItemId(final int position) {
        // Uses the item's order field as the row id.
        return getItem(position).order;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder vh;
        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_view_v3_item_checked_only, parent, false);

            vh = new ItemViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ItemViewHolder) convertView.getTag();
        }

        final FilterItem item = getItem(position);
        vh.label.setText(item.description);
        vh.toggle.setChecked(item.enabled);
        vh.label.setTextColor(item.enabled ? fragment.selectedColor : fragment.unselectedColor);
        // Unselected rows hide the toggle with INVISIBLE rather than GONE, so it still takes its
        // space and each row keeps the same layout whether selected or not.
        vh.toggle.setVisibility(item.enabled ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
