/*
 * Builds and shows one day's visit list for a trip pager page. onActivityCreated starts
 * CursorLoadTask, which calls loadVisits off the UI thread with pageNumber+1 as the day number and
 * hands the resulting MatrixCursor to TripSwitchCursorAdapter. loadVisits walks the period types
 * from the dao. For each period it may emit a header row, followed by either the accommodation row
 * or that period's attractions. A row click writes the tagged day and period into dayPlan and the
 * database in the background, then opens VisitPeriodDialog. Visit events go to the parent fragment
 * if it listens, and to the activity otherwise.
 */
package com.velbevik.view.fragment.trip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.DayPlan;
import com.velbevik.model.Poi;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.TouchInterceptor;
import com.velbevik.view.trip.TripActivitySwitchActivity;
import com.velbevik.view.trip.VisitListener;
import com.velbevik.view.trip.VisitPeriodDialog;
import com.reor_global.barbados.guide.R;

/**
 * NewApi is suppressed because setChoiceMode is guarded by the SDK check in onCreateView. Fields
 * without modifiers are read by CursorLoadTask in this package.
 */
@SuppressLint("NewApi")
public final class VisitListFragment extends ListFragment implements VisitListener {

    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "num";
    /**
     * Taken from ARG_PAGE, or 1 when the fragment has no arguments; page 0 therefore loads day 1.
     */
    int pageNumber;
    /**
     * Checked by showPicture: while true, no image is made visible or loaded.
     */
    boolean paused;
    /** Set while a dragged row's visits are written and reloaded. */
    boolean swapping;
    public Location location;
    LayoutInflater inflater;
    /**
     * Accommodation for the loaded day, found in loadVisits and replaced in onVisitChanged.
     */
    Poi selectedPoi;
    /**
     * Itinerary of the host activity. While it is null, CursorLoadTask loads nothing and closes
     * any cursor instead of setting an adapter.
     */
    DayPlan dayPlan;
    /**
     * Column order of the MatrixCursor built by loadVisits. Every addRow array there lists 20
     * values in this order; MatrixCursor rejects rows of another length.
     */
    private String[] columnNames = new String[] { "_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE",
            "ZVISIT_ORDER_IN_VIEW", "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP",
            "ZATTRACTION_IS_STARTING_POINT", "ZATTRACTION_IS_SEPARATOR_VIEW", "HAS_POI_ITEM",
            "ZCITYAREA_ZNAME", "ZIDMTRIP", "ZSYMBOL", "ZPOIVISIT_ZVISITED", "ZA_HAS_YELP" };
    /**
     * Names of the flag columns in columnNames. loadVisits fills them from a Poi's hidden, deleted
     * and flagged fields, or with 0 for attraction rows.
     */
    String orderInViewColumn = "ZVISIT_ORDER_IN_VIEW";
    String startingPointColumn = "ZATTRACTION_IS_STARTING_POINT";
    String separatorColumn = "ZATTRACTION_IS_SEPARATOR_VIEW";
    String hasPoiItemColumn = "HAS_POI_ITEM";

    public VisitListFragment() {

    }

    /**
     * Shows the image view and loads the picture from the "pictures" folder when the host uses
     * local pictures, and from the image loader otherwise. An OutOfMemoryError while decoding is
     * logged rather than crashing the list.
     */
    static void showPicture(VisitListFragment fragment, ImageView view, String url) {
        try {
            if (!fragment.paused) {
                view.setVisibility(View.VISIBLE);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                FragmentActivity activity = fragment.getActivity();
                if (activity != null && ((AbstractMtripActivity) activity).useLocalPictures()) {
                    fragment.getImageLoader().loadFromFolder(url, "pictures", view, fragment.getActivity().getApplicationContext());
                } else {
                    fragment.getImageLoader().loadImage(url, view, fragment.getActivity().getApplicationContext(), false, false, false, true);
                }
            }
        } catch (OutOfMemoryError e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments() != null ? getArguments().getInt(ARG_PAGE) : 1;
        // Kept for inflation outside onCreateView and released in onDestroy.
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only this host supplies an itinerary; with any other host, dayPlan stays null and the
        // list gets no adapter.
        if (getActivity() instanceof TripActivitySwitchActivity)
            dayPlan = ((TripActivitySwitchActivity) getActivity()).getItinerary();

    }

    @Override
    public void onDestroy() {
        // Releases references. Because dayPlan becomes null, a CursorLoadTask that finishes after
        // this closes its cursor instead of attaching it.
        super.onDestroy();
        inflater = null;
        location = null;
        selectedPoi = null;

        AppUtils2.clearArray(columnNames);
        columnNames = null;
        orderInViewColumn = null;
        startingPointColumn = null;
        separatorColumn = null;
        hasPoiItemColumn = null;
        dayPlan = null;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading waits for the activity because getDao and getImageLoader cast getActivity(). The
        // query then runs off the UI thread.
        new CursorLoadTask(this).execute();
    }

    @Override
    public void onVisitDeleted() {
        // The parent fragment takes precedence over the activity; the event is dropped if neither
        // implements VisitListener.
        if (getParentFragment() instanceof VisitListener)
            ((VisitListener) getParentFragment()).onVisitDeleted();
        else if (getActivity() instanceof VisitListener)
            ((VisitListener) getActivity()).onVisitDeleted();
    }

    @Override
    public void onVisitChanged() {
        // When the dao reports an accommodation for the current durationDays, selectedPoi is
        // refreshed. If none is found, the old object gets dbId -8 before it is replaced by null.
        if (dayPlan != null && getDao().isAccommodation(dayPlan.durationDays)) {
            Poi accommodation = getDao().findAccommodation(-1, -1, true);
            if (accommodation == null && selectedPoi != null)
                selectedPoi.dbId = -8;

            selectedPoi = accommodation;

        }
        // Same forwarding order as onVisitDeleted.
        if (getParentFragment() instanceof VisitListener)
            ((VisitListener) getParentFragment()).onVisitChanged();
        else if (getActivity() instanceof VisitListener)
            ((VisitListener) getActivity()).onVisitChanged();
    }

    @Override
    public void onVisitsReordered() {
        // Same forwarding order as onVisitDeleted.
        if (getParentFragment() instanceof VisitListener)
            ((VisitListener) getParentFragment()).onVisitsReordered();
        else if (getActivity() instanceof VisitListener)
            ((VisitListener) getActivity()).onVisitsReordered();
    }

    /**
     * The host must be an AbstractMtripActivity, or the cast throws.
     */
    public AttractionDao getDao() {
        return ((AbstractMtripActivity) getActivity()).getDatabase();
    }

    /**
     * True when the fragment is detached or the host is finishing. The loops in loadVisits stop
     * early on this and return the rows built so far.
     */
    public boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Builds rows for one day. For each period type, the header row has _id equal to minus the
     * period type, for example period 3 gives -3, and its separator column is 1. With an
     * accommodation and allowTrip 1, the header is followed by the accommodation row; otherwise it
     * is followed by the period's attractions.
     */
    MatrixCursor loadVisits(int dayNumber) {
        MatrixCursor result = new MatrixCursor(columnNames);
        // A null result sends every period down the attractions branch.
        selectedPoi = getDao().findAccommodation(dayNumber, dayPlan.dayNumber, true);
        // Running ORDER_IN_VIEW value across the whole day. Only attraction rows increment it; the
        // accommodation row takes the current value without advancing it.
        int count = 1;
        Cursor periodTypes = null;
        try {
            periodTypes = getDao().getPeriodTypes();
            while (periodTypes != null && periodTypes.moveToNext() && !isActivityGone()) {
                // Column 0 holds the period type, column 1 the allowTrip flag and column 7 the
                // header name.
                int periodType = periodTypes.getInt(0);
                int allowTrip = periodTypes.getInt(1);
                Poi poiVisit = new Poi(-periodType);
                poiVisit.deleted = true;
                poiVisit.name = periodTypes.getString(7);
                poiVisit.visitCount = periodType;
                poiVisit.groupId = dayNumber;

                // The same selectedPoi object is updated and added again for each period that
                // allows it. Its values are copied into the row at addRow, so later changes don't
                // alter earlier rows.
                if (allowTrip == 1 && selectedPoi != null) {
                    poiVisit.flagged = true;
                    new StringBuilder("swap-extractPoiVisit-addRow ").append(poiVisit.dbId).append("|").append(poiVisit.visitCount).append("|").append(poiVisit.sortOrder);
                    AppUtils.doNothingI();

                    result.addRow(new Object[] { poiVisit.dbId, poiVisit.scale, poiVisit.name, poiVisit.imageUrl, poiVisit.region, poiVisit.groupId,
                            poiVisit.visitCount, poiVisit.parentId, poiVisit.getLatitude(), poiVisit.getLongitude(), poiVisit.sortOrder, poiVisit.poiId,
                            poiVisit.hidden ? 1 : 0, poiVisit.deleted ? 1 : 0, poiVisit.flagged ? 1 : 0, poiVisit.code, poiVisit.subjectId,
                            poiVisit.subjectName, 0, poiVisit.extra });
                    selectedPoi.deleted = false;
                    // hidden fills the starting-point column, marking this row as the
                    // accommodation.
                    selectedPoi.hidden = true;
                    selectedPoi.visitCount = periodType;
                    selectedPoi.groupId = dayNumber;
                    selectedPoi.parentId = count;
                    new StringBuilder("swap-extractPoiVisit-addRow ").append(selectedPoi.dbId).append("|").append(selectedPoi.visitCount).append("|").append(selectedPoi.sortOrder);
                    AppUtils.doNothingI();

                    result.addRow(new Object[] { selectedPoi.dbId, selectedPoi.scale, selectedPoi.name, selectedPoi.imageUrl, selectedPoi.region,
                            selectedPoi.groupId, selectedPoi.visitCount, selectedPoi.parentId, selectedPoi.getLatitude(), selectedPoi.getLongitude(),
                            selectedPoi.sortOrder, selectedPoi.poiId, selectedPoi.hidden ? 1 : 0, selectedPoi.deleted ? 1 : 0, selectedPoi.flagged ? 1 : 0,
                            selectedPoi.code, selectedPoi.subjectId, selectedPoi.subjectName, 0, selectedPoi.extra });

                } else {

                    Cursor c = null;
                    try {
                        c = getDao().getDayAttractions(dayNumber, periodType);

                        // The header's HAS_POI_ITEM is 1 only when the period has at least one
                        // attraction.
                        poiVisit.flagged = c != null && c.getCount() > 0;
                        // In a scheduled plan, a period with no attractions gets no header. A
                        // value of -1 in column 2 of the period row also suppresses the header.
                        if (!dayPlan.hasSchedule || c == null || c.getCount() > 0) {

                            if (periodTypes.getInt(2) != -1) {
                                new StringBuilder("swap-extractPoiVisit-addRow ").append(poiVisit.dbId).append("|").append(poiVisit.visitCount).append("|").append(poiVisit.sortOrder);
                                AppUtils.doNothingI();

                                // Unlike the accommodation branch, this header writes -1 and ""
                                // for ZIDMTRIP and ZSYMBOL.
                                result.addRow(new Object[] { poiVisit.dbId, poiVisit.scale, poiVisit.name, poiVisit.imageUrl, poiVisit.region, poiVisit.groupId,
                                        poiVisit.visitCount, poiVisit.parentId, poiVisit.getLatitude(), poiVisit.getLongitude(), poiVisit.sortOrder,
                                        poiVisit.poiId,
                                        poiVisit.hidden ? 1 : 0, poiVisit.deleted ? 1 : 0, poiVisit.flagged ? 1 : 0, poiVisit.code, -1, "", 0, poiVisit.extra });
                            }
                        }
                        while (!isActivityGone() && c != null && c.moveToNext()) {
                            // Indexes are looked up by name on each row. Only ZA_ZPICTURE is
                            // treated as optional; its value is null when the column is missing.
                            int zlIndex = c.getColumnIndex("_id");
                            int zratingIndex = c.getColumnIndex("ZA_ZRATING");
                            int zNameIndex = c.getColumnIndex("ZA_ZNAME");
                            int zPictureIndex = c.getColumnIndex("ZA_ZPICTURE");
                            int zCategoryIndex = c.getColumnIndex("ZCATEGORY_ZNAME");

                            int znsLatitudeIndex = c.getColumnIndex("ZA_ZLATITUDE");
                            int znsLongitudeIndex = c.getColumnIndex("ZA_ZLONGITUDE");
                            int znsOrderInPeriodIndex = c.getColumnIndex("ZVISIT_ZORDERINPERIOD");
                            int znsImtripidIndex = c.getColumnIndex("ZA_ZIDMTRIP");

                            int znsCityAreaIndex = c.getColumnIndex("ZCITYAREA_ZNAME");
                            int znsIdmtripIndex = c.getColumnIndex("ZIDMTRIP");
                            int znsSymbolIndex = c.getColumnIndex("ZSYMBOL");
                            int znsPoiVisitedIndex = c.getColumnIndex("ZPOIVISIT_ZVISITED");
                            int hasYelpIndex = c.getColumnIndex("ZA_HAS_YELP");

                            int id = c.getInt(zlIndex);
                            final float scale = c.getFloat(zratingIndex);
                            final String name = c.getString(zNameIndex);
                            final String imageUrl = zPictureIndex >= 0 ? c.getString(zPictureIndex) : null;
                            final String region = c.getString(zCategoryIndex);
                            int periodTypei = periodType;
                            int dayNumberi = dayNumber;
                            double latitude = c.getDouble(znsLatitudeIndex);
                            double longitude = c.getDouble(znsLongitudeIndex);
                            int sortOrder = c.getInt(znsOrderInPeriodIndex);

                            // Attraction rows carry 0 in all three flag columns, and count as
                            // their ORDER_IN_VIEW.
                            result.addRow(new Object[] { id, scale, name, imageUrl, region, dayNumberi, periodTypei, count, latitude, longitude, sortOrder,
                                    c.getInt(znsImtripidIndex), 0, 0, 0, c.getString(znsCityAreaIndex), c.getInt(znsIdmtripIndex),
                                    c.getString(znsSymbolIndex), c.getInt(znsPoiVisitedIndex), c.getString(hasYelpIndex) });
                            count++;

                        }
                    } catch (Exception e1) {
                        // A failure in one period is logged, that period's cursor is closed in
                        // finally, and the loop moves on to the next period.
                        AppUtils.logException(e1, false);

                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading period types ends the loop. The rows added so far are still
            // returned, and the period cursor is closed.
            AppUtils.logException(e, false);

        }
        finally {
            if (periodTypes != null) {
                periodTypes.close();
            }
        }
        // The result is never null, though it may have no rows.
        return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        // Rows without a VisitTag are ignored, and so are rows whose tag id is -2.
        VisitTag tag = (VisitTag) v.getTag();
        if (tag != null) {
            final int visitId = tag.id;
            if (visitId != -2) {
                new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] params) {
                        try {
                            // The day and period are stored before updateDayAndPeriod so the
                            // database write receives the new values.
                            dayPlan.selectedDay = tag.dayNumber;
                            dayPlan.durationDays = tag.dayPeriod;
                            getDao().updateDayAndPeriod(dayPlan.selectedDay, dayPlan.durationDays, dayPlan.dayNumber, dayPlan.endIndex);
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(final Object result) {
                        super.onPostExecute((Void) result);
                        // The dialog opens only if the host still exists once the write is done,
                        // and it uses the child fragment manager.
                        if (!isActivityGone()) {
                            GuideNavigator.getInstance();
                            VisitPeriodDialog.showVisitDialog(getChildFragmentManager(), tag.dayPeriod, tag.orderInPeriod, visitId);
                        }

                    }

                }.execute();

            }
        }

    }

    /**
     * The layout's list must be a TouchInterceptor with id android.R.id.list, which ListFragment
     * needs, or the cast throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View rootView = inflater.inflate(R.layout.trip_activity_switch_activity_list_pager, container, false);
        TouchInterceptor lv = (TouchInterceptor) rootView.findViewById(android.R.id.list);
        // Colour 0 is transparent, so the list draws over its container's background.
        lv.setBackgroundColor(0);
        lv.setDrawingCacheBackgroundColor(0);
        lv.setFocusable(false);
        lv.setFocusableInTouchMode(false);
        lv.setCacheColorHint(0);
        lv.setHorizontalScrollBarEnabled(false);
        lv.setVerticalScrollBarEnabled(false);
        lv.setVerticalFadingEdgeEnabled(false);
        lv.setHorizontalFadingEdgeEnabled(false);

        // The list state is not saved, so a recreated list starts empty until CursorLoadTask
        // reloads it.
        lv.setSaveEnabled(false);
        lv.setScrollingCacheEnabled(true);
        lv.setTextFilterEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        return rootView;
    }

    /**
     * The loader is owned by the host activity, which must be an AbstractMtripActivity.
     */
    final ImageLoader getImageLoader() {
        return ((AbstractMtripActivity) getActivity()).getImageLoader();
    }
}
