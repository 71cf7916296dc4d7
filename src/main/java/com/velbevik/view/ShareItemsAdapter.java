/*
 * Adapts a list of strings to rows of the share items detail layout, showing each string in the
 * row's itemName view.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class ShareItemsAdapter extends ArrayAdapter<String> {

	final ShareItemsDetailActivity activity;

	ShareItemsAdapter(ShareItemsDetailActivity activity, ArrayList<String> items) {
		// The array adapter keeps the application context, while getView inflates rows through the
		// activity.
		super(activity.getApplicationContext(), R.layout.share_items_detail_items, items);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;

		// A fresh row gets its ItemViewHolder stored as the tag and a recycled row reuses it, so
		// convertView must come from this layout.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.share_items_detail_items, parent, false);

			holder = new ItemViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder)convertView.getTag();
		}

		String item = getItem(position);

		holder.itemName.setText(item);

		return convertView;
	}
}
