/*
 * Shows the journal for one date on a map view and writes that date's place and picture counts
 * into a top banner. hideZoomButtons binds the two count views and shows the banner, and it must
 * run before notifyHost, whose showDate call writes into those views. The date comes from the
 * KY_T_J_D preference, defaulting to the current time, and overlay taps only select the tapped
 * overlay.
 */
package com.velbevik.view.fragment.map;

import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.map.MtripMap;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.balloon.JournalMapView;
import com.velbevik.osm.views.balloon.MapIntentFactory;
import com.velbevik.osm.views.balloon.MapViewListener;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.DialogUtils;
import com.velbevik.view.fragment.JournalActionListener;
import com.reor_global.barbados.guide.R;

import java.util.Date;

/**
 * A view to show the journal of a selected date on the map.
 *
 */
public final class JournalMapFragment extends AbstractMapFragment implements MapViewListener {

	/**
	 * Bound to numberOfPictureTV and shows counts[1]; placeCountTextView is bound to
	 * numberOfPlaceTV and shows counts[0].
	 */
	private TextView placeCountText;
	private TextView placeCountTextView;
	String placeName;
	
	@Override
	public MtripMap createMapView() {
		return new JournalMapView(getAppContext(), getDataSource(), getCounter());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		placeCountText = null;
		placeCountTextView = null;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.map_view;
	}

	@Override
	protected void prepareViews() {
	}
	
	@Override
	protected void hideZoomButtons(final View parent) {
		// Despite the method's name, this hides the balloon layout and leaves the zoom buttons
		// visible, since attachMapView hands them to the map view.
		parent.findViewById(R.id.balloon_main_layout).setVisibility(View.GONE);
        placeCountTextView = (TextView) parent.findViewById(R.id.numberOfPlaceTV);
        placeCountText = (TextView) parent.findViewById(R.id.numberOfPictureTV);
     	// An empty listener makes the root view clickable, so taps on it are consumed rather than
     	// passed to views beneath.
     	parent.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(final View v) {
    		}
    	});
		
		parent.findViewById(R.id.topBannerJounralLL)
			.setVisibility(View.VISIBLE);

        refreshBanner();
	}
	
	@Override
	protected boolean loadMapSettings() {
		getDataSource();
		// Only the normalized language code of the current locale is kept; the method never
		// returns false.
		placeName = AppPreferences.normalizeLanguage(
				AppPreferences.getLocale(getAppContext()).getLanguage());
		
		return true;
	}

	@Override
	protected void onMapPrepared() {
		super.onMapPrepared();
		
		if (map != null) {
			((JournalMapView)map).prepareMap();			
		}
	}
	
	@Override
	protected void attachMapView() {
		((LinearLayout)getView().findViewById(R.id.mapContentView)).
			addView((View)map);
		((JournalMapView)map).
			setZoomButtons(getView().findViewById(R.id.zoomPlusIB),
                getView().findViewById(R.id.zoomMinusIB));
		((JournalMapView)map).setListener(this);
	}
	
	@Override
	protected void saveMapState() {
		// configure parameters
		DialogUtils.configureMapIntent((MapIntentFactory)map, 
				getClass(), hasSavedPosition(), prefs);
	}
	
	@Override
	protected void notifyHost() {
		// The stored value is read as epoch milliseconds; with nothing stored, the current day is
		// shown.
		showDate(new Date(prefs.getLong(
				"KY_T_J_D", System.currentTimeMillis())));
	}
	
	@Override
	public void onResume() {
		// The banner callback runs before the base resume, on every resume as well as when the
		// views are first bound.
		refreshBanner();
		
		super.onResume();
	}
	
	@Override
	public boolean isSuppressed() {
		return map == null || 
				((JournalMapView)map).getSelectedItem() == null;
	}
	
	@Override
	protected MapLoadTask createLoadTask(final MapArea area) {
		// The task does no background work and returns null for any area.
		return new MapLoadTask(this, area, false, false) {
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}
		};
	}

	/**
	 * The level is rounded to a whole value before it reaches the view: 12.6 becomes 13 and 12.4
	 * becomes 12.
	 */
	@Override
	public void setZoom(final float level) {
		((JournalMapView)map).setZoomLevel((float)Math.round(level));
	}

	@Override
	public void showLocation(final Location loc, final String tag, 
			final int idx, final int size, final String type, 
			final boolean streets, final boolean validate) {
	}

	public void showDate(Date date) {
		// A null date leaves both counts and the map untouched.
		if (date == null) return;

		// get place and picture counts for selected date
		int[] counts = getCounter().getDayCounts(date.getTime());
				
		// update displaying
		placeCountTextView.setText("" + counts[0]);
        placeCountText.setText("" + counts[1]);	
        
		// The counts are written even before the map exists; only the map's date waits for the
		// view.
		if (map != null) {
			((JournalMapView)map).setDate(date.getTime());
		}		
	}
	
	/**
	 * The host activity must implement JournalActionListener; any other host makes this cast throw
	 * ClassCastException.
	 */
	private void refreshBanner() {
        ((JournalActionListener)getActivity()).onEditStarted();
    }
	
	@Override
	public void onItemSelected(MapItem item) {
	}

	/**
	 * The item and point are ignored; each tap just selects the tapped overlay.
	 */
	@Override
	public void showOverlayItem(org.mapsforge.android.maps.c.f item, MapItem point, ItemOverlay overlay) {
		// select overlay every time
		((JournalMapView)map).selectOverlay(overlay);
	}

	@Override
	public void clearOverlays() {
		((JournalMapView)map).clearSelection();
	}
	
	@Override
	public void onBearingChanged(final float angle) {
	}
}
