/*
 * Holds one place's data in public mutable fields. It can be filled from other model objects or
 * from a server JSON object, and written back in either of two JSON shapes. The three
 * opening-hours checks share one schedule list, which the AttractionDao loads once for this place,
 * and one map of answers keyed by the exact Date, so an answer stored by one check can be returned
 * by another. The display getters build "<br>"-separated HTML text for address, lines, prices,
 * opening hours and tags, and most of them keep that text in a field until releaseCaches sets it
 * back to null. Identity rests on dbId alone, through equals and hashCode.
 */
package com.velbevik.model;

import android.content.Context;

import com.velbevik.enums.Category;
import com.velbevik.types.RecurrenceType;
import com.velbevik.enums.ComparisonResult;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.OpeningHoursFormatter;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Point of interest.
 */
public final class Poi extends org.mapsforge.a.a.a_2 {

    /**
     * Local key of the place; equals, hashCode and the dao lookups for opening hours, prices, tags
     * and the line description all use it.
     */
    public int dbId;

    /**
     * Filled by fromJson, which maps the JSON city_id to a local key through the dao, passing the
     * "ZCITY" argument.
     */
    public int cityDbId;

    public String street;

    /**
     * Leaves every field at its declared default, such as serverId -1, scale 1 and enabled true;
     * fromJson starts from this state.
     */
    public Poi() {
    }

    /**
     * Sets only dbId; because equality uses nothing else, this is enough to find an equal Poi in a
     * collection.
     */
    public Poi(int id) {
        dbId = id;
    }

    /**
     * With a null other every field keeps its default and the dao is not touched; otherwise the
     * dao must be non-null.
     */
    public Poi(PoiItem other, AttractionDao dao) {
        if (other != null) {
            dbId = other.rowId;
            name = other.name;
            setLatitude(other.getLatitude());
            setLongitude(other.getLongitude());
            // The subject id is a fixed constant here. subjectIconId and subjectName take the
            // sortIndex and imageUrl of the record the dao returns for it, so that record must be
            // non-null.
            subjectId = 900002;
            EventOrTour subject = dao.getSubjectDetails(subjectId);
            subjectIconId = subject.sortIndex;
            subjectName = subject.imageUrl;
        }
    }

    public Poi(Trip other) {
        if (other != null) {
            // Coordinates are copied only when the trip has a location; otherwise they keep their
            // inherited initial values.
            if (other.location != null) {
                setLatitude(other.location.getLatitude());
                setLongitude(other.location.getLongitude());
            }
            name = other.name;
            address = other.address;
            phone = other.phone;
        }
    }

    /**
     * Same subject lookup as the PoiItem constructor, but dbId comes from the marker's kind and
     * the name from its source.
     */
    public Poi(MapMarker other, AttractionDao dao) {
        if (other != null) {
            dbId = other.kind;
            name = other.source;
            setLatitude(other.getLatitude());
            setLongitude(other.getLongitude());
            subjectId = 900002;
            EventOrTour subject = dao.getSubjectDetails(subjectId);
            subjectIconId = subject.sortIndex;
            subjectName = subject.imageUrl;
        }
    }

    /**
     * @param other object to copy
     */
    public Poi(Poi other) {
        // The superclass copy constructor copies the inherited state, and the assignments below
        // copy this class's fields one by one. References such as openingHours and the Strings are
        // shared, not cloned. Fields that are left out, among them cityId, visitDate, sortOrder,
        // weight, groupId, parentId and fax, keep their defaults, and all caches start empty.
        // other must be non-null.
        super(other);
        subtype = other.subtype;
        dbId = other.dbId;
        name = other.name;
        label1 = other.label1;
        label2 = other.label2;
        label3 = other.label3;
        label4 = other.label4;
        label5 = other.label5;
        phone = other.phone;
        address = other.address;
        scale = other.scale;
        website = other.website;
        imageUrl = other.imageUrl;
        openingHours = other.openingHours;
        closed = other.closed;
        note = other.note;
        region = other.region;
        zip = other.zip;
        city = other.city;
        rank = other.rank;
        status = other.status;
        email = other.email;
        distance = other.distance;
        type = other.type;
        webUrl = other.webUrl;
        distanceText = other.distanceText;
        dbId = other.dbId;
        usedInTrip = other.usedInTrip;
        poiId = other.poiId;
        description = other.description;
        street = other.street;
        houseNo = other.houseNo;
        rating = other.rating;
        categoryId = other.categoryId;
        createdAt = other.createdAt;
        hidden = other.hidden;
        priority = other.priority;
        position = other.position;
        synced = other.synced;
        selected = other.selected;
        isPrivate = other.isPrivate;
        serverId = other.serverId;
        sortIndex = other.sortIndex;
        code = other.code;
        visitCount = other.visitCount;
        deleted = other.deleted;
        flagged = other.flagged;
        externalId = other.externalId;
        alreadySuggested = other.alreadySuggested;
        manuallyDeletedFromTrip = other.manuallyDeletedFromTrip;
        localId = other.localId;
        cityDbId = other.cityDbId;
        userId = other.userId;
        locked = other.locked;
        subjectId = other.subjectId;
        subjectIconId = other.subjectIconId;
        enabled = other.enabled;
        subjectName = other.subjectName;
        offerType = other.offerType;
        active = other.active;
        rowId = other.rowId;
        slug = other.slug;
        comment = other.comment;
        verified = other.verified;
        groupName = other.groupName;
        sharedWithTrip = other.sharedWithTrip;
        bookmarked = other.bookmarked;
        addedManually = other.addedManually;
        sponsored = other.sponsored;
        district = other.district;
        pinned = other.pinned;
        extra = other.extra;
        version = other.version;
    }

    public int priority;

    public String code;
    public int cityId;
    public int status;
    public int categoryId;
    public int subjectId;
    public String subjectName;
    public int subjectIconId;
    public Date visitDate;
    public long createdAt;
    public String houseNo;
    public double rating;
    public String description;
    public int visitCount;
    public int userId;
    public String localId;
    public int sortOrder;
    public boolean synced;
    public String email;
    public boolean isPrivate;
    /**
     * -1 marks a place without a server id. toJsonObject writes "id" only when this value is above
     * 0, and fromJson replaces it with the JSON "id", or with 0 when that key is absent.
     */
    public int serverId = -1;
    public String externalId;
    public boolean alreadySuggested;
    public boolean manuallyDeletedFromTrip;
    public boolean locked;
    public double weight;
    public int rowId;
    public String slug;
    public String comment;
    public boolean verified;
    public String district;
    public String extra;
    public int version;

    public float scale = 1;
    public boolean enabled = true;
    public int type = 0;

    public int groupId = -1;

    public int parentId = -1;

    public boolean selected = false;

    public boolean hidden = false;
    public int poiId = 0;
    public String name;
    public String label1;
    public String label2;
    public String label3;
    public String label4;
    public String label5;

    public String note;
    public String region;
    public String zip;
    public String fax;
    public String city;
    public int rank;
    public double distance;
    public int subtype;
    public String phone;
    public String webUrl;
    public String address;
    public String website;
    public String distanceText;
    public String imageUrl;
    public boolean pinned;
    public MapTarget openingHours;
    public boolean closed;
    public boolean usedInTrip;
    public boolean addedManually;
    public boolean sharedWithTrip;
    public boolean bookmarked;

    public int position = -1;

    public int sortIndex;
    public boolean deleted;
    public boolean flagged;

    public String groupName;
    public String userEmail;
    public String localizedName;
    public String startTime;
    public String hasYelp;
    public int pictureIdMtrip;
    public int priceRange;
    public int visitTrip;
    public boolean visited;
    public boolean showPicture;
    public boolean isHeader;
    public boolean hasVisits;
    public String offerType;
    public boolean sponsored;
    public boolean active;

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object other) {
        // Compares dbId only, so two new places that both still have dbId 0 are equal even when
        // their names or coordinates differ.
        return !(other instanceof Poi) ? false : dbId == ((Poi) other).dbId;
    }

    @Override
    public final int hashCode() {
        // Returning dbId keeps hashCode consistent with equals.
        return dbId;
    }

    @Override
    public final String toString() {
        // Returns the name as is, so the result is null when no name was set.
        return name;
    }

    public final String toJsonString() {
        // Builds a flat object whose keys differ from toJsonObject (localId goes under
        // "iphone_poi_id", houseNo under "house_no"). Under org.json a null value removes the key,
        // so unset fields are left out. Any exception is logged and null is returned. For example,
        // a NaN latitude, which fromJson produces when "latitude" is missing, makes put throw and
        // so yields null.
        JSONObject result = new JSONObject();
        String output = null;
        try {
            result.put("iphone_poi_id", localId);
            result.put("subject_id", subjectId);
            result.put("category_id", categoryId);
            result.put("latitude", getLatitude());
            result.put("longitude", getLongitude());
            result.put("name", name);
            result.put("description", description);
            result.put("phone", phone);
            result.put("zip", zip);
            result.put("street", street);
            result.put("email", email);
            result.put("house_no", houseNo);
            output = result.toString();
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
        return output;
    }

    public final JSONObject toJsonObject() {
        // Returns the object itself, or null when a put throws JSONException, for example for a
        // NaN coordinate; callers must handle null. localId goes under "id_local", which fromJson
        // reads back into externalId, not localId.
        JSONObject result = new JSONObject();
        try {
            result.put("id_local", localId);
            // A serverId of -1 (the default) or 0 (missing in parsed JSON) leaves "id" out.
            if (serverId > 0) {
                result.put("id", serverId);
            }
            result.put("subject_id", subjectId);
            result.put("category_id", categoryId);
            result.put("created_at", createdAt);
            result.put("city_id", cityId);
            result.put("name", name);
            result.put("latitude", getLatitude());
            result.put("longitude", getLongitude());
            result.put("house_number", houseNo);
            result.put("street", street);
            result.put("zip", zip);
            result.put("phone", phone);
            result.put("email", email);
            result.put("isPrivate", isPrivate);
            result.put("usedInTrip", usedInTrip);
            result.put("alreadySuggested", alreadySuggested);
            result.put("manuallyDeletedFromTrip", manuallyDeletedFromTrip);
            result.put("description", description);
        }
        catch (JSONException ex) {
            result = null;
        }
        return result;
    }

    /**
     * A place has coordinates when they are valid ones; 0,0 (never set) is not.
     */
    public final boolean hasCoordinates() {
        return GeoUtils.isValidCoordinates(getLatitude(), getLongitude());
    }

    /**
     * Stores the distance and its formatted text; a negative distance leaves the text empty.
     */
    public final void updateDistance(Context context, double distanceMeters, boolean imperial) {
        // The text is cleared first, so when formatting is skipped it is "" rather than the
        // previous value. The test is greater than -1, so 0 and values such as -0.5 are formatted,
        // while -1 and below are not.
        distanceText = "";
        distance = distanceMeters;
        if (distance > -1) {
            distanceText = GeoUtils.formatDistance(context, distance, imperial);
        }
    }

    public static Poi fromJson(JSONObject poiJson, AttractionDao dao) {
        // Uses only opt getters, so missing keys never throw: absent numbers become 0, absent
        // strings "" and absent coordinates NaN. poiJson and dao must be non-null.
        Poi result = new Poi();
        result.categoryId = poiJson.optInt("category_id");
        int cityIdmtrip = poiJson.optInt("city_id");
        result.cityDbId = dao.findPkOfIdmtrip(cityIdmtrip, "ZCITY");
        result.email = poiJson.optString("email");
        // Marks the result as synced; the constructors leave synced false.
        result.synced = true;
        result.houseNo = poiJson.optString("house_no");
        // "id" becomes serverId, and "id_local" goes into externalId, which leaves localId null.
        result.serverId = poiJson.optInt("id");
        result.externalId = poiJson.optString("id_local");
        result.setLatitude(poiJson.optDouble("latitude"));
        result.setLongitude(poiJson.optDouble("longitude"));
        result.name = poiJson.optString("name");
        result.phone = poiJson.optString("phone");
        result.poiId = poiJson.optInt("poi_id");
        result.street = poiJson.optString("street");
        result.subjectId = poiJson.optInt("subject_id");
        result.zip = poiJson.optString("zip");
        result.description = poiJson.optString("description");
        result.userId = poiJson.optInt("user_id");
        return result;
    }

    /**
     * Opening state cache per date.
     */
    private HashMap<Date, Boolean> dateCache = new HashMap<Date, Boolean>();

    /**
     * Opening hours cache.
     */
    private ArrayList<ScheduledItem> schedules = new ArrayList<ScheduledItem>();

    /**
     * Tags cache.
     */
    private HashMap<String, ArrayList<String>> tagsByCategory =
            new HashMap<String, ArrayList<String>>();

    /**
     * Prices cache.
     */
    private ArrayList<NamedDistance> prices = new ArrayList<NamedDistance>();

    /**
     * @param other POI to measure distance to
     * @return distance between the two points
     */
    public final double distanceTo(Poi other) {
        return GeoUtils.distanceBetween(getLatitude(), getLongitude(),
                other.getLatitude(), other.getLongitude());
    }

    /**
     * @param other point to measure distance to
     * @return distance between the two points, 0 if there is no point
     */
    public final double distanceTo(org.mapsforge.a.a.a_2 other) {
        return other == null ? 0 : GeoUtils.distanceBetween(getLatitude(), getLongitude(),
                other.getLatitude(), other.getLongitude());
    }

    /**
     * @param date
     * @param dao
     * @return true if it is open
     */
    public final boolean isOpenOn(Date date, AttractionDao dao) {
        // Answers for a whole day. The answer is cached under the exact Date, so two Dates on the
        // same day but at different times are computed and cached separately. An entry stored here
        // is also returned by isOpenBetween and isOpenAtTime for that same Date.
        boolean result = true;
        if (dateCache.containsKey(date)) {
            result = dateCache.get(date);
        } else {
            // loadSchedules queries the dao only while the list is empty, so after the first load
            // the date passed here does not change which rows are examined. With no rows at all,
            // the place counts as open.
            ArrayList<ScheduledItem> days = loadSchedules(dao, date, date);
            if (days.isEmpty()) {
                dateCache.put(date, true);
                result = true;
            } else {
                Calendar now = Calendar.getInstance();
                now.setTime(date);
                // Day, weekday and month are read before the loop because the same Calendar is
                // reused below to read each row's dates.
                int day = now.get(Calendar.DAY_OF_MONTH);
                int weekday = now.get(Calendar.DAY_OF_WEEK);
                int month = now.get(Calendar.MONTH);
                // result becomes true only when a kind-1 row applies to the date. weekExclusive
                // records whether any kind-1 row exists at all, whether or not it applies.
                result = false;
                boolean weekExclusive = false;
                for (ScheduledItem matchingDay : schedules) {
                    ScheduledItem item = matchingDay;
                    // ON_DATE rows match on day of month and month only, so the row's year is
                    // ignored and the row applies on that day every year. A matching kind-0 row
                    // whose four hour fields are all zero closes the day at once; a matching
                    // kind-1 row opens it at once.
                    if (item.category == RecurrenceType.ON_DATE) {
                        if (item.startDate != null) {
                            now.setTime(item.startDate);
                            int day2 = now.get(Calendar.DAY_OF_MONTH);
                            int month2 = now.get(Calendar.MONTH);
                            if (day == day2 && month == month2) {
                                if (item.kind == 0) {
                                    if ((item.endHour == 0 && item.startHour == 0 &&
                                            item.costScore == 0 && item.openingScore == 0)) {
                                        result = false;
                                        dateCache.put(date, result);
                                        return result;
                                    }
                                } else if (item.kind == 1) {
                                    result = true;
                                    dateCache.put(date, result);
                                    return result;
                                }
                            }
                            // This is set for every kind-1 ON_DATE row, matching or not. So once
                            // any open row exists, a date that no open row covers ends up closed.
                            if (item.kind == 1) {
                                weekExclusive = true;
                            }
                        }
                    } else if (item.category == RecurrenceType.ALL_YEAR) {
                        // Each row carries seven weekday flags, and a flag counts only when it
                        // equals 1: Sunday is rank, Monday durationScore, Tuesday distanceScore,
                        // Wednesday timeScore, Thursday visits, Friday seconds and Saturday
                        // priority. DAY_OF_WEEK is always 1 to 7, so the default branch is not
                        // reached. The other two checks use the same mapping.
                        boolean weekday2 = true;
                        switch (weekday) {
                        case Calendar.SUNDAY:
                            weekday2 = item.rank == 1 ? true : false;
                            break;
                        case Calendar.MONDAY:
                            weekday2 = item.durationScore == 1 ? true : false;
                            break;
                        case Calendar.TUESDAY:
                            weekday2 = item.distanceScore == 1 ? true : false;
                            break;
                        case Calendar.WEDNESDAY:
                            weekday2 = item.timeScore == 1 ? true : false;
                            break;
                        case Calendar.THURSDAY:
                            weekday2 = item.visits == 1 ? true : false;
                            break;
                        case Calendar.FRIDAY:
                            weekday2 = item.seconds == 1 ? true : false;
                            break;
                        case Calendar.SATURDAY:
                            weekday2 = item.priority == 1 ? true : false;
                            break;
                        default:
                            break;
                        }
                        // An open row sets result but the loop continues, so a later all-zero
                        // kind-0 row for the same weekday can still return closed. Row order
                        // therefore matters, and getOpeningText sorts the shared list in place.
                        if (weekday2 == true) {
                            if (item.kind == 1) {
                                result = true;
                            } else {
                                if (item.kind == 0 && item.endHour == 0 && item.startHour == 0 &&
                                        item.costScore == 0 && item.openingScore == 0) {
                                    result = false;
                                    dateCache.put(date, result);
                                    return result;
                                }
                            }
                        }
                        if (item.kind == 1) {
                            weekExclusive = true;
                        }
                    } else if (item.category == RecurrenceType.FOR_PERIOD) {
                        boolean weekday2 = true;
                        switch (weekday) {
                        case Calendar.SUNDAY:
                            weekday2 = item.rank == 1 ? true : false;
                            break;
                        case Calendar.MONDAY:
                            weekday2 = item.durationScore == 1 ? true : false;
                            break;
                        case Calendar.TUESDAY:
                            weekday2 = item.distanceScore == 1 ? true : false;
                            break;
                        case Calendar.WEDNESDAY:
                            weekday2 = item.timeScore == 1 ? true : false;
                            break;
                        case Calendar.THURSDAY:
                            weekday2 = item.visits == 1 ? true : false;
                            break;
                        case Calendar.FRIDAY:
                            weekday2 = item.seconds == 1 ? true : false;
                            break;
                        case Calendar.SATURDAY:
                            weekday2 = item.priority == 1 ? true : false;
                            break;
                        default:
                            break;
                        }
                        boolean period2 = true;
                        // find start/end day and month for that year
                        if (item.opensAt != null && item.endDate != null) {
                            now.setTime(item.opensAt);
                            int day2 = now.get(Calendar.DAY_OF_MONTH);
                            int month2 = now.get(Calendar.MONTH);
                            now.setTime(item.endDate);
                            int day3 = now.get(Calendar.DAY_OF_MONTH);
                            int month3 = now.get(Calendar.MONTH);
                            if (item.endDate.compareTo(item.opensAt) != ComparisonResult.NSOrderedAscending.value) {
                                // Example: opensAt is day 1 of month 3, endDate is day 30 of month
                                // 8, and the date is day 15 of month 9. Month 9 is above month3
                                // (8), so the date is outside and period2 is false. The full-date
                                // test below then sets it true only if the date lies strictly
                                // after opensAt and before endDate as instants.
                                period2 = (month < month2 ||
                                        (month == month2 && day < day2)) ||
                                        (month > month3 ||
                                        (month == month3 && day >
                                                day3)) ? false : true;
                                if (period2 == false) {
                                    if (date.after(item.opensAt) && date.before(item.endDate)) {
                                        period2 = true;
                                    } else {
                                        period2 = false;
                                    }
                                }
                            } else {
                                period2 = (month > month2 ||
                                        (month == month2 && day > day2)) &&
                                        (month < month3 ||
                                        (month == month3 && day <
                                                day3)) ? false : true;
                            }
                        } else if (item.opensAt != null) {
                            now.setTime(item.opensAt);
                            int day2 = now.get(Calendar.DAY_OF_MONTH);
                            int month2 = now.get(Calendar.MONTH);
                            period2 = month > month2 ||
                                    (month == month2 && day >= day2) ? true : false;
                        } else if (item.endDate != null) {
                            now.setTime(item.endDate);
                            int day2 = now.get(Calendar.DAY_OF_MONTH);
                            int month2 = now.get(Calendar.MONTH);
                            period2 = month < month2 ||
                                    (month == month2 && day <= day2) ? true : false;
                        }
                        // Same outcome rules as ALL_YEAR: an applying open row sets result and the
                        // loop continues, while an all-zero closing row returns false at once.
                        if (weekday2 == true && period2 == true) {
                            if (item.kind == 1) {
                                result = true;
                            } else {
                                if (item.kind == 0 && item.endHour == 0 && item.startHour == 0 &&
                                        item.costScore == 0 && item.openingScore == 0) {
                                    result = false;
                                    dateCache.put(date, result);
                                    return result;
                                }
                            }
                        }
                        if (item.kind == 1) {
                            weekExclusive = true;
                        }
                    }
                }
                // When there are no kind-1 rows, any date that no closing row stopped counts as
                // open. Otherwise the day is open only if some kind-1 row applied. Either way the
                // answer is cached.
                if (weekExclusive == false) {
                    dateCache.put(date, true);
                    result = true;
                } else {
                    dateCache.put(date, result);
                }
            }
        }
        return result;
    }

    /**
     * Loads the opening hours into the schedule items list if it is empty.
     *
     * @param dao
     * @param from
     * @param to
     */
    private ArrayList<ScheduledItem> loadSchedules(AttractionDao dao, Date from, Date to) {
        // The from and to range matters only for the call that actually loads; while the list
        // holds rows, later ranges are ignored. An empty result leaves the list empty, so the dao
        // is queried again on the next call.
        if (schedules.isEmpty()) {
            schedules = dao.getOpeningHours(dbId, from, to);
        }
        return schedules;
    }

    /**
     * @param start
     * @param end
     * @param dao
     * @return true if it is not fully closed
     */
    public final boolean isOpenBetween(Date start, Date end, AttractionDao dao) {
        // A null start returns true. The cache is read by start alone, so a stored answer for
        // start, whether written here or by isOpenOn, is returned whatever end is. This method
        // writes only the open answer for a place with no rows; a computed answer is not cached.
        boolean result = true;
        if (start != null) {
            if (dateCache.containsKey(start)) {
                result = dateCache.get(start);
            } else {
                ArrayList<ScheduledItem> days = loadSchedules(dao, start, end);
                if (days.isEmpty()) {
                    dateCache.put(start, true);
                } else {
                    Calendar now = Calendar.getInstance();
                    now.setTime(start);
                    int weekday = now.get(Calendar.DAY_OF_WEEK);
                    // There is one slot per day of the window, and the slot count is the ceiling
                    // of AppUtils2.daysDifference from start to end. Slot 0 falls on start's
                    // weekday, and every slot starts closed.
                    boolean[] openDays =
                            new boolean[(int) Math.ceil(AppUtils2.daysDifference(
                                    start.getTime(), end.getTime()))];
                    for (ScheduledItem matchingDay : schedules) {
                        ScheduledItem item = matchingDay;
                        if (item.category == RecurrenceType.ON_DATE) {
                            // The slot index is the ceiling of the day difference from start to
                            // the row's date, so startDate must be non-null and inside the window.
                            // The slot is assigned rather than ORed, so the row's kind decides it,
                            // and a later row for the same slot can override it.
                            int index = (int) Math.ceil(AppUtils2.daysDifference(
                                    start.getTime(), item.startDate.getTime()));
                            openDays[index] = item.kind == 1 ? true : false;
                        } else if (item.category == RecurrenceType.ALL_YEAR) {
                            // each slot is read on its own weekday; a row (one a weekday) opens
                            // its days and leaves those that other rows opened
                            for (int i = 0; i < openDays.length; i++) {
                                // Maps slot i back to Calendar's 1..7 weekday. For a Friday start
                                // (6) and i = 2, ((6 - 1 + 2) % 7) + 1 = 1, which is Sunday.
                                switch (((weekday - 1 + i) % 7) + 1) {
                                case Calendar.SUNDAY:
                                    openDays[i] |= item.rank == 1;
                                    break;
                                case Calendar.MONDAY:
                                    openDays[i] |= item.durationScore == 1;
                                    break;
                                case Calendar.TUESDAY:
                                    openDays[i] |= item.distanceScore == 1;
                                    break;
                                case Calendar.WEDNESDAY:
                                    openDays[i] |= item.timeScore == 1;
                                    break;
                                case Calendar.THURSDAY:
                                    openDays[i] |= item.visits == 1;
                                    break;
                                case Calendar.FRIDAY:
                                    openDays[i] |= item.seconds == 1;
                                    break;
                                case Calendar.SATURDAY:
                                    openDays[i] |= item.priority == 1;
                                    break;
                                default:
                                    break;
                                }
                            }
                        } else if (item.category == RecurrenceType.FOR_PERIOD) {
                            // Clips the row's period to the window using the ComparisonResult
                            // values. d1 becomes opensAt when start compares as NSOrderedAscending
                            // to it, and d2 becomes endDate when end compares as
                            // NSOrderedDescending to it. Both row dates must be non-null here,
                            // since Date.compareTo does not accept null.
                            Date d1 = start.compareTo(item.opensAt) ==
                                    ComparisonResult.NSOrderedAscending.value ? item.opensAt : start;
                            Date d2 = end.compareTo(item.endDate) ==
                                    ComparisonResult.NSOrderedDescending.value ? item.endDate : end;
                            // index1 counts the days from start to d1, and index2 the days from d2
                            // back to end. The loop therefore covers slots index1 up to length -
                            // index2 - 1; for example, with 7 slots, index1 2 and index2 3, it
                            // touches slots 2 and 3. A negative index skips the row.
                            int index1 = (int) Math.ceil(AppUtils2.daysDifference(
                                    start.getTime(), d1.getTime()));
                            int index2 = (int) Math.ceil(AppUtils2.daysDifference(
                                    d2.getTime(), end.getTime()));
                            for (; index1 >= 0 && index2 >= 0 &&
                                    index1 < openDays.length - index2 &&
                                    (openDays.length - index2) > 0; index1++) {
                                switch (((weekday - 1 + index1) % 7) + 1) {
                                case Calendar.SUNDAY:
                                    // Here the slot is assigned, not ORed. It opens only when the
                                    // weekday flag is 1 and the row has kind 1, so a kind-0 row or
                                    // an unset flag closes the slot even if an earlier row opened
                                    // it.
                                    openDays[index1] = item.rank == 1 && item.kind ==
                                            1 ? true : false;
                                    break;
                                case Calendar.MONDAY:
                                    openDays[index1] = item.durationScore == 1 && item.kind ==
                                            1 ? true : false;
                                    break;
                                case Calendar.TUESDAY:
                                    openDays[index1] = item.distanceScore == 1 && item.kind ==
                                            1 ? true : false;
                                    break;
                                case Calendar.WEDNESDAY:
                                    openDays[index1] = item.timeScore == 1 && item.kind ==
                                            1 ? true : false;
                                    break;
                                case Calendar.THURSDAY:
                                    openDays[index1] = item.visits == 1 && item.kind ==
                                            1 ? true : false;
                                    break;
                                case Calendar.FRIDAY:
                                    openDays[index1] = item.seconds == 1 && item.kind ==
                                            1 ? true : false;
                                    break;
                                case Calendar.SATURDAY:
                                    openDays[index1] = item.priority == 1 && item.kind ==
                                            1 ? true : false;
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                    }
                    // Despite its name this is a flag: the window counts as open if at least one
                    // slot is open, and only all-closed slots give false.
                    boolean openCount = false;
                    for (boolean openDay : openDays) {
                        if (openDay == true) {
                            openCount = true;
                            break;
                        }
                    }
                    if (openCount == false) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * @param date
     * @param dao
     * @param time using which to check current interval
     * @return true if it is open
     */
    public final boolean isOpenAtTime(Date date, AttractionDao dao, Category time) {
        // Answers for a time slot given by time.startHour and time.endHour, whole hours compared
        // in minutes. A null time or date returns open without caching. A cached answer for the
        // Date, which isOpenOn may have stored for the whole day, is returned regardless of the
        // slot. This method itself caches only the open answer for a place with no rows.
        boolean result = true;
        if (time == null || date == null) {
            result = true;
        } else if (dateCache.containsKey(date)) {
            result = dateCache.get(date);
        } else {
            ArrayList<ScheduledItem> days = loadSchedules(dao, date, date);
            if (days.isEmpty()) {
                dateCache.put(date, true);
            } else {
                Calendar now = Calendar.getInstance();
                now.setTime(date);
                int day1 = now.get(Calendar.DAY_OF_MONTH);
                int weekday = now.get(Calendar.DAY_OF_WEEK);
                int month = now.get(Calendar.MONTH);
                // Set by any kind-1 row, whether it applies or not. If the loop ends without
                // returning, the result is open only when no kind-1 row exists.
                boolean valuesFound = false;
                for (ScheduledItem matchingDay : days) {
                    ScheduledItem item = matchingDay;
                    // ON_DATE rows match on day and month, ignoring the year, and need a non-null
                    // startDate here.
                    if (item.category == RecurrenceType.ON_DATE) {
                        now.setTime(item.startDate);
                        int day2 = now.get(Calendar.DAY_OF_MONTH);
                        int month2 = now.get(Calendar.MONTH);
                        if (item.kind == 1) {
                            valuesFound = true;
                        }
                        if ((day1 == day2 && month == month2) &&
                                (day1 == day2 && month == month2)) {
                            // A row's opening minute is startHour*60 + openingScore and its
                            // closing minute is endHour*60 + costScore. A negative hour is treated
                            // as an unset bound. When both bounds are unset, or all four fields
                            // are zero, the row covers the whole day: kind 0 returns closed and
                            // kind 1 returns open.
                            if ((item.endHour < 0 && item.startHour < 0) ||
                                    (item.endHour == 0 && item.startHour == 0 &&
                                            item.costScore == 0 && item.openingScore == 0)) {
                                if (item.kind == 0) {
                                    result = false;
                                    return result;
                                } else if (item.kind == 1) {
                                    result = true;
                                    return result;
                                }
                            } else if (item.endHour < 0 && item.startHour >= 0) {
                                if (item.kind == 0 &&
                                        ((item.startHour * 60) + item.openingScore) <=
                                                (time.startHour * 60)) {
                                    result = false;
                                    return result;
                                } else if (item.kind == 1 &&
                                        ((item.startHour * 60) + item.openingScore) <=
                                                (time.endHour * 60)) {
                                    result = true;
                                    return result;
                                }
                            } else if (item.endHour >= 0 && item.startHour < 0) {
                                if (item.kind == 0 &&
                                        ((item.endHour * 60) + item.costScore) >=
                                                (time.endHour * 60)) {
                                    result = false;
                                    return result;
                                } else if (item.kind == 1 &&
                                        ((item.endHour * 60) + item.costScore) >=
                                                (time.startHour * 60)) {
                                    result = true;
                                    return result;
                                }
                            } else if (item.endHour >= 0 && item.startHour >= 0) {
                                // Both bounds are set. A closing row that covers the whole slot is
                                // clamped to one hour either side of the slot and compared against
                                // a length threshold. Example: for slot 10-12 and a closing row
                                // 8:00-18:00, from 480 and to 1080 clamp to 540 and 780, and 240
                                // >= (12 - 10 - 1) * 60 = 60, so the slot is closed.
                                int from = (item.startHour * 60) + item.openingScore;
                                int to = (item.endHour * 60) + item.costScore;
                                if (item.kind == 0 && from <= (time.startHour * 60) &&
                                        to >= (time.endHour * 60)) {
                                    from = from > ((time.startHour - 1) * 60) ? from :
                                            ((time.startHour - 1) * 60);
                                    to = to < ((time.endHour + 1) * 60) ? to : ((time.endHour + 1) * 60);
                                    if ((to - from) >= ((time.endHour - time.startHour - 1) * 60)) {
                                        // have hours down, so no open slot at all
                                        result = false;
                                        return result;
                                    }
                                } else if (item.kind == 1 && from <= (time.endHour * 60) &&
                                        to >= (time.startHour * 60)) {
                                    from = from > ((time.startHour - 1) * 60) ? from :
                                            ((time.startHour - 1) * 60);
                                    to = to < ((time.endHour + 1) * 60) ? to : ((time.endHour + 1) * 60);
                                    if ((to - from) >= 60) {
                                        // there is an hour for open slot, so it is open
                                        result = true;
                                        return result;
                                    }
                                }
                            }
                        }
                    } else if (item.category == RecurrenceType.FOR_PERIOD) {
                        if (item.kind == 1) {
                            valuesFound = true;
                        }
                        boolean weekday2 = true;
                        switch (weekday) {
                        case Calendar.SUNDAY:
                            weekday2 = item.rank == 1 ? true : false;
                            break;
                        case Calendar.MONDAY:
                            weekday2 = item.durationScore == 1 ? true : false;
                            break;
                        case Calendar.TUESDAY:
                            weekday2 = item.distanceScore == 1 ? true : false;
                            break;
                        case Calendar.WEDNESDAY:
                            weekday2 = item.timeScore == 1 ? true : false;
                            break;
                        case Calendar.THURSDAY:
                            weekday2 = item.visits == 1 ? true : false;
                            break;
                        case Calendar.FRIDAY:
                            weekday2 = item.seconds == 1 ? true : false;
                            break;
                        case Calendar.SATURDAY:
                            weekday2 = item.priority == 1 ? true : false;
                            break;
                        default:
                            break;
                        }
                        boolean period2 = true;
                        // find start/end day and month for that year
                        if (item.opensAt != null && item.endDate != null) {
                            now.setTime(item.opensAt);
                            int day2 = now.get(Calendar.DAY_OF_MONTH);
                            int month2 = now.get(Calendar.MONTH);
                            now.setTime(item.endDate);
                            int day3 = now.get(Calendar.DAY_OF_MONTH);
                            int month3 = now.get(Calendar.MONTH);
                            if (item.endDate.compareTo(item.opensAt) != ComparisonResult.NSOrderedAscending.value) {
                                period2 = (month < month2 ||
                                        (month == month2 && day1 < day2)) ||
                                        (month > month3 ||
                                        (month == month3 && day1 >
                                                day3)) ? false : true;
                                if (period2 == false) {
                                    if (date.after(item.opensAt) && date.before(item.endDate)) {
                                        period2 = true;
                                    } else {
                                        period2 = false;
                                    }
                                }
                            } else {
                                period2 = (month > month2 ||
                                        (month == month2 && day1 > day2)) &&
                                        (month < month3 ||
                                        (month == month3 && day1 <
                                                day3)) ? false : true;
                            }
                        } else if (item.opensAt != null) {
                            now.setTime(item.opensAt);
                            int day2 = now.get(Calendar.DAY_OF_MONTH);
                            int month2 = now.get(Calendar.MONTH);
                            period2 = month > month2 ||
                                    (month == month2 && day1 >= day2) ? true : false;
                        } else if (item.endDate != null) {
                            now.setTime(item.endDate);
                            int day2 = now.get(Calendar.DAY_OF_MONTH);
                            int month2 = now.get(Calendar.MONTH);
                            period2 = month < month2 ||
                                    (month == month2 && day1 <= day2) ? true : false;
                        }
                        if (weekday2 == true && period2 == true) {
                            if ((item.endHour < 0 && item.startHour < 0) ||
                                    (item.endHour == 0 && item.startHour == 0 &&
                                            item.costScore == 0 && item.openingScore == 0)) {
                                if (item.kind == 0) {
                                    result = false;
                                    return result;
                                } else if (item.kind == 1) {
                                    result = true;
                                    return result;
                                }
                            } else if (item.endHour < 0 && item.startHour >= 0) {
                                if (item.kind == 0 &&
                                        ((item.startHour * 60) + item.openingScore) <=
                                                (time.startHour * 60)) {
                                    result = false;
                                    return result;
                                } else if (item.kind == 1 &&
                                        ((item.startHour * 60) + item.openingScore) <=
                                                (time.endHour * 60)) {
                                    result = true;
                                    return result;
                                }
                            } else if (item.endHour >= 0 && item.startHour < 0) {
                                if (item.kind == 0 &&
                                        ((item.endHour * 60) + item.costScore) >=
                                                (time.endHour * 60)) {
                                    result = false;
                                    return result;
                                } else if (item.kind == 1 &&
                                        ((item.endHour * 60) + item.costScore) >=
                                                (time.startHour * 60)) {
                                    result = true;
                                    return result;
                                }
                            } else if (item.endHour >= 0 && item.startHour >= 0) {
                                int from = (item.startHour * 60) + item.openingScore;
                                int to = (item.endHour * 60) + item.costScore;
                                if (item.kind == 0 &&
                                        from <= (time.startHour * 60) &&
                                        to >= (time.endHour * 60)) {
                                    from = from > ((time.startHour - 1) * 60) ?
                                            from :
                                            ((time.startHour - 1) * 60);
                                    to = to < ((time.endHour + 1) * 60) ? to :
                                            ((time.endHour + 1) * 60);
                                    // Example: for slot 10-12 and a closing row 8:00-18:00, the
                                    // bounds clamp to 540 and 780, and 240 >= (12 - 10 + 1) * 60 =
                                    // 180, so the slot is closed.
                                    if ((to - from) >= ((time.endHour - time.startHour + 1) * 60)) {
                                        // have hours down, so no open slot at all
                                        result = false;
                                        return result;
                                    }
                                } else if (item.kind == 1 &&
                                        from <= (time.endHour * 60) && to >= (time.startHour * 60)) {
                                    from = from > ((time.startHour - 1) * 60) ? from :
                                            ((time.startHour - 1) * 60);
                                    to = to < ((time.endHour + 1) * 60) ? to : ((time.endHour + 1) * 60);
                                    if ((to - from) >= 60) {
                                        // there is an hour for open slot, so it is open
                                        result = true;
                                        return result;
                                    }
                                }
                            }
                        }
                    } else if (item.category == RecurrenceType.ALL_YEAR) {
                        // ALL_YEAR rows need only the weekday flag. The hour rules match the other
                        // branches, plus one extra case for open rows whose closing minute is
                        // below their opening minute.
                        boolean weekday2 = true;
                        switch (weekday) {
                        case Calendar.SUNDAY:
                            weekday2 = item.rank == 1 ? true : false;
                            break;
                        case Calendar.MONDAY:
                            weekday2 = item.durationScore == 1 ? true : false;
                            break;
                        case Calendar.TUESDAY:
                            weekday2 = item.distanceScore == 1 ? true : false;
                            break;
                        case Calendar.WEDNESDAY:
                            weekday2 = item.timeScore == 1 ? true : false;
                            break;
                        case Calendar.THURSDAY:
                            weekday2 = item.visits == 1 ? true : false;
                            break;
                        case Calendar.FRIDAY:
                            weekday2 = item.seconds == 1 ? true : false;
                            break;
                        case Calendar.SATURDAY:
                            weekday2 = item.priority == 1 ? true : false;
                            break;
                        default:
                            break;
                        }
                        if (item.kind == 1) {
                            valuesFound = true;
                        }
                        if (weekday2 == true) {
                            if (((item.endHour < 0 && item.startHour < 0) ||
                                    (item.endHour == 0 && item.startHour == 0 &&
                                            item.costScore == 0 && item.openingScore == 0))) {
                                if (item.kind == 0) {
                                    result = false;
                                    return result;
                                } else if (item.kind == 1) {
                                    result = true;
                                    return result;
                                }
                            } else if (item.endHour < 0 && item.startHour >= 0) {
                                if (item.kind == 0 &&
                                        ((item.startHour * 60) + item.openingScore) <=
                                                (time.startHour * 60)) {
                                    result = false;
                                    return result;
                                } else if (item.kind == 1 &&
                                        ((item.startHour * 60) + item.openingScore) <=
                                                (time.endHour * 60)) {
                                    result = true;
                                    return result;
                                }
                            } else if (item.endHour >= 0 && item.startHour < 0) {
                                if (item.kind == 0 &&
                                        ((item.endHour * 60) + item.costScore) >=
                                                (time.endHour * 60)) {
                                    result = false;
                                    return result;
                                } else if (item.kind == 1 &&
                                        ((item.endHour * 60) + item.costScore) >=
                                                (time.startHour * 60)) {
                                    result = true;
                                    return result;
                                }
                            } else if (item.endHour >= 0 && item.startHour >= 0) {
                                int from = (item.startHour * 60) + item.openingScore;
                                int to = (item.endHour * 60) + item.costScore;
                                if (item.kind == 0 &&
                                        from <= (time.startHour * 60) && to >= (time.endHour * 60)) {
                                    from = from > ((time.startHour - 1) * 60) ? from :
                                            ((time.startHour - 1) * 60);
                                    to = to < ((time.endHour + 1) * 60) ? to :
                                            ((time.endHour + 1) * 60);
                                    if ((to - from) >= ((time.endHour - time.startHour + 1) * 60)) {
                                        // have hours down, so no open slot at all
                                        result = false;
                                        return result;
                                    }
                                } else if (item.kind == 1 &&
                                        from <= (time.endHour * 60) && to >= (time.startHour * 60)) {
                                    from = from > ((time.startHour - 1) * 60) ? from :
                                            ((time.startHour - 1) * 60);
                                    to = to < ((time.endHour + 1) * 60) ? to :
                                            ((time.endHour + 1) * 60);
                                    if ((to - from) >= 60) {
                                        // there is an hour for open slot, so it is open
                                        result = true;
                                        return result;
                                    }
                                } else if (item.kind == 1 && from > to) {
                                    // closing time falls after midnight
                                    if (from <= (time.startHour - 1) * 60) {
                                        result = true;
                                        return result;
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached when no row decided the slot: the result is open when the place has no
                // kind-1 rows, and closed when it has some but none matched.
                result = valuesFound == false;
            }
        }
        return result;
    }

    /**
     * Clears date related cache.
     */
    public final void clearDateCache() {
        // Drops only the per-date answers; the loaded schedule rows stay, so the next checks
        // recompute from the same rows.
        dateCache.clear();
    }

    /**
     * null means not yet built, or nothing to show; in both cases getAddressLine builds it again
     * on the next call.
     */
    private String cachedAddress = null;

    /**
     * Once built, the text is returned even if address, district or city change later, until
     * releaseCaches resets it. Any exception is logged and leaves "".
     */
    public final String getAddressLine() {
        try {
            if (cachedAddress != null) {
                return cachedAddress;
            }
            boolean hasDistrict = !AppUtils.isBlankString(district);
            boolean hasCity = !AppUtils.isBlankString(city);
            // A blank address becomes ""; any other address passes through unchanged.
            String address1 = AppUtils.isBlankString(address) ?
                    "" : AppUtils2.defaultIfEmpty(address, "");

            // Street, district and city are joined with "<br>" and " - ", except for street plus
            // city alone, which uses ", ". Example: address "S", district "D" and no city give
            // "S<br>D". With none of the three, the cache stays null and null is returned.
            if (!AppUtils.isBlankString(address1)) {
                // has street
                if (hasDistrict && hasCity) {
                    cachedAddress = address1 + "<br>" + district + " - " + city;
                } else if (hasDistrict) {
                    cachedAddress = address1 + "<br>" + district;
                } else if (hasCity) {
                    cachedAddress = address1 + ", " + city;
                } else { // has neither district nor city
                    cachedAddress = address1;
                }
            } else {
                // doesn't have street
                if (hasDistrict && hasCity) {
                    cachedAddress = district + " - " + city;
                } else if (hasDistrict) {
                    cachedAddress = district;
                } else if (hasCity) {
                    cachedAddress = city;
                }
            }
        } catch (Exception ex) {
            cachedAddress = "";
            AppUtils.logException(ex, false);
        }
        return cachedAddress;
    }

    /**
     * null until getLinesText first gets past its argument check.
     */
    private String cachedLinesText = null;

    /**
     * @return information on the lines at this point, or empty string
     */
    public final String getLinesText(AttractionDao dao, Context context) {
        // Null arguments return "" without touching the cache.
        if (dao == null || context == null) {
            return "";
        }
        try {
            if (cachedLinesText != null) {
                return cachedLinesText;
            }
            // Set to "" before the queries, so when neither source yields anything, the empty text
            // is cached and the dao is not asked again.
            cachedLinesText = "";
            // The description is looked up by dbId. When it is present, the text is the localized
            // prefix followed by the description.
            String description = dao.getMetroDescription(dbId);
            if (description != null) {
                cachedLinesText += context.getString(R.string.Line_s__tow_points_);
            }
            if (description != null) {
                cachedLinesText += description;
            } else {
                // The fallback list is looked up by poiId, not dbId.
                ArrayList<String> metroList = dao.getNearbyPoiNames(poiId);
                if (!metroList.isEmpty()) {
                    cachedLinesText += ": ";
                    // The names are joined with ", ", and the joined string becomes the whole
                    // text; for example, ["A", "B", "C"] gives "A, B, C".
                    String lines1 = "";
                    int i = 0;
                    for (String line : metroList) {
                        if (i == 0) {
                            lines1 += line;
                        } else {
                            lines1 += ", " + line;
                        }
                        i++;
                    }
                    cachedLinesText = lines1;
                }
            }
        } catch (Exception ex) {
            cachedLinesText = "";
            AppUtils.logException(ex, false);
        }
        return cachedLinesText;
    }

    /**
     * null until a price entry has been written into it.
     */
    private String cachedPriceText = null;

    /**
     * @return price information, one line per price category
     */
    public final String getPriceText(AttractionDao dao, Context context) {
        // With a null dao or context the cached text is returned as it stands, which may be null.
        if (dao == null || context == null) {
            return cachedPriceText;
        }
        try {
            if (cachedPriceText != null) {
                return cachedPriceText;
            }
            // Price entries are fetched only when the list is empty. Each entry keeps its amount
            // in its distance field.
            if (dao != null && (prices == null || prices.isEmpty())) {
                prices = dao.getPriceCategories(dbId);
            }
            PlaceLabel currency = dao.getMainCurrency(false);
            String value = "";
            // With no entries cachedPriceText stays null, so null is returned and the next call
            // recomputes. A negative amount adds only the name, without "<br>", so the next entry
            // continues on the same line. An amount of 0 adds the colored Free text, and a
            // positive amount is formatted in the main currency. Example: ("Adult", 12) then
            // ("Child", 0) give "Adult: <formatted 12><br>Child: <Free><br>".
            for (NamedDistance price : prices) {
                if (cachedPriceText == null) {
                    cachedPriceText = "";
                }
                if (price.getDistance() < 0) {
                    cachedPriceText += price.getName();
                } else if (price.getDistance() == 0) {
                    cachedPriceText += price.getName();
                    value = OpeningHoursFormatter.applyColor(
                            context.getString(R.string.Free), context);
                    cachedPriceText += ": " + value;
                    cachedPriceText += "<br>";
                } else {
                    cachedPriceText += price.getName();
                    value = MtripUtils.formatPrice(
                            price.getDistance(), currency, context, dao);
                    cachedPriceText += ": " + value;
                    cachedPriceText += "<br>";
                }
            }
        } catch (Exception ex) {
            cachedPriceText = "";
            AppUtils.logException(ex, false);
        }
        return cachedPriceText;
    }

    /**
     * null until the opening text is built; only releaseCaches sets it back to null.
     */
    private String cachedOpeningText = null;

    /**
     * @return information on opening hours
     */
    public final String getOpeningText(AttractionDao dao, Context context) {
        // Rows are loaded with a null range before the checks run. With no rows, "" is returned
        // uncached, so each such call asks the dao again.
        loadSchedules(dao, null, null);
        if (dao == null || context == null || schedules == null || schedules.isEmpty()) {
            return "";
        }
        try {
            if (cachedOpeningText != null) {
                return cachedOpeningText;
            }
            // Sorts the shared list in place by ScheduledItem's natural order. This also changes
            // the order in which the isOpen checks walk the list, and since they stop at the first
            // deciding row, their answers can depend on whether this method ran first.
            Collections.sort(schedules);
            StringBuilder rez = new StringBuilder();
            String add = "<br>";
            String fullDayClosedDates = "";
            String fullWeekClosedTimes = "";
            String fullDayClosedTimes = "";
            // Date formatting and the Closed label use dao.context, while hours formatting uses
            // the context argument.
            DateFormat format = AppUtils2.getMediumMonthDayFormat(dao.context);
            // The language code of the locale stored in app preferences is passed to each
            // formatter call.
            String lang = AppPreferences.getLocale(context).getLanguage();
            // Each row lands in exactly one place. Scheduled rows go into the main text, one per
            // line, or for a "coupon" offer as a valid period without the line break. Fixed rows
            // add their label if they have one. Unscheduled FOR_PERIOD rows go into the main text.
            // Unscheduled ON_DATE rows join the closed-dates list when they have no times, and the
            // closed-times list otherwise. Unscheduled ALL_YEAR rows are concatenated with no
            // separator.
            for (ScheduledItem item : schedules) {
                boolean valuesFound = item.isScheduled();
                if (valuesFound == true) {
                    if ("coupon".equalsIgnoreCase(offerType)) {
                        rez.append(OpeningHoursFormatter.formatValidPeriod(context, item, lang));
                    } else {
                        rez.append(OpeningHoursFormatter.formatHours(
                                context, item, lang) + add);
                    }
                } else if (item.isFixed()) {
                    if (!AppUtils.isBlankString(item.label)) {
                        rez.append(item.label + add);
                    }
                } else {
                    if (valuesFound == false && item.category == RecurrenceType.FOR_PERIOD) {
                        rez.append(OpeningHoursFormatter.formatHours(
                                context, item, lang) + add);
                    } else {
                        if (valuesFound == false && item.category == RecurrenceType.ON_DATE) {
                            Calendar.getInstance().setTime(item.startDate);
                            boolean times = AppUtils.isBlankString(
                                    OpeningHoursFormatter.formatTimes(dao.context, item));
                            if (times == true) {
                                fullDayClosedDates += format.format(item.startDate);
                                fullDayClosedDates += ", ";
                            } else {
                                fullDayClosedTimes += OpeningHoursFormatter.formatHours(
                                        context, item, lang);
                                fullDayClosedTimes += ", ";
                            }
                        } else {
                            if (valuesFound == false && item.category == RecurrenceType.ALL_YEAR) {
                                fullWeekClosedTimes += OpeningHoursFormatter.formatHours(
                                        context, item, lang);
                            }
                        }
                    }
                }
            }
            String rez2 = rez.toString();
            // Removes one trailing "<br>", so "A<br>B<br>" becomes "A<br>B".
            int indexOf = rez2.lastIndexOf(add);
            if (indexOf != -1 && indexOf == rez2.length() - add.length()) {
                rez = new StringBuilder(rez.substring(0, indexOf));
            }
            // Weekly closed times follow the main text and end with "<br>".
            if (fullWeekClosedTimes.length() > 0) {
                if (rez.length() > 0) {
                    rez.append(fullWeekClosedTimes + add);
                } else {
                    rez.append(fullWeekClosedTimes + add);
                }
            }
            // Both lists end with ", ", and cutting two characters removes it, so "A, B, " becomes
            // "A, B". The dates are then followed by ": " and the colored Closed label.
            if (fullDayClosedDates.length() > 2) {
                fullDayClosedDates = fullDayClosedDates.substring(
                        0, fullDayClosedDates.length() - 2);
            }
            if (fullDayClosedDates.length() > 0) {
                rez.append(fullDayClosedDates + ": " + OpeningHoursFormatter.applyColor(
                        dao.context.getString(R.string.Closed), dao.context));
            }
            if (fullDayClosedTimes.length() > 2) {
                fullDayClosedTimes = fullDayClosedTimes.substring(
                        0, fullDayClosedTimes.length() - 2);
            }
            if (fullDayClosedTimes.length() > 0) {
                rez.append(fullDayClosedTimes);
            }
            // The text is cached here, and the exception path caches "", so later calls return the
            // stored value without asking the dao.
            cachedOpeningText = rez.toString();
        } catch (Exception ex) {
            cachedOpeningText = "";
            AppUtils.logException(ex, false);
        }
        return cachedOpeningText;
    }

    private String cachedTagsText = null;

    /**
     * @param dao
     * @return text representation of the tags, grouped by category
     */
    public final String getTagsText(AttractionDao dao) {
        // The tag map is fetched only when it is empty. Unlike the other getters, the built text
        // is not cached and is rebuilt on every call.
        if (dao == null) {
            return "";
        }
        if (tagsByCategory.isEmpty()) {
            tagsByCategory = dao.getHotelFacilities(dbId);
        }
        String tagRecords = "";
        if (tagsByCategory == null || tagsByCategory.isEmpty()) {
            return "";
        }
        int i = 0;
        // Categories come out in HashMap iteration order, which is unspecified. Each category is
        // written as one line break (two after the first), the key in bold and the main color,
        // another line break, then its non-blank tags joined by ", ". Cutting the last two
        // characters drops the trailing ", ", and an all-blank list gives "". Example: key "Pool"
        // with ["Indoor", "", "Heated"] gives "<br>", the bold colored "Pool", then "<br>Indoor,
        // Heated".
        for (Map.Entry<String, ArrayList<String>> singleCategoryTags : tagsByCategory.entrySet()) {
            StringBuilder records = new StringBuilder();
            for (String record : singleCategoryTags.getValue()) {
                if (!AppUtils.isBlankString(record)) {
                    records.append(record + ", ");
                }
            }
            String value = records.toString();
            tagRecords += (i > 0 ? "<br>" : "") + "<br>" + OpeningHoursFormatter.bold(
                    OpeningHoursFormatter.colorText(
                            singleCategoryTags.getKey(),
                            AppUtils.toHexColor(
                                    AppUtils.getColor(dao.context, R.color.mainColor)))
            ) + "<br>" + (value.length() >= 2 ? value.substring(0, value.length() - 2) : value);
            i++;
        }
        return tagRecords;
    }

    /**
     * Releases the cached data.
     */
    public final void releaseCaches() {
        // Sets the schedule list, price list and tag map to null and forgets the address, lines,
        // price and opening texts. The dateCache answers stay; clearDateCache drops those.
        if (schedules != null) {
            schedules.clear();
            schedules = null;
        }
        if (prices != null) {
            prices.clear();
        }
        prices = null;
        if (schedules != null) {
            schedules.clear();
        }
        schedules = null;
        if (tagsByCategory != null) {
            tagsByCategory.clear();
        }
        tagsByCategory = null;
        cachedAddress = null;
        cachedLinesText = null;
        cachedPriceText = null;
        cachedOpeningText = null;
    }
}
