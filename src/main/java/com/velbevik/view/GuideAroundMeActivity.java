/*
 * Lists points of interest near the user and keeps that position current. The position comes from
 * the last known location when one exists, otherwise from a later location callback. Either way it
 * is copied into the shared AppContext, which loadSubjects reads to query nearby rows. The guide
 * is loaded on the first usable position; later changes only reach the parent handler.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;

import com.velbevik.GuideNavigator;
import com.velbevik.session.AppContext;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.TripItem;
import com.velbevik.enums.RouteType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.fragment.AroundMeFragment;
import com.velbevik.view.fragment.BasePoiListFragment;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;

public class GuideAroundMeActivity extends AbstractGuideAroundActivity {

	/**
	 * Last position this screen accepted, compared with incoming ones so repeats are ignored.
	 */
	private Location location;

	@Override
	final BasePoiListFragment createFragment(TripItem subject) {
		// The item's name field holds the POI symbol when the item comes from loadSubjects.
		return AroundMeFragment.newInstance(subject.poiId, subject.name);
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);

		location = LocationProvider.getInstance().getLastLocation();
		if (location != null) {
			AppContext.getInstance().location = location;
			// Passes the cached position to the parent with -1 for both codes, as if a location
			// result had arrived.
			super.onLocationResult(-1, -1, location);
			loadGuide();
			trackScreenIfEnabled("Around", true);
		}else {
			// Without a cached position, message 93 is sent and loading waits for
			// onLocationResult.
			sendHandlerMessage(93);	
		}
		
	}

	@Override
	public final void onLocationResult(int resCode, int requestCode, Location location) {
		// Results arriving while finishing, or matching the last accepted position, are dropped.
		if (!isFinishing()
				&& !GeoUtils.isSameLocation(this.location, location)) {
			this.location = location;
			AppContext.getInstance().location = this.location;
			// The first accepted position loads the guide and sends progress message 93, the code
			// also sent from onSetup when no position was cached. Later positions only update the
			// parent.
			if (!loaded) {
				super.onLocationResult(resCode, requestCode, location);
				loadGuide();
				trackScreenIfEnabled("Around", true);
				sendProgressMessage(93);
			}else{
				super.onLocationResult(resCode, requestCode, location);
			}
		}
	}

	@Override
	public final boolean shouldLoadSubjects() {
		return false;
	}

	@Override
	protected final void onBrowseClicked() {
		AppPreferences.setMapMode(2,
				RouteType.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME.value,
				getApplicationContext());
		GuideNavigator guideNavigator = GuideNavigator.getInstance();
		// Stores map mode 2 with the around-me route value, then removes the stored POI id under
		// this screen's key before opening the map.
		settings.removeKey(getFileName());
		guideNavigator.openMap(this,true,RouteType.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME);
	}

	@Override
	protected final ArrayList<TripItem> loadSubjects() {
		ArrayList<TripItem> list = new ArrayList<TripItem>();
		Cursor cursor = null;
		// Returns an empty list when no shared position is set or the nearby query yields no rows.
		try {
			if (AppContext.getInstance().location != null) {
				a_2 mapCenter = new a_2(
						AppContext.getInstance().location);
				cursor = getDatabase().queryNearby(mapCenter);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						try {
							TripItem item = new TripItem();
							int poiId = cursor.getInt(cursor
									.getColumnIndex("ZIDMTRIP"));
							String mainColor = cursor.getString(cursor
									.getColumnIndex("ZA_MAINCOLOR"));
							String symbol = cursor.getString(cursor
									.getColumnIndex("ZSYMBOL"));

							// A blank colour falls back to the light grey resource; otherwise the
							// stored text is parsed.
							int color = AppUtils.isBlankString(mainColor) ? AppUtils.getColor(
									getApplicationContext(),
									R.color.TGUltraLightGreyColor)
									: AppUtils.parseColorOrZero(mainColor);

							if (AppUtils.isBlankString(symbol)) {
								symbol = Constants.DEFAULT_SYMBOL;
							}

							item.name = symbol;
							item.sortOrder = color;
							// Every item's status holds the total row count, not a per-row value.
							item.status = cursor.getCount();
							item.poiId = poiId;
							list.add(item);
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}
					}
				}
			}

		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			// The cursor is closed whether the loop ends normally or through an error.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public final void onLocationCheckRequired() {
		super.onLocationCheckRequired();
		// After the parent handles the location check, the guide screen is opened.
		GuideNavigator.getInstance().openGuide(this);
	}

}
