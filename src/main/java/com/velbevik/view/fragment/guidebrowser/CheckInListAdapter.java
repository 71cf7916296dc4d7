/*
 * Backs the check-in list: a cursor adapter that caches the current cursor's column indexes and
 * hands each row to a CheckInListHolder, or builds a premium banner row for view type -1003.
 * swapCursor refreshes the indexes before passing the cursor to the base class, so holders read
 * the right columns on the next bind. Holders reach back into this adapter's index fields and its
 * fragment for colours, images, location and settings.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.DebugLog;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.component.adapter.PremiumBannerHolder;
import com.velbevik.view.component.list.CursorItemView;
import com.velbevik.view.fragment.PreviousFooterFragment;
import com.reor_global.barbados.guide.R;

final class CheckInListAdapter extends
		CursorAdapterBase<RecyclerView.ViewHolder> {
	/**
	 * Column indexes come from getColumnIndex, so a column the current cursor lacks is -1. Each
	 * index stays at the int default of 0 until a non-null cursor is swapped in.
	 */
	int idColumn;
	int municipalityColumn;
	int pictureColumn;
	int nameColumn;
	int ratingColumn;
	int categoryNameColumn;
	int distanceColumn;
	int latitudeColumn;
	int longitudeColumn;
	int priceRangeColumn;
	int usedInTripColumn;
	int cityAreaColumn;
	private int tripIdColumn;
	private int poiTripIdColumn;
	int favoriteColumn;
	int visitedColumn;
	int visitTripColumn;
	int symbolColumn;
	int pictureIdTripColumn;
	private int showPictureColumn;
	int featuredColumn;
	private int hasYelpColumn;
	/**
	 * Read once from the useKilometers preference at construction and passed by each holder to
	 * DialogUtils.bindLocation. Preference changes made later are not seen by this instance.
	 */
	boolean showPrices;
	final GuideBrowserCheckInFragment fragment;

	public CheckInListAdapter(GuideBrowserCheckInFragment fragment) {
		super(null, 1);
		this.fragment = fragment;
		setFooterEnabled(false);
		// Passing null leaves every index at 0; the real values arrive through swapCursor.
		loadColumnIndexes(null);
		showPrices = AppPreferences.getInstance(fragment.getAppContext()).useKilometers;
	}

	private void loadColumnIndexes(Cursor cursor) {
		// With no cursor or a destroyed fragment, the previous indexes are kept unchanged.
		if ((cursor != null) && (!fragment.isDestroyed())) {
			idColumn = cursor.getColumnIndex("_id");
			municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
			pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
			nameColumn = cursor.getColumnIndex("ZA_ZNAME");
			ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
			categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
			distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
			latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
			longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
			priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
			usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
			cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
			tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
			poiTripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
			favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
			visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
			visitTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
			symbolColumn = cursor.getColumnIndex("ZSYMBOL");
			showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
			featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
			pictureIdTripColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
			hasYelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
		}
	}

	/**
	 * Every row reports the same id, -1.
	 */
	protected final long getItemId(Cursor cursor) {
		return -1L;
	}

	public final RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
		// -1003 is the premium banner row
		if (viewType == -1003) {
			View bannerView = fragment.getInflater().inflate(R.layout.upgrade_to_premium_banner, null);
			PreviousFooterFragment.bindFooter(bannerView, (AbstractMtripActivity) fragment.getActivity());
			return new PremiumBannerHolder(bannerView);
		}
		return new CheckInListHolder(this, fragment.getInflater().inflate(R.layout.guide_browser_check_in_list_activity_row, null, false));
	}

	public final Cursor swapCursor(Cursor cursor) {
		// Indexes are loaded before the base swap, so they already match the new cursor when rows
		// rebind.
		loadColumnIndexes(cursor);
		return super.swapCursor(cursor);
	}

	/**
	 * Binds through getItem(position) rather than the cursor argument. Any exception while binding
	 * is logged and swallowed, so that row keeps its earlier contents instead of the list
	 * crashing.
	 */
	public final void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		try {
			if (DebugFlags.DEBUG){
				String prefix = "onBindViewHolder.";
				StringBuilder message = new StringBuilder(prefix);
				message.append("position").append(position).append(" results.position: ").append(cursor.getPosition());
				AppUtils.trace();
			}
			DebugLog debugLog = new DebugLog(getClass().toString() + ".onBindViewHolder");
			int type = getItemViewType(position);
			if (type != -1003) {
				if (DebugFlags.DEBUG){
					AppUtils.trace();
				}
				// Only holders implementing CursorItemView are bound; banner rows are already
				// excluded by the type check above.
				if ( holder instanceof CursorItemView ) {
					CursorItemView iv = (CursorItemView) holder;
					iv.bindDefaultView((Cursor) getItem(position));
				}
			}

		} catch (Exception ex) {
			AppUtils.logException(ex, false);
		}
	}

	/**
	 * No header row: the header create and bind methods below return null and do nothing.
	 */
	protected final boolean hasHeader() {
		return false;
	}

	public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return null;
	}

	public final int getItemViewType(int position) {

		// The superclass view type is returned unchanged.
		int i = super.getItemViewType(position);
		if (i == 1001) {
			i = 1001;
		}
        return i;
	}
}
