/*
 * Feeds the guide's subject list from a Cursor into a RecyclerView. getItemViewType maps a row's
 * SUBJECT_ID_MTRIP_1 value to a view type, onCreateViewHolder inflates a layout and holder for
 * that type, and bindCursor copies the row's columns into the holder. Column indexes are looked up
 * per cursor by setColumnIndexes, in the constructor and in swapCursor, and both other methods
 * share them. Types 4 and 7 host whole fragments rather than subject rows and get a plain
 * ViewHolder, so bindCursor leaves them alone.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.reor_global.barbados.guide.R;

final class GuideActivityAdapter extends CursorRecyclerAdapter {
	final GuideActivityFragment fragment;

	GuideActivityAdapter(GuideActivityFragment fragment, Cursor cu) {
		super(cu);
		this.fragment = fragment;
		setColumnIndexes(cu);

		// Booking and upgrade icon backgrounds are fixed colors, so they are resolved once here
		// rather than on each bind.
		bookColor = AppUtils.getColor(fragment.getBaseContext(), R.color.TGBookingButtonColor);
		upgradeColor = AppUtils.getColor(fragment.getBaseContext(), R.color.upgradeColor);
	}

	private int idColumn4;
	private int subjectColumn;
	private int subjectBkgColumn;
	private int subjectIdColumn;
	private int iconColorColumn;
	private int symbolColumn;
	private int typeColumn;
	private int articleCategoryColumn;
	private int subject331Column;
	private int bookColor;
	private int upgradeColor;

	/**
	 * Caches column indexes for cu; getColumnIndex yields -1 for a missing column. A null cursor
	 * leaves the previous indexes in place (0 before any cursor).
	 */
	private void setColumnIndexes(Cursor cu) {
		if (cu != null) {
			idColumn4 = cu.getColumnIndex("_id");
			subjectColumn = cu.getColumnIndex("SUBJECT_1");
			subjectBkgColumn = cu.getColumnIndex("subject_bkg_1");
			subjectIdColumn = cu.getColumnIndex("SUBJECT_ID_MTRIP_1");
			iconColorColumn = cu.getColumnIndex("SUBJECT_ICON_COLOR1");
			symbolColumn = cu.getColumnIndex("SUBJECT_SYMBOLE");
			typeColumn = cu.getColumnIndex("SUBJECT_TYPE");
			articleCategoryColumn = cu.getColumnIndex("ARTICLE_CATGORY_MTRIP");
			subject331Column = cu.getColumnIndex("SUBJECT_331");

		}
	}

	@Override
	public final void bindCursor(RecyclerView.ViewHolder viewHolder, Cursor cu, int position) {
		final int viewType = getItemViewType(cu.getPosition());
		// Type 4 and 7 holders are plain RecyclerView.ViewHolder instances, so the
		// GuideActivityViewHolder cast below must not run for them.
		if (viewType == 4 || viewType == 7)// weather and tour activity rows bind nothing here
		{

		} else {
			GuideActivityViewHolder holder = (GuideActivityViewHolder) viewHolder;
			// The holder keeps type, id and category for its click handler, which passes them to
			// onSubjectClick.
			holder.subjectType = cu.getString(typeColumn);
			holder.subjectId = cu.getInt(subjectIdColumn);
			holder.articleCategory = cu.getInt(articleCategoryColumn);

			if (viewType == 3)// geofence switch
			{
				((GeofenceViewHolder) holder).activeSwitch
						.setChecked(fragment.imageLoader.getBoolean("IS_GEOFENCE_ACTIVED", false));
			}
			// Booking (900008) and upgrade (900009) rows use the fixed colors; every other row
			// takes its background from subject_bkg_1.
			if (viewType == 1)// booking
			{
				holder.subjectIcon.setBackgroundColor(bookColor);
			} else if (viewType == 2)// upgrade
			{
				holder.subjectIcon.setBackgroundColor(upgradeColor);
			} else {
				holder.subjectIcon.setBackgroundColor(cu.getInt(subjectBkgColumn));
			}

			holder.subjectIcon.setText(cu.getString(symbolColumn));

			// Font choice: any of the four ancillary types (case-insensitive) or id 900011 gets
			// the ancillaries font, the ids listed in the switch get mtripFont, and all others get
			// the subjects font. Example: a booking row with id 900008 and a non-ancillary type
			// gets mtripFont.
			if ("ancillary".equalsIgnoreCase(holder.subjectType)
					|| "ancillary_article_list".equalsIgnoreCase(holder.subjectType)
					|| "ancillary_article".equalsIgnoreCase(holder.subjectType)
					|| "ZANCILLARY".equalsIgnoreCase(holder.subjectType)
					|| holder.subjectId == 900011) {
				holder.subjectIcon.setTypeface(FontLoader.mtripAncillariesFont(fragment.getBaseContext()));
			} else {
				switch (holder.subjectId) {
				case 900000:
				case 900007:
				case 900009:
				case 900003:
				case 900006:
				case 900013:
				case 900014:
				case 900010:
					holder.subjectIcon.setTypeface(FontLoader.mtripFont(fragment.getBaseContext()));
					break;
				default:
					holder.subjectIcon.setTypeface(FontLoader.mtripSubjectsFont(fragment.getBaseContext()));
					break;
				case -5:
				case 900008:
					holder.subjectIcon.setTypeface(FontLoader.mtripFont(fragment.getBaseContext()));
					break;
				}

			}

			holder.subjectIcon.setTextColor(cu.getInt(iconColorColumn));
			holder.subjectTitle.setText(cu.getString(subjectColumn));
			// Hides the separator on the last row only: with 5 rows, position 4 gets GONE and
			// positions 0–3 get VISIBLE.
			holder.separator.setVisibility(cu.getPosition() == (cu.getCount() - 1) ? View.GONE : View.VISIBLE);

		}
	}

	@Override
	public final Cursor swapCursor(Cursor cursor) {
		// Indexes are refreshed before the cursor is handed to the base adapter, so they match the
		// new cursor by the time rows are bound from it.
		setColumnIndexes(cursor);
		return super.swapCursor(cursor);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		View v;
		LayoutInflater inflater =
				(LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Types 1, 2 and 5 and the default (0 and 6) share GuideActivityViewHolder with different
		// layouts; type 3 uses GeofenceViewHolder for its switch.
		if (viewType == 1) {// booking
			v = inflater.inflate(R.layout.guide_activity_book_row, parent, false);
			viewHolder = new GuideActivityViewHolder(fragment, v);
		} else if (viewType == 2) // upgrade
		{
			v = inflater.inflate(R.layout.guide_activity_upgrade_row, parent, false);
			viewHolder = new GuideActivityViewHolder(fragment, v);
		} else if (viewType == 3) // geofence
		{
			v = inflater.inflate(R.layout.guide_activity_geofence_row, parent, false);
			viewHolder = new GeofenceViewHolder(fragment, v);
		} else if (viewType == 7)// tour activities
		{
			View rowView =
					((LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.guide_tour_activity_row, parent, false);
			// Each type 7 holder created adds a new TourActivitiesFragment to
			// R.id.fragment_container_tour_activies through the activity's support
			// FragmentManager; a failure is logged and the row is still returned.
			try {

				FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				// add tour activities fragment dynamically
				TourActivitiesFragment homeFragment = new TourActivitiesFragment();
				fragmentTransaction.add(R.id.fragment_container_tour_activies, homeFragment);
				fragmentTransaction.commit();
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
			viewHolder = new RecyclerView.ViewHolder(rowView) {};
		} else if (viewType == 4)// weather widget
		{
			View rowView =
					((LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.more_panel_list_item_weather, parent, false);
			// Same pattern as type 7, with a WeatherFragment placed in
			// R.id.fragment_container_weather.
			try {

				FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				// add weather fragment dynamically
				WeatherFragment homeFragment = new WeatherFragment();
				fragmentTransaction.add(R.id.fragment_container_weather, homeFragment);
				fragmentTransaction.commit();
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
			viewHolder = new RecyclerView.ViewHolder(rowView) {};
		} else if (viewType == 5) // app update
		{
			v = inflater.inflate(R.layout.guide_activity_update_row, parent, false);
			viewHolder = new GuideActivityViewHolder(fragment, v);

		} else {
			v = inflater.inflate(R.layout.guide_activity_row, parent, false);
			viewHolder = new GuideActivityViewHolder(fragment, v);
		}
		return viewHolder;
	}

	@Override
	public final int getItemViewType(int position) {
		// Defaults to 0, a plain subject row; an exception while reading the row, such as a null
		// item, is logged and also yields 0.
		int type = 0;
		try {
			Cursor cu = (Cursor) getItem(position);

			// Subject ids map to types as 6423532→7, -5→6, 900014→5, 900013→4, 900011→3, 900009→2
			// and 900008→1. Example: id 900011 gives 3, so onCreateViewHolder builds a
			// GeofenceViewHolder.
			int subjectId = cu.getInt(subjectIdColumn);
			if (subjectId == 6423532) // tour activities
			{
				type = 7;

			} else if (subjectId == -5)
			{
				type = 6;
			} else if (subjectId == 900014) // app update
			{
				type = 5;
			} else if (subjectId == 900013) // weather widget
			{

				type = 4;
			} else if (subjectId == 900011) // geofence
			{
				type = 3;
			} else if (subjectId == 900009) // upgrade
			{
				type = 2;
			} else if (subjectId == 900008) // book booking
			{
				type = 1;
			}

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return type;
	}
}
