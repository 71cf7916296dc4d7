/*
 * Shows one day of a trip plan on a Google map as numbered stop markers joined by a polyline, plus
 * a marker for the event or tour whose id is stored in preferences. loadMapSettings reads that id
 * and the day plan into fields, and returns false when no id is stored; notifyHost and
 * onVisibilityChanged then start a data load. cancelLoadTask queries the day's stops and returns a
 * three-element array that onDataLoaded reads by position, while onPreLoad clears the map first.
 * saveMapState separately places the camera on a selected POI, a bounding area or a saved
 * position.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velbevik.session.AppState;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.RouteType;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.DayPlan;
import com.velbevik.model.EventOrTour;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.views.bubble.MarkerDrawables;
import com.velbevik.storage.TripCursorQuery;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.BannerGallery;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * A view to show the route based on the Google.
 *
 */
public final class GoogleMapFragment extends AbstractGoogleMapFragment {

	protected int tripId;
	protected int tripVersion;
	protected DayPlan trip;
	
	private SparseArray<Drawable> drawableCache = new SparseArray<Drawable>();
	/**
	 * Icons built by cancelLoadTask, keyed only by poiId, so each id's bitmap is rendered once; a
	 * later poiType or poiName for the same id still gets the cached icon.
	 */
	private SparseArray<BitmapDescriptor> markerCache = new SparseArray<BitmapDescriptor>();
	
	protected int poiId;
	protected int poiType;
	protected String poiName;
	
	protected BannerGallery bannerGallery;
	
	protected String balloonText;
	
	protected Date date;
	protected Date endDate;
	
	/** CONTROLS */
	protected AddRemoveButtonTextView addRemoveButton;

	@Override
	protected int getLayoutId() {
		return R.layout.map_view_google;
	}

	@Override
	protected void hideZoomButtons(final View parent) {
	}
	
	@Override
	protected boolean loadMapSettings() {
		PageUrlSource pageSource = getPageUrlSource();
		// The id is read under the page source's format key; zero or a negative value means
		// nothing is selected, and the method returns false before touching the data source.
		poiId = prefs.getInt(pageSource.getFormat());
		
		// check if a poi is selected
		if (poiId <= 0) return false;
		
		// create variables
		trip = getDataSource().getDayPlan();
			
		EventOrTour e = getDataSource().getEventOrTour(poiId);
		
		// cancelLoadTask passes poiType and poiName to createMarker as its type and name
		// arguments, so imageUrl and sortIndex shape the cached icon.
		poiName = e.imageUrl;
		poiType = e.sortIndex;
		
		boolean isEvent = e.isEvent();
		e.isTour();
		balloonText = DialogUtils.buildMarkerTitle(poiId, isEvent, trip, pageSource.getCountry(), getDataSource());
		// These fields take the plan's selected day and day count; the stop query in
		// cancelLoadTask reads trip.selectedDay directly rather than tripId.
		tripId = trip.selectedDay;
		tripVersion = trip.durationDays;
		return true;
	}
	
	@Override
	protected void notifyHost() {
		// Only one host is told, the activity being tried before the parent fragment; the data
		// load starts in every case, even when neither implements MapHostCallbacks.
		if (getActivity() instanceof MapHostCallbacks) {
			((MapHostCallbacks)getActivity()).onHostReady();
		}
		else if (getParentFragment() instanceof MapHostCallbacks) {
			((MapHostCallbacks)getParentFragment()).onHostReady();
		}
		startDataLoad();
	}

	@Override
	public boolean isSuppressed() {
		// Never suppressed, unlike the OSM and journal fragments, which depend on a selected item.
		return false;
	}

	@Override
	protected MapLoadTask createLoadTask(final MapArea area) {
		return null;
	}

	@Override
	public void setZoom(final float level) {
	}

	@Override
	public void showLocation(final Location loc, final String tag, 
			final int idx, final int size, final String type, 
			final boolean streets, final boolean validate) {
		
		// Only the position is used; the tag, index, size, type and flags are ignored, and an
		// invalid location leaves the camera where it is.
		if (GeoUtils.isValidLocation(loc)) {
			moveCamera(CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(),
					loc.getLongitude())));
		}
	}

	@Override
	public void onVisibilityChanged(final boolean visible) {
		startDataLoad();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// clear maps
		if (drawableCache != null) {
			drawableCache.clear();
			drawableCache = null;
		}
		
		if (markerCache != null) {
			markerCache.clear();
			markerCache = null;
		}
		
		balloonText = null;
		date = null;
		endDate = null;
		poiName = null;
		
		addRemoveButton = null;
		trip = null;
		bannerGallery = null;
		selectedPoi = null;
		appType = null;
	}

	private Poi selectedPoi;
	private AccommodationType appType;
	
	@Override
	protected void prepareViews() {
		super.prepareViews();
		
		// A missing accommodation type in the shared AppState falls back to GUIDE.
		appType = AppState.getInstance().accommodationType;
		
		if (appType == null) {
			appType = AccommodationType.GUIDE;
		}
	}
	
	@Override
	protected void attachMapView() {
		super.attachMapView();
	}
	
	@Override
	protected void saveMapState() {
		// check if the map initialized
		if (map == null || ((GoogleMtripMap)map).getGoogleMap() == null) return;
		
		// The mode comes from preferences with EXPLORATION as the default; only
		// LOCATE_POI_PICTURE_EXPLORATION changes how the POI below is found.
		Context context = getAppContext();
		RouteType type = RouteType.fromValue(
				AppPreferences.getMapMode(context, RouteType.EXPLORATION.value));

		Intent intent = getActivity().getIntent();
		
		// A missing extra yields -10, which is still passed on as the id to look up.
		int id = intent.getIntExtra("ID_POI_KEY", -10);

		// A constructed Poi is never null. So in this mode the area and stored-position branches
		// below are never reached; only getPoi can leave selectedPoi null.
		if (type == RouteType.LOCATE_POI_PICTURE_EXPLORATION) {
			selectedPoi = new Poi(getDataSource().getPictureInfo(null, id, true), getDataSource());
		}
		else {
			selectedPoi = getDataSource().getPoi(id);
		}		

		if (selectedPoi != null) {
			// Only this branch sets IS_OPEN_BALOON; the area and saved-position branches leave it
			// untouched, and the camera here zooms to Constants.defaultZoom.
			prefs.setBoolean("IS_OPEN_BALOON", true);

			((GoogleMtripMap)map).animateCamera(CameraUpdateFactory.
					newLatLngZoom(new LatLng(selectedPoi.getLatitude(), 
							selectedPoi.getLongitude()), Constants.defaultZoom));
		}
		else {
			// This local refers to the same object as the field and only shortens the references
			// below.
			AppPreferences prefs = this.prefs;
			
			SessionUtils.initSession(context);
			
			// The area view is chosen when the session flag is set or a reset was requested; the
			// session is initialised before its key is read.
			if (prefs.isFlagSet(SessionUtils.getSessionKey()) || 
					AppPreferences.isResetGmap(context)) {
				MapArea area = getDataSource().findBoundingBoxTile(false, false, false);
				
				if (area != null) {
					org.mapsforge.a.a.a_2 point = area.getCenter();

					// The area's order value is used as the zoom level. Both flags are cleared
					// only after the camera moves, so a missing area or center leaves them set and
					// the area view is tried again on the next call.
					if (point != null) {
						((GoogleMtripMap)map).animateCamera(CameraUpdateFactory.
								newLatLngZoom(point.g(), area.order));
						
						SessionUtils.initSession(context);
						
						prefs.setSecureBoolean(SessionUtils.getSessionKey(), false);
						AppPreferences.setResetGmap(context, false);
					}
				}
			}
			else if (hasSavedPosition()) {
				SessionUtils.initSession(getAppContext());

				String token = SessionUtils.getSessionToken();
				
				org.mapsforge.a.a.b point = ((GoogleMtripMap)map).getMapPosition();
				
				// Latitude, longitude and zoom are stored under keys built from the session token,
				// so each session keeps its own position; an absent key falls back to the value
				// read from getMapPosition, leaving the camera in place.
				if (point != null) {
					float lat = prefs.getFloat(latitudeKey(token), (float)point.a.getLatitude());
					float lng = prefs.getFloat(longitudeKey(token), (float)point.a.getLongitude());
					int zoom = prefs.getInt(zoomLevelKey(token), point.b);
	
					((GoogleMtripMap)map).animateCamera(CameraUpdateFactory.
							newLatLngZoom(new LatLng(lat, lng), zoom));
				}
			}
		}
	}

	@Override
	public void onBearingChanged(final float angle) {
	}

	@Override
	protected Object[] cancelLoadTask() {
		// Nothing is built when the fragment is unavailable; onDataLoaded ignores the null result.
		if (isUnavailable()) return null;
		
		Cursor c = null;
		
		ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
		ArrayList<MarkerOptions> poiMarkers = new ArrayList<MarkerOptions>();
		
		// Alpha 100 of 255 draws the line in red at about 39 percent opacity, 5 px wide; positions
		// are appended in cursor order, so the line joins the stops in query order.
		PolylineOptions line = new PolylineOptions().color(Color.argb(100, 255, 0, 0))
					.width(5).visible(true);
		
		try {
			try {
				// The query needs trip from loadMapSettings; if trip is null, the exception is
				// logged by the inner handler and empty lists are returned.
				c = new TripCursorQuery().query(null, -1, null, 
						null, null, getDataSource(), 0,
						null, trip.selectedDay, null, -1, null);
				
				while (c != null && c.moveToNext()) {
					
					// obtain the coordinates of POI
					double latitude = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
					double longitude = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
					
					// Rows with invalid coordinates get no marker, yet still use up a label,
					// because the label is the cursor position plus one: skipping the second row
					// gives stops labelled 1, 3, 4.
					if (!GeoUtils.isValidCoords(latitude, longitude)) continue;
					
					// create and add the marker
					int id = c.getPosition() + 1;
					int poId = c.getInt(c.getColumnIndex("_id"));
					String name = c.getString(c.getColumnIndex("ZA_ZNAME"));
					// This local shadows the tripId field and holds the row's own trip id for the
					// snippet.
					int tripId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
					
					// add the POI
					BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(GeoUtils.overlayText(
							MarkerDrawables.createItineraryBigMarker(getAppContext()), 
							String.valueOf(id), AppUtils.dpToPx(20, 
							getResources().getDisplayMetrics())));

					LatLng position = new LatLng(latitude, longitude);
					
					// The snippet joins id, rating, trip id, parsed main color and symbol with
					// commas, such as "12,4.5,3,<color>,<symbol>", so a reader must split on
					// commas in this order; the icon carries the label drawn with a 20 dp size
					// converted to pixels.
					MarkerOptions marker = new MarkerOptions().position(position)
							.icon(icon).snippet(poId + "," + 
									c.getFloat(c.getColumnIndex("ZA_ZRATING")) + "," +
									tripId + "," + AppUtils.parseColorOrZero(
											c.getString(c.getColumnIndex("ZA_MAINCOLOR"))) +
											"," + c.getString(c.getColumnIndex("ZSYMBOL")))
							.title(name);
					
					markers.add(marker);
					
					line.add(position);
				}
				
				// create a POI marker
				BitmapDescriptor descriptor = null;
				
				// The event or tour icon is built on the first load for this poiId and reused from
				// the cache on later loads.
				if (markerCache.indexOfKey(poiId) < 0) {
					Bitmap bitmap = toBitmap(MarkerDrawables.
							createMarker(poiType, poiName, getAppContext(), null));
					
					descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
					
					markerCache.put(poiId, descriptor);
				}
				else {
					descriptor = markerCache.get(poiId);
				}
				
				// add it
				getDataSource().createPoiMarker(poiId, poiMarkers, prefs.
						getBoolean("SHOW_FAVORITE", false), descriptor, -1);
			}
			catch (Exception ex) {
				// An error while reading rows is logged and the lists built so far are still
				// returned; the finally block closes the cursor on both paths.
				AppUtils.logException(ex, false);
			}
			finally {
				if (c != null) {
					c.close();
				}
			}
		}
		catch (Exception ex) {
			AppUtils.logException(ex, false);
			
			return null;
		}
		
		// The order is fixed: onDataLoaded reads the stop markers at 0, the polyline at 1 and the
		// event marker list at 2.
		return new Object[] {markers, line, poiMarkers};
	}
	
	@Override
	protected void onDataLoaded(Object[] data) {		
		if (isUnavailable() || data == null) return;

		if (map == null) return;
		
		try {
			// Event markers are added without entering the bounds, so the camera fit below covers
			// only the route stops.
			@SuppressWarnings("unchecked")
			ArrayList<MarkerOptions> poiMarkers = (ArrayList<MarkerOptions>)data[2];
			
			// add the POI markers
			for (MarkerOptions marker : poiMarkers) {
				((GoogleMtripMap)map).addMarker(marker);
			}
			
			@SuppressWarnings("unchecked")
			ArrayList<MarkerOptions> markers = (ArrayList<MarkerOptions>)data[0];

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			for (MarkerOptions marker : markers) {
				((GoogleMtripMap)map).addMarker(marker);
				
				builder.include(marker.getPosition());
			}

			// The fit runs only when a stop exists, since LatLngBounds.Builder.build throws with
			// no points; the 100 px padding keeps edge markers off the border, and the polyline is
			// added even when empty.
			if (!markers.isEmpty())
			((GoogleMtripMap)map).moveCamera(CameraUpdateFactory.
					newLatLngBounds(builder.build(), 100));
			((GoogleMtripMap)map).addPolyline((PolylineOptions)data[1]);
		}
		catch (Exception ex) {
			AppUtils.logException(ex, false);
		}
	}
	
	@Override
	protected void onPreLoad() {
		// Clearing before each load removes the previous markers and line, so a reload does not
		// stack a second set on top.
		if (map != null) {
			((GoogleMtripMap)map).clearMap();
		}
	}
}
