/*
 * Lists records with one title per row, using the more-panel item layout; the holder hides that
 * layout's icon. Each row's item id is its record's type, and a missing record gives -1. Every row
 * is reported as enabled.
 */
package com.velbevik.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbevik.model.Record;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

/**
 * The Class GeneralInfoAdapter.
 */
final class GeneralInfoAdapter extends ArrayAdapter<Record> {

	/** The activity reference. */
	final GuideGeneralInfoListActivity activity;

	/**
	 * Instantiates a new general info adapter.
	 * 
	 * @param guideGeneralInfoListActivity
	 *            the guide general info list activity
	 * @param list
	 *            the list of records
	 */
	public GeneralInfoAdapter(final GuideGeneralInfoListActivity guideGeneralInfoListActivity,
			final ArrayList<Record> list) {
		super(guideGeneralInfoListActivity.getApplicationContext(), R.layout.more_panel_list_item, list);
		activity = guideGeneralInfoListActivity;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public final long getItemId(final int position) {
		final Record item = getItem(position);
		// A null record reports -1 instead of a type.
		return item != null ? item.type : -1L;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		GeneralInfoViewHolder holder;
		View itemView = convertView;
		if (itemView == null) {
			// A new row gets a holder cached in its tag; a recycled row takes the holder back from
			// there.
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_panel_list_item, parent, false);
			holder = new GeneralInfoViewHolder(this, itemView);
			itemView.setTag(holder);
		} else {
			holder = (GeneralInfoViewHolder) itemView.getTag();
		}

		final Record item = getItem(position);
		final TextView title = holder.titleView;
		// The background is reset on every bind, so a recycled row never keeps an earlier color.
		title.setBackgroundColor(Color.TRANSPARENT);
		// Concatenation turns the title into text; a null reference shows as "null".
		title.setText("" + item.title);

		return itemView;
	}
}
