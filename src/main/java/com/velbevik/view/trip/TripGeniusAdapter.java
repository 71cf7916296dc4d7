/*
 * Lists categories from a cursor, each row with a seek bar for its intensity. Whenever a cursor
 * arrives, intensities are read from preferences into the intensities map, keyed
 * "U_INTENSITY_<category id>". bindView sets each bar from that map, and IntensitySeekListener
 * writes changes back to both the map and preferences.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppPreferences;
import com.velbevik.model.FloatMap;
import com.reor_global.barbados.guide.R;

final class TripGeniusAdapter extends ResourceCursorAdapter {

	private int idColumn;
	private int nameColumn;
	final TripGeniusActivity activity;
	final FloatMap intensities = new FloatMap();

	TripGeniusAdapter(TripGeniusActivity pane, Cursor cursor) {
		super(pane.getApplicationContext(), R.layout.trip_genius_items, cursor, 0);
		this.activity = pane;
		loadColumns(cursor);

	}

	// Caches the stored intensity of every category in the cursor.
	private void loadColumns(Cursor c) {
		// A null cursor leaves the column indexes and cached values as they were.
		if (c != null) {
			idColumn = c.getColumnIndex("ZCATEGORY_ZIDMTRIP");

			// The walk starts from the cursor's current position and ends past the last row;
			// CursorAdapter moves the cursor to each row's position itself before binding.
			// Categories with no stored value get 2.5.
			while (c != null & c.moveToNext()) {
				String key = "U_INTENSITY_" + c.getInt(idColumn);
				intensities.put(key, AppPreferences.getFloat(activity.getApplicationContext(), key, 2.5F));
			}
			nameColumn = c.getColumnIndex("ZCATEGORY_ZNAME");
		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.trip_genius_items, parent, false);
		ItemHolder holder = new ItemHolder(this, v);
		holder.intensityBar.setOnSeekBarChangeListener(new IntensitySeekListener(this, holder));
		v.setTag(holder);
		return v;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		ItemHolder holder = ((ItemHolder) view.getTag());

		holder.categoryId = cursor.getInt(idColumn);
		String name = cursor.getString(nameColumn);
		holder.nameView.setText(name);

		// The float intensity is scaled by 24 to a progress value, e.g. 2.5 gives 60.
		holder.intensityBar.setProgress((int) (intensities.getFloat("U_INTENSITY_" + holder.categoryId) * 24.0));
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Columns and intensities are loaded before the base class takes the cursor, so they are
		// ready for the rebinds it triggers.
		loadColumns(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		loadColumns(cursor);
		return super.swapCursor(cursor);
	}
}
