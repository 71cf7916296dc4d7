/*
 * Adapts a list of NavigationSubjectItem values to RecyclerView rows for NavigationListDialog,
 * choosing the layout for each item from its symbolName. Enabled items draw their title in dark
 * grey and their icon background in the item's own colour. Both greys are resolved once in the
 * constructor. The fragment reference is shared with EmailViewHolder, which reads the dialog's
 * pending fields through it.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.List;

/**
 * View type 1 uses the forward-email layout and every other item uses NavigationItemHolder.
 * onBindViewHolder depends on this pairing for its cast.
 */
public final class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Package-visible so the holders can reach the dialog, its activity and its pending fields.
	 */
	final NavigationListDialog fragment;
	private final List<NavigationSubjectItem> items;
	private final int darkGreyColor;
	private final int lightGreyColor;

	NavigationAdapter(NavigationListDialog fragment, List<NavigationSubjectItem> items) {
		super();
		this.fragment = fragment;
		this.items = items;
		// Resolving the colours here requires the fragment to be attached to an activity when the
		// adapter is built.
		darkGreyColor = AppUtils.getColor(fragment.getActivity().getApplicationContext(), R.color.TGDarkGreyColor);
		lightGreyColor = AppUtils.getColor(fragment.getActivity().getApplicationContext(), R.color.lightGreyColor);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		LayoutInflater layoutInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return type == 1 ? new EmailViewHolder(this, layoutInflater.inflate(R.layout.forward_email_layout, viewGroup, false)) : new NavigationItemHolder(this,
				layoutInflater.inflate(R.layout.list_view_v3_item_navigation_subject, viewGroup, false));
	}

	@Override
	public final int getItemViewType(int position) {
		NavigationSubjectItem item = getItem(position);
		// An item whose symbolName equals "forward_email" ignoring case gives type 1; a null item
		// or any other name, including null, gives 2, so a position past the end maps to the item
		// holder.
		return item != null && "forward_email".equalsIgnoreCase(item.symbolName) ? 1 : 2;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		int type = getItemViewType(i);
		// Email rows are not bound here, because their holder set its text when it was created.
		if (type != 1) {
			NavigationItemHolder holder = ((NavigationItemHolder) viewHolder);
			NavigationSubjectItem item = getItem(i);
			if (item != null) {
				holder.subjectId = item.symbolName;
				holder.iconView.setEnabled(item.enabled);
				holder.titleView.setEnabled(item.enabled);
				holder.iconView.setTextColor(item.day);
				// A disabled item shows light grey for both its title and its icon background,
				// while the icon text keeps its colour (item.day).
				if (item.enabled) {
					holder.titleView.setTextColor(holder.owner.darkGreyColor);
					holder.iconView.setBackgroundColor(item.sortOrder);
				} else {
					holder.titleView.setTextColor(holder.owner.lightGreyColor);
					holder.iconView.setBackgroundColor(holder.owner.lightGreyColor);
				}
				holder.iconView.setText(item.name);
				holder.titleView.setText(item.translation);
			}
		}
	}

	private NavigationSubjectItem getItem(int position) {
		// Returns null for a null list or a position at or past the end, for example position 3 in
		// a 3-item list; onBindViewHolder then binds nothing.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public final int getItemCount() {
		// A null list counts as empty, matching getItem.
		return items != null ? items.size() : 0;
	}
}
