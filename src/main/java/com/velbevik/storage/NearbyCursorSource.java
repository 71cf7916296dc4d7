/*
 * Picks a query for a list of attractions from orderType. Distance order uses the stored location
 * when there is one. ac_date and trip_dates build an in-memory cursor of places open within the
 * given dates, and any other order goes to the popular, tour or plain attraction queries. The trip
 * cursor copies query rows into Poi objects, keeps those open on some day of the range, sorts them
 * with PoiComparator and writes them into a MatrixCursor with fixed columns. An exception from the
 * query calls is logged and null is returned.
 */
package com.velbevik.storage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Poi;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.PoiComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Cursor source that can sort by the distance from a location
 */
public final class NearbyCursorSource implements CursorSource {

    /**
     * Reference point for distance sorting and for the date-range query. It may be null, which
     * changes how distance order is handled.
     */
    private Location location;
    
    public NearbyCursorSource(Location location) {
        this.location = location;
    }

    @Override
    public Cursor queryCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
            AttractionDao dao, int maximumDistance, String params, int maxPop, Object filter, int filterType, String dateModifiedString) {
        Cursor cursor = null;

        try {
            if("distance".equalsIgnoreCase(orderType)) {
                // Without a location, "distance" stays the sort key only when keepsDistanceOrder
                // allows it; otherwise the default sort field is used. With a location, the nearby
                // query gets a point built from it.
                if(location == null && AppUtils.keepsDistanceOrder(dao.context)) {
                    cursor = dao.queryAttractions(params, subject, orderType,
                            facilities);
                } else if(location == null) {
                    cursor = dao.queryAttractions(params, subject,
                            MtripUtils.getDefaultSortField(), facilities);
                } else {
                    // Sort by distance
                    cursor = dao.queryAttractionsNear(subject, orderType, facilities,
                            new org.mapsforge.a.a.a_2(location), params);
                }
            } else if("ac_date".equalsIgnoreCase(orderType)
                    || "trip_dates".equalsIgnoreCase(orderType)) {
                // The params string is passed in the trip cursor's dateModifiedString position.
                cursor = buildTripCursor(facilities, subject, orderType, sd, ed, dao, params);
            } else {
                // A positive filterType selects the popular query whatever the subject is. Zero or
                // a negative value falls through to getPois for tour subjects and queryAttractions
                // for the rest.
                if(filterType > 0) {
                    cursor = dao.queryPopularAttractions(params, 
                            subject, filterType);
                } else {
                    if(dao.getSubjectDetails(subject).isTour()) {
                        cursor = dao.getPois(params, subject,
                                orderType, facilities);
                    } else {
                        cursor = dao.queryAttractions(params, subject,
                                orderType, facilities);
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        
        return cursor;
    }

    /**
     * Returns an empty cursor with these columns when either date is null. It is also empty when
     * the query or the reading fails, because rows are added only after every source row has been
     * read.
     */
    private Cursor buildTripCursor(ArrayList<Integer> facilities, int subject, String orderType, Date sd, Date ed,
            AttractionDao dao, String dateModifiedString) {
        // Row values below must follow this column order. The distance column carries the
        // formatted distance text, not the raw number.
        String[] COLUMNS = new String[] { "_id",
                "ZA_ZNAME",
                "ZA_ZRATING",
                "ZA_ZPICTURE",
                "ZA_ZPRICERANGE",
                "ZCATEGORY_ZNAME",
                "ZA_ZDISTANCE",
                "ZA_ZUSEDINTRIP",
                "ZIDMTRIP",
                "ZA_ZIDMTRIP",
                "ZA_ZFAVORITE",
                "ZPOIVISIT_ZVISITED",
                "ZPOIVISIT_ZTRIP",
                "ZCITYAREA_ZNAME",
                "ZA_ZMUNICIPALITY",
                "ZA_ZFEATURED",
                "ZSYMBOL",
                "ZSHOW_PICTURE",
                "ZTYPE",
                "ZA_ZPICTURE_IDMTRIP"};
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        
        ArrayList<Poi> poiList = new ArrayList<Poi>();
        
        if (sd == null || ed == null) {
            return cursor;
        }
        
        Cursor poiCursor = null;
        try {
            poiCursor = dao.queryAttractionsInRange(dateModifiedString, subject, orderType, facilities, sd, ed, location);
            boolean isKM = AppPreferences.getInstance(dao.context).useKilometers;
            while (null != poiCursor && poiCursor.moveToNext()) {
                int poiId = poiCursor.getInt(poiCursor.getColumnIndex("_id"));
                String bitmap_file_name = null;
                int pictureIndex = poiCursor.getColumnIndex("ZA_ZPICTURE");
                // The picture and price range columns are read only when present, and default to
                // null and 0. The other columns are read without that check.
                if (0 <= pictureIndex) {
                    bitmap_file_name = poiCursor.getString(pictureIndex);
                }
                int priceRange = 0;
                int priceRangeIndex = poiCursor.getColumnIndex("ZA_ZPRICERANGE");
                if (0 <= priceRangeIndex) {
                    priceRange = poiCursor.getInt(priceRangeIndex);
                }
                Poi poi = new Poi(poiId);
                poi.name = poiCursor.getString(poiCursor.getColumnIndex("ZA_ZNAME"));
                poi.rating = poiCursor.getFloat(poiCursor.getColumnIndex("ZA_ZRATING"));
                poi.imageUrl = bitmap_file_name;
                poi.priceRange = priceRange;
                poi.groupName = poiCursor.getString(poiCursor.getColumnIndex("ZCATEGORY_ZNAME"));
                poi.district = poiCursor.getString(poiCursor.getColumnIndex("ZCITYAREA_ZNAME"));
                poi.subjectId = poiCursor.getInt(poiCursor.getColumnIndex("ZIDMTRIP"));
                poi.code = poiCursor.getString(poiCursor.getColumnIndex("ZSYMBOL"));
                poi.region = poiCursor.getString(poiCursor.getColumnIndex("ZA_ZMUNICIPALITY"));
                poi.serverId = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZIDMTRIP"));
                poi.usedInTrip = (poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1);
                poi.bookmarked = (poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZFAVORITE")) == 1);
                poi.visited = (poiCursor.getInt(poiCursor.getColumnIndex("ZPOIVISIT_ZVISITED")) == 1);
                poi.visitTrip = poiCursor.getInt(poiCursor.getColumnIndex("ZPOIVISIT_ZTRIP"));
                poi.offerType = poiCursor.getString(poiCursor.getColumnIndex("ZTYPE"));
                poi.showPicture = poiCursor.getInt(poiCursor.getColumnIndex("ZSHOW_PICTURE")) == 1;
                poi.pictureIdMtrip = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
                poi.pinned = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZFEATURED")) == 1;

                int distanceIndex = poiCursor.getColumnIndex("ZA_ZDISTANCE");
                // A missing distance column gives -1.0, which is passed to updateDistance without
                // conversion.
                double distance = distanceIndex == -1 ? -1.0
                        : GeoUtils.convertDistance(poiCursor.getDouble(distanceIndex));
                poi.updateDistance(dao.context, distance, isKM);

                // Filter open poi
                Calendar currentCal = Calendar.getInstance();
                // Each poi starts again from sd and tries one day per step, up to
                // daysDifference(sd, ed) days. The first day on which isOpenBetween holds becomes
                // visitDate. If daysDifference returns 2 for a Monday start, Monday and then
                // Tuesday are tried; if it returns 0, no day is tried and the poi is dropped.
                currentCal.setTime(sd);
                for (int i=0; i<AppUtils2.daysDifference(sd.getTime(), ed.getTime()); i++) {
                    Date currentTime = currentCal.getTime();
                    if (poi.isOpenBetween(currentTime, ed, dao)) {
                        poi.visitDate = currentTime;
                        break;
                    }
                    currentCal.add(Calendar.DATE, 1);
                }

                if (poi.visitDate != null) {
                    poiList.add(poi);
                }
            }
            
            // Sorted before the rows are built, so the cursor follows PoiComparator's order, not
            // the query's.
            Collections.sort(poiList, new PoiComparator());
            
            if (null != poiCursor) {
                // Closed as soon as reading ends and set to null so the finally block does not
                // close it again. The finally block covers the case where reading throws.
                poiCursor.close();
                poiCursor = null;
            }
            
            // Build trip cursor
            for (Poi poi : poiList) {
                cursor.addRow(new Object[] { poi.dbId, poi.name, poi.rating, poi.imageUrl,
                        poi.priceRange, poi.groupName, poi.distanceText, (poi.usedInTrip ? 1 : 0),
                        poi.subjectId, poi.serverId,
                        (poi.bookmarked ? 1 : 0), (poi.visited ? 1 : 0), poi.visitTrip, poi.district,
                        poi.region, (poi.pinned ? 1 : 0), poi.code, poi.showPicture, poi.offerType,
                        poi.pictureIdMtrip });
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (null != poiCursor) {
                poiCursor.close();
                poiCursor = null;
            }
        }
        
        return cursor;
    }

}
