/*
 * Shows one day of a trip itinerary on a map, with a paged gallery of the day's places under it,
 * and keeps the map marker in step with the page the user swipes to. Data flows through numbered
 * loaders. onHostReady starts loader 0, whose cursor only fills the gallery. Day changes and visit
 * removals restart loader 3, which refills the gallery and then starts loader 4, whose cursor goes
 * to the map fragment. All loaders share onCreateLoader, which loads dayPlan once and queries by
 * its selectedDay. The pendingInitialLoad flag separates selections made by code from real swipes.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.DetailOrigin;
import com.velbevik.enums.RouteType;
import com.velbevik.model.DayPlan;
import com.velbevik.model.Poi;
import com.velbevik.storage.TripCursorQuery;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.async.AsyncCursorLoader;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.datepicker.DaySelectionListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.map.AbstractMapFragment;
import com.velbevik.view.fragment.map.MapHostCallbacks;
import com.velbevik.view.poi.GuideHtmlPoiTripActivity;
import com.velbevik.view.trip.PoiActionListener;
import com.velbevik.view.trip.PoiVisitedDialog;
import com.velbevik.view.trip.TripActivity;
import com.reor_global.barbados.guide.R;
import org.mapsforge.a.a.a_2;

public abstract class AbstractTripMapActivity<T extends AbstractMapFragment> extends AbstractMapViewActivity<T> implements LoaderManager.LoaderCallbacks, DaySelectionListener, MapHostCallbacks, PoiActionListener {
    protected BannerGallery gallery;
    LayoutInflater layoutInflater;
    /**
     * True while the gallery is getting new content, so that the next page selection is not
     * handled as a user swipe.
     */
    boolean pendingInitialLoad = true;
    /**
     * -1 means no place is selected. onDirectionsClick passes this index on as it stands.
     */
    int selectedPoiIndex = -1;
    protected Poi selectedPoi;
    protected int savedPoiId;
    protected String cityCenterLabel;
    protected DayPlan dayPlan;
    /**
     * Read once in onSetup, defaulting to -1, and then removed from settings.
     */
    protected int zoomPoiId;
    boolean initialSelection;
    /**
     * Copied from the plan's selectedDay on the loader's background thread each time a cursor is
     * built.
     */
    int currentPeriod = 0;
    protected boolean offlineMode;
    protected boolean suppressLocation = false;
    /**
     * Seven eighths of the screen width, using integer division. For example, 1080 - 1080 / 8 =
     * 1080 - 135 = 945.
     */
    int mapPadding;
    protected boolean dataReady;
    boolean showFacebook;
    private TripDateFragment dateFragment;
    /**
     * Column names for the trip query. onDestroy clears the array and drops it.
     */
    private String[] projection = new String[]{"_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE", "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", "ZCITYAREA_ZNAME", "ZA_ZSUBJECT"};

    // Loads a POI picture into the given view, from the bundled pictures folder when available.
    final void loadPicture(final ImageView view, final String picture) {
        try {
            view.setVisibility(View.VISIBLE);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            if (this.useLocalPictures()) {
                this.getImageLoader().displayLocal(picture, "pictures", view, this.getApplicationContext());
            } else {
                this.getImageLoader().display(picture, view, this.getApplicationContext(), false, false, false, true);
            }
        } catch (OutOfMemoryError error) {
            AppUtils.logException(error, false);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The callbacks are declared raw, so the result is cast to the Cursor that
        // onCreateLoader's loader returns.
        onCursorLoaded(loader, (Cursor) o);
    }

    @Override
    public final void onPrevious(int date) {
        if (this.mapFragment != null) {
            this.restartTripLoader();
        }
    }

    @Override
    public final void onNext(int date) {
        if (this.mapFragment != null) {
            this.restartTripLoader();
        }
    }

    @Override
    public final void onSelected(int date) {
        if (this.mapFragment != null) {
            this.restartTripLoader();
        }
    }

    /**
     * Persists the newly chosen day and reloads through loader 3. Because onCreateLoader reuses
     * the cached dayPlan, updating selectedDay here is what makes the new query return the new
     * day. dateFragment must already be set by initMapViews whenever dayPlan is non-null.
     */
    private void restartTripLoader() {
        this.pendingInitialLoad = true;
        if (this.dayPlan != null) {
            this.dayPlan.selectedDay = this.dateFragment.getSelectedDayNumber();
            this.getDatabase().updateMapState(this.dayPlan.selectedDay, this.dayPlan.dayNumber, this.dayPlan.endIndex);
        }
        final Bundle extras = new Bundle();
        extras.putBoolean("facebook-session", true);
        // Loader 3 is used, not 0, so that onCursorLoaded also chains loader 4 and the map markers
        // are refreshed along with the gallery.
        this.getSupportLoaderManager().restartLoader(3, extras, this);
    }

    @Override
    protected void onSetup(final Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        if (!this.isFinishing()) {
            this.trackScreenIfEnabled("Itinerary/Map", true);
        }
        this.layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Marks the app as being in map mode with no detail view open.
        this.settings.setBoolean("IS_MAP_MODE", true);
        this.settings.setBoolean("KY_IS_DETAIL_VIEW_OPEN", false);
        this.language = this.settings.rotation;
        // The saved place id and zoom id are read and then their keys are removed, so each value
        // is used only by this setup.
        this.savedPoiId = this.settings.getInt(this.getFileName());
        this.zoomPoiId = this.settings.getInt(this.getZoomKey(), -1);
        this.settings.removeKeys(new String[]{this.getFileName(), this.getZoomKey()});
        final AppPreferences preferences = AppPreferences.getInstance(this.getApplicationContext());
        this.mapPadding = this.settings.screenWidth - this.settings.screenWidth / 8;
        this.offlineMode = preferences.offlineMode;
        this.cityCenterLabel = this.getString(R.string.City_Center);
        // With initialSelection true, onCreateLoader passes false as the third argument to
        // loadDayPlan.
        this.initialSelection = true;
        this.dataReady = true;
    }

    public final String getZoomKey() {
        // Keyed by the subject class, so a subclass that overrides getSubjectClass gets its own
        // zoom key.
        return "id_poi_zoom_key_of_br_" + this.getSubjectClass().getName();
    }

    @Override
    protected void initMapViews() {
        this.dateFragment = (TripDateFragment) this.getSupportFragmentManager().findFragmentById(R.id.tripDateFragment);
        this.gallery = (BannerGallery) this.findViewById(R.id.horzListView1);
        // Called before a listener is added to the new gallery.
        BannerGallery.reset();
        this.gallery.addPageListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(final int position) {
                if (!AbstractTripMapActivity.this.isFinishing()) {
                    // The first selection after a new adapter is set is not a user action.
                    if (AbstractTripMapActivity.this.pendingInitialLoad) {
                        AbstractTripMapActivity.this.pendingInitialLoad = false;
                    } else {
                        // Gallery pages are tagged with their position, and the page view's tag
                        // -111 holds its TripPoiData.
                        final View view = AbstractTripMapActivity.this.gallery.findViewWithTag(AbstractTripMapActivity.this.gallery.getCurrentItem());
                        if (view != null) {
                            final TripPoiData tripPoiData = (TripPoiData) view.getTag(-111);
                            if (tripPoiData != null) {
                                final double latitude = tripPoiData.latitude;
                                final double longitude = tripPoiData.longitude;
                                // With invalid coordinates nothing happens: no marker, no saved
                                // id, and the flag is left as it was.
                                if (GeoUtils.isValidLocation(latitude, longitude)) {
                                    final Location location = new Location("");
                                    location.setLatitude(latitude);
                                    location.setLongitude(longitude);
                                    AbstractTripMapActivity.this.mapFragment.showLocation(location, "" + tripPoiData.poiId, tripPoiData.tripId, tripPoiData.mainColor, tripPoiData.symbol, true, false);
                                    // In this branch pendingInitialLoad is already false, so only
                                    // suppressLocation decides whether the map recentres. It is a
                                    // one-shot flag and is cleared just below.
                                    if (!AbstractTripMapActivity.this.pendingInitialLoad && !AbstractTripMapActivity.this.suppressLocation) {
                                        AbstractTripMapActivity.this.mapFragment.updateLocation(location);
                                    }
                                    AbstractTripMapActivity.this.suppressLocation = false;
                                    // Saved under getFileName's key, which onSetup reads back into
                                    // savedPoiId the next time the screen is set up.
                                    AbstractTripMapActivity.this.settings.setInt(AbstractTripMapActivity.this.getFileName(), tripPoiData.poiId);
                                    AbstractTripMapActivity.this.pendingInitialLoad = false;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public final void onPageScrollStateChanged(final int state) {
            }
        });
        final TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        this.findViewById(R.id.listBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                AbstractTripMapActivity.this.onEditModeClicked();
            }
        });
        this.setupToolBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These are the three loader ids this screen uses.
        this.getSupportLoaderManager().destroyLoader(0);
        this.getSupportLoaderManager().destroyLoader(3);
        this.getSupportLoaderManager().destroyLoader(4);
        this.layoutInflater = null;
        if (this.gallery != null) {
            this.gallery.setAdapter(null);
            this.gallery = null;
        }
        this.selectedPoi = null;
        // The gallery adapter and the column array are released here, so no other callback should
        // use them after destruction.
        AppUtils2.clearArray(this.projection);
        this.projection = null;
        this.cityCenterLabel = null;
        this.dayPlan = null;
    }

    @Override
    public Class getSubjectClass() {
        return TripActivity.class;
    }

    @Override
    public String getFormat() {
        // The session-scoped keys below all follow the same pattern: a prefix, the subject class
        // name and the session id. SessionUtils gets the application context before the id is
        // read.
        final String name = this.getSubjectClass().getName();
        SessionUtils.setContext(this.getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getBaseUrl() {
        final String name = this.getSubjectClass().getName();
        SessionUtils.setContext(this.getApplicationContext());
        return "KY_MAP_MODE_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getMessageKey() {
        final String name = this.getSubjectClass().getName();
        SessionUtils.setContext(this.getApplicationContext());
        return "mess_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getStartDateKey() {
        // The screen supplies no value for these keys or fields.
        return null;
    }

    @Override
    public String getEndDateKey() {
        return null;
    }

    @Override
    public String getCountry() {
        return null;
    }

    @Override
    public String getGuideId() {
        return null;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getSelectionKey() {
        final String name = this.getSubjectClass().getName();
        SessionUtils.setContext(this.getApplicationContext());
        return "current_selection_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getFileName() {
        // Unlike the session-scoped keys, this one is fixed to TripActivity and has no session id,
        // so it is the same for every subclass and session.
        return "id_poi_key_of_br_" + TripActivity.class.getName();
    }

    @Override
    public String getGuideName() {
        final String name = this.getSubjectClass().getName();
        SessionUtils.setContext(this.getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getHash() {
        final String name = this.getSubjectClass().getName();
        SessionUtils.setContext(this.getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any other result code goes straight to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After these two requests the trip reloads and the method returns early, so super
                // never sees them.
                case 43:
                case 30: {
                    this.restartTripLoader();
                    return;
                }
                case 249: {
                    // The journal toast appears only when the result reports a new entry.
                    if (data != null && data.getBooleanExtra("IS_NEW_ENTRY", false)) {
                        MtripUtils.showStartToastResource(this, R.string.Added_to_your_Journal);
                        break;
                    }
                    break;
                }
                case 645:
                case 923: {
                    // -500 is outside any valid latitude or longitude, so it marks a missing
                    // extra. The route is then opened from these start coordinates to the end
                    // place stored in preferences.
                    final double doubleExtra = data.getDoubleExtra("start_lat", -500.0);
                    final double doubleExtra2 = data.getDoubleExtra("start_lon", -500.0);
                    GuideNavigator.getInstance().saveLocationAndOpenMap(AppPreferences.getEndPoiId(this.getApplicationContext()), new a_2(doubleExtra, doubleExtra2), RouteType.ROUTAGE, this);
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected ImageLoader createUiComponent() {
        // Images are loaded with white as the color argument.
        return new ImageLoader(AppUtils.getColor(this.getApplicationContext(), R.color.white));
    }

    protected void onEditModeClicked() {
        // Leaves trip edit mode before opening the trip list.
        this.settings.setBoolean("trip_is_edit_mode", false);
        GuideNavigator.getInstance().openTripList(this, true);
    }

    protected void setupToolBar() {
        ((ToolBarFragment) this.getSupportFragmentManager().findFragmentById(R.id.toolbarFragment)).highlightTab(R.id.myTripRL);
    }

    @Override
    public void onLocationCheckRequired() {
        try {
            // Clears this screen's stored state before leaving. Any exception, including one from
            // a dayPlan that has not loaded yet, falls back to opening the guide instead.
            this.settings.removeKeys(new String[]{"KY_IS_DETAIL_VIEW_OPEN", this.getFileName(), this.getZoomKey(), this.getFormat(), this.getSelectionKey(), this.getGuideName(), this.getHash(), this.getBaseUrl()});
            if (this.dayPlan.isDeleted) {
                GuideNavigator.getInstance().openSuggestedItinerary(this);
            } else {
                GuideNavigator.getInstance().openSuggestedItinerary(this);
            }
        } catch (Exception ex) {
            GuideNavigator.getInstance().openGuide(this);
        }
    }

    @Override
    public final void onPageSelected(final int id, final String pages) {
        // Handles the answer to the delete-visit prompt: id is the prompt's string resource and
        // pages carries the visit id as text. Non-numeric text makes Integer.valueOf throw.
        if (id == R.string.Do_you_want_to_delete_this_visit_from_your_trip__ && !AppUtils.isBlankString(pages)) {
            final int visitId = Integer.valueOf(pages);
            if (visitId > 0) {
                final int durationDays = this.dayPlan.durationDays;
                final int selectedDay = this.dayPlan.selectedDay;
                boolean removed;
                // When the database reports the plan as planned for this duration, the whole day
                // is deleted and selectedPoi is replaced by findPoi's result. If no place is
                // found, the old selection's dbId is set to -8 before it is dropped.
                if (this.getDatabase().isPlanned(durationDays)) {
                    removed = this.getDatabase().deleteDay(this.dayPlan.dayNumber);
                    if (removed) {
                        final Poi poi = this.getDatabase().findPoi(-1, -1, true);
                        if (poi == null && this.selectedPoi != null) {
                            this.selectedPoi.dbId = -8;
                        }
                        this.selectedPoi = poi;
                    }
                } else {
                    removed = this.getDatabase().removeVisit(visitId, selectedDay, durationDays, true, true, this.dayPlan.dayNumber, true, this);
                }
                // On success this reloads through loader 3, like restartTripLoader, but leaves
                // pendingInitialLoad and the stored day unchanged.
                if (removed) {
                    MtripUtils.showStartToastResource(this, R.string.Removed_from_your_itinerary);
                    final Bundle extras = new Bundle();
                    extras.putBoolean("facebook-session", true);
                    this.getSupportLoaderManager().restartLoader(3, extras, this);
                }
            }
        } else {
            super.onPageSelected(id, pages);
        }
    }

    protected final int getSelectedDay() {
        // Falls back to day 1 until the loader has produced a plan.
        return (this.dayPlan == null) ? 1 : this.dayPlan.selectedDay;
    }

    @Override
    public final void onMoreInfoRequested(final int position, final int dbId) {
        GuideNavigator.getInstance().openHtmlPoi(this, GuideHtmlPoiTripActivity.class);
    }

    @Override
    public final void onVisitedClick(final int dbId) {
        // The visited flag is toggled off the main thread. The result is true only when the place
        // was just marked visited, and only then is the visited dialog shown.
        new AsyncTask() {

            @Override
            protected final Object doInBackground(final Object[] array) {
                return toggleVisited();
            }

            @Override
            protected final void onPostExecute(final Object o) {
                final Boolean result = (Boolean) o;
                super.onPostExecute(result);
                if (result) {
                    GuideNavigator.getInstance();
                    PoiVisitedDialog.showVisitedDialog(AbstractTripMapActivity.this.getSupportFragmentManager(), dbId);
                }
            }

            private Boolean toggleVisited() {
                try {
                    if (!AbstractTripMapActivity.this.getDatabase().isVisited(dbId)) {
                        AbstractTripMapActivity.this.getDatabase().setVisited(true, dbId, AbstractTripMapActivity.this.dayPlan.dayNumber);
                        return true;
                    }
                    AbstractTripMapActivity.this.getDatabase().setVisited(false, dbId, AbstractTripMapActivity.this.dayPlan.dayNumber);
                } catch (Exception ex) {
                    AppUtils.logException(ex, false);
                }
                return false;
            }
        }.execute(new Void[0]);
    }

    @Override
    public final void onRateClick(final int id) {
        GuideNavigator.getInstance();
        GuideNavigator.openRateReview(this, id, true, false);
    }

    @Override
    public final void onDirectionsClick(final int selectedDay) {
        // Ad-free users get no trip step dialog. showFacebook is passed once as it is and once
        // inverted.
        if (!this.isAdFree()) {
            GuideNavigator.getInstance();
            GuideNavigator.showTripStepDialog(selectedDay, this.selectedPoiIndex, this.getDatabase().getPeriod(this.selectedPoiIndex), this, this.showFacebook, !this.showFacebook, DetailOrigin.TRIP, this.getSupportFragmentManager());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Every loader id gets the same loader, so ids 0, 3 and 4 all return the current day's
        // cursor.
        return new AsyncCursorLoader(this) {
            @Override
            public final Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public final Cursor loadCursor() {
                Cursor cursor = null;
                DayPlan plan;
                // Locking on the activity ensures that loaders running at the same time load
                // dayPlan only once. The plan is then cached and reused by later loads.
                synchronized (AbstractTripMapActivity.this) {
                    plan = AbstractTripMapActivity.this.dayPlan;
                    if (plan == null) {
                        plan = AbstractTripMapActivity.this.getDatabase().loadDayPlan(true, true, !AbstractTripMapActivity.this.initialSelection);
                        AbstractTripMapActivity.this.dayPlan = plan;
                    }
                }
                // With no plan the cursor stays null, and the gallery hides itself when it shows
                // the result.
                if (plan != null) {
                    AbstractTripMapActivity.this.currentPeriod = plan.selectedDay;
                    cursor = AppUtils.ensureCursorLoaded(new TripCursorQuery().queryCursor(null, -1, null, null, null, AbstractTripMapActivity.this.getDatabase(), 0, null, plan.selectedDay, null, -1, null));
                }
                return cursor;
            }
        };
    }

    /**
     * Results are routed by loader id and ignored once the activity is finishing.
     */
    public void onCursorLoaded(final Loader<Cursor> loader, final Cursor cursor) {
        if (!this.isFinishing()) {
            if (loader.getId() == 0) {
                this.showTripCursor(cursor);
            }
            if (loader.getId() == 3) {
                // Loader 4 is started before the gallery is refilled. Its cursor is then handed to
                // the map fragment.
                this.getSupportLoaderManager().restartLoader(4, null, this);
                this.showTripCursorAndFinish(cursor);
            }
            if (loader.getId() == 4) {
                this.mapFragment.loadCursorData(cursor);
            }
        }
    }

    /**
     * Fills the gallery from loader 0's cursor and shows the first page. savedPoiId is reset to
     * -1, so a restored place id is not used after the first load. The gallery hides when the
     * adapter has no pages or the cursor is null.
     */
    public final void showTripCursor(final Cursor cursor) {
        this.gallery.setAdapter(new TripMapAdapter(this, cursor));
        this.pendingInitialLoad = false;
        this.gallery.setCurrentItem(0);
        this.savedPoiId = -1;
        this.gallery.setVisibility(View.VISIBLE);
        if (cursor == null || this.gallery.getPageCount() <= 0) {
            this.gallery.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showTripCursor, except the flag is cleared before the adapter is set and emptiness
     * is judged by the cursor's row count, not the gallery's page count.
     */
    public final void showTripCursorAndFinish(final Cursor cursor) {
        this.pendingInitialLoad = false;
        this.gallery.setAdapter(new TripMapAdapter(this, cursor));
        this.gallery.setCurrentItem(0);
        this.savedPoiId = -1;
        this.gallery.setVisibility(View.VISIBLE);
        if (cursor == null || cursor.getCount() <= 0) {
            this.gallery.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Only a reset of loader 0 detaches the adapter. Resets of loaders 3 and 4 leave the
        // gallery as it is.
        if (!this.isFinishing() && loader.getId() == 0) {
            this.gallery.setAdapter(null);
        }
    }

    @Override
    public boolean onMenuAction(final int id) {
        // No menu actions are handled here, so every id reports false.
        return false;
    }

    @Override
    public void onHostReady() {
        final Bundle extras = new Bundle();
        extras.putBoolean("facebook-session", false);
        this.getSupportLoaderManager().restartLoader(0, extras, this);
    }
}
