/*
 * Shows one text row per cursor row for the trip list dialog. newView inflates the item layout and
 * stores an ItemViewHolder as its tag. bindView then copies column 1 of the current cursor row
 * into the holder's text view.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.reor_global.barbados.guide.R;

final class TripListAdapter 
	extends ResourceCursorAdapter 
{
	
	final TripListDialog owner;
	
	private int textColumn;
	
	TripListAdapter(
			TripListDialog owner_,
			Context context
	) {
		// Starts with a null cursor, so the list is empty until a cursor is supplied. Flags 0 turn
		// on neither auto-requery nor the content observer.
		super(
					context, 
					R.layout.list_view_v3_item_navigation_no_icon, 
					null, 
					0
				);
		this.owner = owner_;
		// Column index 1 is the second column of the cursor, which must hold text for bindView.
		this.textColumn = 1;
	}
	
	@Override
	public final View newView(
			Context context, 
			Cursor cursor,
			ViewGroup parent
	) {
		//Obtain the layout inflater
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//Inflate the new layout
		View view = inflater.inflate(R.layout.list_view_v3_item_navigation_no_icon,  parent, false);
		// bindView casts this tag back, so every bound view must come from newView.
		view.setTag(
				new ItemViewHolder(view)
			);
		return view;
	}
	
	@Override
	public final void bindView(
			View view, 
			Context context,
			Cursor cursor
	) {
		((ItemViewHolder)view.getTag()).itemText.setText(
					cursor.getString(
								this.textColumn
							)
				);
	}
	
}
