/*
 * List adapter for article records that shows each record's title in a reused row view and reports
 * the record's type as its item id.
 */
package com.velbevik.view.fragment.search;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbevik.model.Record;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class ArticleListAdapter extends ArrayAdapter<Record> {

	final ArticleListFragment fragment;

	public ArticleListAdapter(ArticleListFragment fragment, ArrayList<Record> items) {
		super(fragment.getAppContext(), R.layout.more_panel_list_item, items);
		this.fragment = fragment;
	}

	@Override
	public final long getItemId(int position) {
		// The item id is the record type rather than its position or id, so rows of the same type
		// share an id.
		return getItem(position).type;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and keep their holder in the view tag; recycled rows reuse that
		// holder.
		ArticleListViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.more_panel_list_item, parent, false);
			holder = new ArticleListViewHolder(this, view);
			view.setTag(holder);
		} else {
			holder = (ArticleListViewHolder) view.getTag();
		}
		Record item = getItem(position);

		TextView titleView = holder.title;
		// The title background is reset to transparent on every bind.
		titleView.setBackgroundColor(Color.TRANSPARENT);
		// Concatenating an empty string turns a null title into the text "null" instead of
		// throwing.
		titleView.setText(item.title + "");
		return view;
	}
}
