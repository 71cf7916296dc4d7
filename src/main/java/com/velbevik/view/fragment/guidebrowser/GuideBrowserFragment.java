/*
 * Base for the guide list screens: it loads rows for the current subject through two cursor
 * loaders, shows them in a sticky-header grid, and runs the search, sort, date, city and category
 * filters around that list. reloadData picks the loader: grouping by city area or municipality
 * starts loader 1, whose result only restarts loader 0, and loader 0's cursor reaches the adapter
 * in handleCursor. Filter choices, search state and the scroll row are kept in prefs under keys
 * built from the class name, often the subject id, and the session id. onActivityCreated starts
 * LoadDataTask, and subclasses supply the adapter, header, footer and trip actions.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.velbevik.session.AppState;
import com.velbevik.location.LocationProvider;
import com.velbevik.enums.AccommodationType;
import com.velbevik.model.DayPlan;
import com.velbevik.model.EventOrTour;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.StoragePaths;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.component.adapter.PremiumBannerHolder;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.BasePrefsFragment;
import com.velbevik.view.fragment.PoiSelectionListener;
import com.velbevik.view.fragment.PreviousFooterFragment;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.CheckInModeDialog;
import com.velbevik.view.fragment.dialog.CheckInModeHost;
import com.velbevik.view.fragment.dialog.CheckListDialog;
import com.velbevik.view.fragment.dialog.CityListDialog;
import com.velbevik.view.fragment.dialog.CityPickerHost;
import com.velbevik.view.fragment.dialog.DatePickerListener;
import com.velbevik.view.fragment.dialog.DateSelectListener;
import com.velbevik.view.fragment.dialog.ItemPickerDialog;
import com.velbevik.view.fragment.dialog.LocationActionListener;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.fragment.dialog.SubjectChangeListener;
import com.velbevik.view.fragment.dialog.SubjectSelectionFragment;
import com.velbevik.view.recycler.decoration.SectionSpacingDecoration;
import com.velbevik.view.recycler.decoration.StickyHeaderDecoration;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class GuideBrowserFragment extends BasePrefsFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, PageUrlSource, CategoryListener, PageActionListener, LocationActionListener,
        CheckInModeHost, CityPickerHost, DateSelectListener, SubjectChangeListener, DatePickerListener,
        PoiSelectionListener {
    /**
     * Hidden in setupView and by openSearch; shown again by closeSearch, which handleCursor calls
     * on the first load when search is not open.
     */
    protected ViewGroup filterLayout;
    View overviewLayout;
    View tourContainer;
    protected View displayButton;
    protected View municipalityButton;
    protected View sortButton;
    protected View cancelSearchButton;
    protected View optionBackground;
    protected EditText searchEditText;
    TextView sortText;
    TextView subjectIcon;
    private TextView municipalityText;
    protected ViewGroup noItemLayout;
    protected View topBanner;
    protected View mapButton;
    protected View addPoiButton;
    protected StickyListHeadersRecyclerGridView listView;
    /**
     * Read in initData from prefs under getKeyTag(); nothing in this class writes that key.
     */
    protected int keyTagValue;
    protected LayoutInflater inflater;
    protected AddRemoveButtonTextView addRemoveButton;
    protected Date todayDate;
    /**
     * Current sort or grouping key. "distance" makes the first location fix trigger a full reload,
     * and "cityArea.name" or "municipality" send reloadData through loader 1 and turn on section
     * headers.
     */
    protected String selectedKey;
    public CursorAdapterBase adapter;
    protected int tripCount;
    protected int tripDays;
    protected int tripCategory;
    /**
     * Replaced in onLocationResult only when GeoUtils reports a different place; onDatesSelected
     * fills it from LocationProvider when distance sort is picked without one.
     */
    protected Location location;
    protected boolean isPremium;
    protected boolean isFavorites;
    String municipality;
    protected boolean keepKeyboard;
    /**
     * Text of the open search. closeSearch sets it to an empty string, saveState(true) persists it
     * under getMessageKey(), and handleCursor offers adding a place only when it is non-empty.
     */
    protected String searchText;
    private View searchAddPoiLayout;
    /**
     * Read in initData from prefs under getFormat(); 900001 is the favorites list, which changes
     * the display button, item taps and the empty-list checks.
     */
    protected int subjectId;
    protected EventOrTour guideModel;
    protected int poiIndex;
    protected int mainColor;
    protected int greyColor;
    /**
     * With subjectId 900001, makes onItemSelected only reset selectedIndex and redraw instead of
     * opening the item.
     */
    protected boolean favoritesMode;
    /**
     * Subject ids picked for the list; getSelectedIds hands out this list itself, and setShowAll
     * stores it joined under getGuideId(). onDestroy clears it and sets it to null.
     */
    protected ArrayList<Integer> subjectIds = new ArrayList<>();
    /**
     * closeSearch uses showTour for overviewLayout and showPhoto for tourContainer to decide
     * whether they come back into view.
     */
    protected boolean showTour;
    protected boolean showPhoto;
    /**
     * When set, onPause keeps the earlier saved scroll row instead of recording the current one.
     */
    protected boolean paused = false;
    protected boolean searchOpen = false;
    /**
     * True until the first loader-0 cursor arrives; handleCursor then applies openSearch or
     * closeSearch once, so the panels hidden in setupView reach their state.
     */
    protected boolean firstLoad = true;
    protected int selectedIndex;
    /**
     * Show-all flag set by setShowAll and reported by isShowAll; starts true.
     */
    boolean isEmptySelection = true;
    InputMethodManager inputMethodManager;
    Date startDate;
    Date endDate;
    DayPlan tripInfo;
    private DateFormat dateFormat;

    private StaggeredGridLayoutManager layoutManager;

    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    boolean initialized = false;
    private boolean autoFocus = true;

    @Override
    public void onLoadFinished(final Loader loader, Object data) {
        // The raw callback type is used, so the cursor is cast here; every loader comes from
        // onCreateLoader as a Loader of Cursor.
        handleCursor(loader, (Cursor) data);
    }

    @Override
    public final boolean onSearchRequested() {
        // Opens the list's own search field instead and returns false.
        openSearch();
        return false;
    }

    protected final void openSearch() {
        // The view fields used below are assigned in setupView, so this expects that to have run;
        // nothing is touched once the activity is gone.
        if (!isActivityGone()) {
            tourContainer.setVisibility(View.GONE);
            overviewLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            cancelSearchButton.setVisibility(View.VISIBLE);
            topBanner.setVisibility(View.GONE);

            // Both focus calls are made so the field takes focus even when the device is in touch
            // mode.
            searchEditText.requestFocusFromTouch();
            searchEditText.requestFocus();

            // Set last. SearchOpenClickListener and GuideBrowserSearchTextWatcher decide their action from
            // this flag.
            searchOpen = true;
        }
    }

    @Override
    public void onLocationResult(int requestCode, int resultCode, Location loc) {
        if (!isActivityGone()) {
            // Read before location is overwritten below, so it marks the first fix.
            boolean first = location == null;
            if (!GeoUtils.isSameLocation(location, loc)) {
                location = loc;
                if (!searchOpen) {
                    // Distance order depends on the position, so the first fix under distance sort
                    // needs a fresh query; other changes only redraw the current rows. While
                    // search is open nothing is refreshed.
                    if (first && "distance".equalsIgnoreCase(selectedKey)) {
                        reloadData();
                    } else if (adapter != null) {
                        adapter.refreshItems();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These buttons stay null until setupView runs, so each is checked; handleCursor enables
        // them again after each load.
        if (sortButton != null) {
            sortButton.setEnabled(true);
        }
        if (displayButton != null) {
            displayButton.setEnabled(true);
        }
        if (municipalityButton != null) {
            municipalityButton.setEnabled(true);
        }
    }

    /**
     * Saves the first visible row so handleCursor can scroll back to it. Position 0 is stored too,
     * so it replaces an earlier position; handleCursor treats it as scroll to top. Nothing is saved
     * while paused is set.
     */
    @Override
    public void onPause() {
        if (!paused) {
            if (listView != null && listView.getFirstVisibleItemPosition() >= 0) {
                prefs.putInt(getSelectionKey(), listView.getFirstVisibleItemPosition());
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops view and state references after the base teardown; later getSelectedIds returns
        // null.
        super.onDestroy();
        cancelSearchButton = null;
        overviewLayout = null;
        optionBackground = null;
        tourContainer = null;
        dateFormat = null;
        sortText = null;
        subjectIcon = null;
        todayDate = null;
        // Both loader ids, 1 and 0, are destroyed so no cursor is delivered to this fragment
        // afterwards.
        getLoaderManager().destroyLoader(1);
        getLoaderManager().destroyLoader(0);
        noItemLayout = null;
        if (adapter != null) {
            adapter = null;
        }
        location = null;
        if (listView != null) {
            listView = null;
        }
        addRemoveButton = null;
        selectedKey = null;
        searchEditText = null;
        tripInfo = null;
        addPoiButton = null;
        sortButton = null;
        searchText = null;
        if (subjectIds != null) {
            subjectIds.clear();
        }
        subjectIds = null;
        municipality = null;
        startDate = null;
        endDate = null;
        inflater = null;
        if (filterLayout != null) {
            filterLayout.removeAllViews();
            filterLayout = null;
        }
        topBanner = null;
        displayButton = null;
        municipalityButton = null;
        mapButton = null;
        searchAddPoiLayout = null;
        if (checkedItems != null) {
            checkedItems.clear();
            checkedItems = null;
        }
        inputMethodManager = null;
        layoutManager = null;
        guideModel = null;
        municipalityText = null;
    }

    public String getClassName() {
        // Every prefs key below embeds this name, so each subclass keeps its own saved filters,
        // search and scroll state.
        return getClass().getName();
    }

    protected final void reloadData() {
        // Grouped sorts run loader 1 first, and its result restarts loader 0 in handleCursor.
        // Other keys go straight to loader 0 with headers turned off first, so stale section
        // headers are not drawn.
        if ("cityArea.name".equalsIgnoreCase(selectedKey) || "municipality".equalsIgnoreCase(selectedKey)) {
            getLoaderManager().restartLoader(1, null, this);
        } else {
            if (adapter != null) {
                adapter.setHeaderMode(false);
            }

            getLoaderManager().restartLoader(0, null, this);
        }
    }

    protected final RecyclerView.ViewHolder createFooter() {
        // Inflated without a parent, bound to the host activity, then wrapped in a
        // PremiumBannerHolder for use as a recycler row.
        View footer = getInflater().inflate(R.layout.preview_footer_fragment, null);
        PreviousFooterFragment.bindFooter(footer, (AbstractMtripActivity) getActivity());
        return new PremiumBannerHolder(footer);
    }

    public final LayoutInflater getInflater() {
        // Created once from the activity and cached; onDestroy drops the cache.
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    protected final void reload() {
        reloadData();
    }

    @Override
    public final void onSubjectsChanged() {
        reloadData();
    }


    @Override
    public final void onDatesSelected(String type, Date start, Date end) {
        // A blank type ignores the whole call, leaving the key, dates and label unchanged.
        if (!AppUtils.isBlankString(type)) {
            // Distance sort needs a position; if none has arrived yet, the last known one from
            // LocationProvider is used.
            if ("distance".equalsIgnoreCase(type) && location == null) {
                location = LocationProvider.getInstance().getLastLocation();
            }
            // The saved scroll row belonged to the old ordering, so it is dropped before
            // reloading.
            prefs.remove(getSelectionKey());
            selectedKey = type;
            startDate = start;
            endDate = end;
            reloadData();
            // Saved under getCountry(), which includes subjectId, so each subject keeps its own
            // sort.
            prefs.putString(getCountry(), selectedKey);
            // Dates are stored only as a pair; if either is missing, the earlier stored dates
            // stay.
            if (start != null && end != null) {
                prefs.putLong(getStartDateKey(), start.getTime());
                prefs.putLong(getEndDateKey(), end.getTime());
            }
            if (sortText != null) {
                // Event lists with a start date show that date as the label; everything else gets
                // the label DialogUtils chooses for the key.
                if (guideModel != null && guideModel.isEvent()
                        && start != null) {
                    sortText.setText(getDateFormat().format(start));
                    sortText.requestLayout();
                    sortText.invalidate();
                } else {
                    DialogUtils.setSortLabel((AbstractMtripActivity) getActivity(), selectedKey, sortText);
                }
            }
        }
    }

    @Override
    public final Date getStartDate() {
        return startDate;
    }

    @Override
    public final Date getEndDate() {
        return endDate;
    }

    @Override
    public final String getSelectedType() {
        return selectedKey;
    }

    private DateFormat getDateFormat() {
        // Built once in the default locale's medium style and reused for every label.
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        }
        return dateFormat;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 89 is the request code passed when the login chooser is opened
            case 89:
                // 89 matches the request code given to openChooserLogin in onClick; favorites load
                // only if the result is OK and the user is now logged in.
                if (resultCode == Activity.RESULT_OK && AuthService.isLoggedIn(getAppContext())) {
                    new FavoritesLoadTask(this).execute();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_browser_list_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the sort label, subject icon, keyboard service and two colours are taken here; the
        // other views are looked up in setupView.
        sortText = (TextView) view.findViewById(R.id.textSortBtnTV);
        subjectIcon = (TextView) view.findViewById(R.id.iconSubjectITV);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        greyColor = AppUtils.getColor(getAppContext(), R.color.TGLightGreyColor);
        mainColor = AppUtils.getColor(getAppContext(), R.color.mainColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new LoadDataTask(this).execute();
    }

    public void initData() {
        location = LocationProvider.getInstance().getLastLocation();
        new DebugLog("setFirstNotGlobalCity");
        // todayDate stays null unless date ranges are enabled.
        if (isDateRangeEnabled()) {
            todayDate = Calendar.getInstance().getTime();
        }
        isPremium = AppPreferences.getInstance(getAppContext()).useKilometers;
        keepKeyboard = prefs.isKeepKeyboard();
        // subjectId must be read here before any key getter that embeds it (getCountry,
        // getStartDateKey, getEndDateKey, getGuideId, getEmail); before this they build keys with
        // subject 0.
        subjectId = prefs.getInt(getFormat());
        // Later code treats a null guideModel as neither an event nor a tour.
        guideModel = getDao().getEventOrTour(subjectId);
        // 900001 identifies the favorites list
        isFavorites = subjectId == 900001;
        keyTagValue = prefs.getInt(getKeyTag());
    }

    protected boolean isGuideAvailable() {
        // A null model counts as not available; otherwise the guide must be public and not a tour.
        return guideModel != null && !guideModel.isTour() && guideModel.isPublic;
    }

    /**
     * Whether the list can be searched and grouped in sections; every guide list can.
     */
    protected boolean isSearchAvailable() {
        return true;
    }

    /**
     * Shows the title in the host's title bar.
     */
    protected final void setActionBarTitle(String title) {
        getActivity().setTitle(title);
    }

    protected boolean hasNoItems() {
        // Favorites ask the DAO for hasSpecialEvent, tour subjects for isTourAvailable with the
        // subject id, and all others for isEventAvailable with the subject id.
        return subjectId == 900001 ? getDao().hasSpecialEvent()
                : guideModel != null && guideModel.isTour() ? getDao().isTourAvailable(subjectId)
                : getDao().isEventAvailable(subjectId);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onPreLoad() {

    }

    protected void setupView() {
        new DebugLog("setupView.init");
        // Panels start hidden. handleCursor's first load, through closeSearch, reveals the filter
        // bar and banner, and the tour and overview areas depending on showPhoto and showTour.
        overviewLayout = getView().findViewById(R.id.overViewSubjectLL);
        tourContainer = getView().findViewById(R.id.tour_container_id);
        tourContainer.setVisibility(View.GONE);
        overviewLayout.setVisibility(View.GONE);
        addPoiButton = getView().findViewById(R.id.addNewPoiBtn);
        addPoiButton.setVisibility(View.GONE);

        listView = (StickyListHeadersRecyclerGridView) getView()
                .findViewById(R.id.guideBrowserLV);

        listView.setBackgroundColor(AppUtils.getColor(getAppContext(), R.color.light_light_gray));

        // This class never turns scrolling back on.
        listView.setScrollingEnabled(false);

        // The column count comes from getSpanCount, which is one unless a subclass overrides it.
        layoutManager = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        layoutManager.invalidateSpanAssignments();

        listView.setLayoutManager(layoutManager);

        listView.refreshLayout();

        mapButton = getView().findViewById(R.id.mapBtn);

        // An existing adapter is reused, so createAdapter runs only while adapter is null.
        if (adapter == null) {
            adapter = createAdapter();
        }
        // Both decorations take the adapter, so it must exist first; the sticky header goes in at
        // index 0 and the spacing at index 1.
        listView.addItemDecoration(new StickyHeaderDecoration(adapter), 0);
        listView.addItemDecoration(new SectionSpacingDecoration((int) getResources().getDimension(R.dimen.md_icon_margin), adapter), 1);

        noItemLayout = (ViewGroup) getView().findViewById(R.id.noItemLL);

        optionBackground = getView().findViewById(R.id.optionDisplayBackground);
        if (noItemLayout != null) {
            noItemLayout.setVisibility(View.GONE);
        }
        searchEditText = (EditText) getView().findViewById(R.id.searchEditText);
        cancelSearchButton = getView().findViewById(R.id.cancelSearchBtn);
        municipalityButton = getView().findViewById(R.id.municipalityBtnLL);
        municipalityText = (TextView) getView().findViewById(R.id.textDisplayMuniBtnTV);
        if (municipalityButton != null) {
            municipalityButton.setVisibility(View.GONE);
        }
        displayButton = getView().findViewById(R.id.displayBtnLL);
        // Display, sort, cancel and both add-place views send their clicks to this fragment's
        // onClick, which switches on the view id.
        displayButton.setOnClickListener(this);
        sortButton = getView().findViewById(R.id.sortBtn);
        sortButton.setOnClickListener(this);
        filterLayout = (ViewGroup) getView().findViewById(R.id.filterLL);
        filterLayout.setVisibility(View.GONE);
        // Every view inside the search button area opens search through SearchOpenClickListener.
        AppUtils.setClickListenerRecursive((ViewGroup) getView().findViewById(R.id.searchEditBtnLL), new SearchOpenClickListener(this));
        topBanner = getView().findViewById(
                R.id.TopBanner);
        getView().findViewById(R.id.cancelSearchBtn).setOnClickListener(this);
        searchEditText.setOnTouchListener(new GuideBrowserSearchTouchListener(this));
        searchAddPoiLayout = getView().findViewById(R.id.searchAddPoiInListLL);
        searchAddPoiLayout.setVisibility(View.GONE);
        searchAddPoiLayout.setOnClickListener(this);

        getView().findViewById(R.id.searchAddPoiBtn).setOnClickListener(this);
    }


    protected final void loadImage(ImageView img, String entryId, int imageId) {
        if (!isActivityGone()) {
            // A positive imageId loads from a remote URL built from that id and the URL-encoded
            // entryId, stored in the active pictures directory; zero or a negative id loads by
            // entryId alone.
            if (imageId > 0) {
                getImageLoader().loadImage(entryId, "https://cdn.travelguide.example/img/" + imageId + "/original/"
                        + Synchronisation.urlEncode(entryId), img, getAppContext(), false, StoragePaths.getInstance(getAppContext())
                        .getActivePicturesDir(getAppContext()), true);
            } else {
                getImageLoader().loadImage(entryId, img, getAppContext(), false, !autoFocus, false, true);
            }
        }
    }

    public final void setFilter(String sortKey, Date start, Date end, String label) {
        // Persists like onDatesSelected but keeps the saved scroll row, and labels with the given
        // text unless the subject is an event, which shows the formatted start date.
        selectedKey = sortKey;
        startDate = start;
        endDate = end;
        reloadData();
        prefs.putString(getCountry(), sortKey);
        if (start != null && end != null) {
            prefs.putLong(getStartDateKey(), start.getTime());
            prefs.putLong(getEndDateKey(), end.getTime());
        }
        if (sortText != null) {
            if (guideModel != null && guideModel.isEvent()) {
                sortText.setText(getDateFormat().format(start));
            } else {
                sortText.setText(label);
            }
            sortText.requestLayout();
            sortText.invalidate();
        }
    }

    public boolean isDateRangeEnabled() {
        // Hook; while it returns true, initData records todayDate.
        return true;
    }

    @Override
    public String getFormat() {
        // This key stores subjectId itself, so it holds only the class name and session id; for
        // example, class a.B in session s gives KY_CURRENT_SUBJECT_a.B_s.
        String className = getClassName();
        // Keys carry the session id, so state saved in one session is not found under another.
        SessionUtils.ensureSession(getAppContext());
        return "KY_CURRENT_SUBJECT_" + className + "_" + SessionUtils.getSessionId();
    }


    protected int getSpanCount() {
        // Single column by default; read once in setupView.
        return 1;
    }


    @Override
    public final String getBaseUrl() {
        String className = getClassName();
        SessionUtils.ensureSession(getAppContext());
        return "KY_MAP_MODE_" + className + "_" + SessionUtils.getSessionId();
    }

    public String getSearchOpenKey() {
        String className = getClassName();
        SessionUtils.ensureSession(getAppContext());
        return "is_search_open_" + className + "_" + SessionUtils.getSessionId();
    }

    public String getMessageKey() {
        String className = getClassName();
        SessionUtils.ensureSession(getAppContext());
        return "mess_" + className + "_" + SessionUtils.getSessionId();
    }

    public String getStartDateKey() {
        String className = getClassName();
        int subject = subjectId;
        SessionUtils.ensureSession(getAppContext());
        // Date and sort keys add subjectId, so each subject keeps its own range; for example,
        // class a.B, subject 7, session s gives optComp_new_startdate_a.B_7_s.
        return "optComp_new_startdate_" + className + "_" + subject + "_" + SessionUtils.getSessionId();
    }

    public String getEndDateKey() {
        String className = getClassName();
        int subject = subjectId;
        SessionUtils.ensureSession(getAppContext());
        return "optComp_new_enddate_" + className + "_" + subject + "_" + SessionUtils.getSessionId();

    }

    @Override
    public String getCountry() {
        String className = getClassName();
        int subject = subjectId;
        SessionUtils.ensureSession(getAppContext());
        // Key under which onDatesSelected and setFilter store selectedKey.
        return "optComp_new_" + className + "_" + subject + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getGuideId() {
        String className = getClassName();
        int subject = subjectId;
        SessionUtils.ensureSession(getAppContext());
        // Key for the joined subjectIds written by setShowAll and removed by saveState(false).
        return "current_category_key_" + className + "_" + subject + "_" + SessionUtils.getSessionId();
    }

    public String getSelectionKey() {
        String className = getClassName();
        SessionUtils.ensureSession(getAppContext());
        // Key for the scroll row saved in onPause; it is removed whenever the sort, dates or
        // subject selection change.
        return "current_selection_" + className + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getFileName() {
        String className = getClassName();
        SessionUtils.ensureSession(getAppContext());
        return "id_poi_key_of_br_" + className + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getGuideName() {
        String className = getClassName();
        SessionUtils.ensureSession(getAppContext());
        return "CURRENT_POSITION_POI_" + className + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getHash() {
        String className = getClassName();
        SessionUtils.ensureSession(getAppContext());
        return "KY_HAS_VIEW_PAGER_" + className + "_" + SessionUtils.getSessionId();
    }

    public String getKeyTag() {
        String className = getClassName();
        SessionUtils.ensureSession(getAppContext());
        return "KY_KEY_TAG_" + className + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getEmail() {
        String className = getClassName();
        int subject = subjectId;
        SessionUtils.ensureSession(getAppContext());
        // Key for the city chosen in onCitySelected.
        return "current_municipality_key_" + className + "_" + subject + "_" + SessionUtils.getSessionId();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The same loader class serves ids 0 and 1; the id is passed on to it.
        return new PoiCursorLoader(this, getActivity(), id);
    }

    public void handleCursor(Loader<Cursor> loader, Cursor cursor) {
        if (!isActivityGone()) {
            // Loader 1's cursor is not shown; its result only starts loader 0, so grouped sorts
            // run two queries in sequence.
            if (loader.getId() == 1) {
                getLoaderManager().restartLoader(0, null, this);
            } else if (loader.getId() == 0) {
                if (cursor != null && listView != null) {
                    // Headers are on only for the city-area and municipality groupings.
                    adapter.setHeaderMode("cityArea.name".equalsIgnoreCase(selectedKey) || "municipality".equalsIgnoreCase(selectedKey));
                    adapter.swapCursor(cursor);
                    // A saved row is used once: a positive row with a non-empty cursor is scrolled
                    // to and removed. For example, 12 saved in onPause restores row 12, and the
                    // next load goes to row 0; any other case scrolls to the top.
                    if (prefs.getInt(getSelectionKey()) > 0 && cursor.getCount() > 0) {
                        listView.scrollToPositionSafe(prefs.getInt(getSelectionKey()));
                        prefs.remove(getSelectionKey());
                    } else {
                        listView.scrollToPositionSafe(0);
                    }

                    if (!isActivityGone()) {
                        sortButton.setEnabled(true);
                        displayButton.setEnabled(true);
                        municipalityButton.setEnabled(true);
                    }

                    // The add-place prompt needs an open search with text, no rows, a list other
                    // than favorites, and a subject that is not an event.
                    if (searchAddPoiLayout != null
                            && (guideModel == null || !guideModel.isEvent())
                            && searchOpen
                            && subjectId != 900001
                            && searchText != null
                            && searchText.length() > 0 && adapter.getItemCount() <= 0) {
                        searchAddPoiLayout.setVisibility(View.VISIBLE);
                    } else if (searchAddPoiLayout != null) {
                        searchAddPoiLayout.setVisibility(View.GONE);
                    }

                    // This reduces to: when noItemLayout exists and the list is not favorites, it
                    // is hidden; for favorites it is left as it is.
                    if ((noItemLayout == null || subjectId != 900001) && noItemLayout != null) {
                        noItemLayout.setVisibility(View.GONE);
                    }

                    // Runs once, restoring either the search layout or the normal layout after the
                    // first data arrives.
                    if (firstLoad) {
                        firstLoad = false;
                        if (searchOpen) {
                            openSearch();
                        } else {
                            closeSearch(false);
                        }
                    }
                } else {
                    // With no cursor or no list, the buttons are re-enabled and the adapter is
                    // emptied with headers off.
                    sortButton.setEnabled(true);
                    displayButton.setEnabled(true);
                    municipalityButton.setEnabled(true);
                    adapter.setHeaderMode(false);
                    adapter.swapCursor(null);
                }
            }
        }
    }

    protected final void closeSearch(boolean refresh) {
        // Restores the panels openSearch hid; the tour and overview areas return only when
        // showPhoto and showTour allow.
        tourContainer.setVisibility(showPhoto ? View.VISIBLE : View.GONE);
        overviewLayout.setVisibility(showTour ? View.VISIBLE : View.GONE);
        topBanner.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.VISIBLE);
        cancelSearchButton.setVisibility(View.GONE);
        // Removes the persisted search-open flag so a restored screen starts with search closed.
        prefs.remove(getSearchOpenKey());
        searchText = "";
        // searchOpen is still true here, so GuideBrowserSearchTextWatcher records the empty text and reloads.
        // With refresh set, reloadData then runs a second time below. Moving the flag reset above
        // this line changes that.
        searchEditText.setText("");
        // The keyboard stays up when the keepKeyboard preference is set.
        if (!keepKeyboard) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        searchEditText.clearFocus();
        if (refresh) {
            reloadData();
        }
        searchOpen = false;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (!isActivityGone()) {
            // Drops the adapter's cursor so it does not keep one the loader has released.
            adapter.swapCursor(null);
        }
    }

    protected Object getExtraHeader() {
        // Hook; no extra header by default.
        return null;
    }

    @Override
    public final ArrayList<Integer> getSelectedIds() {
        // Returns the list itself, not a copy; its contents are persisted only when setShowAll
        // runs.
        return subjectIds;
    }

    @Override
    public final void setShowAll(boolean showAll) {
        // Clears the saved scroll row, stores the joined ids or removes the key when none are
        // picked, then reloads.
        prefs.remove(getSelectionKey());
        isEmptySelection = showAll;
        if (subjectIds.isEmpty()) {
            prefs.remove(getGuideId());
        } else {
            prefs.putString(getGuideId(), AppUtils2.joinList(subjectIds));
        }
        reloadData();
    }

    @Override
    public final boolean isShowAll() {
        return isEmptySelection;
    }

    @Override
    public final void onCitySelected(String choice) {
        // Stored under getEmail() before the reload.
        prefs.putString(getEmail(), choice);
        municipality = choice;
        reloadData();
        if (municipalityText != null) {
            // A blank choice shows All cities, "_none_" in any case shows Others, and anything
            // else shows the choice itself.
            municipalityText.setText(!AppUtils.isBlankString(choice) ? choice.equalsIgnoreCase("_none_") ? getString(R.string.Others) : choice : getString(R.string.All_cities));
        }
    }

    @Override
    public final String getSelectedCity() {
        return municipality;
    }

    protected final void onItemSelected(int poiId, int position) {
        // When editing favorites, a tap only clears selectedIndex to -1 and redraws the rows.
        if (this.subjectId == 900001 && favoritesMode) {
            if (selectedIndex != -1) {
                selectedIndex = -1;
            }
            adapter.refreshItems();
        } else {
            getImageLoader().forceLoad = true;

            // Saves subject, search flag and text before onAddToTrip takes the tapped item.
            saveState(true);
            // For every accommodation type except ACCOMODATION_GENIUS, the tapped poi id and
            // position are recorded and map mode is set off.
            if (AppState.getInstance().accommodationType != AccommodationType.ACCOMODATION_GENIUS) {
                prefs.putBoolean(getBaseUrl(), false);
                prefs.putInt(getFileName(), poiId);
                prefs.putInt(getGuideName(), position);
                prefs.putBoolean(getHash(), true);
            }
            onAddToTrip(poiId);
        }
    }

    protected void saveState(boolean save) {
        // true stores the subject, search-open flag and search text; false removes those plus the
        // saved subject selection and city, leaving the sort and dates.
        if (save) {
            prefs.putInt(getFormat(), subjectId);
            prefs.putBoolean(getSearchOpenKey(), searchOpen);
            prefs.putString(getMessageKey(), searchText);
        } else {
            prefs.removeAll(new String[]{getSearchOpenKey(), getMessageKey(),
                    getGuideId(), getFormat(), getEmail()});
        }
    }

    abstract void bindFooter(View item);

    @Override
    public final void onDateSelected(long time, boolean hasTime) {
        if (!isActivityGone()) {
            // The range changes the list, so the saved scroll row is dropped.
            prefs.remove(getSelectionKey());
            // Start is midnight of the picked day, built from the calendar's minimum for each
            // field.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
            cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
            cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
            startDate = cal.getTime();
            cal.setTimeInMillis(time);
            // For events the end stays on the picked day; for other subjects the day moves to the
            // month's length minus one. For example, the 5th of a 31-day month ends on the 30th at
            // 23:59:59.999, while an event ends on the 5th at 23:59:59.999.
            if (guideModel == null || !guideModel.isEvent()) {
                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE) - 1);
            }
            cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
            cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
            cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));
            endDate = cal.getTime();
            reloadData();
            if (startDate != null && endDate != null) {
                prefs.putLong(getStartDateKey(), startDate.getTime());
                prefs.putLong(getEndDateKey(), endDate.getTime());
            }
            if (sortText != null) {
                if (guideModel != null && guideModel.isEvent()
                        && startDate != null) {
                    sortText.setText(getDateFormat().format(startDate));
                    sortText.requestLayout();
                    sortText.invalidate();
                } else if (!AppUtils.isBlankString(selectedKey)) {
                    DialogUtils.setSortLabel((AbstractMtripActivity) getActivity(), selectedKey, sortText);
                }
            }
        }
    }

    @Override
    public final void onCategorySelected(int categoryId, int tourCat) {
        // Only the category and tour category come from the caller; the other two ids are passed
        // as -1.
        GuideNavigator.getInstance()
                .showSelectionDialog(-1, categoryId, tourCat, -1, getChildFragmentManager());
    }

    @Override
    public final void onPageSelected(int type, String tag) {
        if (!isActivityGone()) {
            // The provider-owner question opens the ownership dialog for this subject; any other
            // page goes to the host activity.
            switch (type) {
                case R.string.Are_you_the_provider_owner_of_this_point_of_interest__:
                    GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(),
                            this.subjectId, getChildFragmentManager());
                    break;
                default:
                    ((AbstractMtripActivity) getActivity()).onPageSelected(type, tag);
                    break;
            }
        }
    }

    @Override
    public void onPageAction(int type, String tag) {
        if (!isActivityGone()) {
            // The closed-period confirmation adds poiIndex using tripCount, tripDays and
            // tripCategory; the button switches to remove mode only on success, and the list
            // reloads either way.
            if (type == R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {
                GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(), this.subjectId, getChildFragmentManager());
            } else if (type == R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__) {
                if (getDao().addPoiToTrip(poiIndex, tripCount, tripDays, tripCategory, (AbstractMtripActivity) getActivity())) {
                    addRemoveButton.setAddMode(false);
                }
                reloadData();
            } else {
                ((AbstractMtripActivity) getActivity()).onPageAction(type, tag);
            }
        }
    }

    @Override
    public final void onPageClosed(int type) {
        if (!isActivityGone()) {
            ((AbstractMtripActivity) getActivity()).onPageClosed(type);
        }
    }

    @Override
    public void onPrimaryAction() {
        reloadData();
    }

    @Override
    public final void onSecondaryAction() {

    }

    /**
     * Called from setupView only while adapter is null.
     */
    abstract CursorAdapterBase createAdapter();

    public abstract CursorSource createQueryBuilder();

    /**
     * Called with the tapped poi from onItemSelected and with the session's trip id from the
     * upgrade button.
     */
    abstract void onAddToTrip(int poiId);

    abstract void bindHeader(View header);

    public abstract void onAddPoi();

    @Override
    public void onClick(View item) {
        if (item != null) {
            // Any exception from a handler is logged instead of leaving the click callback.
            try {
                switch (item.getId()) {
                    case R.id.noResultFoundTV:
                    case R.id.searchAddPoiBtn:
                    case R.id.searchAddPoiInListLL:
                        onAddPoi();
                        break;
                    case R.id.loadFavoriteBtn:
                        // Logged-out users go to the login chooser with request code 89, which
                        // onActivityResult answers by loading favorites.
                        if (AuthService.isLoggedIn(getAppContext())) {
                            new FavoritesLoadTask(this).execute();
                        } else {
                            GuideNavigator.getInstance().openChooserLogin(54, (AbstractMtripActivity) getActivity(),
                                    89);
                        }
                        break;
                    case R.id.upgradeBtn:
                        Context ctx = getAppContext();
                        SessionUtils.ensureSession(ctx);
                        onAddToTrip(SessionUtils.getTripIdFor(ctx));
                        break;
                    case R.id.municipalityBtnLL:
                        CityListDialog.newInstance(getChildFragmentManager(), subjectId);
                        break;
                    case R.id.cleanITV:
                        searchEditText.setText("");
                        break;
                    case R.id.cancelSearchBtn:
                        closeSearch(true);
                        break;

                    case R.id.displayBtnLL:

                        // Favorites open subject selection, tours open the checklist, and other
                        // subjects open the check-in mode dialog.
                        if (subjectId == 900001) {
                            SubjectSelectionFragment.newInstance().show(getChildFragmentManager(), SubjectSelectionFragment.class.toString());
                        } else if (guideModel != null && guideModel.isTour()) {
                            CheckListDialog.newListInstance(getChildFragmentManager(), subjectId);
                        } else {
                            CheckInModeDialog.newInstance(getChildFragmentManager(), subjectId);
                        }
                        break;
                    case R.id.sortBtn:
                        // Events pick a date starting from startDate; other subjects pick a sort
                        // key.
                        if (guideModel != null && guideModel.isEvent()) {
                            GuideNavigator.getInstance().showDatePicker(getChildFragmentManager(),
                                    true, startDate.getTime(), false);
                        } else {
                            ItemPickerDialog.newInstance(getChildFragmentManager(), subjectId);
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }
}
