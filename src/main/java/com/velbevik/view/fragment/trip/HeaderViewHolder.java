/*
 * Shows a period name as an uppercase separator label. It is used both for header rows in the list
 * and for the adapter's sticky header.
 */
package com.velbevik.view.fragment.trip;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.enums.Category;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class HeaderViewHolder extends RecyclerView.ViewHolder
{
	final TripActivityAdapter adapter;
	public TextView separatorText;
	public HeaderViewHolder(TripActivityAdapter activityadapter, View view)
	{
		super(view);
		adapter = activityadapter;
		separatorText = (TextView) view.findViewById(R.id.separatorLL);
	}

	public void bindCursor(Cursor headerCursor)
	{
		// Hidden first, so a recycled holder shows no label unless this row passes every check
		// below.
		separatorText.setVisibility(View.GONE);
		final int hasPoiItem = headerCursor.getInt(adapter.hasPoiColumn);
		if (hasPoiItem != 0)
		{
			final int periodType = headerCursor.getInt(adapter.periodTypeColumn);
			String name = "";
			// Day periods keep the empty name, so they never show a label.
			if (periodType != Category.DAY.value)
			{
				name = headerCursor.getString(adapter.nameColumn);
			}
			if (!AppUtils.isBlankString(name))
			{
				separatorText.setVisibility(View.VISIBLE);
				separatorText.setText(name.toUpperCase());
			}
		}
	}
}
