/*
 * Shows the user's latest trip and the suggested template itineraries in a recycler list that a
 * loader fills. On setup a background task prepares the database, and when no shared template is
 * stored it calls syncSuggestedFromWeb. That method downloads the suggestions through the
 * executor, rebuilds the template trips, their infos, visits and KML route files, and the task
 * then restarts the loader. The refresh button and swipe-to-refresh run the same sync in a
 * separate task. The first visible position is saved per guide on pause and restored once after
 * the next load.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.model.MediaInfo;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.dialog.DateSelectListener;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideSuggestedItineraryActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener, DateSelectListener, ListItemSelectionListener {
	private StickyListHeadersRecyclerGridView listView;
	SwipeRefreshLayout swipeRefresh;
	DateFormat dateFormat;
	/**
	 * Set when leaving for the guide screen after a location check, so onPause does not save again
	 * the position that was just cleared.
	 */
	private boolean skipSave;
	/**
	 * The initial load task. syncSuggestedFromWeb checks it before each step and stops once it is
	 * null or cancelled, so clearing it in onDestroy also halts a sync started by refresh.
	 */
	private AsyncTask<Void, Void, DayPlan> loadTask;
	private final ExecutorService executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
	Future<JSONArray> pendingFuture;
	/**
	 * Set to false only when the scroll state becomes idle.
	 */
	private boolean scrolling = true;

	String title;
	/**
	 * Filled from the main trip's start day number after the first load, or by onDateSelected when
	 * current is true.
	 */
	long selectedTripId;
	/**
	 * Filled from the main trip's end day number, or by onDateSelected when current is false.
	 */
	long suggestedTripId;

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Cancelling the load task makes its onCancelled cancel pendingFuture. Nulling the views
		// lets the null checks in later async callbacks skip UI work.
		dateFormat = null;
		if (loadTask != null) {

			loadTask.cancel(true);

		}
		loadTask = null;
		title = null;
		listView = null;
		swipeRefresh = null;
		pendingFuture = null;
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {

		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_suggested_itinerary_activity);
		dateFormat = AppUtils2.getMediumMonthDayFormat(getApplicationContext());
		findViewById(R.id.refreshBtn).setOnClickListener(new ItineraryRefreshClickListener(this));
		findViewById(R.id.onlineBtn).setOnClickListener(new ItineraryOnlineClickListener(this));
		swipeRefresh = ((SwipeRefreshLayout) findViewById(R.id.swiperefresh));
		swipeRefresh.setOnRefreshListener(new ItinerarySwipeRefreshListener(this));
		// The swipe distance that triggers a refresh comes from the shared settings.
		swipeRefresh.setDistanceToTriggerSync(settings.refreshTriggerDistance);
		listView = ((StickyListHeadersRecyclerGridView) this.findViewById(android.R.id.list));
		listView.setHasFixedSize(true);
		listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		// A pixel margin for the decoration, applied below every row and above the first row.
		final int margin = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
		listView.addItemDecoration(new ItineraryMarginDecoration(this, margin));
		// The task initialises the loader on the main thread and restarts it when done, so the
		// list fills only after the database step.
		final AsyncTask<Void, Void, DayPlan> task = new LoadSuggestedItineraryTask(this);
		loadTask = task;
		task.execute();
		final ToolBarFragment fragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
		fragment.highlightTab(R.id.myTripRL);
	}

	@Override
	protected void onPause() {

		// Only positions above zero are stored, because zero is where a fresh load starts anyway.
		if (!skipSave && listView != null && listView.getFirstVisibleItemPosition() > 0) {

			settings.saveSelection(selectionKey(), listView.getFirstVisibleItemPosition());

		}
		super.onPause();
	}

	@Override
	public final void onLocationCheckRequired() {

		// The saved position is dropped and skipSave blocks onPause from writing it back before
		// the guide screen opens.
		settings.clearSelection(selectionKey());
		skipSave = true;
		GuideNavigator.getInstance().openGuide(this);
	}

	@Override
	public final boolean shouldRegisterLocalReceiver() {

		return false;
	}

	@Override
	public final void onLocationResult(int status, int requestCode, Location location) {

	}

	public final void refresh() {

		// Each call starts a new task. The button listener skips this while the spinner shows, but
		// the swipe listener does not.
		new RefreshSuggestedItineraryTask(this).execute();
	}

	final void retryConnection() {

		// The checks run in order: internet first, then the upgrade dialog, then login state. Each
		// earlier check can stop the chain.
		if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {

			if (!showUpgradeDialog()) {

				if (AuthService.isLoggedIn(getApplicationContext())) {

					GuideNavigator.getInstance().openLoadTripWithParent(this, getIntent());

				} else {

					GuideNavigator.getInstance();
					// A facebook-session extra of 12111111 on request 34 calls this method again
					// from onActivityResult.
					GuideNavigator.openLoginMain(this, 12111111);
				}
			}
		}
	}

	/**
	 * Downloads the suggested itineraries and stores them locally.
	 *
	 * @return 0 when nothing was received or loading was stopped, -1 otherwise
	 */
	final int syncSuggestedFromWeb() {

		try {

			new DebugLog("get from web suggested");
			final Context context = getApplicationContext();
			final AttractionDao dao = getDatabase();
			final AuthService authService = new AuthService(context, dao);
			// Blocks the background thread until the fetch finishes. An interrupted or cancelled
			// wait lands in the outer catch, which returns -1.
			final JSONArray suggested = (JSONArray) executor.submit(new FetchSuggestedTripsCallable(this, authService, context)).get();
			// Returns 0 before any stored data is touched if the result is null or empty, the
			// activity is finishing, or the load task is missing or cancelled.
			if (suggested == null || suggested.length() <= 0 || isFinishing() || loadTask == null || loadTask.isCancelled()) {

				return 0;

			}
			if (!isFinishing()) {

				final StoragePaths storagePaths = StoragePaths.getInstance(context);
				SessionUtils.init(context);
				final String defaultPrivateCountryDirectory = storagePaths.getSuggestedDir(SessionUtils.getGuideCode());
				final File suggestedDir = new File(defaultPrivateCountryDirectory);
				// The guide's suggested files are deleted and the template trips reset before
				// rewriting, so an import stopped midway leaves only the entries written so far.
				if (suggestedDir.exists()) AppUtils2.deleteRecursive(suggestedDir);
				final int size = suggested.length();
				dao.resetTemplateTrips();
				for (int i = 0; i < size; ++i) {

					// This check runs for each entry. Once it fails, the loop keeps running but
					// does nothing with the remaining entries.
					if (!isFinishing() && loadTask != null && !loadTask.isCancelled()) {

						final DayPlan dayPlan = new DayPlan();
						try {

							// A failure in one entry is logged by the catch below, and the loop
							// moves on to the next entry.
							final JSONObject entry = suggested.optJSONObject(i);
							try {

								// KML files are downloaded only for entries with a positive id.
								// Each key of kml_urls is a day number, so key "2" gives the path
								// for day 2 of this trip. A download or number error is logged and
								// the trip is still saved.
								if (entry.has("kml_urls") && entry.optInt("id") > 0) {

									final JSONObject kmlUrls = entry.optJSONObject("kml_urls");
									for (final Iterator iterator = kmlUrls.keys(); iterator.hasNext(); ) {

										final String day = iterator.next().toString();
										final String url = kmlUrls.optString(day);
										final StoragePaths kmlPaths = StoragePaths.getInstance(context);
										SessionUtils.init(context);
										final String filePath = kmlPaths.getKmlPath(SessionUtils.getGuideCode(), entry.optInt("id"), Integer.valueOf(day));
										AppUtils2.downloadFile(url, filePath, context);

									}
								}
							} catch (Exception ignored) {

								AppUtils.logException(ignored, false);
							}
							// startIndex takes user_id, endIndex takes the server id, and
							// dayNumber takes the local key found for that id in ztrip.
							dayPlan.isDirty = true;
							dayPlan.title = entry.optString("name");
							dayPlan.startIndex = entry.optInt("user_id");
							dayPlan.endIndex = entry.optInt("id");
							int dayNumber = dao.getPkByShareId(dayPlan.endIndex, "ztrip");
							dayPlan.dayNumber = dayNumber;
							dayPlan.hasSchedule = entry.optBoolean("is_template");
							dayPlan.isEnabled = entry.optBoolean("is_active");
							dayPlan.duration = AppUtils2.toMillis(entry.optInt("nb_days"), entry.optInt("nb_hours"), entry.optInt("nb_minutes"));
							// updated_at is parsed as GMT with no zone suffix. If parsing fails,
							// the rest of this entry is skipped, including writing the trip.
							final SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							dtf.setTimeZone(TimeZone.getTimeZone("GMT"));
							dayPlan.lastModified = dtf.parse(entry.optString("updated_at")).getTime();
							dao.writeTrip(dayPlan, true);
							// For a trip that is new here, the key is 0 or less before the write,
							// so it is looked up again. Infos and visits then attach to that key.
							if (dayNumber <= 0) dayNumber = dao.getPkByShareId(dayPlan.endIndex, "ztrip");
							new StringBuilder("looking for entry ").append(i).append(" trip infos done ");
							final JSONArray tripInfos = entry.optJSONArray("trip_infos");
							if (tripInfos != null) {

								final int infoSize = tripInfos.length();
								// All infos go into one transaction. commitTransaction is reached
								// only if the loop finishes, and endTransaction runs in every
								// case.
								dao.beginTransaction();
								try {
								for (int k = 0; k < infoSize; ++k) {

									if (!isFinishing() && loadTask != null && !loadTask.isCancelled()) {

										new DebugLog(">>>>init ZTripInfo");
										final MediaInfo tripInfo = new MediaInfo();
										final JSONObject info = tripInfos.getJSONObject(k);
										// MediaInfo fields carry trip-info data: width holds the
										// info id, thumbUrl the name or the trip title, url the
										// language code, title the description, caption the theme,
										// and height the local trip key.
										tripInfo.width = info.optInt("id");
										final String name = info.optString("name");
										if (!AppUtils.isBlankString(name)) {

											tripInfo.thumbUrl = name;

										} else {

											tripInfo.thumbUrl = dayPlan.title;

										}
										tripInfo.url = AppUtils2.defaultIfEmpty(info.optString("language_code"), "");
										tripInfo.title = AppUtils2.defaultIfEmpty(info.optString("description"), "");
										tripInfo.caption = AppUtils2.defaultIfEmpty(info.optString("theme"), "");
										tripInfo.height = dayNumber;
										dao.saveTripInfo(tripInfo);

									}
								}
								dao.commitTransaction();
								} finally {
								dao.endTransaction();
								}
								new StringBuilder(">>>>looking for entry ").append(i).append(" visit done : ").append(infoSize);

							}

							final JSONArray tripVisits = entry.optJSONArray("visits");
							if (tripVisits != null) {

								// The trip's old visits are removed first, so a repeated sync does
								// not add them twice. This happens only when a visits array is
								// present.
								dao.deleteVisitsOfTrip(dayNumber);
								final int visitSize = tripVisits.length();
								dao.beginTransaction();
								try {
								for (int l = 0; l < visitSize; ++l) {

									if (!isFinishing() && loadTask != null && !loadTask.isCancelled()) {

										final JSONObject visit = tripVisits.optJSONObject(l);
										final int dayInPeriod = visit.optInt("period_type_id");
										final int dayNumberInVisit = visit.optInt("day_number");
										final int orderInPeriod = visit.optInt("order_in_period");
										// poi_id is mapped to the local attraction key in
										// zattraction before the visit is stored under the trip
										// key.
										dao.addVisit(dao.findPkOfIdmtrip(visit.optInt("poi_id"), "zattraction"), dayNumberInVisit, dayInPeriod, orderInPeriod, dayNumber, null);

									}
								}
								dao.commitTransaction();
								} finally {
								dao.endTransaction();
								}

							}
						} catch (Exception ignored) {

							AppUtils.logException(ignored, false);
						}
					}
				}
			}
		} catch (Exception ignored) {

			AppUtils.logException(ignored, false);
		}
		// Reached whenever the early exit was not taken, including after errors that were logged
		// inside.
		return -1;
	}

	private String selectionKey() {

		// Keyed by class name and guide code, so each guide keeps its own saved position.
		final String name = getClass().getName();
		SessionUtils.init(getApplicationContext());
		return "current_selection_" + name + "_" + SessionUtils.getGuideCode();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request 30 opens the trip screen and finishes whatever the result code. Any other
		// request needs RESULT_OK to continue.
		switch (requestCode) {

			case 30: {

				GuideNavigator.getInstance().openTrip(this, true);
				finish();
				return;
			}

			default:
				if (resultCode != RESULT_OK) return;
		}
		switch (requestCode) {

			case 34: {

				if (data != null) {

					// Request 34 acts on the facebook-session extra: 30 opens the trip screen and
					// 12111111 retries the connection.
					switch (data.getIntExtra("facebook-session", -1)) {

						case 30:
							GuideNavigator.getInstance().openTrip(this, true);
							finish();
							break;

						case 12111111:
							retryConnection();
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

		// Any state other than idle counts as scrolling.
		scrolling = scrollState != SCROLL_STATE_IDLE;
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public final void onItemSelected(int itemSourceId, int selectedItemId) {

		// Only source 1045 is handled. Item 12111111 turns on trip edit mode, and 12111112 opens
		// the trip genius with request 30, which onActivityResult handles.
		if (itemSourceId == 1045) {

			switch (selectedItemId) {

				case 12111111: {

					GuideNavigator.getInstance().setTripEditMode(this, true);
					break;
				}

				case 12111112: {

					GuideNavigator.getInstance().openTripGenius(this, false, 30);
					break;
				}
			}
		}
	}

	@Override
	public final void onDateSelected(long id, boolean current) {

		if (current) {

			selectedTripId = id;

		} else {

			suggestedTripId = id;

		}
		// Restarting reruns the loader with a fresh load even if one was already delivered.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<ArrayList<SuggestedItineraryItem>> onCreateLoader(int i, Bundle bundle) {

		return new SuggestedItineraryLoader(this, this);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {

		final ArrayList<SuggestedItineraryItem> list = (ArrayList<SuggestedItineraryItem>) data;
		// A null or empty list clears the adapter, so the list shows nothing.
		if (!isFinishing() && listView != null) {

			if (list != null && !list.isEmpty()) {

				listView.setAdapter(new SuggestedItineraryAdapter(this, list));
				final String key = selectionKey();
				final int selectionPosition = settings.getSelectionPosition(key);
				final int size = list.size();
				// A saved position is used only if it lies inside the new list. For example, a
				// saved 5 with 4 items resets to the top. A used position is cleared, so the next
				// load starts at the top.
				if (selectionPosition > 0 && size > 0 && selectionPosition < size) {

					listView.scrollToPositionSafe(selectionPosition);
					settings.clearSelection(key);

				} else {

					listView.resetScrollPosition();
				}
			} else {

				listView.setAdapter((RecyclerView.Adapter) null);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

		if (!isFinishing() && listView != null) {

			// Drops the adapter so the list holds no reference to the reset data.
			listView.setAdapter((RecyclerView.Adapter) null);
		}
	}
}
