/*
 * Shows an abstract, swipeable pager of point-of-interest pages loaded from a database cursor,
 * under a top banner and a row of share, Facebook, postcard and back buttons whose colors fade as
 * the page scrolls. onSetup wires the views and splits the bar colors into channels. It then
 * starts a background task that restores the subject id, works out the sort field and date window
 * from saved settings, and queries the subclass's CursorSource. Finally it installs a
 * PoiPagerAdapter at the saved position. While swiping, page callbacks save the settled position
 * and poi id to settings under keys built from getPoiClass() and the guide key. Share, calendar
 * and email actions build their output off the UI thread from the current page's Poi and its
 * reservation data.
 */
package com.velbevik.view.poi;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.session.PoiScreenTracker;
import com.velbevik.session.AppSession;
import com.velbevik.dao.services.LocationService;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.DayPlan;
import com.velbevik.model.EventOrTour;
import com.velbevik.model.Poi;
import com.velbevik.model.RangeValue;
import com.velbevik.enums.RouteType;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.task.PhotoImportTask;
import com.velbevik.task.ShareTask;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.fragment.accommodation.AccommodationHost;
import com.velbevik.view.fragment.dialog.TransportActionDialog;
import com.velbevik.view.fragment.dialog.TransportActionListener;
import com.velbevik.view.fragment.poi.PoiPagerAdapter;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractGuideHtmlPoiActivity extends AbstractFacebookActivity
        implements View.OnClickListener, PageUrlSource, PageSelectListener, AccommodationHost,
        TransportActionListener {
    /**
     * Starts at -1, meaning no subject; restoreState replaces it from settings, and the date,
     * sort, category and municipality keys embed it, so those keys differ before and after
     * restore.
     */
    protected int poiId;
    ViewPager pager;
    PoiPagerAdapter pagerAdapter;
    View waitingView;
    TextView shareButton;
    TextView facebookButton;
    private TextView postcardButton;
    private TextView backButton;
    /**
     * True until the load task installs the adapter, and again whenever the pager's scroll state
     * is not idle; shareContent refuses to act while it is true.
     */
    boolean loading;
    /**
     * Set only when the adapter is installed; onPageScrolled compares the scrolled position
     * against it.
     */
    int currentPosition;
    /**
     * The page that scrolling is heading toward; saved to settings once the pager goes idle.
     */
    int selectedPosition;
    protected Location currentLocation;
    private DayPlan tripSettings;
    private int textColorPressed;
    private int textColorDisabled;
    private View bannerView;
    /**
     * The red, green and blue channels below are split out of resource colors in onSetup so that
     * updateBarsAlpha can rebuild them with any alpha.
     */
    private int topBarRed;
    private int topBarGreen;
    private int topBarBlue;
    private int bottomBarRed;
    private int bottomBarGreen;
    private int bottomBarBlue;
    /**
     * State sets for ColorStateList in order pressed, not enabled (a negative attribute means the
     * state is absent), then an empty set that matches anything; the empty set must stay last
     * because the first matching set wins.
     */
    int[][] stateColors;
    private int shadowBlue;
    private int shadowGreen;
    private int shadowRed;

    public AbstractGuideHtmlPoiActivity() {
        poiId = -1;
        loading = true;
        // pressed, disabled, default
        stateColors = (new int[][]{
                new int[]{android.R.attr.state_pressed}, new int[]{
                -android.R.attr.state_enabled
        }, new int[0]
        });
    }

    /**
     * Called on the load task's background thread, once per load, to supply the query that fills
     * the pager.
     */
    public abstract CursorSource createDataSource();

    /**
     * Dispatches the bottom-bar buttons by view id; any exception is logged and the user is sent
     * back to the guide screen.
     */
    @Override
    public void onClick(View view) {
        try {
            if (isFinishing()) {
                return;
            }
            switch (view.getId()) {
                case R.id.shareBtn2:
                    // Read on the UI thread before the task starts, because currentPage reads the
                    // pager.
                    final Poi poi = currentPage().getPoi();
                    (new AsyncTask<Object, Object, Boolean>() {

                        // Yields false, so onPostExecute goes to the email-share branch rather
                        // than the transport dialog.
                        @Override
                        protected final Boolean doInBackground(Object params[]) {
                            return Boolean.FALSE;
                        }

                        @Override
                        protected final void onPostExecute(Boolean showActions) {
                            super.onPostExecute(showActions);
                            if (showActions.booleanValue()) {
                                TransportActionDialog
                                        .showActions(getSupportFragmentManager(), poi.dbId);
                            } else {
                                // ShareTask gets the poi id, a title such as "Destination |
                                // Region", the description (a single space when null), the name
                                // and the image URL.
                                checkStatus("poi", "share - email",
                                        poi.name);
                                (new ShareTask(AbstractGuideHtmlPoiActivity.this))
                                        .execute(Integer
                                                        .valueOf(poi.poiId),
                                                (new StringBuilder())
                                                        .append(getDatabase()
                                                                .getDestinationName(poi.dbId))
                                                        .append(" | ")
                                                        .append(poi.region)
                                                        .toString(),
                                                poi.description != null ? poi.description : " ",
                                                poi.name,
                                                poi.imageUrl);
                            }
                        }
                    }).execute(new Void[0]);
                    break;

                case R.id.shareFacebookBtn:
                    checkStatus("poi", "share - facebook",
                            currentPage().getPoi().name);
                    // shareOrQueue is inherited; this class's shareContent and queueShare
                    // overrides forward the number to the current page fragment.
                    shareOrQueue(302);
                    break;

                case R.id.postcardBtn2:
                    Poi postcardPoi = currentPage().getPoi();
                    // The postcard screen opens only when the current page has a Poi.
                    if (postcardPoi != null) {
                        GuideNavigator.getInstance().openPostCard(postcardPoi.dbId, this, AppSession.getInstance().browserMode, getClass(), getIntent());
                    }
                    break;
            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
            GuideNavigator.getInstance().openGuide((Context) this);
        }
    }

    /**
     * Returns the adapter's fragment at a position, cast to PoiActionListener. pagerAdapter is
     * null until the load task's onPostExecute sets it, so calls made before then throw.
     */
    public final synchronized PoiActionListener requestLogin(int position) {
        return (PoiActionListener) pagerAdapter.getFragment(position);
    }

    /**
     * Synchronized on the activity, like requestLogin, because the action tasks also call it from
     * background threads.
     */
    public final synchronized PoiActionListener currentPage() {
        return requestLogin(pager.getCurrentItem());
    }

    @Override
    protected void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        // Records this subclass as the tracker's target; onLocationCheckRequired and restoreState
        // clear it again.
        PoiScreenTracker.getInstance().targetClass = getClass();
        setContentView(R.layout.guide_html_poi_pager_activity);
        bannerView = findViewById(R.id.bannerPoiViewFL);
        // the banner swallows all touches
        bannerView.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public final boolean onTouch(View view, MotionEvent motionevent) {
                return true;
            }
        });
        // Starts fully transparent; updateBarsAlpha raises its alpha as the page scrolls.
        bannerView.setBackgroundColor(0);
        int i = AppUtils.getColor(getApplicationContext(), R.color.TGTopBarBkgColor);
        // Splits an ARGB int into channels; for 0xFF2080C0 this gives red 0x20, green 0x80, blue
        // 0xC0.
        topBarRed = i >> 16 & 0xff;
        topBarGreen = i >> 8 & 0xff;
        topBarBlue = i >> 0 & 0xff;
        int j = AppUtils.getColor(getApplicationContext(), R.color.darkGreyColor_shadow);
        shadowRed = j >> 16 & 0xff;
        shadowGreen = j >> 8 & 0xff;
        shadowBlue = j >> 0 & 0xff;
        int k = AppUtils.getColor(getApplicationContext(), R.color.bottomBarTextIconColor);
        bottomBarRed = k >> 16 & 0xff;
        bottomBarGreen = k >> 8 & 0xff;
        bottomBarBlue = k >> 0 & 0xff;
        // The pressed and disabled colors go unchanged into every state list built here and in
        // updateBarsAlpha.
        textColorPressed = AppUtils.getColor(getApplicationContext(), R.color.bottomBarTextIconColor_pressed);
        textColorDisabled = AppUtils.getColor(getApplicationContext(), R.color.ultraLightGreyColor);
        // The layout may lack this view, so every use is null-checked.
        waitingView = findViewById(R.id.waitingV);
        if (waitingView != null) {
            waitingView.setVisibility(View.VISIBLE);
        }
        pager = (ViewPager) findViewById(R.id.pager);
        facebookButton = (TextView) findViewById(R.id.shareFacebookBtn);
        facebookButton.setOnClickListener(this);
        shareButton = (TextView) findViewById(R.id.shareBtn2);
        shareButton.setOnClickListener(this);
        postcardButton = (TextView) findViewById(R.id.postcardBtn2);
        // The back button does not finish the activity; it calls onLocationCheckRequired, which
        // subclasses may override.
        backButton= (TextView)findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocationCheckRequired();
            }
        });
        // 127 out of 255 gives about half-opaque shadows before any scroll.
        int alpha = Math.abs(127);
        facebookButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
        shareButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
        postcardButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
        backButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen, shadowBlue));
        // The default color -1 is 0xFFFFFFFF, opaque white.
        final ColorStateList textColor = new ColorStateList(stateColors, new int[]{
                textColorPressed, textColorDisabled, -1
        });
        facebookButton.setTextColor(textColor);
        shareButton.setTextColor(textColor);
        postcardButton.setTextColor(textColor);
        backButton.setTextColor(textColor);
        postcardButton.setOnClickListener(this);
        // The load task: restores state and queries the cursor off the UI thread, then builds the
        // pager on the UI thread.
        AsyncTask<Void, Void, Cursor> asynctask = new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected final Cursor doInBackground(Void avoid[]) {
                new DebugLog(
                        "init");
                Cursor cursor = null;
                Cursor result;
                try {
                    getDatabase();
                    // Must run before any key method that embeds poiId, since the sort, date,
                    // category and municipality keys read it.
                    restoreState();
                    DayPlan dayplan = getTripSettings();
                    // If this returns null, isEvent throws a NullPointerException, which only the
                    // outer catch handles, so the load ends with a null cursor.
                    EventOrTour eventortour = getDatabase()
                            .getEventOrTour(poiId);
                    String sortField;
                    try {
                        // Uses the sort field saved under getCountry()'s key, or the MtripUtils
                        // default chosen by whether the day plan has a valid range and whether the
                        // subject is an event.
                        sortField = settings.getString(
                                getCountry(), MtripUtils.getSortField(dayplan
                                        .hasValidRange(), eventortour.isEvent()));
                    } catch (IllegalArgumentException illegalargumentexception) {
                        // A bad saved value falls back to "trip_dates" for events and to the
                        // general default otherwise.
                        AppUtils.logException(illegalargumentexception, false);
                        if (eventortour.isEvent()) {
                            sortField = "trip_dates";
                        } else {
                            sortField = MtripUtils.getDefaultSortField();
                        }
                    }
                    // Only the two date sorts need a date window; for any other sort both dates
                    // stay null.
                    boolean sortsByDate =
                            "trip_dates".equalsIgnoreCase(sortField)
                                    || "ac_date"
                                    .equalsIgnoreCase(sortField);
                    Date date = null;
                    Date endDate = null;
                    if (sortsByDate) {
                        // A valid day plan gives the window directly; otherwise the saved start
                        // and end (-1 when absent) are combined with the plan by
                        // MtripUtils.getDateRange.
                        if (dayplan.hasValidRange()) {
                            date = new Date(dayplan.getStartMillis());
                            endDate = new Date(dayplan.getEndMillis());
                        } else {
                            Date dateRange[] = MtripUtils.getDateRange(settings
                                            .getLong(newStartDateKey(), -1L),
                                    settings
                                            .getLong(newEndDateKey(), -1L), dayplan);
                            date = dateRange[0];
                            endDate = dateRange[1];
                        }
                    }
                    // Skips the query when the activity is already closing.
                    if (isFinishing()) {
                        result = null;
                    } else {
                        // Passes the category ids parsed from the string under getGuideId() (empty
                        // by default), the subject id, sort and dates, the message filter, the
                        // plan's selected day, the subclass's extra state, the tag (-1 by default)
                        // and the string under getEmail()'s key.
                        cursor = createDataSource()
                                .queryCursor(
                                        AppUtils2.parseIntList(settings.getString(
                                                getGuideId(), ""),
                                                (ArrayList) null), poiId, sortField,
                                        date,
                                        endDate, getDatabase(), 0, settings.getString(
                                                messageKey(), ""),
                                        dayplan.selectedDay, getExtraState(), settings.getInt(
                                                tagKey(), -1), settings.getString(getEmail(), ""));
                        try {
                            // Moves to the saved pager position and syncs that row's details
                            // before display when column 0 and ZA_ZIDMTRIP are both positive;
                            // failures here are only logged so the pager still loads.
                            if (cursor.moveToPosition(settings.getInt(getGuideName()))) {
                                int rowPoiId = cursor.getInt(0);
                                if (rowPoiId > 0 && cursor.getColumnIndex("ZA_ZIDMTRIP") != -1 && cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP")) > 0) {
                                    getDatabase().syncPoiDetails(rowPoiId, AbstractGuideHtmlPoiActivity.this);
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                        result = AppUtils.ensureCursorLoaded(cursor);
                    }
                } catch (Exception e) {
                    // Any failure yields a null cursor, which onPostExecute treats as "hide the
                    // spinner, show no pager".
                    AppUtils.logException(e, false);
                    result = null;
                }
                return result;
            }

            @Override
            protected final void onPostExecute(Cursor cursor) {
                boolean finishing = isFinishing();
                try {
                    // pager is null once the screen is destroyed (a rotation): its cursor is closed too.
                    if (!finishing && pager != null) {
                        if (cursor == null) {
                            if (waitingView != null) {
                                waitingView.setVisibility(View.GONE);
                            }
                        } else {
                            // The same saved position the background step moved the cursor to.
                            final int i = settings.getInt(getGuideName());

                            // The adapter takes the cursor; onDestroy releases it.
                            pagerAdapter = new PoiPagerAdapter(getSupportFragmentManager(), cursor);
                            pager.setAdapter(pagerAdapter);
                            pager.setCurrentItem(i);
                            // Both trackers start on the shown page so onPageScrolled measures
                            // from it.
                            currentPosition = i;
                            selectedPosition = i;
                            if (waitingView != null) {
                                waitingView.setVisibility(View.GONE);
                            }
                            // Clearing the flag lets shareContent act.
                            loading = false;
                            // The reply arrives in onLocationResult, which is empty in this class.
                            LocationService.requestLocation(
                                    AbstractGuideHtmlPoiActivity.this,
                                    false, 3992);
                        }
                    } else if (cursor != null) {
                        // With no pager to hold it, the cursor is closed here.
                        cursor.close();
                    }
                } catch (Exception e1) {
                    AppUtils.logException(e1, false);
                }
            }

            @Override
            protected final void onPreExecute() {
                // Shows the spinner before the query starts.
                if (waitingView != null) {
                    waitingView.setVisibility(View.VISIBLE);
                }
            }


        };
        // onPostExecute runs on the UI thread after onSetup returns, so the page-change listener
        // below is in place before the adapter is set.
        asynctask.execute(new Void[0]);

        ViewPager.OnPageChangeListener onpagechangelistener = new ViewPager.OnPageChangeListener() {

            // tracks the page that will be shown once scrolling settles
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both branches follow one rule. An offset above 0.05 marks page position + 1, anything
                // else marks page position. For example, position = 3 with positionOffset = 0.2 gives 4, and position = 3 with positionOffset =
                // 0.03 gives 3.
                if (position == currentPosition) {
                    if ((double) positionOffset > 0.050000000000000003D) {
                        if (position + 1 != selectedPosition) {
                            selectedPosition = position + 1;
                        }
                    } else if (position != selectedPosition) {
                        selectedPosition = position;
                    }
                } else if ((double) positionOffset > 0.050000000000000003D) {
                    if (position + 1 != selectedPosition) {
                        selectedPosition = position + 1;
                    }
                } else if (position != selectedPosition) {
                    selectedPosition = position;
                }
            }

            @Override
            public final void onPageSelected(int position) {
                // The share and Facebook buttons are shown only for pages whose Poi has a positive
                // poiId; other pages hide them.
                PoiActionListener poiactionlistener = requestLogin(position);
                if (poiactionlistener != null && shareButton != null && facebookButton != null && poiactionlistener.getPoi() != null) {
                    boolean hasPoiId;
                    if (poiactionlistener.getPoi().poiId > 0) {
                        hasPoiId = true;
                    } else {
                        hasPoiId = false;
                    }
                    shareButton.setVisibility(hasPoiId ? View.VISIBLE : View.GONE);
                    facebookButton.setVisibility(hasPoiId ? View.VISIBLE : View.GONE);
                }
                // Reapplies the bar fade for the new page, using the pager's vertical scrollbar
                // position clamped at zero.
                updateBarsAlpha(Math.max(0, pager.getVerticalScrollbarPosition()));
                // Relays out and redraws the pager after the button visibility changes.
                pager.forceLayout();
                pager.postInvalidate();
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                new StringBuilder().append(state).append("  <state ");
                AppUtils.doNothingI();
                // State 0 is ViewPager.SCROLL_STATE_IDLE; dragging or settling keeps loading true,
                // which blocks sharing mid-swipe.
                loading = state != 0;
                if (!loading) {
                    int j = selectedPosition;
                    AppUtils.doNothingI();
                    try {
                        // Saves the settled row's poi id under getFileName() and its position
                        // under getGuideName(); the next load reopens at that position.
                        final Cursor cursor = pagerAdapter.getCursor();
                        cursor.moveToPosition(j);
                        final int poiId = cursor.getInt(0);
                        settings.putInt(getFileName(), poiId);
                        settings.putInt(getGuideName(),
                                j);
                        // Uses the same positive-id and positive-ZA_ZIDMTRIP rule as the initial
                        // load, and runs the sync on a background task.
                        if (poiId > 0 && cursor.getColumnIndex("ZA_ZIDMTRIP") != -1 && cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP")) > 0) {
                            final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected final Void doInBackground(Void params[]) {
                                    try {
                                        getDatabase().syncPoiDetails(poiId, AbstractGuideHtmlPoiActivity.this);
                                    } catch (Exception e) {
                                        AppUtils.logException(e, false);
                                    }
                                    return null;
                                }
                            };
                            task.execute(new Void[0]);
                        }
                    } catch (Exception e) {
                        // A settle before the adapter exists throws on the null pagerAdapter and
                        // is only logged.
                        AppUtils.logException(e, false);
                    }
                }
            }
        };
        pager.removeOnPageChangeListener(onpagechangelistener);
        pager.addOnPageChangeListener(onpagechangelistener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter and then nulls the view fields; pending tasks check these for null,
        // and a null pager makes the load task close its cursor.
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
        if (pager != null) {
            PoiPagerAdapter pageradapter = (PoiPagerAdapter) pager.getAdapter();
            if (pageradapter != null) {
                pageradapter.release();
            }
        }
        pager = null;
        currentLocation = null;
        tripSettings = null;
        waitingView = null;
        shareButton = null;
        backButton=null;
        facebookButton = null;
        postcardButton = null;
        bannerView = null;
        stateColors = null;
    }

    /**
     * Its class name is part of every settings key below, so each subclass keeps separate saved
     * state.
     */
    protected abstract Class<?> getPoiClass();

    /**
     * Passed to queryCursor; subclasses can override it to narrow the query.
     */
    protected Object getExtraState() {
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the spinner so it is not still showing when the screen returns.
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onWirelessSettingsReturn() {
        super.onWirelessSettingsReturn();
        // Reinitialises the session and copies the guide asset to the primary or secondary path if
        // it is missing.
        SessionUtils.init(getApplicationContext());
        MtripDataHandlerHelper.copyAssetIfMissing(this, SessionUtils.getGuideKey(),
                SessionUtils.getPrimaryPath(getApplicationContext()),
                SessionUtils.getSecondaryPath(getApplicationContext()));
    }

    @Override
    public final void onAccommodationAdded() {
    }

    @Override
    public final void onAccommodationUpdated() {
        // An updated accommodation sends the user to the voyage screen.
        GuideNavigator.getInstance().openVoyage((Context) this);
    }

    @Override
    public final void onAccommodationDeleted() {
        // A deleted accommodation takes the same path as the back button.
        onLocationCheckRequired();
    }

    @Override
    public final void onActionSelected(int action) {
        // Action 2 opens a calendar event, action 1 sends plain text, and action 0 shares HTML
        // through ShareTask; each is built off the UI thread.
        switch (action) {
            case 2:
                final AsyncTask<Void, Void, Intent> task = new AsyncTask<Void, Void, Intent>() {

                    @Override
                    protected final Intent doInBackground(Void params[]) {
                        return buildCalendarIntent();
                    }

                    // Builds an edit intent on CalendarContract.Events for the current Poi. Range,
                    // times and description are added only when present, and times of 0 or 1 are
                    // left out.
                    private Intent buildCalendarIntent() {
                        Intent intent = null;
                        try {
                            Poi poi = currentPage().getPoi();
                            if (poi != null) {
                                Intent calendarIntent = new Intent("android.intent.action.EDIT");
                                RangeValue rangevalue = getDatabase().getStayRange(poi.dbId);
                                if (rangevalue != null) {
                                    rangevalue.incrementMax();
                                    long range[] = getDatabase().toTimeRange(rangevalue);
                                    if (range != null) {
                                        long beginTime = range[0];
                                        long endTime = range[1];
                                        if (beginTime > 1L) {
                                            calendarIntent.putExtra("beginTime", beginTime);
                                        }
                                        if (endTime > 1L) {
                                            calendarIntent.putExtra("endTime", endTime);
                                        }
                                    }
                                }
                                String reservationDetails[] = getDatabase().getReservationDetails(poi.dbId);
                                if (reservationDetails != null) {
                                    // The description reads: reservation label, value, blank line,
                                    // room-type label, value, two blank lines, then the third
                                    // detail.
                                    calendarIntent.putExtra("description",
                                            (new StringBuilder())
                                                    .append(getString(R.string.Reservation___tow_points_))
                                                    .append("\n")
                                                    .append(reservationDetails[0])
                                                    .append("\n\n")
                                                    .append(getString(R.string.Room_type_tow_points_))
                                                    .append("\n")
                                                    .append(reservationDetails[1])
                                                    .append("\n\n\n")
                                                    .append(reservationDetails[2])
                                                    .toString());
                                }
                                // The event title is the Poi's comment and its location is the
                                // Poi's address.
                                calendarIntent.putExtra("title",
                                        poi.comment);
                                calendarIntent.setData(CalendarContract.Events.CONTENT_URI)
                                        .putExtra("eventLocation",
                                                poi.address);
                                intent = calendarIntent;
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                        // Null when there is no Poi or a lookup threw; onPostExecute then starts
                        // nothing.
                        return intent;
                    }

                    @Override
                    protected final void onPostExecute(Intent intent) {
                        super.onPostExecute(intent);
                        if (!isFinishing()) {
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                };
                task.execute(new Void[0]);
                break;

            case 1:
                final AsyncTask<Void, Void, Intent> task1 = new AsyncTask<Void, Void, Intent>() {

                    @Override
                    protected final Intent doInBackground(Void params[]) {
                        return buildShareIntent();
                    }

                    // Unlike the calendar builder, nothing here is null-checked, so a missing Poi,
                    // range or reservation throws, the exception is logged, and no share starts.
                    private Intent buildShareIntent() {
                        Intent result = null;
                        try {
                            // Style 1 is DateFormat.LONG, in the default locale.
                            DateFormat dateformat = DateFormat.getDateInstance(1);
                            Poi poi = currentPage().getPoi();
                            String reservationDetails[] = getDatabase().getReservationDetails(poi.dbId);
                            RangeValue rangevalue = getDatabase().getStayRange(poi.dbId);
                            rangevalue.incrementMax();
                            long timeRange[] = getDatabase().toTimeRange(rangevalue);
                            result = new Intent("android.intent.action.SEND");
                            long beginTime = timeRange[0];
                            long endTime = timeRange[1];
                            (new StringBuilder()).append("").append(poi.comment).append("\n");
                            // Text starts "<begin> to <end>", then the address, reservation and
                            // room-type blocks, and the third detail, each separated by newlines.
                            String text = (new StringBuilder()).append(dateformat.format(Long.valueOf(beginTime))).append(" ").append(getString(R.string.to)).append(" ").append(dateformat.format(Long.valueOf(endTime))).append("\n").toString();
                            text = (new StringBuilder()).append(text).append(poi.address).append("\n\n").toString();
                            text = (new StringBuilder()).append(text).append(getString(R.string.Reservation___tow_points_)).append("\n").append(reservationDetails[0]).append("\n\n").toString();
                            text = (new StringBuilder()).append(text).append(getString(R.string.Room_type_tow_points_)).append("\n").append(reservationDetails[1]).append("\n\n\n").append(reservationDetails[2]).append("\n\n").toString();
                            result.setType("text/plain");
                            result.putExtra("android.intent.extra.TEXT", text);
                            return result;
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                            result = null;
                        }
                        return result;
                    }

                    @Override
                    protected final void onPostExecute(Intent intent) {
                        super.onPostExecute(intent);
                        if (!isFinishing()) {
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                };
                task1.execute(new Void[0]);
                return;
            case 0:
                // Captured on the UI thread for the analytics call; buildSummary reads the current
                // page again on the background thread.
                final Poi poi = currentPage().getPoi();
                AsyncTask<Void, Void, Object[]> asynctask = new AsyncTask<Void, Void, Object[]>() {

                    @Override
                    protected final Object[] doInBackground(Void params[]) {
                        Object summary[] = buildSummary();
                        return summary;
                    }

                    @Override
                    protected final void onPostExecute(Object result[]) {
                        Object summary[] = result;
                        super.onPostExecute(summary);
                        if (!isFinishing()) {
                            // ShareTask receives id, title, HTML body, name, then summary[5]
                            // (image URL) before summary[4] (comment), matching the first five
                            // arguments of onClick's call.
                            if (summary != null) {
                                (new ShareTask(AbstractGuideHtmlPoiActivity.this)).execute(summary[0], summary[1], summary[2], summary[3], summary[5], summary[4]);
                                if (poi != null) {
                                    checkStatus("poi", "share - email", poi.name);
                                }
                            }
                        }
                    }

                    // Same layout as the plain-text share with <br> in place of newlines; returns
                    // id, "destination | region", body, name, comment and image URL, or null on
                    // any failure, in which case onPostExecute does nothing.
                    private Object[] buildSummary() {
                        Object summary[] = null;
                        try {
                            DateFormat dateformat = DateFormat.getDateInstance(1);
                            Poi poi = currentPage().getPoi();
                            String reservationDetails[] = getDatabase().getReservationDetails(poi.dbId);
                            RangeValue rangevalue = getDatabase().getStayRange(poi.dbId);
                            rangevalue.incrementMax();
                            long timeRange[] = getDatabase().toTimeRange(rangevalue);
                            long beginTime = timeRange[0];
                            long endTime = timeRange[1];
                            (new StringBuilder()).append("").append(poi.comment).append("<br>");
                            String text = (new StringBuilder()).append(dateformat.format(Long.valueOf(beginTime))).append(" ").append(getString(R.string.to)).append(" ").append(dateformat.format(Long.valueOf(endTime))).append("<br>").toString();
                            text = (new StringBuilder()).append(text).append(poi.address).append("<br>").toString();
                            text = (new StringBuilder()).append(text).append(getString(R.string.Reservation___tow_points_)).append("<br>").append(reservationDetails[0]).append("<br><br>").toString();
                            text = (new StringBuilder()).append(text).append(getString(R.string.Room_type_tow_points_)).append("<br>").append(reservationDetails[1]).append("<br><br><br>").append(reservationDetails[2]).append("<br><br>").toString();
                            summary = (new Object[]{
                                    Integer.valueOf(poi.poiId), (new StringBuilder()).append(getDatabase().getDestinationName(poi.dbId)).append(" | ").append(poi.region).toString(), text, poi.name, poi.comment, poi.imageUrl
                            });
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                        return summary;
                    }
                };
                asynctask.execute(new Void[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPageAction(int action, String arg) {
        switch (action) {
            // A string resource id doubles as the action code here; every other action goes to the
            // superclass.
            case R.string.Do_you_want_to_show_this_location_in_the_Maps_application__:
                final PoiActionListener page = currentPage();
                if (page != null) {
                    Poi place = page.getPoi();
                    // The maps page opens only when ensureInternetConnected returns true and the
                    // page has a Poi; the coordinates go into the query with commas replaced by
                    // dots.
                    if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet) && place != null) {
                        GuideNavigator.getInstance().openExternalUrlInBrowser(String.format("http://maps.google.com/maps?q=%s,%s",
                                String.valueOf(place.getLatitude()).replace(',', '.'),
                                String.valueOf(place.getLongitude()).replace(',', '.')), this);
                    }
                }
                break;
            default:
                super.onPageAction(action, arg);
                break;
        }
    }

    @Override
    public final void onLocationResult(final int statusCode, int errorCode, final Location result) {
    }

    /**
     * Loads the day plan once and caches it until setTripSettings replaces it or onDestroy clears
     * it; the load task calls it from a background thread.
     */
    public final DayPlan getTripSettings() {
        if (tripSettings == null) {
            tripSettings = getDatabase().getDayPlan(false);
        }
        return tripSettings;
    }

    public final void setTripSettings(DayPlan plan) {
        tripSettings = plan;
    }

    protected void restoreState() {
        try {
            // Uses the provider's last known location only when none has been set yet.
            if (currentLocation == null) {
                currentLocation = LocationProvider.getInstance().getLastLocation();
            }
            if (poiId == -1) {
                // Reads the subject id saved under getFormat()'s key when none was given.
                poiId = settings.getInt(getFormat());
            }
            // no subject stored: clear the screen state and go back to the guide
            if (poiId == -1) {
                AppUtils.doNothingI();
                // Removes this subclass's screen keys, resets screen states and clears the tracker
                // target before opening the guide.
                settings.removeKeys(new String[]{getFormat(), getBaseUrl(), searchOpenKey(), messageKey(), getFormat(), getHash(), getGuideName(), getFileName(), selectionKey(), "KY_IS_DETAIL_VIEW_OPEN"});
                settings.resetScreenStates();
                PoiScreenTracker.getInstance().targetClass = null;
                GuideNavigator.getInstance().openGuide((Context) this);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // Other results, and unhandled request codes, go to the current page
            // fragment.
            if (resultCode == RESULT_OK) {
                // Photo request codes 248, 81 and 83 start a PhotoImportTask with the returned
                // data URI and the id saved under HK_CURRENT_POI_ID_FOR_SUGGESSTED; a null intent
                // throws and is logged.
                switch (requestCode) {
                    case 248:
                    case 81:
                    case 83:
                        final int i = settings.getInt("HK_CURRENT_POI_ID_FOR_SUGGESSTED");
                        final int j = requestCode;
                        PhotoImportTask photoimporttask = new PhotoImportTask(j, this);
                        android.net.Uri uri = intent.getData();
                        photoimporttask.execute(new Object[]{uri, Integer.valueOf(i)});
                        return;

                    case 923:
                        if (intent != null) {
                            // -500 lies outside any valid latitude or longitude, so a missing
                            // extra gives an out-of-range startPoint.
                            org.mapsforge.a.a.a_2 startPoint = new org.mapsforge.a.a.a_2(intent.getDoubleExtra("start_lat", -500.0D), intent.getDoubleExtra("start_lon", -500.0D));
                            GuideNavigator.getInstance().saveLocationAndOpenMap(AppPreferences.getEndPoiId(getApplicationContext()), startPoint, RouteType.ROUTAGE, this);
                        }
                        return;
                }
            }
            // Any other result, or a failed one, goes to the current page fragment.
            Fragment fragment = (Fragment) currentPage();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
                return;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    protected final void shareContent(int i) {
        // Refuses while closing or while loading is true, either before the pager is built or
        // during a swipe.
        if (!isFinishing() && !loading) {
            PoiActionListener poiactionlistener = currentPage();
            if (poiactionlistener != null) {
                poiactionlistener.share(i);
            }
        }
    }

    @Override
    protected final void queueShare(int i) {
        // Unlike shareContent, this forwards even while loading.
        PoiActionListener poiactionlistener = currentPage();
        if (poiactionlistener != null) {
            poiactionlistener.queueShare(i);
        }
    }

    @Override
    public  void onLocationCheckRequired() {
        if(settings!=null)
            settings.resetBoolean("HK_CURRENT_POI_ID_FOR_SUGGESSTED");
        PoiScreenTracker.getInstance().targetClass=null;
    }

    @Override
    public final void onImportStarted(int i) { currentPage().handleRequest(i);}

    @Override
    public final void onImportFinished(final Integer firstValue, final Integer secondValue, final String text) {
        // May be called off the UI thread, so the page update is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                currentPage().saveResult(firstValue, secondValue, text);
            }
        });
    }

    final boolean isMapModeEnabled() {
        // Reads the map-mode flag under getBaseUrl()'s key, false when absent.
        return settings.getBoolean(getBaseUrl(), false);
    }

    @Override
    public String getFormat() {
        // Each key method joins a prefix, the POI class name and the guide key; for class
        // com.x.Foo and guide key g1 this gives "KY_CURRENT_SUBJECT_com.x.Foo_g1".
        // SessionUtils.init runs first in every key method so the guide key is available.
        String name = getPoiClass().getName();
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("KY_CURRENT_SUBJECT_")
                .append(name)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    @Override
    public String getBaseUrl() {
        String name = getPoiClass().getName();
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("KY_MAP_MODE_")
                .append(name)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    public String searchOpenKey() {
        String name = getPoiClass().getName();
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("is_search_open_")
                .append(name)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    public String messageKey() {
        String name = getPoiClass().getName();
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("mess_")
                .append(name)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    public String newStartDateKey() {
        // Also embeds the subject id, giving for example "optComp_new_startdate_com.x.Foo_42_g1";
        // with no subject the id part is -1.
        String name = getPoiClass().getName();
        int id = poiId;
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("optComp_new_startdate_")
                .append(name).append("_")
                .append(id)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    public String newEndDateKey() {
        String name = getPoiClass().getName();
        int id = poiId;
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("optComp_new_enddate_")
                .append(name).append("_")
                .append(id)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    @Override
    public String getCountry() {
        // Holds the saved sort field for one subject.
        String name = getPoiClass().getName();
        int id = poiId;
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("optComp_new_")
                .append(name).append("_")
                .append(id)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    @Override
    public String getGuideId() {
        // Holds the comma-style id list that the load task parses into categories.
        String name = getPoiClass().getName();
        int id = poiId;
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("current_category_key_")
                .append(name).append("_")
                .append(id)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    @Override
    public String getEmail() {
        // Holds a string filter that the load task passes as the query's last argument.
        String name = getPoiClass().getName();
        int id = poiId;
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("current_municipality_key_")
                .append(name)
                .append("_")
                .append(id)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    public String selectionKey() {
        // Only ever removed, in restoreState.
        String name = getPoiClass().getName();
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("current_selection_")
                .append(name)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    @Override
    public String getFileName() {
        // Holds the poi id of the page the pager last settled on.
        String name = getPoiClass().getName();
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("id_poi_key_of_br_")
                .append(name)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    @Override
    public String getGuideName() {
        // Holds the pager position that the load task reopens at.
        String name = getPoiClass().getName();
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("CURRENT_POSITION_POI_")
                .append(name)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    @Override
    public String getHash() {
        // Only ever removed, in restoreState.
        String name = getPoiClass().getName();
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("KY_HAS_VIEW_PAGER_")
                .append(name)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    public String tagKey() {
        // Holds an int tag, -1 when absent, passed to the query.
        String name = getPoiClass().getName();
        SessionUtils.init(getApplicationContext());
        return (new StringBuilder())
                .append("KY_KEY_TAG_")
                .append(name)
                .append("_")
                .append(SessionUtils.getGuideKey())
                .toString();
    }

    @Override
    public final void onPageSelected(int i) {
        // Passes its argument straight to updateBarsAlpha as the scroll amount.
        updateBarsAlpha(i);
    }

    // fades the top banner in and the button shadows out as the page scrolls by i pixels
    final void updateBarsAlpha(int i) {
        // Does nothing after destruction, once the fields are nulled. With a 50 px button, j is
        // 200. At i=0: k=0, f=0.6, shadow alpha l=102, and the text is white at alpha 102. At
        // i=100: k=127, f=1, l=0, and the text takes the bottom-bar color at alpha 30.
        if (!isFinishing() && shareButton != null && postcardButton != null && backButton != null && stateColors != null && bannerView != null && facebookButton != null) {
            int j = 4 * postcardButton.getHeight();
            int k = Math.max(0, Math.min(255, (int) ((float) Math.min(i, j) / j * 255F)));
            // The floor of 60 keeps f at no less than 60/(j/2), which caps the early shadow and
            // text alpha below 255.
            float f = (float) Math.min(Math.max(i, 60), j / 2) / (j / 2);
            int l = Math.max(0, Math.min(127, 255 - (int) (f * 255F)));
            int textAlpha = Math.max(0, Math.min(255, 255 - (int) (f * 255F)));
            bannerView.setBackgroundColor(Color.argb(k, topBarRed, topBarGreen, topBarBlue));
            ColorStateList colorstatelist;
            // Below half opacity of the banner, text is white and fades out; from then on it uses
            // the bottom-bar color, growing more opaque as i approaches j, with floors of 35 and
            // 30.
            if (k < 127) {
                colorstatelist = new ColorStateList(stateColors, new int[]{
                        textColorPressed, textColorDisabled, Color.argb(Math.max(35, textAlpha), 255, 255, 255)
                });
            } else {
                int i1 = 255 - Math.max(0, Math.min(255, (int) ((float) Math.min(Math.max(j - i, 60), j / 2) / (j / 2) * 255F)));
                colorstatelist = new ColorStateList(stateColors, new int[]{
                        textColorPressed, textColorDisabled, Color.argb(Math.max(30, i1), bottomBarRed, bottomBarGreen, bottomBarBlue)
                });
            }
            facebookButton.setTextColor(colorstatelist);
            shareButton.setTextColor(colorstatelist);
            postcardButton.setTextColor(colorstatelist);
            backButton.setTextColor(colorstatelist);
            facebookButton.setBackgroundColor(Color.argb(l, shadowRed, shadowGreen, shadowBlue));
            shareButton.setBackgroundColor(Color.argb(l, shadowRed, shadowGreen, shadowBlue));
            postcardButton.setBackgroundColor(Color.argb(l, shadowRed, shadowGreen, shadowBlue));
            backButton.setBackgroundColor(Color.argb(l, shadowRed, shadowGreen, shadowBlue));
        }
    }


}
