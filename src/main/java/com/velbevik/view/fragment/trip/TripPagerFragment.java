/*
 * Shows one page of a trip as a sticky-header list of places, built by buildPoiCursor and loaded
 * through LoadTripTask. List, dialog and selection callbacks are handled by starting the small
 * tasks in this package. Those tasks keep this fragment and read its package-visible fields and
 * its database. Every preference key getter joins a fixed prefix, a class name and the current
 * session id. onMoreInfoRequested writes those keys before opening a place's detail screen, and
 * LoadTripTask and onActivityCreated clear two of them. The parent fragment or activity acting as
 * TripController supplies the trip state and the refresh.
 */
package com.velbevik.view.fragment.trip;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.Category;
import com.velbevik.dao.AttractionQueries;
import com.velbevik.model.DayPlan;
import com.velbevik.model.Poi;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.storage.TripCursorQuery;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemAccessChecker;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.velbevik.view.fragment.dialog.LocationActionListener;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.poi.GuideHtmlPoiTripActivity;
import com.velbevik.view.trip.PoiActionListener;
import com.velbevik.view.trip.TripActivity;
import com.reor_global.barbados.guide.R;

public final class TripPagerFragment extends BaseFragment implements PageUrlSource,
        CategoryListener, PageActionListener, ListItemSelectionListener, LocationActionListener, PoiActionListener {
    /**
     * Page index read from the "num" argument, or 1 when there are no arguments; LoadTripTask
     * builds the cursor for pageNumber + 1.
     */
    int pageNumber;
    /**
     * Set in onCreateView and cleared in onDestroy; LoadTripTask checks it for null before binding
     * an adapter.
     */
    StickyListHeadersRecyclerGridView itemList;
    /**
     * Filled on first use by getInflater and dropped in onDestroy.
     */
    private LayoutInflater inflater;
    /**
     * Item whose linked visit LoadLinkedPoiTask looks up; the step dialog is marked as having a
     * selection only when this value is positive.
     */
    int selectedId = -1;
    boolean showEditable = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropping the view references lets the views be collected; a LoadTripTask that finishes
        // later then finds itemList null and skips the adapter bind.
        inflater = null;
        itemList = null;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trip_activity_list_pager, container, false);
        itemList = (StickyListHeadersRecyclerGridView) rootView.findViewById(R.id.itemsLV);
        itemList.setHasFixedSize(true);
        itemList.setLayoutManager(new LinearLayoutManager(container.getContext()));
        // The dimension is truncated to whole pixels, and SpacingDecoration applies it to every
        // row that is not a header.
        int spacing = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
        itemList.addItemDecoration(new SpacingDecoration(this, spacing));
        itemList.addOnScrollListener(new PageScrollListener(this));

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears any item id stored under the file-name key by an earlier onMoreInfoRequested
        // before the first load runs.
        preferences.remove(getFileName());
        new LoadTripTask(this).execute();
    }

    @Override
    public final void onMoreInfoRequested(int itemId, int listPosition) {
        getTripHost().reset();
        Cursor cursor = null;
        int tripPosition = 0;

        try {
            TripCursorQuery query = new TripCursorQuery();
            // Queries the rows of the selected day so the position of itemId within that day can
            // be found.
            cursor = query.queryCursor(null, -1, null, null, null, getDatabase(), 0, null,
                    getTripHost().getTripState().selectedDay, null, -1, null);

            // Stops at the first row whose column 0 equals itemId. For example, a match on the
            // third row gives tripPosition 2. If nothing matches or the query fails, the value
            // stays 0, which LoadTripTask treats as nothing to restore.
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getInt(0) == itemId) {
                    tripPosition = cursor.getPosition();
                    break;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // These session-scoped keys describe the detail view being opened: the pager flag set to
        // true, the map mode set to false, the item id, its position within the day, and the
        // caller's list position. LoadTripTask reads and clears the position to scroll back when
        // the list reloads.
        preferences.putBoolean(getHash(), true);
        preferences.putBoolean(getBaseUrl(), false);
        preferences.putInt(getFileName(), itemId);
        preferences.putInt(getGuideName(), tripPosition);
        preferences.putInt(getFormat(), listPosition);
        preferences.putBoolean("KY_IS_DETAIL_VIEW_OPEN", true);

        GuideNavigator.getInstance().openHtmlPoi(getActivity(), GuideHtmlPoiTripActivity.class);
    }

    public final PageUrlSource asPoiListener() {
        return this;
    }

    @Override
    public final void onVisitedClick(int itemId) {
        // The toggle runs off the UI thread, and ToggleVisitedTask refreshes the trip host when it
        // finishes.
        new ToggleVisitedTask(this, itemId).execute();
    }

    @Override
    public final void onItemSelected(int itemType, int itemId) {
        // Only item type 1040 is handled; other types, and other item ids within that type, are
        // ignored.
        switch (itemType) {
            case 1040:
                // For 900000, a premium database launches PdfLauncher directly with the flag set
                // to true, and any other database goes through loadPlaceDialog. For 12111112,
                // stored accommodation is first checked in the background. For 12111113,
                // PdfLauncher is launched for 900001 with the flag set to false.
                if (itemId == 900000) {
                    if (getDatabase().isPremium()) {
                        PdfLauncher.launch(900000, getActivity(), true, AccommodationType.ACCOMODATION);
                    } else {
                        loadPlaceDialog();
                    }
                } else if (itemId == 12111112) {
                    new CheckAccommodationTask(this).execute();
                } else if (itemId == 12111113) {
                    PdfLauncher.launch(900001, getActivity(), false, AccommodationType.ACCOMODATION);
                }
                break;
        }
    }

    /**
     * Called here and by CheckAccommodationTask when no accommodation exists; the selection dialog
     * opens once the trip range has been fetched.
     */
    public final void loadPlaceDialog() {
        new FetchPlaceIdsTask(this).execute();
    }

    /**
     * Prefers the parent fragment, then the activity, as the TripController, and returns null when
     * neither implements it; onPageSelected checks for that null.
     */
    public final TripController getTripHost() {
        return (getParentFragment() instanceof TripController) ?
                (TripController) getParentFragment() :
                ((getActivity() instanceof TripController) ? (TripController) getActivity() : null);
    }

    @Override
    public final void onRateClick(int placeId) {
        GuideNavigator.getInstance().openRateReviewForResult(getActivity(), placeId);
    }


    @Override
    public final void onDirectionsClick(int placeId) {
        // When showUpgradeDialog returns true, nothing more happens; only when it returns false is
        // the linked visit looked up.
        if (!((AbstractMtripActivity) getActivity()).showUpgradeDialog()) {
            new LoadLinkedPoiTask(this, placeId).execute();
        }
    }

    @Override
    public final void onPageSelected(int requestCode, String info) {
        // Acts only on the delete-visit confirmation, whose info carries the visit id as text.
        // Blank info is ignored, and non-numeric text would make Integer.valueOf throw
        // NumberFormatException.
        if (requestCode == R.string.Do_you_want_to_delete_this_visit_from_your_trip__ && !AppUtils.isBlankString(info)) {
            int visitId = Integer.valueOf(info);

            // An id that is zero or negative skips deletion and only reloads the list.
            if (visitId > 0) {
                if (!isReleased()) {
                    TripController tripHost = getTripHost();
                    if (tripHost != null) {
                        DayPlan dayPlan = tripHost.getTripState();

                        if (dayPlan != null) {
                            int dayNum = dayPlan.durationDays;
                            int selectedDay = dayPlan.selectedDay;

                            boolean result = false;

                            // If the day at durationDays is scheduled, the trip entry for the
                            // current day number is removed. Otherwise the single visit is deleted
                            // with reordering and a new route both requested, and the activity is
                            // passed as the ItemAccessChecker.
                            if (getDatabase().isDayScheduled(dayNum)) {
                                result = getDatabase().removeFromTrip(getTripHost().getTripState().dayNumber);
                            } else {
                                boolean reorderVisits = true;
                                boolean needNewRoute = true;

                                result = getDatabase().deleteVisit(
                                        visitId,
                                        selectedDay,
                                        dayNum,
                                        reorderVisits,
                                        needNewRoute,
                                        getTripHost().getTripState().dayNumber, true, (ItemAccessChecker) getActivity());
                            }

                            // The list reloads whatever the result, so it matches the database;
                            // the toast appears only on success.
                            if (result) {
                                MtripUtils.showStartToastResource(getActivity(), R.string.Removed_from_your_itinerary);
                                new LoadTripTask(this).execute();
                            } else {
                                new LoadTripTask(this).execute();
                            }
                        }
                    }
                }
            } else {
                new LoadTripTask(this).execute();
            }
        }
    }

    @Override
    public final void onPageAction(int requestCode, String info) {
    }

    @Override
    public final void onPageClosed(int value) {
    }

    @Override
    public final void onCategorySelected(int itemId, int categoryId) {
        GuideNavigator.getInstance().showSelectionDialog(-1, itemId, categoryId, R.string.Private_Place, getChildFragmentManager());
    }

    @Override
    public final void onPrimaryAction() {
        // The primary and secondary actions both reload the list from the database.
        new LoadTripTask(this).execute();
    }

    @Override
    public final void onSecondaryAction() {
        new LoadTripTask(this).execute();
    }

    /**
     * Builds the in-memory rows for one trip page on LoadTripTask's background thread. For each
     * category row from getTripVisits, it adds a header row and then either one private-place row
     * or that category's attraction rows for itemPos. Each row supplies 24 values matched by
     * position to baseColumns, so any change to the columns must keep that order.
     */
    MatrixCursor buildPoiCursor(int itemPos) {
        final MatrixCursor matrixCursor = new MatrixCursor(AttractionQueries.baseColumns);

        // May be null. This call sits outside the try, so a failure here reaches LoadTripTask,
        // which logs it and returns null.
        Poi privatePlace = getDatabase().findPoi(itemPos, getTripHost().getTripState().dayNumber, false);

        Cursor poiCursor = null;

        try {
            // Counter for the position column of rows that are not headers; it advances only after
            // an attraction row, so a private-place row takes the current value without moving it
            // on.
            int pos = 1;
            poiCursor = getDatabase().getTripVisits();
            // isReleased is checked before every category row, so a fragment torn down during the
            // build stops early and still returns the rows gathered so far.
            while (poiCursor != null && poiCursor.moveToNext() && !isReleased()) {
                // Column 0 of the visit cursor is the category id, column 1 the flag that selects
                // the branch below, and column 7 the header name.
                int categoryId = poiCursor.getInt(0);

                // header row for the category
                Poi category = new Poi(-1 * categoryId);
                category.isHeader = true;
                category.name = poiCursor.getString(7);
                category.categoryId = categoryId;
                category.parentId = itemPos;

                int schedVisit = poiCursor.getInt(1);
                // A value of 1 takes the private-place branch; any other value lists the
                // category's attractions for itemPos.
                if (schedVisit == 1) {
                    category.hasVisits = true;

                    // A placeholder Poi(-8) is used only when no place is stored and the trip
                    // state has no schedule. With no stored place and a schedule, this category
                    // gets no rows at all, not even its header.
                    if (privatePlace == null && !getTripHost().getTripState().hasSchedule) {
                        privatePlace = new Poi(-8);
                    }

                    if (privatePlace != null) {
                        matrixCursor.addRow(new Object[]{
                                category.dbId,
                                category.rating,
                                category.name,
                                category.imageUrl,
                                category.groupName,
                                category.parentId,
                                category.categoryId,
                                category.position,
                                category.getLatitude(),
                                category.getLongitude(),
                                category.sortOrder,
                                category.serverId,
                                (category.isPrivate ? 1 : 0),
                                (category.isHeader ? 1 : 0),
                                (category.hasVisits ? 1 : 0),
                                category.district,
                                category.subjectId,
                                category.code,
                                0,
                                "",
                                category.startTime,
                                category.pictureIdMtrip,
                                category.hasYelp,
                                0
                        });

                        // The same privatePlace object is reused for each such category and
                        // restamped with the current category id and pos. The last data values in
                        // its row come from the header, not from the place.
                        privatePlace.isHeader = false;
                        privatePlace.isPrivate = true;
                        privatePlace.categoryId = categoryId;
                        privatePlace.parentId = itemPos;
                        privatePlace.position = pos;

                        matrixCursor.addRow(new Object[]{
                                privatePlace.dbId,
                                privatePlace.rating,
                                privatePlace.name,
                                privatePlace.imageUrl,
                                privatePlace.groupName,
                                privatePlace.parentId,
                                privatePlace.categoryId,
                                privatePlace.position,
                                privatePlace.getLatitude(),
                                privatePlace.getLongitude(),
                                privatePlace.sortOrder,
                                privatePlace.serverId,
                                (privatePlace.isPrivate ? 1 : 0),
                                (privatePlace.isHeader ? 1 : 0),
                                (privatePlace.hasVisits ? 1 : 0),
                                privatePlace.district,
                                privatePlace.subjectId,
                                privatePlace.code,
                                0,
                                privatePlace.region,
                                category.startTime,
                                category.pictureIdMtrip,
                                category.hasYelp,
                                0
                        });
                    }
                } else {
                    Cursor subCur = null;
                    try {
                        subCur = getDatabase().getDayAttractions(itemPos, categoryId);
                        // A header is added only when the category has attraction rows, and
                        // Category.DAY never gets a header even though its attraction rows are
                        // still added.
                        category.hasVisits = (subCur != null && subCur.getCount() > 0);
                        if (category.hasVisits) {
                            if (categoryId != Category.DAY.value) {
                                matrixCursor.addRow(new Object[]{
                                        category.dbId,
                                        category.rating,
                                        category.name,
                                        category.imageUrl,
                                        category.groupName,
                                        category.parentId,
                                        category.categoryId,
                                        category.position,
                                        category.getLatitude(),
                                        category.getLongitude(),
                                        category.sortOrder,
                                        category.serverId,
                                        (category.isPrivate ? 1 : 0),
                                        (category.isHeader ? 1 : 0),
                                        (category.hasVisits ? 1 : 0),
                                        category.district,
                                        -1,
                                        "",
                                        0,
                                        "",
                                        category.startTime,
                                        category.pictureIdMtrip,
                                        category.hasYelp,
                                        0
                                });
                            }
                        }

                        // Each attraction is read by column name. The picture column is optional
                        // and gives null when it is absent. Any other missing column makes
                        // getColumnIndex return -1, the getter then fails, and the catch below
                        // handles it.
                        while (!isReleased() && subCur != null && subCur.moveToNext()) {
                            int poiId = subCur.getInt(subCur.getColumnIndex("_id"));
                            float rating = subCur.getFloat(subCur.getColumnIndex("ZA_ZRATING"));
                            String name = subCur.getString(subCur.getColumnIndex("ZA_ZNAME"));
                            int columnPicture = subCur.getColumnIndex("ZA_ZPICTURE");
                            String pictureName = (columnPicture >= 0 ? subCur.getString(columnPicture) : null);
                            String cityName = subCur.getString(subCur.getColumnIndex("ZCATEGORY_ZNAME"));

                            // For attractions, the private, header and has-visits flags are 0,
                            // parentId is itemPos, and the last value is the row's position in the
                            // day cursor.
                            matrixCursor.addRow(new Object[]{poiId, rating, name, pictureName, cityName, itemPos, categoryId, pos, subCur.getDouble(subCur.getColumnIndex("ZA_ZLATITUDE")), subCur.getDouble(subCur.getColumnIndex("ZA_ZLONGITUDE")),
                                    subCur.getInt(subCur.getColumnIndex("ZVISIT_ZORDERINPERIOD")),
                                    subCur.getInt(subCur.getColumnIndex("ZA_ZIDMTRIP")),
                                    0,
                                    0,
                                    0,
                                    subCur.getString(subCur.getColumnIndex("ZCITYAREA_ZNAME")),
                                    subCur.getInt(subCur.getColumnIndex("ZIDMTRIP")),
                                    subCur.getString(subCur.getColumnIndex("ZSYMBOL")),
                                    subCur.getInt(subCur.getColumnIndex("ZPOIVISIT_ZVISITED")),
                                    subCur.getString(subCur.getColumnIndex("ZA_ZMUNICIPALITY")),
                                    subCur.getString(subCur.getColumnIndex("ZVISIT_ZSTART_TIME")),
                                    subCur.getInt(subCur.getColumnIndex("ZA_ZPICTURE_IDMTRIP")),
                                    subCur.getString(subCur.getColumnIndex("ZA_HAS_YELP")), subCur.getPosition()
                            });
                            pos++;
                        }

                    } catch (Exception e) {
                        // A failure inside one category is logged, and the outer loop continues
                        // with the next category.
                        AppUtils.logException(e, false);
                    } finally {
                        if (subCur != null) {
                            subCur.close();
                        }
                    }
                }
            }

            // Both return paths hand back the same cursor, so an error in getTripVisits or in the
            // loop yields the rows added before it rather than null.
            return matrixCursor;
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (poiCursor != null) {
                poiCursor.close();
            }
        }

        return matrixCursor;
    }

    public final LayoutInflater getInflater() {
        // Fetched on first use from the activity's system services, so getActivity must be
        // non-null on that first call.
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        return this.inflater;
    }

    /**
     * Key for the list position. For example, it becomes
     * "KY_CURRENT_SUBJECT_com.velbevik.view.trip.TripActivity_" followed by the session id, so stored
     * values are kept per session.
     */
    @Override
    public final String getFormat() {
        String format = "KY_CURRENT_SUBJECT_";
        format += TripActivity.class.getName();

        // The session is bound before its id is read; the key getters below follow the same order.
        SessionUtils.bindSession(getSessionContext());
        format += "_" + SessionUtils.getSessionId();

        return format;
    }

    @Override
    public final String getBaseUrl() {
        // onMoreInfoRequested sets this key to false.
        String name = "KY_MAP_MODE_";
        name += TripMapActivity.class.getName();

        SessionUtils.bindSession(getSessionContext());
        name += "_" + SessionUtils.getSessionId();

        return name;
    }

    @Override
    public final String getCountry() {
        // getCountry, getGuideId and getEmail return null for this fragment.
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
    public final String getFileName() {
        // Holds the item id written by onMoreInfoRequested; onActivityCreated removes it.
        String name = "id_poi_key_of_br_";
        name += TripActivity.class.getName();

        SessionUtils.bindSession(getSessionContext());
        name += "_" + SessionUtils.getSessionId();

        return name;
    }

    @Override
    public final String getGuideName() {
        // Holds the position within the day written by onMoreInfoRequested; LoadTripTask scrolls
        // to it and then removes it.
        String name = "CURRENT_POSITION_POI_";
        name += TripActivity.class.getName();

        SessionUtils.bindSession(getSessionContext());
        name += "_" + SessionUtils.getSessionId();

        return name;
    }

    @Override
    public final String getHash() {
        // onMoreInfoRequested sets this key to true.
        String name = "KY_HAS_VIEW_PAGER_";
        name += TripActivity.class.getName();

        SessionUtils.bindSession(getSessionContext());
        name += "_" + SessionUtils.getSessionId();

        return name;
    }
}
