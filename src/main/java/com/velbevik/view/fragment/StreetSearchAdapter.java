package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * The streets found by the street search: one row a street, its name shown and its id kept in
 * the row's tag.
 */
final class StreetSearchAdapter extends ResourceCursorAdapter {

	final StreetSearchFragment fragment;

	public StreetSearchAdapter(StreetSearchFragment fragment) {
		super(fragment.getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, null, 0);
		this.fragment = fragment;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		StreetRowHolder holder = (StreetRowHolder) view.getTag();
		if (holder == null) {
			holder = new StreetRowHolder();
			holder.nameView = (TextView) view.findViewById(android.R.id.text1);
			view.setTag(holder);
		}
		holder.streetId = cursor.getInt(cursor.getColumnIndex("_id"));
		holder.nameView.setText(cursor.getString(cursor.getColumnIndex("ZNAME")));
	}
}
