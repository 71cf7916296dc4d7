/*
 * Base fragment that owns a map of type T and brings it up in two stages. After the activity is
 * created, a background task reads settings, builds the map, may show the DAO bounding box and
 * calls onMapPrepared. Back on the main thread it attaches the view, shows the region if not
 * already shown, saves state, notifies the host, refreshes and resumes, stopping once the fragment
 * starts closing. The map field is shared between those threads. Later location results, pause,
 * resume and destroy act on it, and subclasses supply the layout, views, map creation and data
 * load tasks.
 */
package com.velbevik.view.fragment.map;

import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.dao.AttractionDao;
import com.velbevik.map.MtripMap;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.datepicker.TitleListener;
import com.velbevik.view.fragment.IntResultListener;
import com.velbevik.view.fragment.LocationAwareFragment;
import com.velbevik.view.map.BalloonMapFragment;
import com.skobbler.ngx.search.SKSearchResult;

public abstract class AbstractMapFragment<T extends MtripMap> extends
		LocationAwareFragment implements TitleListener, IntResultListener {

	/**
	 * Assigned on the background thread in startLoading and cleared by destroyMap, so it is null
	 * before loading finishes and after destruction.
	 */
	protected T map;

	/**
	 * At most one load is kept; executeLoadTask cancels the previous task before replacing it.
	 */
	private MapLoadTask loadTask;
	/**
	 * Kept only so onDestroy can cancel a startup that has not finished.
	 */
	private AsyncTask<Void, Void, Boolean> startupTask;
	/**
	 * -1 means no load has started; executeLoadTask stores the start time and onDestroy resets it.
	 */
	private long lastLoadTime = -1L;

	public final T getMap() {
		return map;
	}

	@Override
	public void onDestroy() {
		new DebugLog("onDestroy.child==> " + this.getClass().toString());
		super.onDestroy();
		if (startupTask != null) {
			// With cancel(false) a running doInBackground finishes, but AsyncTask then calls
			// onCancelled instead of onPostExecute, which destroys any map the task built.
			startupTask.cancel(false);
			startupTask = null;
		}
		destroyMap();
		cancelLoadTask();
		lastLoadTime = -1L;
	}

	private void destroyMap() {
		// Exceptions from map.destroy are logged, so onDestroy still goes on to cancel the load
		// task.
		try {
			if (map != null) {
				map.destroy();
			}
			map = null;
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	private void cancelLoadTask() {
		if (loadTask != null) {
			loadTask.cancelLoad();
			loadTask = null;
		}
	}

	/**
	 * Lets a subclass drop the load still running.
	 */
	final void cancelLoad() {
		cancelLoadTask();
	}

	@Override
	public void onBearingChanged(float newBearing) {
	}

	@Override
	public final void onLocationResult(final int requestId, int errorCode,
			final Location response) {
		super.onLocationResult(requestId, errorCode, response);
		try {
			// Results are dropped when there is no map or the fragment is closing.
			if (map != null && !isClosing()) {
				// Code 121120 reports a null location and skips the arrival check.
				if (errorCode == 121120) {
					map.reportLocation(null);
				} else {
					final AttractionDao dao = getDao();
					// Nothing below runs unless checkArrival returns true for this location.
					if (((AbstractMtripActivity) getActivity()).checkArrival(response,
							dao, false)) {
						// Dispatch by code: 434121 reports and recenters, 43411 only reports, 3992
						// reports and recenters only when GPS_MODE is 2. Any other code with
						// GPS_MODE 2, say 0, animates at the current zoom and then reports.
						if (errorCode == 434121) {
							map.reportLocation(response);
							updateLocation(response);
						} else if (errorCode == 43411) {
							map.reportLocation(response);
						} else if (errorCode == 3992) {
							map.reportLocation(response);
							// With no GPS_MODE stored, getInt returns 121120, not 2, so the map is
							// not recentered.
							if (imageLoader.getInt("GPS_MODE", 121120) == 2) {
								updateLocation(response);
							}
						} else if (imageLoader.getInt("GPS_MODE", 121120) == 2) {
							// update map location only if auto update location
							// switch is on
							map.animateToLocation(response, map.getZoomLevel2());
							map.reportLocation(response);
						} else {
							map.reportLocation(response);
						}
					}
				}
			}
		} catch (Exception e) {
			// The cast of getActivity() can throw here; this catch logs such exceptions instead of
			// letting them escape.
			AppUtils.logException(e, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		prepareViews();
		hideZoomButtons(view);
	}

	protected void startLoading() {
		final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected final void onPreExecute() {
			}

			@Override
			protected final void onCancelled() {
				// Runs instead of onPostExecute after cancellation, so a map built in
				// doInBackground is released rather than attached.
				destroyMap();
			}

			@Override
			protected final void onPostExecute(final Boolean result) {
				// A false result skips every step, including attaching the map.
				if (isClosing() || !result) {
					return;
				}
				if (map != null && !isClosing()) {
					attachMapView();
					// showRegion runs here only when shouldLoadMap is false. When it is true the
					// background step has already shown the region, except for BalloonMapFragment,
					// which skips that step.
					if (!shouldLoadMap()) {
						final MapArea boundingBox = getDao()
								.getOrCreateBoundingBox(true, true);
						map.showRegion(boundingBox, false, false);
					}
					// isClosing is tested again before each later step so nothing more runs on the
					// host once closing begins.
					if (!isClosing()) {
						saveMapState();

						if (!isClosing()) {
							notifyHost();
							if (!isClosing()) {

								map.refresh();
							}
						}
					}
					// resume runs whenever the map exists, even if closing began after the first
					// check.
					map.resume();
				} else if (map == null && !isClosing()) {
					// map is null here when createMapView failed or returned null.
					onMapUnavailable();
				}
			}

			@Override
			protected final Boolean doInBackground(final Void... params) {
				return loadMapInBackground();
			}

			private Boolean loadMapInBackground() {
				boolean retVal = false;
				try {
					// The result comes from loadMapSettings or is set false by the outer catch; a
					// failure in createMapView is only logged.
					retVal = loadMapSettings();
					try {
						map = createMapView();
					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
					// BalloonMapFragment instances skip the region setup and onMapPrepared on this
					// thread.
					if (!(AbstractMapFragment.this instanceof BalloonMapFragment)) {
						if (shouldLoadMap()) {
							final MapArea boundingBox = getDao()
									.getOrCreateBoundingBox(true, true);
							map.showRegion(boundingBox, false, false);
						}
						onMapPrepared();
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
					retVal = false;
				}
				return retVal;
			}
		};
		startupTask = task;
		// Runs once per onActivityCreated; onDestroy cancels it through startupTask.
		task.execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startLoading();
	}

	/**
	 * true shows the region on the background thread; false defers it to onPostExecute after
	 * attachMapView.
	 */
	protected boolean shouldLoadMap() {
		return true;
	}

	protected void onMapPrepared() {

	}

	protected void onMapUnavailable() {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (map != null) {
			map.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (map != null) {
			map.pause();
			// storeMapPosition receives getFragmentClass(), the same class that names the keys
			// below.
			DialogUtils.storeMapPosition(map, getFragmentClass(), imageLoader,
					getAppContext());
		}
	}

	/**
	 * @return latitude key
	 */
	protected final String latitudeKey(final String userId) {
		// For a fragment class named a.B and user id 7 this gives "latitude_a.B_7"; the other two
		// keys follow the same pattern.
		return "latitude_" + getFragmentClass().getName() + "_" + userId;
	}

	/**
	 * @return longitude key
	 */
	protected final String longitudeKey(final String userId) {
		return "longitude_" + getFragmentClass().getName() + "_" + userId;
	}

	/**
	 * @return zoom level key
	 */
	protected final String zoomLevelKey(final String userId) {
		return "zoomLevel_" + getFragmentClass().getName() + "_" + userId;
	}

	protected abstract void saveMapState();

	/**
	 * Overriding this lets a subclass read and write position keys under another class name.
	 */
	public Class getFragmentClass() {
		return getClass();
	}

	protected final boolean hasSavedPosition() {
		// init is called first because getUserId is read right after it.
		SessionUtils.init(getAppContext());
		final String userId = SessionUtils.getUserId();
		// True only when latitude, longitude and zoom are all stored for the current user.
		return imageLoader.contains(latitudeKey(userId))
				&& imageLoader.contains(longitudeKey(userId))
				&& imageLoader.contains(zoomLevelKey(userId));
	}

	/**
	 * Reloads the map.
	 * 
	 * @param region
	 *            the area to show.
	 */
	public final void reloadMap(final MapArea region, final boolean async) {
		// With async false, or no map, the call does nothing.
		if (async && map != null) {
			map.showRegion(region, true, true);
		}
	}

	protected abstract void notifyHost();

	@Override
	public boolean isSuppressed() {
		return map == null || isClosing();
	}

	/**
	 * Update map view
	 * 
	 * @param response
	 *            - new location
	 */
	public final void updateLocation(final Location response) {
		// No null check here; onLocationResult calls it only after checking that map is not null.
		map.showLocation(response, map.getZoomLevel2());
	}

	protected final void executeLoadTask(final MapArea where,
			final Object[] args) {
		if (lastLoadTime >= 1) {
			System.currentTimeMillis();
		}
		// The time is stored before the previous task is cancelled and replaced.
		lastLoadTime = System.currentTimeMillis();
		cancelLoadTask();
		loadTask = createLoadTask(where);
		// args are handed to the new task's doInBackground.
		loadTask.execute(args);
	}

	protected abstract MapLoadTask createLoadTask(final MapArea where);

	public org.mapsforge.a.a.a_2 getCenter() {
		return map == null ? null : map.getMapCenter();
	}

	public int getZoomLevel() {
		// The cast drops the fraction, so zoom 14.7 gives 14; -1 means no map.
		return map == null ? -1 : (int) map.getZoomLevel2();
	}

	/**
	 * Shows the location to the user on the map.
	 */
	public abstract void showLocation(Location loc, String userId,
			int zoomLevel, int markerId, String label, boolean hidden,
			boolean animate);

	/**
	 * Load cursor data.
	 * 
	 * @param cur
	 *            the cursor to load.
	 */
	public void loadCursorData(final Cursor cur) {
	}

	protected abstract void hideZoomButtons(final View theView);

	/**
	 * Sets the zoom level.
	 * 
	 * @param level
	 *            the new zoom level.
	 */
	public abstract void setZoom(float level);

	/**
	 * @return the map fragment layout id.
	 */
	protected abstract int getLayoutId();

	/**
	 * Called from onViewCreated, before startLoading begins.
	 */
	protected abstract void prepareViews();

	/**
	 * Runs on the startup background thread; its result decides whether onPostExecute continues.
	 */
	protected abstract boolean loadMapSettings();

	public boolean onOptionSelected(int itemId) {
		return false;
	}

	/**
	 * Called on the startup background thread, not the UI thread.
	 */
	public abstract T createMapView();

	protected abstract void attachMapView();

	public void onSearchResult(SKSearchResult location) {
	}

	public void onVisibilityChanged(boolean isBright) {
	}

	@Override
	public final void onTitleChanged() {
		// The map is reloaded only when the DAO returns a bounding box.
		final MapArea bbox = getDao().getBoundingBox(true, true,
				true, false);
		if (bbox != null) {
			reloadMap(bbox, true);
		}
	}

	@Override
	public final boolean isEditable() {
		return true;
	}

	@Override
	public final boolean isEnabled() {
		return false;
	}

	public void onReset() {
		// nothing to do here
	}

	@Override
	public void onResult(int requestId) {
		// nothing to do here
	}
}
