/*
 * List adapter for SelectableItem rows, reusing row views through a SelectableItemViewHolder kept
 * in each view's tag. Each row shows the item's name and description. A checked row shows its
 * toggle and the fragment's dark subtitle colour, while an unchecked row hides the toggle but
 * keeps its space.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.List;

public final class SelectableItemAdapter extends ArrayAdapter<SelectableItem> {

	final LocationListDialogFragment fragment;
	private final int darkGreyColor;

	public SelectableItemAdapter(final LocationListDialogFragment fragment, final List<SelectableItem> rows, final Context ctx) {

		// Resource ids are 0 because getView inflates its own row layout instead of the
		// ArrayAdapter default.
		super(ctx, 0, 0, rows);
		this.fragment = fragment;
		darkGreyColor = AppUtils.getColor(fragment.getActivity().getApplicationContext(), R.color.TGDarkGreyColor);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the items' poiId, so list clicks report that id.
		return getItem(position).poiId;
	}

	@Override
	public View getView(final int position, final View oldView, final ViewGroup parent) {

		View itemView = oldView;
		SelectableItemViewHolder holder;
		// A new row is inflated and tagged only when no recycled view is offered; a recycled view
		// already carries its holder.
		if (itemView == null) {
			final Context ctx = parent.getContext().getApplicationContext();
			final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.list_view_v3_item_navigation_subject_selection, parent, false);
			holder = new SelectableItemViewHolder(itemView);
			itemView.setTag(holder);
		} else {
			holder = (SelectableItemViewHolder) itemView.getTag();
		}

		final SelectableItem row = getItem(position);

		holder.title.setText(row.name);
		holder.subtitle.setText(row.description);
		holder.title.setBackgroundColor(row.sortOrder);
		holder.title.setTextColor(row.day);
		holder.subtitle.setTextColor(darkGreyColor);
		holder.subtitle.setTextColor(row.checked ? fragment.textColorDark : fragment.textColorLight);
		holder.checkBox.setChecked(row.checked);
		holder.checkBox.setVisibility(row.checked ? View.VISIBLE : View.INVISIBLE);
		
		return itemView;
	}
}
