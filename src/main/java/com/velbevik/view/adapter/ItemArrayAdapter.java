package com.velbevik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.util.AppUtils;
import com.velbevik.view.document.PoiItem;
import com.reor_global.barbados.guide.R;

import java.util.List;

/**
 * List of items shown as an icon and a label. An item's id is its order, so a click reports
 * which item it was, not where it stands; a disabled item is greyed and, unless
 * disabledClickable, cannot be clicked.
 */
public class ItemArrayAdapter<T extends PoiItem> extends ArrayAdapter<T> {

	private final boolean disabledClickable;

	public ItemArrayAdapter(List<T> items, boolean disabledClickable, Context context) {
		super(context, 0, items);
		this.disabledClickable = disabledClickable;
	}

	/** The layout of a row; it holds the iconITV and itemBtn1 text views. */
	public int getItemLayout() {
		return R.layout.list_view_v3_item;
	}

	@Override
	public long getItemId(int position) {
		final T item = getItem(position);
		return item == null ? -1 : item.order;
	}

	@Override
	public boolean isEnabled(int position) {
		final T item = getItem(position);
		return item != null && (item.enabled || disabledClickable);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		final T item = getItem(position);
		if (item != null) {
			final int color = AppUtils.getColor(getContext(), item.enabled ? R.color.TGDarkGreyColor : R.color.TGLightGreyColor);
			if (holder.iconView != null) {
				holder.iconView.setText(item.title);
				holder.iconView.setTextColor(color);
			}
			if (holder.labelView != null) {
				holder.labelView.setText(item.description);
				holder.labelView.setTextColor(color);
			}
		}
		return convertView;
	}
}
