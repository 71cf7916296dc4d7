/*
 * Lists places near one POI. canLoadSubjects loads that POI from the id stored under the screen's
 * file-name key, and it must succeed before loadSubjects or createFragment run, since both read
 * the poi field. loadSubjects turns each row of the nearby-places query into a TripItem, and
 * createFragment builds a PoiNearByFragment per item.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.util.Log;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.RouteType;
import com.velbevik.model.Poi;
import com.velbevik.model.TripItem;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.view.fragment.BasePoiListFragment;
import com.velbevik.view.fragment.PoiNearByFragment;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class GuideNearByPlaceActivity extends AbstractGuideAroundActivity {
	private Poi poi;

	@Override
	protected final void onBrowseClicked() {
		// Map mode 2 is stored together with the route type before the map opens, so the map
		// screen can read both.
		AppPreferences.setMapMode(2,
				RouteType.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE.value,
				this.getApplicationContext());
		GuideNavigator.getInstance().openMapCenteredOnPoi(
				RouteType.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE,
				this,
				this.poi.dbId);
	}

	@Override
	protected final boolean canLoadSubjects() {
		// The POI id is read from the file-name key; with no matching POI, false is returned.
		this.poi = this.getDatabase().findPoi(this.settings.getInt(this.getFileName()));
		return this.poi != null;
	}

	@Override
	protected final ArrayList<TripItem> loadSubjects() {
		// Returns an empty list when the query returns null. A failure midway returns the items
		// already read.
		final ArrayList<TripItem> itemsList = new ArrayList<TripItem>();
		Cursor allItemsInCategories = null;
		try {
			allItemsInCategories = this.getDatabase().queryNearByPlaces(this.poi, this.poi.dbId);
			while (allItemsInCategories != null && allItemsInCategories.moveToNext()) {
				try {
					final TripItem rbsItem = new TripItem();
					final int id = allItemsInCategories.getInt(allItemsInCategories
							.getColumnIndex("ZIDMTRIP"));
					final String mainColor = allItemsInCategories.
							getString(allItemsInCategories
									.getColumnIndex("ZA_MAINCOLOR"));
					final String symbol = allItemsInCategories.
							getString(allItemsInCategories
									.getColumnIndex("ZSYMBOL"));
					// A blank colour falls back to the light grey resource. A non-blank colour
					// that cannot be parsed gives 0.
					final int color = AppUtils.isBlankString(
							mainColor) ? AppUtils.getColor(
							this.getApplicationContext(), R.color.TGUltraLightGreyColor)
							: AppUtils.parseColorOrZero(
									mainColor);
					// TripItem's fields are reused here: name holds the symbol (or the default
					// symbol), sortOrder holds the colour, and status holds the cursor's total row
					// count, the same value for every item.
					rbsItem.name = AppUtils.isBlankString(symbol) ? Constants.DEFAULT_SYMBOL
							: symbol;
					
					rbsItem.sortOrder = color;
					rbsItem.status = allItemsInCategories.getCount();
					rbsItem.poiId = id;
					itemsList.add(rbsItem);
				} catch (final Exception e) {
					AppUtils.logException(e, false);
				}
			}
		} catch (final Throwable e) {
			// a failed query still yields the items read so far
			Log.e("GuideNearByPlaceActivity", "Loading nearby places failed", e);
		} finally {
			if (allItemsInCategories != null) {
				// Closed in finally, so the cursor is released whether the loop ends normally or
				// by a Throwable.
				allItemsInCategories.close();
			}
		}
		return itemsList;
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		try {
			// The target screen class comes from the "ON_ACTIVITY_CCCC" extra. If reading or
			// opening it throws, the user is sent to the guide instead.
			final Class<? extends AbstractGuideHtmlPoiActivity> activity = (Class<? extends AbstractGuideHtmlPoiActivity>) this.getIntent().getSerializableExtra(
					"ON_ACTIVITY_CCCC");
			GuideNavigator.getInstance().openHtmlPoi(this, activity);
		} catch (final Exception e) {
			GuideNavigator.getInstance().openGuide(this);
		}
	}

	@Override
	final BasePoiListFragment createFragment(final TripItem item) {
		// Each fragment gets the row's POI id and symbol, together with the centre POI and its
		// database id.
		return PoiNearByFragment.newInstance(item.poiId, this.poi, this.poi.dbId, item.name);
	}
}
