/*
 * Shows the guide's points of interest in a sticky-header recycler grid, fed by a cursor from
 * loader 0 (GuideBrowserLoader), with a search bar, a category selection and a city filter.
 * onActivityCreated starts LoadStateTask, and loadState reads the subject, the chosen categories,
 * the city and the sort key from imageLoader. Those keys are scoped by the check-in list class,
 * the session suffix and, for some, categoryId. Each filter or search change stores its value and
 * calls reloadLoader, and onLoadFinished swaps the new cursor into the adapter and restores the
 * search bar on the first load. Tapping a row hands the list's state to the page activity through
 * openPage.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.BrowserMode;
import com.velbevik.model.DayPlan;
import com.velbevik.model.EventOrTour;
import com.velbevik.session.AppSession;
import com.velbevik.session.AppState;
import com.velbevik.storage.StoragePaths;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.adapter.PremiumBannerHolder;
import com.velbevik.view.fragment.PreviousFooterFragment;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.velbevik.view.browse.GuideBrowserCheckInListActivityNew;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.BasePrefsFragment;
import com.velbevik.view.fragment.PoiSelectionListener;
import com.velbevik.view.fragment.dialog.CheckInModeHost;
import com.velbevik.view.fragment.dialog.CityPickerHost;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.recycler.decoration.ItemSpacingDecoration;
import com.velbevik.view.recycler.decoration.StickyHeaderDecoration;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Base list fragment of the guide browser in check-in mode.
 */
public class GuideBrowserListFragment extends BasePrefsFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, PageUrlSource, PageActionListener, CheckInModeHost, CityPickerHost, PoiSelectionListener {
	
	/**
	 * The subject that loadState looks up from categoryId.
	 */
	protected EventOrTour guideModel;
	protected int categoryId;
	/**
	 * Ids of the chosen categories, parsed from and joined back into the getGuideId() preference;
	 * empty means every category.
	 */
	protected ArrayList<Integer> selectedIds = new ArrayList<>();
	/**
	 * The chosen city as stored under getEmail(): empty for all cities, "_none_" for the Others
	 * entry.
	 */
	String municipalityKeyValue;
	
	public CursorAdapterBase adapter;
	protected ViewGroup noItemLayout;
	protected AddRemoveButtonTextView addRemoveButton;
	// Boolean
	protected boolean gpsEnabled, offlineMode, skipSave = false, searchOpen = false, firstLoad = true;
	protected Date lastRefreshDate;
	protected StickyListHeadersRecyclerGridView recyclerView;
	protected EditText searchEditText;
	protected String searchText;
	protected int pendingPoiId, dayIndex, dayPeriod, tripId;
	/**
	 * First visible row, read from preferences in initSearch and taken again before each reload
	 * that should keep the position.
	 */
	int savedPosition;

	/**
	 * Answers of MtripUtils.isOpenAt per row id, kept until onDestroy.
	 */
	private SparseBooleanArray visibilityCache = new SparseBooleanArray();

	protected Location lastLocation;
	protected LayoutInflater layoutInflater;
	protected View cancelSearchButton, topBanner, displayButtonLayout, mapButton;
	View searchAddPoiLayout;
	InputMethodManager	inputMethodManager;
	StaggeredGridLayoutManager staggeredLayoutManager;
	protected int mainColor, greyColor;

	DayPlan currentMunicipality;

	protected View municipalityLayout;
	TextView municipalityText;

	/**
	 * Mirrors searchOpen for the views: showSearch and hideSearch each act only when this flag
	 * holds the opposite state, so repeated calls do nothing.
	 */
	boolean searchHidden = false;

	/**
	 * Set from whether selectedIds is empty in loadState, and from the checkbox value in
	 * setShowAll.
	 */
	boolean allCities = true;

	/** Rows use the new layouts; the minimal one when isMinimalLayout says so. */
	static boolean useNewLayout;
	/** The mode the list was opened in (adding to the trip, choosing an accommodation, ...). */
	AccommodationType addMode;
	/** The list adds to the trip; rows then show trip marks and no favourite mark. */
	boolean tripMode;
	/** Rows can be selected for removal; selectedPoiId is the selected one, -1 for none. */
	boolean editMode;
	int selectedPoiId = -1;
	/** The saved sort key; "cityArea.name" groups the rows by city area, else by municipality. */
	String groupBy;

	/**
	 * Wires the list and the search views, and does nothing while the fragment has no view. The
	 * layout manager has one span in vertical orientation. The adapter is created only once, so
	 * both decorations, which need it to place headers and spacing, share the adapter that later
	 * receives the cursors.
	 */
	final void initViews() {
		View view = getView();
		if (view != null) {
			view.findViewById(R.id.addNewPoiBtn).setOnClickListener(new AddNewPoiClickListener(this));
			recyclerView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.guideBrowserLV);
			recyclerView.setBackgroundColor(AppUtils.getColor(getAppContext(), R.color.light_light_gray));
			recyclerView.setHasFixedSize(false);
			staggeredLayoutManager = new StaggeredGridLayoutManager(1, 1);
			staggeredLayoutManager.invalidateSpanAssignments();
			recyclerView.setLayoutManager(staggeredLayoutManager);
			recyclerView.prepareLayout();
			if (adapter == null) {
				adapter = createAdapter();
			}
			StickyHeaderDecoration headerDecoration = new StickyHeaderDecoration(adapter);
			recyclerView.addItemDecoration(headerDecoration);
			recyclerView.addItemDecoration(new ItemSpacingDecoration((int) getResources().getDimension(R.dimen.md_icon_margin), adapter));
			mapButton = view.findViewById(R.id.mapBtn);
			noItemLayout = (ViewGroup) view.findViewById(R.id.noItemLL);
			if (noItemLayout != null) {
				noItemLayout.setVisibility(View.GONE);
			}
			searchEditText = (EditText) view.findViewById(R.id.searchEditText);
			displayButtonLayout = view.findViewById(R.id.displayBtnLL);
			displayButtonLayout.setOnClickListener(new DisplayClickListener(this));
			view.findViewById(R.id.searchITV).setOnClickListener(new SearchOpenListener(this));
			topBanner = view.findViewById(R.id.TopBanner);
			cancelSearchButton = view.findViewById(R.id.cancelSearchBtn);
			cancelSearchButton.setOnClickListener(this);
			searchEditText.setOnTouchListener(new SearchTouchListener(this));
			searchAddPoiLayout = view.findViewById(R.id.searchAddPoiInListLL);
			searchAddPoiLayout.setVisibility(View.GONE);
			searchAddPoiLayout.setOnClickListener(this);
			view.findViewById(R.id.searchAddPoiBtn).setOnClickListener(this);
			searchEditText.setOnKeyListener(new SearchKeyListener(this));
			municipalityLayout = view.findViewById(R.id.municipalityBtnLL);
			municipalityText = (TextView) view.findViewById(R.id.textDisplayMuniBtnTV);
			if (municipalityLayout != null) {
				municipalityLayout.setVisibility(View.GONE);
			}
		}
	}

	// restores the saved search state only once
	final void initSearch() {
		// prefsLoaded makes the restore run once per fragment instance.
		if (!prefsLoaded) {
			prefsLoaded = true;
			searchText = imageLoader.getString(messageKey(), "");
			savedPosition = imageLoader.getInt(selectionKey());
			searchOpen = imageLoader.getBoolean(searchOpenKey(), false);
			// searchHidden starts as true, matching the initial layout with the search bar closed,
			// because showSearch() and hideSearch() act only when the flag says the other state is current.
			searchHidden = true;
			// The stored search text is cleared right after it is read, so it is restored only
			// once unless it is saved again.
			imageLoader.putString(messageKey(), "");
			// The text is appended before the watcher is added, so restoring it does not trigger
			// the watcher.
			searchEditText.append(searchText);
			View cleanButton = getView().findViewById(R.id.cleanITV);
			cleanButton.setOnClickListener(this);
			searchEditText.addTextChangedListener(new SearchTextWatcher(this, cleanButton));
		}
	}

	/**
	 * Takes the new cursor even when it is null and re-enables the display button either way;
	 * nothing is touched once the activity is finishing.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		new DebugLog("onLoadFinished");
		if (!isFinishing()) {
			adapter.changeCursor(cursor);
			if (cursor != null && !isFinishing() && recyclerView != null) {
				if (!isFinishing()) {
					displayButtonLayout.setEnabled(true);
				}

				// The add-a-place prompt shows only for an open search whose text matched no rows:
				// the search "xyz" with 0 rows shows it, while an empty text or any match hides
				// it.
				if(searchAddPoiLayout != null){
					if(searchOpen && searchText.length() > 0 && adapter.getItemCount() <= 0){
						searchAddPoiLayout.setVisibility(View.VISIBLE);
					}
					else{
						searchAddPoiLayout.setVisibility(View.GONE);
					}
				}

				// Only the first result applies the restored searchOpen flag; hideSearch(false)
				// skips a reload because this result is already current.
				if (firstLoad) {
					// restore search state
					firstLoad = false;
					if(searchOpen){
						showSearch();
					}
					else{
						hideSearch(false);
					}
				}
				 
			} else {
				if (!isFinishing()) {
					displayButtonLayout.setEnabled(true);
				}
			}
		}

	}

	/**
	 * A positive trip id loads the picture remotely, from a path built from that id and the
	 * URL-encoded symbol, into the active pictures directory; zero or a negative id loads it
	 * locally by symbol. An id of 42 goes remote, 0 goes local.
	 */
	protected final void loadImage(final ImageView view, final String symbol, final int idTrip) {
		if (!isFinishing()) {
			if (idTrip > 0) {
				String picturePath = "https://cdn.travel-guide.example/img/"
						+ idTrip
						+ "/original/"
						+ Synchronisation.urlEncode(symbol);
				getPictureLoader().loadRemoteImage(symbol,
						picturePath,
						view,
						getAppContext(), false,
						StoragePaths.getInstance(getAppContext()).getActivePicturesDir(getAppContext()), true);
			} else {
				getPictureLoader().loadLocalImage(symbol, view, getAppContext(),
						false, !showPhotos, false, true);
			}	
		}
	}

	@Override
	public final boolean onSearchRequested() {
		showSearch();
		return false;
	}
	
	@Override
	public final void onPageSelected(final int pageIndex, final String url) {}
	
	@Override
	public final void onPageClosed(final int pageIndex) {}

	/**
	 * Only the closed-for-this-period "add it anyway" action starts SyncDataTask; other actions
	 * are ignored.
	 */
	@Override
	public final void onPageAction(final int actionResId, final String message) {
		if (actionResId == R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__) {
			new SyncDataTask(this).execute();
		}
	}
	
	/**
	 * Destroys loader 0 and drops the held views, models and caches after super.onDestroy.
	 * isPoiUpdated must not run after this, because visibilityCache is set to null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		lastRefreshDate = null;
		getLoaderManager().destroyLoader(0);
		noItemLayout = null;
		adapter = null;
		lastLocation = null;
		if (recyclerView != null) {
			recyclerView = null;
		}
		addRemoveButton = null;
		searchEditText = null;
		currentMunicipality = null;
		searchText = null;
		layoutInflater = null;
		cancelSearchButton = null;
		topBanner = null;
		displayButtonLayout = null;
		mapButton = null;
		searchAddPoiLayout = null;
		if(visibilityCache != null){
			visibilityCache.clear();
			visibilityCache = null;
		}
		inputMethodManager = null;
		staggeredLayoutManager = null;
		guideModel = null;
		municipalityKeyValue = null;
		municipalityText = null;
		municipalityLayout = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_browser_list_activity_check_in_mode, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		greyColor = AppUtils.getColor(getAppContext(), R.color.TGLightGreyColor);

		mainColor = AppUtils.getColor(getAppContext(), R.color.mainColor);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog log = new DebugLog("init guide browser list activity");
		new LoadStateTask(this, log).execute();
	}

	// The main list keeps no data of its own to reset; the check-in list does the same.
	public void initData() {
	}

	// Back first closes an open search; with the search closed the activity handles it.
	public boolean onBackPressed() {
		// The flag is read before hideSearch clears it, so the result is true when this press
		// closed the search and false when the activity should handle it.
		final boolean open = searchOpen;
		if (open) {
			hideSearch(true);
		}
		return open;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(displayButtonLayout != null){
			displayButtonLayout.setEnabled(true);
		}
	}
	
	/**
	 * The first visible row is saved only when skipSave is off and a row is visible; a negative
	 * position keeps the earlier saved value.
	 */
	@Override
	public void onPause() {
		// Save position
		if (!skipSave && recyclerView != null && recyclerView.getFirstVisibleItemPosition() >= 0) {
			imageLoader.putInt(selectionKey(),
					recyclerView.getFirstVisibleItemPosition());
		}
		super.onPause();
	}
	

	/**
	 * Order matters: categoryId is read before the other keys, because getGuideId(), getEmail()
	 * and getCountry() put it into their names. allCities is true when no category ids were
	 * stored, and tripMode is true for both add-to-trip modes.
	 */
	public void loadState(){
		lastRefreshDate = Calendar.getInstance().getTime();

		gpsEnabled = AppPreferences.getInstance(getAppContext()).useKilometers;
		offlineMode = imageLoader.isOfflineMode();

		categoryId = imageLoader.getInt(getFormat());

		AppUtils2.parseIntList(imageLoader.getString(getGuideId(), ""), selectedIds);

		municipalityKeyValue = imageLoader.getString(getEmail(), "");
		allCities = selectedIds.isEmpty();

		guideModel = getDatabase().getSubjectDetails(categoryId);

		groupBy = imageLoader.getString(getCountry(), "");
		addMode = AppState.getInstance().accommodationType;
		tripMode = addMode == AccommodationType.ADD_TO_MY_TRIP || addMode == AccommodationType.ADD_TO_MY_TRIP_FROM_FAVORITE;
	}

	/** True once the guides are loaded: rows then take the minimal layout. */
	final boolean isMinimalLayout() {
		return imageLoader.isGuidesLoaded();
	}

	/** The premium banner row. */
	final RecyclerView.ViewHolder createEmptyViewHolder() {
		View bannerView = getInflater().inflate(R.layout.upgrade_to_premium_banner, null);
		PreviousFooterFragment.bindFooter(bannerView, (AbstractMtripActivity) getActivity());
		return new PremiumBannerHolder(bannerView);
	}

	/** Opens the tapped row's page. */
	final void onPoiClicked(int poiId, int position) {
		// Stores the tapped id and position under the list's own keys, then opens the page with
		// the search text only while the search is open, sorted by "distance".
		imageLoader.putInt(getFileName(), poiId);
		imageLoader.putInt(getGuideName(), position);
		openPage(getActivity(), categoryId, poiId, position, AppUtils2.joinIntList(selectedIds), searchOpen ? searchText : "", "distance");
	}

	/**
	 * Opens the guide list's page (GuideHtmlPoiBrowserActivity) at a row of the list or of its
	 * map. The page reads the subject, the place and the row under its own keys: origin, list
	 * class and session key, as TourActivityViewHolder writes them; and its rows are the list's
	 * when it queries them as the list or the map does: the same categories, search and order
	 * (the list's nearest first, GuideBrowserLoader; the map's sortMode).
	 */
	public static void openPage(Activity activity, int subjectId, int poiId, int position, String categories, String search, String sort) {
		// A null mode falls back to GUIDE. With ADD_TO_MY_TRIP and subject 7, the subject, row and
		// position keys end in "_ADD_TO_MY_TRIP_" plus the list class name and session key. The
		// sort and category keys end in "_ADD_TO_MY_TRIP_7_" plus the session key, and the search
		// goes under "mess" followed by the mode and session key.
		AccommodationType mode = AppState.getInstance().accommodationType != null ? AppState.getInstance().accommodationType : AccommodationType.GUIDE;
		AppPreferences prefs = AppPreferences.getInstance(activity.getApplicationContext());
		// SessionUtils.init runs before currentKey is read for the keys below.
		SessionUtils.init(activity.getApplicationContext());
		String keys = "_" + mode + "_" + GuideBrowserListActivityNew.class.getName() + "_" + SessionUtils.currentKey();
		prefs.setInt("KY_CURRENT_SUBJECT" + keys, subjectId);
		prefs.setInt("id_poi_key_of_br" + keys, poiId);
		prefs.setInt("CURRENT_POSITION_POI" + keys, position);
		String subjectKeys = "_" + mode + "_" + subjectId + "_" + SessionUtils.currentKey();
		prefs.setString("optComp_new" + subjectKeys, sort);
		prefs.setString("current_category_key" + subjectKeys, categories);
		prefs.setString("mess" + mode + "_" + SessionUtils.currentKey(), search);
		// the page goes back to this list, and adds to the trip, by the list's mode
		switch (mode) {
			case ACCOMODATION:
				AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER_ACCO;
				break;
			case ADD_TO_MY_TRIP:
				AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER_ADD_TO_MY_TRIP;
				break;
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE;
				break;
			case FAVORITE_LIST:
				AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER_FAVORITE;
				break;
			default:
				AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER;
		}
		GuideNavigator.getInstance().openHtmlPoi(activity, GuideHtmlPoiBrowserActivity.class);
	}

	final void onSelectionChanged() {
		adapter.notifyDataSetChanged();
	}

	final void onItemDeleted() {
		refreshPosition();
	}

	/** Leaves the map mode: the list is loaded again. */
	public void showList() {
		reloadLoader();
	}


	/**
	 * Restarting loader 0 drops the current query and calls onCreateLoader again, so the new
	 * GuideBrowserLoader sees the current filters and search.
	 */
	protected final void reloadLoader() {
		getLoaderManager().restartLoader(0, null, this);
	}

	public static boolean isSearchEnabled(){
		return true;
	}

	CursorAdapterBase createAdapter() {
		return new PoiListAdapter(this, 0);
	}

	/**
	 * Key of the subject id. Like the other key methods, it ends with the check-in list class name
	 * and the session suffix, so each session keeps its own values; getCountry(), getGuideId() and
	 * getEmail() also include categoryId, giving each subject its own sort, categories and city.
	 */
	@Override
	public final String getFormat() {
		SessionUtils.getInstance(getAppContext());
		return "KY_CURRENT_SUBJECT_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_" + SessionUtils.getKeySuffix();
	}
	
	@Override
	public String getBaseUrl() {
		SessionUtils.getInstance(getAppContext());
		return "KY_MAP_MODE_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_"
				+ SessionUtils.getKeySuffix();
	}

	final String searchOpenKey(){
		SessionUtils.getInstance(getAppContext());
		return "is_search_open_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_" + SessionUtils.getKeySuffix();
	}

	final String messageKey(){
		SessionUtils.getInstance(getAppContext());
		return "mess_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_" + SessionUtils.getKeySuffix();
	}
	
	@Override
	public final String getCountry() {
		SessionUtils.getInstance(getAppContext());
		return "optComp_new_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_" + categoryId + "_"
				+ SessionUtils.getKeySuffix();
	}
	
	@Override
	public final String getGuideId() {
		SessionUtils.getInstance(getAppContext());
		return "current_category_key_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_" + categoryId + "_"
				+ SessionUtils.getKeySuffix();
	}
	
	@Override
	public final String getEmail() {
		SessionUtils.getInstance(getAppContext());
		return "current_municipality_key_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_" + categoryId + "_"
				+ SessionUtils.getKeySuffix();
	}
	
	/**
	 * Key of the first visible row saved in onPause and read in initSearch.
	 */
	public final String selectionKey() {
		SessionUtils.getInstance(getAppContext());
		return "current_selection_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_" + SessionUtils.getKeySuffix();
	}
	
	@Override
	public final String getFileName() {
		SessionUtils.getInstance(getAppContext());
		return "id_poi_key_of_br_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_" + SessionUtils.getKeySuffix();
	}
	
	@Override
	public final String getGuideName() {
		SessionUtils.getInstance(getAppContext());
		return "CURRENT_POSITION_POI_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_" + SessionUtils.getKeySuffix();
	}
	
	@Override
	public final String getHash() {
		SessionUtils.getInstance(getAppContext());
		return "KY_HAS_VIEW_PAGER_"
				+ GuideBrowserCheckInListActivityNew.class.getName() + "_" + SessionUtils.getKeySuffix();
	}

	/**
	 * Keeps the first visible row in savedPosition, then reloads.
	 */
	protected final void refreshPosition() {
		if (recyclerView  != null) {
			savedPosition = recyclerView.getFirstVisibleItemPosition();
		} 
		reloadLoader();
	}

	/**
	 * Swaps the display button and banner for the cancel button and focuses the field; the flags
	 * change only here and in hideSearch.
	 */
	protected final void showSearch() {
		if (searchHidden) {

			displayButtonLayout.setVisibility(View.GONE);
			cancelSearchButton.setVisibility(View.VISIBLE);
			topBanner.setVisibility(View.GONE);

			searchEditText.requestFocusFromTouch();
			searchEditText.requestFocus();

			searchOpen = true;
			searchHidden = false;
		}
	}

	public final LayoutInflater getInflater(){
		if(layoutInflater == null){
			layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return layoutInflater;
	}

	/**
	 * Removes the search, category, subject and city keys, while the saved position, sort and row
	 * keys stay. The category and city keys are named with the current categoryId, so that value
	 * must still be set.
	 */
	protected final void clearPreferences() {
		imageLoader.removeAll(new String[] {
				searchOpenKey(), messageKey(),
				getGuideId(), getFormat(), getEmail() });
	}

	/**
	 * Reloads only for a non-null location that differs from the last one, and not while the
	 * search is open, so a search keeps its current rows.
	 */
	@Override
	public final void onLocationResult(final int status, final int accuracy, final Location loc) {
		if (!isFinishing()) {
			if (loc != null) {
				if(!GeoUtils.isSameLocation(lastLocation, loc)){
					lastLocation = loc;
					if(!searchOpen){
						if(recyclerView != null) {
							savedPosition = recyclerView.getFirstVisibleItemPosition();
						}
						reloadLoader();
					}
				}
			}
		}
	}

	/**
	 * Values are cached by id alone: the first answer for an id is returned for any later
	 * currentDate or attraction until onDestroy.
	 */
	public final boolean isPoiUpdated(Date currentDate, AttractionDao attraction, int id){
		final boolean value;
		if (visibilityCache.indexOfKey(id) >= 0) {
			value = visibilityCache.get(id);
		} else {
			value = MtripUtils.isOpenAt(currentDate, attraction, id);
			visibilityCache.put(id, value);
		}
		return value;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new GuideBrowserLoader(this, getActivity(), id);
	}

	/**
	 * The display button stays disabled until the next onLoadFinished enables it.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		if (!isFinishing()) {
			displayButtonLayout.setEnabled(false);
			adapter.changeCursor(null);
		}
	}

	/**
	 * With cancel true the list is reloaded without the search text; with false only the views and
	 * flags reset, as when the first load restores a closed search. The keyboard is hidden through
	 * the field's window token, and focus moves to the banner so the field no longer holds it.
	 */
	protected final void hideSearch(boolean cancel) {
		if (!searchHidden) {

			topBanner.setVisibility(View.VISIBLE);
			displayButtonLayout.setVisibility(View.VISIBLE);
			cancelSearchButton.setVisibility(View.GONE);

			imageLoader.remove(searchOpenKey());
			searchText = "";
			searchEditText.setText("");

			// The keyboard is hidden.
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			searchEditText.clearFocus();
			topBanner.requestFocus();

			if(cancel){
				reloadLoader();
			}

			searchOpen = false;
			searchHidden = true;
		}
	}

	// The map button shows the list on the browser map.
	void bindViews(View mapButton) {
		mapButton.setVisibility(View.VISIBLE);
		mapButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				GuideNavigator.getInstance().openBrowserMap(getActivity());
			}
		});
	}

	@Override
	public final ArrayList<Integer> getSelectedIds() {
		return selectedIds;
	}

	@Override
	public final void setShowAll(boolean checked) {
		// allCities takes the checkbox value, while the stored category list follows selectedIds:
		// an empty list removes the key, so loadState later reads no ids.
		allCities = checked;
		if(selectedIds.isEmpty()){
			imageLoader.remove(getGuideId());
		} else{
			imageLoader.putString(getGuideId(), AppUtils2.joinIntList(selectedIds));
		}
		reloadLoader();
	}

	@Override
	public final void onCitySelected(String emailCity) {
		// The label shows All cities for an empty value and Others for "_none_" in any case;
		// otherwise it shows the city as stored.
		imageLoader.putString(getEmail(), emailCity);
		municipalityKeyValue = emailCity;
		reloadLoader();
		if(municipalityText != null){
			municipalityText.setText(AppUtils.isEmpty(emailCity) ? getString(R.string.All_cities) : emailCity.equalsIgnoreCase("_none_") ? getString(R.string.Others) : emailCity);
		}
	}

	@Override
	public final String getSelectedCity(){
		return municipalityKeyValue;
	}

	@Override
	public final boolean isShowAll() {
		return allCities;
	}

	@Override
	public void onClick(View v) {
		// Exceptions are logged, not rethrown. The upgrade button shows all only for an upgraded
		// session, and the clean button empties the text but keeps the search open; other ids,
		// including searchAddPoiBtn, do nothing here.
		try {
			if (v != null) {
				switch (v.getId()) {

				case R.id.upgradeBtn : {
					Context context = getAppContext();
					SessionUtils.getInstance(context);
					setShowAll(SessionUtils.isUpgraded(context));
					break;
				}
				case R.id.cleanITV:
					searchEditText.setText("");
					break;

				case R.id.cancelSearchBtn:
					hideSearch(true);
					break;

				}           
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Set once by initSearch.
	 */
	boolean prefsLoaded = false;

	/**
	 * Passed negated to the local image load in loadImage.
	 */
	private boolean showPhotos = true;

}
