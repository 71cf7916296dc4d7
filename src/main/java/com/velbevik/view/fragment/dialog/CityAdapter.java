/*
 * Shows CityItem rows in one row layout, all enabled, with each row id taken from the item's order
 * value. getView inflates a row only when none is recycled, caches a CheckedItemViewHolder in its
 * tag and applies the fragment's mainColor at that point. Each bind then sets the typeface, the
 * description and the toggle state.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

import java.util.List;

public final class CityAdapter extends ArrayAdapter<CityItem> {
	final CityListFragment fragment;
	public CityAdapter(CityListFragment fragment, List<CityItem> cities, Context context) {
		// Resource and field ids are 0 because getView below builds every row itself.
		super(context, 0, 0, cities);
		this.fragment = fragment;
	}
	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}
	@Override
	public final boolean isEnabled(int position) {
		return true;
	}
	@Override
	public final int getItemViewType(int position) {
		return 0;
	}
	@Override
	public final int getViewTypeCount() {
		return 1;
	}
	@Override
	public final long getItemId(int position) {
		long id = 0;
		final CityItem item = getItem(position);
		if(item != null){
			// A null item gives id 0; CityListFragment compares these ids with string resource
			// ids.
			id = item.order;
		}
		return id;
	}
	@Override
	public final View getView(int position, final View view, final ViewGroup parent) {
		final View retView;
		final CheckedItemViewHolder holder;
		if(view == null){
			final LayoutInflater layoutInflater = (LayoutInflater)parent.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			retView = layoutInflater.inflate(R.layout.list_view_v3_item_checked_only, parent, false);
			holder = new CheckedItemViewHolder(retView);
			// Set only when the row is created; recycled rows keep this color.
			holder.textView.setTextColor(fragment.mainColor);
			retView.setTag(holder);
		}else{
			retView = view;
			holder = (CheckedItemViewHolder)retView.getTag();
		}
		final CityItem item = getItem(position); 
		holder.textView.setTypeface(item.bold ? FontLoader.robotoCondensedBoldFont(fragment.getActivity().getApplicationContext()) : FontLoader.robotoCondensedRegularFont(fragment.getActivity().getApplicationContext()));
		holder.textView.setText(item.description);
		holder.checkBox.setChecked(item.enabled);
		// Disabled items keep the toggle's space with INVISIBLE, so text stays aligned across
		// rows.
		holder.checkBox.setVisibility(item.enabled ? View.VISIBLE : View.INVISIBLE);
		return retView;
	}
}
