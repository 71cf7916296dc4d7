/*
 * ArrayAdapter that draws each TripItem as a subject row for SubjectDialog. It reuses recycled row
 * views through a SubjectSymbolViewHolder stored as the view tag. Row ids are the items' poiId
 * values, and SubjectDialog passes these on to its listener.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.model.TripItem;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.List;

public final class SubjectSymbolAdapter extends ArrayAdapter<TripItem> {
	final SubjectDialog fragment;
	private final int textColor;
	
	public SubjectSymbolAdapter(SubjectDialog fragment, List<TripItem> items, Context context) {
		super(context,0,0,items);
		this.fragment=fragment;
		// Read once from the dialog's activity, so the dialog must be attached when the adapter is
		// built.
		this.textColor=AppUtils.getColor(this.fragment.getActivity().getApplicationContext(), R.color.TGDarkGreyColor);
	}
	
	@Override
	public final long getItemId(int pos) {
		// The poiId returned here becomes the id that AdapterView passes to
		// SubjectDialog.onItemClick.
		return this.getItem(pos).poiId;
	}

	@Override
	public final View getView(int i, View v, ViewGroup parent) {

		SubjectSymbolViewHolder holder;
		// Recycled rows always carry a SubjectSymbolViewHolder tag, because only this branch sets the
		// tag.
		if (v==null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.list_view_v3_item_navigation_subject, parent, false);
			holder = new SubjectSymbolViewHolder(v);
			v.setTag(holder);
		}else {
			holder = (SubjectSymbolViewHolder) v.getTag();
		}
		TripItem item = this.getItem(i);
		holder.iconView.setText(item.name);
		holder.titleView.setText(item.description);
		// TripItem fields serve as display data here: name is the icon text, sortOrder is the icon
		// background colour and day is the icon text colour, each colour being an ARGB int.
		holder.iconView.setBackgroundColor(item.sortOrder);
		holder.iconView.setTextColor(item.day);
		holder.titleView.setTextColor(this.textColor);
		return v;
	}
	
	
	@Override 
	public final boolean areAllItemsEnabled() {
		// Every row reports itself as enabled, so every row can be tapped.
		return true;
	}

}
