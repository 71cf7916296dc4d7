/*
 * Shows the journal entries of one stored day as Google Maps markers with custom info windows,
 * plus that day's place and picture counts in two text views. notifyHost reads the day from the
 * KY_T_J_D preference (epoch milliseconds, defaulting to now), fills the counts and schedules
 * startDataLoad one second later. cancelLoadTask builds a MarkerOptions list for entries of that
 * day inside the map provider's bounding box and returns it in slot 0 of an Object[]. onDataLoaded
 * takes that slot, adds the markers and fits the camera around them. Each marker's snippet carries
 * comma-separated fields that the info window adapter splits back apart to pick and fill a
 * balloon.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.MapMarker;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.views.bubble.MarkerDrawables;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.fragment.JournalActionListener;
import com.reor_global.barbados.guide.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class GoogleMapPoiFragment extends AbstractGoogleMapFragment {
	
	private TextView placeCountText;
	private TextView pictureCountText;
	
	/**
	 * Icon cache keyed by marker sourceId; filled in cancelLoadTask, then cleared and set to null
	 * in onDestroy.
	 */
	private SparseArray<BitmapDescriptor> markerIcons = new SparseArray<BitmapDescriptor>();
	
	String language;
	private LayoutInflater inflater;
	
	@Override
	protected final int getLayoutId() {
		return R.layout.map_view_google;
	}
	
	@Override
	public boolean isSuppressed() {
		return false;
	}
	
	@Override
	protected final boolean loadMapSettings() {
		
		language = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getAppContext()).getLanguage());
		
		return true;
		
	}

	@Override
	protected final MapLoadTask createLoadTask(MapArea area) {
		return null;
	}
	
	@Override
	protected final void hideZoomButtons(View fragmentView) {
		
		placeCountText = (TextView) fragmentView.findViewById(R.id.numberOfPlaceTV);
		pictureCountText = (TextView) fragmentView.findViewById(R.id.numberOfPictureTV);
		
		// Binds the count views that showCountsForDate writes into; until this runs they are null
		// and counts are not shown.
		getMapFragment();
		
	}
	
	@Override
	public void onResume() {
		
		getMapFragment();
		super.onResume();
		
	}
	
	@Override
	protected final void notifyHost() {
		
		Date start = new Date(preferences.getLong("KY_T_J_D",
														System.currentTimeMillis()));
		
		showCountsForDate(start);
		
	}
	
	@Override
	public void setZoom(float zoom) {
		// Nothing to do
	}
	
	@Override
	public void showLocation(Location location, String latText, int color,
	                             int zoomLevel, String longText, boolean goTo,
	                             boolean ignoreOutsideMapsArea) {
		// Nothing to do
		
	}
	
	public final void showCountsForDate(Date filterDate) {
		
		if (filterDate != null) {
			// Get counts for date
			int[] counts = getJournal().getDayCounts(filterDate.getTime());
			
			// Show the counts
			if ((placeCountText != null) && (pictureCountText != null)) {
				placeCountText.setText(counts[0] + "");
				pictureCountText.setText(counts[1] + "");
			}
			
			// The load is scheduled even when the count views are missing; new Handler() binds to
			// the calling thread's Looper, so this must run on a thread that has one, and
			// startDataLoad then runs on that thread 1000 ms later.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startDataLoad();
				}
			}, 1000);
		}
		
	}
	
	/**
	 * The host activity must implement JournalActionListener or this cast throws
	 * ClassCastException; getActivity() must also be non-null at this point.
	 */
	private void getMapFragment() {
		((JournalActionListener) getActivity()).onEditStarted();
	}
	
	@Override
	protected final Object[] cancelLoadTask() {
		
		// Once stopped, returns null, which onDataLoaded treats as nothing to draw.
		if (isStopped()) {
			return null;
		} else {
			
			try {
				ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
				
				try {
					
					// Entries are filtered by the stored day and by the provider's current
					// bounding box; an exception anywhere in this block is logged and the markers
					// built so far are still returned.
					List<MapMarker> markers = getJournal().getEntriesInRegion(preferences.getLong("KY_T_J_D",
																										System.currentTimeMillis()),
																				getMapProvider().findBoundingBox(false,
																													false));
					
					for (MapMarker marker : markers) {
						
						int markerType = marker.sourceId;
						BitmapDescriptor bitmapDescriptor = null;
						// The first marker of each sourceId builds the icon from its own flags and
						// iconName, and later markers with that sourceId reuse it; only sourceId
						// 900002 is drawn with the mtrip font.
						if (markerIcons.indexOfKey(markerType) < 0) {
							
							Bitmap bitmap = AbstractGoogleMapFragment.toBitmap(MarkerDrawables.createMarker(marker.flags,
																									marker.iconName,
																									getAppContext(),
																									markerType == 900002
																											? FontLoader.mtripFont(getAppContext())
																											: null));
							
							bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
							markerIcons.put(markerType, bitmapDescriptor);
							
						} else {
							bitmapDescriptor = markerIcons.get(markerType);
						}
						
						// The snippet is a comma-separated record that getInfoWindow reads by
						// index: 0 kind, 1 rating (always 4.0), 2 sourceId, 3 flags, 4 iconName, 5
						// type, 6 source, 7 rank. Text fields are URL-encoded so a comma inside
						// them cannot shift later indexes.
						String snippet = encodeField(marker.kind) + "," + "4.0" + ","
												+ marker.sourceId + ",";
						
						snippet += marker.flags + ","
										+ encodeField(marker.iconName) + ","
										+ encodeField(marker.type) + "," + encodeField(marker.source) + ","
										+ marker.rank;
						
						markerOptions.add(new MarkerOptions()
												.position(marker.g())
												.icon(bitmapDescriptor)
												.snippet(snippet)
												.title(marker.heading));
						
					}
					
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				
				return new Object[]{markerOptions, null};
				
			} catch (Exception e) {
				AppUtils.logException(e, false);
				return null;
			}
		}
		
	}
	
	private static String encodeField(Object value) throws UnsupportedEncodingException {
		// String.valueOf turns null into "null" before encoding; encoding turns a comma into %2C
		// and a space into +, e.g. "a b,c" becomes "a+b%2Cc", which URLDecoder restores in
		// getInfoWindow.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	@Override
	protected final void onDataLoaded(Object[] results) {

		if (this.isStopped() == false) {
			
			if (results != null) {
				
				if (isStopped() == false) {
					
					if (map != null) {
							
							ArrayList<MarkerOptions> markerOptions = (ArrayList<MarkerOptions>) results[0];
						
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
					
							for (MarkerOptions option : markerOptions) {
								
								// Anchor (0.5, 1) is the bottom center of the marker image, so the
								// info window opens there instead of at the default top center.
								option.infoWindowAnchor(0.5f, 1f);
								((GoogleMtripMap)map).addMarker(option);
								builder.include(option.getPosition());
							}
							
							// newLatLngBounds uses 100 px padding; an IllegalStateException,
							// raised when the builder got no point because the list is empty or
							// when the map is not yet laid out, takes the fallback below.
							try {
								((GoogleMtripMap) map).moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
																										100));
							} catch (IllegalStateException e) {
								
								Context context = getAppContext();
								
								// Fallback: animate to the center of the provider's tile area with
								// area.order as the zoom level, then set the session-key secure
								// boolean and the reset-gmap flag to false; nothing happens when
								// the area or its center is null.
								MapArea area = getMapProvider().findBoundingBoxTile(false, false, false);
								
								if (area != null) {
									
									org.mapsforge.a.a.a_2 center = area.getCenter();
									
									if (center != null) {
										((GoogleMtripMap) map).animateCamera(CameraUpdateFactory.newLatLngZoom(center.g(),
																												area.order));
										
										AppPreferences instance = AppPreferences.getInstance(context);
										
										SessionUtils.initSession(context);
										instance.setSecureBoolean(SessionUtils.getSessionKey(),
																	false);
										
										AppPreferences.setResetGmap(context, false);
									}
								}
								
							}
					}
				}
				
			}
		}
		
	}
	
	@Override
	protected void onPreLoad() {
		if (map != null) {
			((GoogleMtripMap)map).clearMap();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops view references and empties the icon cache; markerIcons is null from here on.
		inflater = null;
		pictureCountText = null;
		placeCountText = null;
		
		if (markerIcons != null) {
			markerIcons.clear();
			markerIcons = null;
		}
		
	}
	
	@Override
	protected final GoogleMap.InfoWindowAdapter createInfoWindowAdapter() {
		// Set the info window to show their content.
		return new GoogleMap.InfoWindowAdapter() {
			
			// Both balloon views are inflated once on first use and reused for every marker, so
			// each call overwrites every field it shows.
			View pictureBalloonView;
			View osmBalloonView;
			
			@Override
			public View getInfoWindow(Marker marker) {
				
				try {
					String snippet = marker.getSnippet();
					if (snippet == null) {
						return null;
					} else {
						
						String[] parts = snippet.split(",");
						// Field 2 of the snippet built in cancelLoadTask; a missing or non-numeric
						// field throws and ends in the catch below.
						Integer sourceId = Integer.valueOf(parts[2]);
						if (sourceId > 0) {
							// check if is a picture marker
							// picture
							if (sourceId == 900002) {
								if (pictureBalloonView == null) {
									pictureBalloonView = getActivity().getLayoutInflater()
																		.inflate(R.layout.custom_balloon_overlay_google_picture,
																					null);
								}
								
								ImageView pictureIV = (ImageView) pictureBalloonView.findViewById(R.id.pictureIV);
								
								// Field 6 is the marker's source, decoded back to the path used to
								// load the thumbnail.
								String path = URLDecoder.decode(parts[6], "UTF-8");
								
								// setBackground exists only from API 16 (Jelly Bean), so older
								// devices use setBackgroundDrawable.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									pictureIV.setBackgroundDrawable(new BitmapDrawable(getJournal().loadThumbnail(path)));
								} else {
									pictureIV.setBackground(new BitmapDrawable(getResources(),
																					getJournal().loadThumbnail(path)));
								}
								
								return pictureBalloonView;
							}
							
							// default poi
							else {
								
								if (osmBalloonView == null) {
									osmBalloonView = getActivity().getLayoutInflater()
																	.inflate(R.layout.custom_balloon_overlay_osm,
																				null);
								}
								
								final View linearLayout = osmBalloonView.findViewById(R.id.iconSubject1BkgLL);
								
								// Field 3 is the marker's flags, parsed and used directly as the
								// background color int.
								int color = Integer.valueOf(parts[3]);
								linearLayout.setBackgroundColor(color);
								
								TextView textView = (TextView) osmBalloonView.findViewById(R.id.iconSubject1ITV);
								textView.setTypeface(FontLoader.mtripSubjectsFont(getAppContext()));
								textView.setText(URLDecoder.decode(parts[4], "UTF-8"));
								
								((TextView) osmBalloonView.findViewById(R.id.balloon_item_title)).setText(marker.getTitle());
								RatingTextView rtv = ((RatingTextView) osmBalloonView.findViewById(R.id.poiRatingBarRB));
								rtv.setRating(Float.valueOf(parts[1]), true);
								
								
								return osmBalloonView;
									
							}
							
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				
				// Reached for sourceId <= 0 or after a logged parse or view error; a null window
				// makes the map try getInfoContents, which also returns null, so the default info
				// window is shown.
				return null;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		};
	}

	@Override
	public void onBearingChanged(float bearing) {
		
	}
	
}
