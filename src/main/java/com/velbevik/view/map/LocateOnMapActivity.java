/*
 * Lets the user pick a location by centring a map, then acts according to the MapMode in the
 * intent's MODE_KEY extra. It either returns the centre as an activity result or stores the
 * pending Poi from PendingPoiHolder at that centre in a background task. initMapViews reads the
 * intent extras, wires the search bar and the action button, and positions the map. In offline
 * mode it positions through the city area selector; when the network is up, a place is pending and
 * no usable centre was given, it geocodes the place's address. The chosen area is kept in
 * mapPosition and pushed to the map fragment through updateMapPosition.
 */
package com.velbevik.view.map;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.session.PendingPoiHolder;
import com.velbevik.session.SessionFlags;
import com.velbevik.enums.MapMode;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.CachedBitmapLoader;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.model.MapTarget;
import com.velbevik.model.Poi;
import com.velbevik.model.PoiItem;
import com.velbevik.osm.items.MapArea;
import com.velbevik.view.ItemAccessChecker;
import com.velbevik.view.component.CityAreaSelectorFragment;
import com.velbevik.view.datepicker.TitleListener;
import com.velbevik.view.fragment.SearchResultListener;
import com.velbevik.view.fragment.dialog.AddToAccoDateDialog;
import com.velbevik.view.fragment.dialog.DatesSelectedListener;
import com.velbevik.view.fragment.map.AbstractMapFragment;
import com.velbevik.view.fragment.map.GooglePoiMapFragment;
import com.velbevik.view.fragment.map.OsmMapFragment2;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.search.SKSearchResult;

import org.mapsforge.a.a.a_2;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class LocateOnMapActivity extends AbstractMapViewActivity<AbstractMapFragment> implements
		TitleListener, SearchResultListener, DatesSelectedListener {

	/**
	 * Sentinel for a missing centre extra; -500 lies outside both the latitude range (-90..90) and
	 * the longitude range (-180..180), so it cannot match a real coordinate.
	 */
	final double unsetCoordinate = -500;
	private double centerLatitude;
	private double centerLongitude;
	private int tileId;
	private int zoomLevel;
	/**
	 * Area last passed to updateMapPosition, starting as the tile from findBoundingBoxTile(true,
	 * true, false).
	 */
	private MapArea mapPosition;
	String searchQuery;
	/**
	 * Poi awaiting placement; when null, ADD_A_PLACE stores nothing and the geocoding branch is
	 * never entered.
	 */
	Poi place;
	TextView searchEditText;
	CityAreaSelectorFragment cityAreaSelector;

	@Override
	protected final int getLayoutRes() {
		return R.layout.locate_on_map_activity;
	}
	
	@Override
	protected final AbstractMapFragment createMapFragment() {
		// A fragment already registered under the tag is reused, so a second map is not stacked on
		// top; only when none exists is a Google or OSM fragment created.
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				"CURRENT_FRAGMENT_MAP");
		if (f == null) {
			if (useGoogleMap()) {
				f = new GooglePoiMapFragment();
			} else {
				f = new OsmMapFragment2();
			}
		}

		FragmentTransaction tx = getSupportFragmentManager()
				.beginTransaction();
		if (!f.isAdded()) {
			tx.add(R.id.map_fragment_container, f,
					"CURRENT_FRAGMENT_MAP");
		} else {
			tx.show(f);
		}
		tx.commit();
		// Runs the commit at once so the fragment is attached before the caller uses the returned
		// reference.
		getSupportFragmentManager().executePendingTransactions();

		return (AbstractMapFragment) f;
	}
	
	@Override
	protected final void initMapViews() {

		Bundle extrasIntent = getIntent().getExtras();
		// getExtras must be non-null and MODE_KEY must name a MapMode constant, because valueOf
		// throws on a null or unknown name.
		final MapMode mode = MapMode.valueOf(extrasIntent
				.getString("MODE_KEY"));
		// With Google maps the search bar is hidden; otherwise tapping it opens the search screen
		// through GuideNavigator.
		if (useGoogleMap()) {
			findViewById(R.id.searchLL_ref).setVisibility(View.GONE);
		} else {
			findViewById(R.id.searchLL_ref).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GuideNavigator.showSearch(
									LocateOnMapActivity.this.getSupportFragmentManager());
						}
					});
		}
		searchEditText = (TextView) findViewById(R.id.searchEditText);
		searchEditText.setHint(R.string.Search_streets_by_name);

		final Button routeBtn = (Button) findViewById(R.id.routeBtn);
		// Only the two routing modes label the button Route; every other mode, including
		// ADD_A_PLACE and MODIFY_A_PLACE, labels it Save.
		switch(mode) {
		case FOR_ROUTAGE_TRIP:
		case FOR_ROUTAGE_POI_DETAIL:
			routeBtn.setText(R.string.Route);
			break;
		default:
			routeBtn.setText(R.string.Save);
			break;
		}

		// The language is resolved once on the UI thread and captured for createPlace in the
		// background save.
		final String lang = AppPreferences.normalizeLanguage(AppPreferences
				.getLocale(getApplicationContext()).getLanguage());

		routeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// get center in the loaded tile
				final a_2 center = mapFragment.getCenter();
				// Without a map centre a click does nothing.
				if (center != null) {
					switch (mode) {				
					case FOR_ROUTAGE_TRIP:
					case FOR_ROUTAGE_POI_DETAIL:
						// Routing modes return only the centre as start_lat and start_lon;
						// MapViewActivity reads these extras with -500 defaults for request codes
						// 645 and 923.
						final Intent returnIntent = new Intent();
						returnIntent.putExtra("start_lat",
								center.getLatitude());
						returnIntent.putExtra("start_lon",
								center.getLongitude());

						setResult(RESULT_OK, returnIntent);
						finish();
						break;
					case ADD_A_PLACE:

						// Saving runs off the UI thread, with message code 95 sent before and
						// after the work; onPostExecute does nothing once the activity is
						// finishing.
						new AsyncTask<Void, Void, Integer>() {

							// Written by saveSelectedPlace on the background thread and read in
							// onPostExecute to open the date dialog for that attraction.
							private int attractionId;
							
							@Override
							protected void onPreExecute() {
								sendHandlerMessage(95);
							}

							@Override
							protected Integer doInBackground(Void... params) {
								return saveSelectedPlace();
							}

							@Override
							protected void onPostExecute(Integer res) {
								if (!isFinishing()) {
									sendProgressMessage(95);
									switch (res) {
									case 0:
										MtripUtils.showStartToastResource(
												LocateOnMapActivity.this,
												R.string.New_place_has_been_created);
										
										setResult(RESULT_OK);
										finish();
										break;		
									case 1:	
										GuideNavigator.getInstance();
										AddToAccoDateDialog.display(getSupportFragmentManager(), this.attractionId);
										break;	
									}
								}
							}

							// Returns 0 when the place was stored or when no place is pending,
							// -1 when its write fails or any step throws.
							private Integer saveSelectedPlace() {
								int errCode = 0; // OK
								try {
									if (place != null) {
										AttractionDao db = getDatabase();
										MapArea b = null;
										// When the database covers only a main area, its bounding
										// box is tried first but kept only if it contains the
										// centre; otherwise the lookup falls through to the whole
										// database.
										if (db.isMainOnly()) {
											b = db.getBoundingBox(false,
													true, false, false);
											if (!b.containsCoords(
													center.getLatitude(),
													center.getLongitude())) {
												b = null;
											}
										}

										// try to find a tile in the
										// whole database
										if (b == null) {
											b = db.getBoundingBoxAt(center, true);
										}
										// The MapTarget is built even when b is null; the city id
										// then comes from the tile's markerType.
										place.openingHours = new MapTarget(b);
										place.setLatitude(center.getLatitude());
										place.setLongitude(center
												.getLongitude());
										if (b != null) {
											place.cityDbId = b.markerType;
										}

										// Fallback: a non-positive city id is replaced by looking
										// up the city area id held in the target's zoom field, but
										// only when a tile was found and the target is visible.
										if (place.cityDbId <= 0
												&& b != null
												&& place.openingHours.visible) {
											place.cityDbId = db
													.getCityIdByCityAreaId(place.openingHours.zoom);
										}

										// process image
										String imagePath = getIntent()
												.getStringExtra("URL_PICTURE"); // absolute
																				// photo path
										if (imagePath != null
												&& imagePath.length() > 0) {

											// URL_PICTURE is an optional absolute file path; when
											// present, the photo is saved under a fresh name of
											// the form local_<random UUID>.jpg.
											Uri uri = Uri.fromFile(new File(
													imagePath));
											if (uri != null) {
												String poiPictId = "local_"
														+ UUID
																.randomUUID()
																.toString()
														+ ".jpg";

												String filePath = AppUtils
														.getFilePath(uri,
																LocateOnMapActivity.this);
												// When getFilePath yields null the picture is
												// skipped, and the place is still created without an
												// image.
												if (filePath != null) {
													File f = new File(
															filePath);

													PoiItem item = new PoiItem();
													item.name = poiPictId;
													item.isActive = true;
													item.isDeleted = true;
													// The position comes from the DAO's next picture
													// slot for this name, and the timestamp from the
													// file's modification time.
													item.position = db
															.nextPicturePosition(poiPictId);
													item.setTimeMillis(f
															.lastModified());
													getApplicationContext();
													item.useCurrentLocation();

													// imageUrl is set only if savePicture reports
													// success, so a failed copy leaves the place without
													// a picture.
													if (CachedBitmapLoader
															.savePicture(
																	uri,
																	item,
																	getApplicationContext(),
																	false,
																	db,
																	false)) {
														// save poi picture
														place.imageUrl = poiPictId;
													}
												}
											}
										}

										// create the new place
										if (db.createPlace(place, false, lang,
												true, LocateOnMapActivity.this)) {
											String title = place.name;
											// After a successful insert, and only when
											// SessionFlags is disabled and the subject id is
											// 900000, the new attraction is looked up by its name
											// and its days are updated; a failed insert yields -1.
											if (!SessionFlags.getInstance().enabled
													&& place.subjectId == 900000) {
												this.attractionId = db.findAttractionIdByName(title);
												if (this.attractionId > 0) {
													db.getMainTrip();
													db.updateDays(
															this.attractionId,
															(ItemAccessChecker) LocateOnMapActivity.this);
												}
											}
										} else {
											errCode = -1;
										}

									}
								} catch (Exception e) {
									// Any exception in the save is logged and becomes -1.
									AppUtils.logException(e, false);
									errCode = -1;
								}
								return errCode;
							}
						}.execute();
						break;
					case MODIFY_A_PLACE:
					case LOCATION_ON_PICTURE:
						// Editing and picture modes return a Bundle under LOCATION_BUNDLE_KEY
						// holding the centre, the current zoom and the mode name, so the caller
						// can tell which request is answered.
						final Intent data = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putDouble("center_latitude_key",
								center.getLatitude());
						mBundle.putDouble("center_longitude_key",
								center.getLongitude());
						mBundle.putInt("com.velbevik.osm.views.zoom",
								mapFragment.getZoomLevel());
						mBundle.putString("MODE_KEY", mode.toString());
						data.putExtra("LOCATION_BUNDLE_KEY",
								mBundle);
	
						// Set the Activity's result to OK,
						// attaching the Bundle of extras and the zoom level
						setResult(RESULT_OK, data);
						finish();
						break;
					default:
						break;
					}
				}
			}
		});

		cityAreaSelector = (CityAreaSelectorFragment) getSupportFragmentManager()
				.findFragmentById(R.id.cityAreaFragment);

		searchQuery = extrasIntent.getString("MESSAGE_KEY_OF_SEARCH");
		place = PendingPoiHolder.getInstance().pendingPoi;
		// Missing extras fall back to unsetCoordinate for the centre, -1 for the tile and -100 for
		// the zoom.
		centerLatitude = extrasIntent.getDouble("center_latitude_key", unsetCoordinate);
		centerLongitude = extrasIntent.getDouble("center_longitude_key", unsetCoordinate);
		tileId = extrasIntent.getInt("com.velbevik.osm.views.tile", -1);
		mapPosition = getDatabase().findBoundingBoxTile(true, true,
				false); 
		// Kept aside so that a given centre equal to this default area's centre counts as no real
		// position in the geocoding test below.
		MapArea defaultPosition = mapPosition;
		zoomLevel = extrasIntent.getInt("com.velbevik.osm.views.zoom",
				-100);

		// Offline, the starting tile is chosen in order: the tile with id tileId if positive and
		// found, else the tile containing the given centre (both coordinates set), else
		// findBoundingBoxTile(true, true, true). Any exception is logged and the map keeps its
		// default.
		if (AppPreferences.getInstance(getApplicationContext()).offlineMode
				&& cityAreaSelector != null) {
			try {
				MapArea currentTile = null;
				if (tileId > 0) {
					currentTile = getDatabase().getBoundingBoxById(tileId);
				}
				if (currentTile == null) {
					if (centerLatitude != unsetCoordinate && centerLongitude != unsetCoordinate) {
						currentTile = getDatabase().getBoundingBoxAt(new a_2(
								centerLatitude, centerLongitude), true);
					} else {
						currentTile = getDatabase().findBoundingBoxTile(true,
								true, true);
					}
				}
				cityAreaSelector.onCitySelected(currentTile);
				updateMapPosition(currentTile, false);

			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}

		// Geocoding needs network, a pending place and no usable centre: both coordinates unset,
		// or a centre equal to the default area's centre. For example, extras of -500 and -500
		// pass the test. Otherwise a non-empty search query is shown and searched at once.
		if (AppUtils.isNetworkAvailable(getApplicationContext())
				&& place != null
				&& (centerLatitude == unsetCoordinate && centerLongitude == unsetCoordinate || (new a_2(
						centerLatitude, centerLongitude).equals(defaultPosition.getCenter())))) {

			final ProgressBar bar = (ProgressBar) findViewById(R.id.waitingGeolocPB);
			bar.setVisibility(View.VISIBLE);

			new AsyncTask<String, Void, a_2>() {

				@Override
				protected a_2 doInBackground(String... params) {
					return geocodeLocation();
				}

				@Override
				protected void onPostExecute(a_2 target) {
					if (!isFinishing()) {
						try {
							bar.setVisibility(View.GONE);
							AttractionDao dao = getDatabase();
							// With a valid license, the map moves to the tile containing the
							// geocoded point, else to the tile named after the place's city, else
							// to findBoundingBoxTile(true, true, true). Without one, the query is
							// only written into the field and no search runs.
							if (dao
									.isLicenseValid(dao.context
											.getString(R.string.ERROR_CODE_F_BY_CA_F))) {
								MapArea b = null;
								if (target != null) {
									b = dao.getBoundingBoxAt(target, true);
								} else if (place.city != null) {
									b = dao.findTileByName(place.city);
								}
								if (b == null) {
									updateMapPosition(
											dao.findBoundingBoxTile(true, true,
													true), false);
								} else {
									cityAreaSelector.onCitySelected(b);
									updateMapPosition(b, false);
								}
							} else {
								if (searchQuery != null
										&& searchQuery.length() > 0) {
									searchEditText.setText(searchQuery);
								}
							}
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}
						super.onPostExecute(target);
					}
				}

				// Joins houseNo, street, city and zip with spaces, nulls becoming empty text;
				// houseNo null and street "Bay Street" give " Bay Street ...". It asks for up to
				// two matches, returns the first with both coordinates, and yields null on error
				// or no match.
				private a_2 geocodeLocation() {
					try {
						Geocoder coder = new Geocoder(getApplicationContext(),
								Locale.getDefault());
						List<Address> addresses = coder
								.getFromLocationName(textOrEmpty(place.houseNo) + " "
										+ textOrEmpty(place.street) + " " + textOrEmpty(place.city) + " "
										+ textOrEmpty(place.zip), 2);

						if (addresses != null) {
							for (Address a : addresses) {
								if (a != null && a.hasLatitude()
										&& a.hasLongitude()) {
									return new a_2(a.getLatitude(),
											a.getLongitude());
								}
							}
						}

					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
					return null;
				}
			}.execute();

		} else if (searchQuery != null && searchQuery.length() > 0) {
			searchEditText.setText(searchQuery);
			GuideNavigator.showSearchResults(searchQuery,
					getSupportFragmentManager());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		place = null;
		searchQuery = null;
		searchEditText = null;
		cityAreaSelector = null;
	}

	/**
	 * These getters return null; only getMessageKey returns a key, the same one getQuery reads
	 * from settings.
	 */
	@Override
	public final String getFormat() {
		return null;
	}

	@Override
	public final String getBaseUrl() {
		return null;
	}

	@Override
	public final String getMessageKey() {
		return "user_message_key";
	}

	@Override
	public final String getStartDateKey() {
		return null;
	}

	@Override
	public final String getEndDateKey() {
		return null;
	}

	@Override
	public final String getCountry() {
		return null;
	}

	@Override
	public final String getGuideId() {
		return null;
	}

	@Override
	public final String getEmail() {
		return null;
	}

	@Override
	public final String getSelectionKey() {
		return null;
	}

	@Override
	public final String getFileName() {
		return null;
	}

	@Override
	public final String getGuideName() {
		return null;
	}

	@Override
	public final String getHash() {
		return null;
	}

	/**
	 * The area is stored even without a map fragment; the reload only happens once a fragment
	 * exists.
	 */
	private void updateMapPosition(MapArea mapPosition, boolean resetTileId) {
		this.mapPosition = mapPosition;
		if (mapFragment != null) {
			// onTitleChanged passes resetTileId as true, while the startup paths pass false.
			mapFragment.reloadMap(mapPosition, resetTileId);
		}
	}

	private static String textOrEmpty(Object value) {
		return value == null ? "" : value.toString();
	}

	@Override
	public final void onPoiSelected(int parentCat, int cat, int subject,
			String title) {
		// Only the parent category reaches the map; cat, subject and title are ignored, and the
		// search screen is then popped.
		if (mapFragment != null && !isFinishing()) {
			mapFragment.onOptionSelected(parentCat);
			GuideNavigator.popBackOrContinue(this, getSupportFragmentManager());
		}
	}

	@Override
	public final void onSuggestionSelected(SKSearchResult v, String selectedQuery) {
		// Unlike onPoiSelected, the back stack is popped even without a map fragment or while
		// finishing.
		if (mapFragment != null) {
			mapFragment.onSearchResult(v);
		}
		GuideNavigator.popBackOrContinue(this, getSupportFragmentManager());
	}

	@Override
	public final String getQuery() {
		return settings.getPref("user_message_key", "");
	}

	@Override
	public final void onLocationCheckRequired() {
		// Leaving through this callback reports RESULT_CANCELED with no data, so callers receive
		// no location.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public final void onPageAction(int messageKey, String stringToSave) {
		super.onPageAction(messageKey, stringToSave);
		// Message key 45 ends the screen the same way as a successful save: the creation toast,
		// then RESULT_OK.
		if (messageKey == 45) {
			MtripUtils.showStartToastResource(this,
					R.string.New_place_has_been_created);
	
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public final void onTitleChanged() {
		// Moves the map to getBoundingBox(true, true, true, false) and asks the fragment to reset
		// its tile id.
		updateMapPosition(getDatabase().getBoundingBox(true, true, true, false), true);
	}

	@Override
	public final boolean isEditable() {
		return true;
	}

	@Override
	public final boolean isEnabled() {
		return false;
	}
	
	@Override
	public final void onDatesSelected(int tripId, int startDateKey, int endDateKey) {
		DialogUtils.handleDatesSelected(this, tripId, startDateKey, endDateKey);
		GuideNavigator.getInstance().openTrip(this, true);
	}
	
}
