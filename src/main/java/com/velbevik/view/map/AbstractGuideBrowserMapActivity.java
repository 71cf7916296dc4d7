/*
 * Runs a map screen for one subject: a swipeable gallery of points of interest sits above a map
 * fragment, and the two stay in step. initMapViews builds the gallery and its page listener, then
 * calls loadInitialData, which reads the subject id, trip settings, sort mode and date range from
 * preferences and the database. Each load goes through requestLogin, which restarts loader 0; the
 * loader queries in the background, and onCursorLoaded puts the cursor into the adapter, picks the
 * page to show and passes the same cursor to the map. Selecting a page centres the map on that
 * point, and programmaticScroll tells selections made from code apart from user swipes.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.velbevik.dao.AttractionDao;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.DayPlan;
import com.velbevik.model.EventOrTour;
import com.velbevik.model.Poi;
import com.velbevik.storage.CursorSource;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.async.AsyncCursorLoader;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.map.AbstractMapFragment;
import com.velbevik.view.fragment.map.GoogleMapFragment;
import com.velbevik.view.fragment.map.OsmMapFragment;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractGuideBrowserMapActivity extends AbstractTripMapActivity implements LoaderManager.LoaderCallbacks, PageUrlSource
{
    /**
     * Point id to reselect after the next load when no explicit request is pending;
     * loadInitialData seeds it from preferences and each load resets it to -1.
     */
    protected int pendingItemIndex;
    /**
     * Set to true on every cursor load and back to false once a page with valid coordinates is
     * selected.
     */
    protected boolean loading = true;

    private GuideBrowserMapAdapter adapter;

    /**
     * Point id asked for through requestLogin; it takes precedence over pendingItemIndex in
     * onCursorLoaded and is reset to -1 after each load.
     */
    private int requestedItem;

    private LayoutInflater inflater;

    BannerGallery bannerGallery;

    protected Date startDate, endDate;

    protected String sortMode;

    Poi tripGuide;

    protected AddRemoveButtonTextView addRemoveButton;
    protected int selectedPoi;

    protected int subjectId;

    protected Location currentLocation;

    protected int dayIndex;
    protected int periodIndex;

    private MatrixCursor emptyCursor;

    /**
     * Column names for the point rows.
     */
    private String[] queryColumns = { "_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE",
            "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE",
            "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD",
            "ZA_ZIDMTRIP", "ZCITYAREA_ZNAME", "ZA_ZSUBJECT" };

    protected boolean locationReady;

    private String cityCenterName;

    // Set when the gallery is scrolled from code rather than by the user
    boolean programmaticScroll = false;

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        // Forwards the untyped loader callback to the cursor handler.
        onCursorLoaded(loader, (Cursor) data);
    }

    protected DayPlan tripSettings;

    @Override
    public void onPageAction(int i, String id)
    {
        super.onPageAction(i, id);
        // Handles only the answer to the closed-for-this-period prompt; every other action is left
        // to the superclass.
        if (i == R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__)
        {
            int poiId = selectedPoi;

            // Places the selected point in the visit nearest to the current day and period; the
            // button switches to remove mode only when placement succeeds.
            if (getDatabase().placeVisitNearest(poiId, dayIndex, periodIndex, tripSettings.dayNumber, this))
            {
                addRemoveButton.setAddMode(false);
            }
            addRemoveButton = null;
            // Reloads the list with the point's id so that the gallery returns to the same point
            // after the reload.
            requestLogin(poiId);
        }
    }

    /**
     * Stores the id to select and restarts loader 0, so a fresh query replaces the previous
     * cursor; pass -1 to keep the saved selection.
     */
    protected final void requestLogin(int idPoiToAdd)
    {
        requestedItem = idPoiToAdd;
        Bundle bundle = new Bundle();
        bundle.putBoolean("facebook-session", true);
        getSupportLoaderManager().restartLoader(0, bundle, this);
    }

    @Override
    protected final int getLayoutRes()
    {
        return R.layout.guide_browser_map_activity;
    }
    @Override
    protected final AbstractMapFragment createMapFragment()
    {
        // Reuses a map fragment already registered under the tag, for example after the activity
        // is recreated, so a second map is not added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");

        if (fragment == null)
        {
            if (useGoogleMap())
            {
                if (isPlayServicesAvailable())
                {
                    fragment = new GoogleMapFragment();
                }
                else
                {
                    // Google Maps is wanted but Play Services is missing, so no map fragment is
                    // returned.
                    return null;
                }
            }
            else
            {
                fragment = new OsmMapFragment();
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (!fragment.isAdded())
        {
            ft.add(R.id.map_fragment_container, fragment, "CURRENT_FRAGMENT_MAP");
        }
        else
        {
            ft.show(fragment);
        }

        ft.commit();
        // Runs the transaction right away so the fragment is attached before the caller uses it.
        getSupportFragmentManager().executePendingTransactions();
        return (AbstractMapFragment) fragment;
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location)
    {
        currentLocation = location;

        if (adapter != null)
        {
            // The new location is stored in every case, but the rows are redrawn only when the
            // sort mode is not distance.
            if (!"distance".equalsIgnoreCase(sortMode))
            {
                // Update list
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final boolean shouldRegisterLocalReceiver()
    {
        return true;
    }

    @Override
    protected final void initMapViews()
    {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listBtn = findViewById(R.id.listBtn);
        {
            listBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    onListButtonClick();
                }
            });
        }

        bannerGallery = (BannerGallery) findViewById(R.id.horzListView1);
        bannerGallery.setVisibility(View.VISIBLE);
        bannerGallery.setPageMargin(10);

        adapter = new GuideBrowserMapAdapter(this);
        bannerGallery.setAdapter(adapter);
        // The gallery's shared position state is reset before pages are shown.
        BannerGallery.reset();

        bannerGallery.addPageListener(new ViewPager.OnPageChangeListener()
        {
            boolean first = true;

            @Override
            public final void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public final void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public final void onPageSelected(int arg0)
            {
                if (!isFinishing())
                {
                    // Saves the selected page index as the current direction in preferences.
                    AppPreferences.setCurrentDirection(arg0, getApplicationContext());
                    // Page views are tagged with their position, so the view for the current item
                    // is found by that tag; the row holder comes from a second tag on the same
                    // view.
                    View v = bannerGallery.findViewWithTag(bannerGallery.getCurrentItem());

                    if (v != null)
                    {
                        RowHolderBase holder = (RowHolderBase) v.getTag(-111);

                        if (holder != null)
                        {
                            int id = holder.poiId;

                            double lat = holder.latitude;
                            double lon = holder.longitude;

                            // Points without valid coordinates leave the map where it is and keep
                            // the programmaticScroll flag set.
                            if (GeoUtils.isValid(lat, lon))
                            {
                                if ((!first || loading) && !loading)
                                {
                                    first = false;
                                }

                                loading = false;

                                Location location = new Location("");
                                location.setLatitude(lat);
                                location.setLongitude(lon);
                                String uid = id + "";

                                if (subjectInfo != null)
                                {
                                    // The map is moved only once loadInitialData has resolved the
                                    // subject; the flag passed is true for a user swipe and false
                                    // for a scroll started by onMenuAction.
                                    mapFragment.showLocation(location, uid, subjectId,
                                     subjectInfo.sortIndex, subjectInfo.imageUrl, !programmaticScroll, holder.nearby);
                                }
                                programmaticScroll = false;
                            }
                        }
                    }
                }
            }
        });

        loadInitialData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Destroys loader 0 so that no load callback reaches this activity after it is torn down.
        getSupportLoaderManager().destroyLoader(0);
        if (emptyCursor != null)
        {
            emptyCursor.close();
            emptyCursor = null;
        }
        bannerGallery = null;
        if (adapter != null)
        {
            adapter = null;
        }

        currentLocation = null;
        addRemoveButton = null;
        startDate = endDate = null;
        sortMode = null;
        tripSettings = null;
        inflater = null;
        tripGuide = null;
        cityCenterName = null;
        AppUtils2.clearArray(queryColumns);
        queryColumns = null;
        subjectInfo = null;
    }

    /**
     * Supplies the data source that each background load queries.
     */
    public abstract CursorSource restartTripLoader();

    @Override
    public String getFormat()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        // Preference key strings are built from the subject class name and the guide folder, and
        // SessionUtils is initialised before the folder is read; this one stores the current
        // subject id and is read before subjectId is known.
        return "KY_CURRENT_SUBJECT_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getBaseUrl()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "KY_MAP_MODE_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getMessageKey()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "mess_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getStartDateKey()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        // Keys that include subjectId are only useful after loadInitialData has set it; with
        // subjectId 7 this gives "optComp_new_startdate_" + class name + "_7_" + folder.
        return "optComp_new_startdate_" + key + "_" + subjectId + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getEndDateKey()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "optComp_new_enddate_" + key + "_" + subjectId + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getCountry()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "optComp_new_" + key + "_" + subjectId + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getGuideId()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "current_category_key_" + key + "_" + subjectId + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getEmail()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "current_municipality_key_" + key + "_" + subjectId + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getSelectionKey()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "current_selection_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getFileName()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "id_poi_key_of_br_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getGuideName()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "CURRENT_POSITION_POI_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public final String getHash()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    protected final ImageLoader createUiComponent()
    {
        int loadingColor = AppUtils.getColor(getApplicationContext(), R.color.white);
        return new ImageLoader(loadingColor);
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     *
     * @param id The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     *
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // The loader ignores the id and the args bundle, and every load runs the same query
        // against the current fields.
        return new AsyncCursorLoader(this)
        {
            @Override
            public Object loadInBackground()
            {
                return loadCursor();
            }

            @Override
            public Cursor loadCursor()
            {
                try
                {
                    CursorSource db = restartTripLoader();
                    // Reads a stored comma-style id list under the subject's key and passes it to
                    // the query as a list of ints.
                    String excludeIds = settings.getPref(getGuideId(), "");
                    ArrayList list = AppUtils2.parseIntList(excludeIds, null);
                    AttractionDao database = getDatabase();
                    Cursor cursor =
                            db.queryCursor(list, subjectId, sortMode, startDate, endDate, database,
                                    0, null, 1, null, -1, settings.getPref(getEmail(), ""));

                    return cursor;

                }
                catch (Exception e)
                {
                    // A failed query is logged and null is returned, so onCursorLoaded receives a
                    // null cursor, the gallery ends up with no pages and is hidden.
                    AppUtils.logException(e, false);
                }
                return null;
            }
        };
    }

    @Override
    public final void onCursorLoaded(Loader loader, Cursor data)
    {
        // Marks a load in progress; the page listener clears it on the first selection of a page
        // with valid coordinates.
        loading = true;

        adapter.changeCursor(data);
        int selectedId = requestedItem;

        int i;

        // An explicit request wins over the saved item. For example, requestedItem 42 at adapter
        // position 3 selects page 3, while -1 with a saved id that is not in the new cursor falls
        // back to page 0.
        if (selectedId > 0)
        {
            i = adapter.getPositionForId(selectedId);
        }
        else
        {
            i = adapter.getPositionForId(pendingItemIndex);
        }

        if (i < 0)
        {
            // If no item is selected go to first item
            bannerGallery.setCurrentItem(0);
        }
        else
        {
            bannerGallery.setCurrentItem(i);
        }
        // Clear index after load
        pendingItemIndex = -1;
        // Clear index after load
        requestedItem = -1;
        bannerGallery.setVisibility(View.VISIBLE);

        // An empty or null result hides the gallery, and the map still gets the same cursor.
        if (bannerGallery.getPageCount() <= 0)
        {
            bannerGallery.setVisibility(View.GONE);
        }

        mapFragment.loadCursorData(data);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // Drops the adapter's cursor unless the activity is finishing or already destroyed.
        if (!isFinishing() && adapter != null)
        {
            adapter.changeCursor(null);
        }
    }

    @Override
    public final boolean onMenuAction(int idPoi)
    {
        GuideBrowserMapAdapter adapter = (GuideBrowserMapAdapter) bannerGallery.getAdapter();
        // Finds the point's page; ids that are not in the current cursor cause no scroll, yet the
        // action is still reported as handled.
        final int pos = adapter.getPositionForId(idPoi);

        if (pos >= 0)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Marks the coming selection as made from code before the gallery moves, so
                    // the page listener can tell it apart from a swipe.
                    programmaticScroll = true;
                    bannerGallery.setCurrentItem(pos);
                }
            });
        }

        return true;
    }

    @Override
    public final void onHostReady()
    {
        // Starts the first load with no explicit point, so the saved pendingItemIndex decides the
        // page.
        requestLogin(-1);
    }

    EventOrTour subjectInfo;

    protected boolean loadInitialData()
    {
        // cityCenterName is set before the subject check, so the body runs only once; later calls
        // return false even when the first call found no subject.
        if (cityCenterName == null)
        {
            AttractionDao database = getDatabase();
            tripGuide = database.findAccommodation(-1, -1, true);

            // The saved value is stored as a point id and matched with getPositionForId after
            // loading.
            int position = settings.getInt(getFileName());
            this.pendingItemIndex = position;

            if (currentLocation == null)
            {
                // Falls back to the provider's last known location when no location result has
                // come in yet.
                currentLocation = LocationProvider.getInstance().getLastLocation();
            }

            locationReady = true;
            cityCenterName = getString(R.string.City_Center);

            subjectId = settings.getInt(getFormat());

            if (subjectId <= 0)
            {
                // With no stored subject (id 0 or less), the location check is triggered and setup
                // stops before trip settings and sort mode are loaded.
                onLocationCheckRequired();
                return false;
            }

            tripSettings = database.getMainTrip();

            subjectInfo = database.getSubjectDetails(subjectId);

            boolean isEvent = subjectInfo.isEvent();
            subjectInfo.isTour();

            String sortModePref =
                    DialogUtils.getSortMode(subjectId, isEvent, tripSettings, getCountry(),
                            database);

            dayIndex = tripSettings.selectedDay;
            periodIndex = tripSettings.durationDays;

            // Calculate event dates
            if ("trip_dates".equalsIgnoreCase(sortModePref)
                    || "ac_date".equalsIgnoreCase(sortModePref))
            {
                Date startDate1 = null;
                Date endDate1 = null;

                // A valid trip range is used as it stands; otherwise the stored start and end (-1
                // when absent) go through MtripUtils.getDateRange together with the trip settings.
                if (tripSettings.hasValidRange())
                {
                    startDate1 = new Date(tripSettings.getStartMillis());
                    endDate1 = new Date(tripSettings.getEndMillis());
                }
                else
                {
                    long startDateMillis = settings.getLong(getStartDateKey(), -1L);
                    long endDateMillis = settings.getLong(getEndDateKey(), -1L);

                    Date[] range = MtripUtils.getDateRange(startDateMillis, endDateMillis, tripSettings);
                    startDate1 = range[0];
                    endDate1 = range[1];
                }

                setSortAndDates(sortModePref, startDate1, endDate1);
            }
            else
            {
                setSortAndDates(sortModePref, null, null);
            }

            return true;
        }
        return false;
    }

    /**
     * Sets the sort mode and both bounds together, so the loader never sees a new mode paired with
     * old dates.
     */
    private void setSortAndDates(String sortModePref, Date startDate1, Date endDate1)
    {
        sortMode = sortModePref;
        startDate = startDate1;
        endDate = endDate1;
    }

    public final LayoutInflater getInflater()
    {
        // Created lazily, because onDestroy clears the field while other code may still call this
        // method.
        if (inflater == null)
        {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        return inflater;
    }

    abstract void onListButtonClick();

    protected abstract void bindHeader(View view);

    /**
     * Called by subclasses or rows when a gallery row is chosen.
     */
    public abstract void onItemSelected(GuideBrowserRowHolder holder);

    abstract void selectPosition(int i);
}
