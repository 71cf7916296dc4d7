/*
 * Turns the server's voyage JSON into local state: rows in the ZVOYAGE, ZDESTINATIONS, ztag and
 * ztranslation tables through TripDao, per-voyage JSON files under StoragePaths, and flags in
 * AppPreferences. extractVoyageList handles the list response and upserts every voyage. When the
 * list holds exactly one voyage, it passes that voyage straight to extractVoyageItems, which
 * rebuilds its transports, destinations, accommodations, tags and ancillaries. fetchVoyage and
 * refetchVoyage request a single voyage; on status 200 they run that full rebuild, on other
 * successful statuses the lighter saveVoyageInfo, and then ask AuthService to sync. Results are
 * int codes: -10 after a completed rebuild, -501 after a caught failure, and -1, -500 or -502 from
 * the fetch methods; buildFlightJson and getAncillaryTitleAndUrl are standalone helpers that
 * return values rather than storing them.
 */
package com.velbevik.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerIntentService;
import com.velbevik.model.PlaceLabel;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.Constants;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder of static methods only; each call receives its TripDao, activity or JSON as arguments, so
 * nothing is kept between calls.
 */
public final class TravelHelper {

    /**
     * <p>
     * process of user voyage list extraction
     * </p>
     */
    public static int extractVoyageList(final JSONObject aResponse,
                                 AuthService authService,
                                 final AbstractMtripActivity pAbstractMtripActivity){
        // Initialize
        final int mCurID = -10;
        // Returned when the response has no voyages array or when any step below throws; mCurID is
        // the value extractVoyageItems reports on success and is compared against below.
        final int mError = -501;

        new DebugLog("MtripDataTravelHelper.extractVoyageList");

        // DB

        try{
            // Parsing
            final JSONArray mVoyageList = aResponse.optJSONArray("voyages");

            // The activity owns the TripDao; every write in this method goes through this one
            // instance.
            final TripDao mTripDAO = pAbstractMtripActivity.getLocalDatabase();

            // Without a voyages array nothing is reset: control falls through to the -501 return,
            // leaving stored voyages and group info as they were.
            if (mVoyageList != null) {

                // Captured before the reset so the user's previous selection can be restored
                // afterwards, if that voyage is still present.
                final int mBackupDestination = mTripDAO.getMainVoyageId();

                // This reset and the ZGROUPINFO wipe run before beginTransaction below, so they
                // are not part of that transaction.
                mTripDAO.resetVoyageList();
                // forget previous group infos
                mTripDAO.delete("ZGROUPINFO", null);
                // variables
                final int lVoyageSize = mVoyageList.length();

                // Voyage dates are whole days read as midnight GMT, so the stored epoch
                // milliseconds do not depend on the device's zone.
                final SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                mDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                // One ContentValues is reused for every voyage; clear() at the top of each pass
                // keeps a column such as zenddate from carrying over to a voyage that lacks the
                // field.
                final ContentValues mValues = new ContentValues();

                // All voyage upserts share one transaction; commitTransaction is reached only if
                // the loop ends without throwing, while endTransaction in finally always closes
                // it.
                mTripDAO.beginTransaction();
                try {
                // The loop stops early once the activity is finishing; the voyages written up to
                // that point are still committed.
                for (int i = 0; i < lVoyageSize && !pAbstractMtripActivity.isFinishing(); i++) {

                    // A non-object entry gives null here and the toString below throws, which
                    // exits through the outer catch with -501.
                    final JSONObject currentItem = mVoyageList.optJSONObject(i);

                    mValues.clear();
                    // The whole voyage object is kept in zjson; extractVoyageItems later replaces
                    // it and saveVoyageInfo merges fields into it.
                    mValues.put("zjson", currentItem.toString());
                    String temp = currentItem.optString("end_date");

                    if (!AppUtils.isEmpty(temp)) {
                        // A date not matching yyyy-MM-dd throws ParseException, which aborts the
                        // whole list through the outer catch.
                        mValues.put("zenddate", mDateFormatter.parse(temp).getTime());
                    }
                    String idmtrip = currentItem.optString("id");
                    mValues.put("zidmtrip", idmtrip);
                    mValues.put("zname", currentItem.optString("name"));
                    mValues.put("zfirst_product_sku", currentItem.optString("first_guide_sku"));
                    String startDate = currentItem.optString("start_date");
                    if (!AppUtils.isEmpty(startDate)) {
                        mValues.put("zstartdate", mDateFormatter.parse(startDate).getTime());
                    }
                    // Marks every listed voyage as needing its details; extractVoyageItems and
                    // saveVoyageInfo set this back to 0.
                    mValues.put("zshouldupdate","1");

                    // Upsert keyed on zidmtrip: the id is SQL-escaped and quoted, and an insert
                    // happens only when no row was updated, so an id listed twice leaves one row
                    // holding the later values.
                    if (mTripDAO.update("ZVOYAGE", "zidmtrip="+DatabaseUtils.sqlEscapeString(idmtrip), mValues) <= 0) {
                        mTripDAO.insert("ZVOYAGE", mValues);
                    }
                    // Group infos are saved here only for lists of two or more; a single voyage
                    // gets them from extractVoyageItems with the third argument true instead.
                    if (lVoyageSize != 1) {
                        mTripDAO.saveGroupInfos(currentItem.optJSONArray("group_infos"),
                                idmtrip, false);
                    }
                }

                // Reached only when every pass succeeded; an exception skips it and goes straight
                // to endTransaction.
                mTripDAO.commitTransaction();
                } finally {
                    mTripDAO.endTransaction();
                }

                // update timestamp
                pAbstractMtripActivity.getSettings().putLong(
                        "LAST_VOYAGE_FETCH", System.currentTimeMillis());

                // single item - fetch
                if (lVoyageSize == 1) {
                    // Id of the only voyage; optInt gives 0 when the id is missing or not numeric.
                    final int p = mVoyageList.optJSONObject( 0).optInt( "id");
                    // The same object as index 0 above, read again from the response.
                    final JSONObject jsonObj= aResponse.optJSONArray("voyages").optJSONObject(0);
                    // Full rebuild of this voyage's destinations, tags and files; its result
                    // becomes this method's return value.
                    final int mDestinationLoadResult = extractVoyageItems(
                            mTripDAO,
                            jsonObj,
                            p,
                            aResponse.optJSONArray("tags"));
                    // restore the previously selected voyage if it still exists
                    if (mTripDAO.hasVoyage(mBackupDestination)) {
                        // The previous selection wins when it survived the reset; otherwise the
                        // single voyage becomes current.
                        mTripDAO.setCurrentVoyage( mBackupDestination);
                    } else {
                        mTripDAO.setCurrentVoyage( p);
                    }

                    // The destination fetch timestamp is recorded only after a complete rebuild,
                    // so a -501 result leaves the previous stamp in place.
                    if (mDestinationLoadResult == mCurID) {
                        AppPreferences.getInstance(pAbstractMtripActivity.getApplicationContext())
                                .putLong("LAST_TIME_DESTINATION_FETCHED" + p,
                                        jsonObj
                                                .optLong("timestamp"));
                    }

                    // The download service and the sync run whatever mDestinationLoadResult was.
                    startDownloadService(pAbstractMtripActivity);

                    // The boolean returned by syncVoyage is not used here, unlike in fetchVoyage.
                    authService.syncVoyage(pAbstractMtripActivity.getApplicationContext(), p);
                    return mDestinationLoadResult;
                }
                // multiple items selectd new first id
                if (mVoyageList != null && mVoyageList.length() > 0) {
                    // For two or more voyages no details are fetched; only the current selection
                    // is settled, and an empty list skips this block and still returns 0.
                    if (mTripDAO.hasVoyage(mBackupDestination)) {
                        mTripDAO.setCurrentVoyage( mBackupDestination);
                    } else {
                        // getJSONObject throws if entry 0 is not an object, which ends in the -501
                        // return.
                        mTripDAO.setCurrentVoyage( mVoyageList.getJSONObject(0).optInt("id"));
                    }
                }
                // 0 is the result for a list with several voyages or none, where only the ZVOYAGE
                // rows were written.
                return 0;
            }
        } catch (final Throwable t) {AppUtils.logException(t, false);
        }
        return mError; // no data
    }

    /**
     * Rebuilds one voyage from its detail object: it updates the ZVOYAGE row, deletes and
     * reinserts every ZDESTINATIONS row for the voyage (transports, destinations, accommodations)
     * and upserts tags. It also rewrites the voyage's active-items, documents, ancillaries and
     * suggested-POI files. aResponse is the voyage object itself, not the whole HTTP response.
     * Returns -10 when the end is reached and -501 if anything throws, committing and ending the
     * transaction in finally on both paths.
     */
    private static int extractVoyageItems(TripDao tripDao,
                                          JSONObject aResponse,
                                          final int aVoyageId,
                                          final JSONArray aTagList) {
        // Initialize
        final int mCurID = -10;
        // The same codes as extractVoyageList; callers compare the result with -10.
        final int mError = -501;

        new DebugLog("MtripDataTravelHelper.extractVoyageItems");

        try {
            // Parsing -->
            new DebugLog("setGroupInfo");
            // getString throws when the voyage has no id, so such a voyage fails before any file
            // or row is touched.
            tripDao.saveGroupInfos(
                    aResponse.optJSONArray("group_infos"),
                    aResponse.getString("id"), true);
            // tracking
            AppPreferences pref = AppPreferences.getInstance(tripDao.context);
            // Tracking is switched on and the KTTSSL key dropped for every rebuilt voyage;
            // saveVoyageInfo does the same when it has stored JSON to merge.
            pref.putBoolean("HAS_TRACKING_ACTIVED", true);
            pref.removeKey("KTTSSL");

            // variables
            final SimpleDateFormat mDateFormatter = new SimpleDateFormat( "yyyy-MM-dd");
            // Transport and destination timestamps carry a time of day; this formatter reads them
            // as GMT.
            SimpleDateFormat mDateFormatter_2 = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss");
            // Same pattern, but its zone is reset for each transport to the departure airport's
            // zone, giving the local reading stored in zstartdate_tzr.
            SimpleDateFormat mDateFormatter_3 = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss");
            mDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            mDateFormatter_2.setTimeZone(TimeZone.getTimeZone("GMT"));


            // conf dir
            final String mConfPath = StoragePaths.getInstance(tripDao.context).getActiveItemsPath(aVoyageId);
            // Both files are derived from the voyage id and deleted before parsing, so a response
            // without active_items or documents leaves no stale file behind.
            final String mWikiPath = StoragePaths.getInstance(tripDao.context).getWikiConfFile(aVoyageId);
            // remove file previous version
            File mFile = new File(mWikiPath);
            if (mFile.exists()) {mFile.delete();}
            // remove file previous version
            mFile = new File(mConfPath);
            if (mFile.exists()) {mFile.delete();}
            // Values
            ContentValues mValues = new ContentValues();
            // Parsing
            final JSONArray lVoyageItems = aResponse.optJSONArray("voyage_items");

            // update voyage items
            mValues.put("zdescription",aResponse.optString("description"));

            // Booleans are stored as 1/0 integers; a missing key counts as false.
            int accoCheckin = aResponse.optBoolean("has_accommodation_checkin") ? 1 : 0;
            mValues.put("zhas_acco_checkin", accoCheckin);

            mValues.put("zhas_uber", aResponse.optBoolean("allow_uber") ? 1 : 0);
            mValues.put("zjson", aResponse.toString());
            // This ZVOYAGE update runs before beginTransaction below, so it is not part of that
            // transaction; the numeric voyage id is compared unquoted.
            tripDao.update("ZVOYAGE", "zidmtrip=" + aVoyageId,mValues);

            // Cleared so the tag loop starts from an empty value set.
            mValues.clear();

            // From here until finally, every destination, tag and translation write sits in one
            // transaction.
            tripDao.beginTransaction();
            // remove destinations
            tripDao.deleteDestinations( aVoyageId);
            // ancillaries info
            saveAncillarieInfo(aResponse, aVoyageId, tripDao);

			/*
			 * tags
			 */
            if (aTagList != null && aTagList.length() > 0) {
                new StringBuilder( "tags: ").append( aTagList.length());
                // Tags are upserted by product SKU using LIKE on the escaped value, which in
                // SQLite compares ASCII letters case-insensitively.
                for (int i = 0; aTagList != null && i < aTagList.length(); i++) {
                    mValues.clear();
                    // A non-object entry yields null and the next line throws, ending the rebuild
                    // with -501.
                    final JSONObject mTag = aTagList.optJSONObject(i);
                    mValues.put("zname", mTag.optString("name"));
                    mValues.put("ZPRODUCTSKU",
                            mTag.optString("product_sku"));
                    // zidshare takes the server's tag id.
                    mValues.put("zidshare", mTag.optInt("id"));
                    if (tripDao.update("ztag",
                            "ZPRODUCTSKU like "
                                    + DatabaseUtils.sqlEscapeString(mTag.optString("product_sku")),
                            mValues) <= 0) {
                        tripDao.insert("ztag", mValues);
                    }

                    // tag translations
                    if (mTag.has("translations")) {
                        // optJSONObject returns null when translations is not an object; the
                        // length() call then throws into the outer catch.
                        final JSONObject mTranslations = mTag.optJSONObject("translations");

                        if (mTranslations.length() > 0) {
                            // Reads the tag's primary key back with the same SKU match after the
                            // upsert, so it finds the row whether it was updated or inserted.
                            final int mTagInsetedId = tripDao.getId("ZPRODUCTSKU like "
                                    + DatabaseUtils.sqlEscapeString(mTag.optString("product_sku")),
                                    "ztag");
                            // ok found tag ?
                            if (mTagInsetedId > 0) {
                                // iterate throw translations
                                final Iterator<String> mKeys = mTranslations.keys();
                                // iterate
                                while (mKeys != null && mKeys.hasNext()) {
                                    mValues.clear();
                                    // Each key of translations is a language code, and its value
                                    // is the tag name in that language.
                                    final String lKey = mKeys.next();
                                    mValues.put("ztag", mTagInsetedId);
                                    mValues.put("ZLANGUAGE", lKey);
                                    mValues.put("zname", mTranslations.optString(lKey));
                                    // Upsert keyed on tag and language, so running the rebuild
                                    // again keeps one translation per tag and language.
                                    if (tripDao.update("ztranslation", "ztag=" + mTagInsetedId + " and zlanguage=" + DatabaseUtils.sqlEscapeString(lKey), mValues) <= 0) {
                                        tripDao.insert("ztranslation", mValues);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The app's languages, used below to give every language a check-in link.
            final ArrayList<String> mLanguages = tripDao.getLanguages();

            new StringBuilder( "voyage_items ").append( lVoyageItems != null ? lVoyageItems.length() : 0);

            // keep the accommodation and airport transfer ancillaries
            JSONObject accommodationAncillary = null;

            // Each of these holds an ancillary of its type; the airport transfer one feeds
            // zhasbookairport and zdata on transports, and the accommodation one feeds zhasacco
            // and zdata on guided destinations.
            JSONObject airportTransfer = null;

            try {
                if (aResponse.has("ancillaries")) {
                    JSONArray ancillaries = aResponse.optJSONArray("ancillaries");
                    for (int i = 0; ancillaries != null
                            && i < ancillaries.length(); i++) {
                        final JSONObject json = ancillaries.optJSONObject(i);

                        String ancillaryType = json.optString("ancillary_type");

                        if("accommodation".equalsIgnoreCase(ancillaryType)){
                            accommodationAncillary = json;
                        }
                        if("airport_transfer".equalsIgnoreCase(ancillaryType)){
                            airportTransfer = json;
                        }

                        // The scan stops as soon as both types have been seen; until then, a later
                        // entry of a type replaces an earlier one.
                        if(accommodationAncillary!=null && airportTransfer!=null){
                            break;
                        }
                    }
                }
            } catch (Exception e) {}

            // transports
            long maxTransportArrival = -1;

            // maxTransportArrival holds the arrival of the last transport processed, not a maximum
            // over all of them, so layover times follow the order of voyage_items. It starts at
            // -1, so a layover before any transport has been read gets no remaining time.
            for (int i = 0; lVoyageItems != null && i < lVoyageItems.length(); i++) {
                // reset
                mValues.clear();
                // A null entry makes the has() call below throw, ending the rebuild with -501.
                final JSONObject lItem = lVoyageItems.optJSONObject(i);

                // Not a destination, a transport there
                if (lItem.has("transport_id") && lItem.optInt("transport_id") > 0) {

                    // A transport item carries its details under transports; if that object is
                    // absent, lTransport is null and the next call throws.
                    final JSONObject lTransport = lItem.optJSONObject("transports");

                    // an item is a layover in the middle of a flight
                    boolean toLayover = lTransport.optBoolean("to_layover");

                    // check layover
                    if (toLayover) {
                        // Remaining layover time is this leg's departure minus the previous leg's
                        // arrival, in ms, with estimated departure preferred over scheduled.
                        // Example: arrival at epoch 1,000,000 and departure at 8,200,000 store
                        // 7,200,000, which is two hours.
                        if (maxTransportArrival > 0) {

                            long layoverDates = -1l;

                            final boolean hasNewEsteimatedArrivalDate = !AppUtils.isEmpty(lTransport.optString("estimated_departure"));
                            final boolean hasNewArrivalDate = !AppUtils.isEmpty(lTransport.optString("departure"));

                            // A malformed departure is swallowed here and leaves layoverDates at
                            // -1, so no remaining time is stored.
                            try {
                                if (hasNewEsteimatedArrivalDate) {
                                    layoverDates = mDateFormatter_2
                                            .parse(lTransport.optString("estimated_departure"))
                                            .getTime();
                                } else if (hasNewArrivalDate) {
                                    layoverDates = mDateFormatter_2
                                            .parse(lTransport.optString("departure"))
                                            .getTime();
                                }
                            } catch (ParseException e) {
                            }

                            // Stored only when a departure was actually parsed.
                            if (layoverDates > 0) {
                                mValues.put("ZTO_LAYOVER_REMAINING_TIME",
                                        layoverDates
                                                - maxTransportArrival);
                            }
                        }
                    }

                    // This update comes after the layover check, so that check compared against
                    // the previous transport rather than this one. Estimated arrival wins over
                    // scheduled, and a parse failure keeps the earlier value.
                    try {
                        final boolean hasNewEsteimatedArrivalDate = !AppUtils.isEmpty(lTransport.optString("estimated_arrival"));
                        final boolean hasNewArrivalDate = !AppUtils.isEmpty(lTransport.optString("arrival"));;

                        if (hasNewEsteimatedArrivalDate) {
                            maxTransportArrival = mDateFormatter_2.parse(
                                    lTransport.optString( "estimated_arrival"))
                                    .getTime();
                        } else if (hasNewArrivalDate) {
                            maxTransportArrival = mDateFormatter_2.parse(
                                    lTransport.optString( "arrival"))
                                    .getTime();
                        }
                    } catch (ParseException e) {}

                    // Transport rows start with both hidden flags at 0.
                    mValues.put("Z_IS_CHECKING_HIDDEN",0);
                    mValues.put("Z_IS_AIRPORT_TRANSFER_HIDDEN",0);

                    // adjust dates to time zone
                    final String lDateTimzoneR = lTransport.optString("departure");
                    // When present, the estimated departure takes precedence over the scheduled
                    // departure for both start columns below.
                    final String lEstimatedStartDate = lTransport.optString("estimated_departure");
                    final String lAirlineCompany = lTransport.optString("airline_company");
                    String timeZoneRegionNameDep = null;
                    // The departure airport supplies the IATA code and the time zone used for the
                    // local-time start.
                    JSONObject transport_departure_airport = lTransport.optJSONObject("transport_departure_airport");

                    if (transport_departure_airport != null) {
                        final String lAirportName = transport_departure_airport.optString("iata");
                        if (!AppUtils.isEmpty(lAirportName)) {
                            mValues.put("ZDEPARTURE_IATA", lAirportName);
                        }

                        timeZoneRegionNameDep = transport_departure_airport
                                .optString("time_zone_region_name");
                    }

                    // Unlike the layover parsing, a malformed date here is not caught locally and
                    // ends the rebuild with -501.
                    if (!AppUtils.isEmpty(lEstimatedStartDate)) {
                        mValues.put("zstartdate",
                                mDateFormatter_2.parse(lEstimatedStartDate)
                                        .getTime());
                    } else if (!AppUtils.isEmpty(lDateTimzoneR)) {
                        mValues.put("zstartdate",
                                mDateFormatter_2.parse(lDateTimzoneR)
                                        .getTime());
                    }

                    // Without a region name, the local reading equals the GMT one;
                    // TimeZone.getTimeZone also falls back to GMT for an unknown id. Example:
                    // T10:00:00 read in a UTC+2 zone gives an epoch two hours earlier in
                    // zstartdate_tzr than in zstartdate.
                    if (!AppUtils.isEmpty(timeZoneRegionNameDep)) {
                        mDateFormatter_3
                                .setTimeZone(TimeZone
                                        .getTimeZone( timeZoneRegionNameDep));
                    } else {
                        mDateFormatter_3.setTimeZone(TimeZone
                                .getTimeZone("GMT"));
                    }

                    if (!AppUtils.isEmpty(lEstimatedStartDate)) {
                        mValues.put("zstartdate_tzr", mDateFormatter_3
                                .parse(lEstimatedStartDate).getTime());
                    } else if (!AppUtils.isEmpty(lDateTimzoneR)) {
                        mValues.put("zstartdate_tzr", mDateFormatter_3
                                .parse(lDateTimzoneR).getTime());
                    }

                    // zenddate comes from the scheduled arrival field only; estimated_arrival is
                    // used just for the layover tracking above.
                    final String lDateArrivalEstimated = lTransport
                            .optString("arrival");

                    if (!AppUtils.isEmpty(lDateArrivalEstimated)) {
                        mValues.put("zenddate", mDateFormatter_2
                                .parse(lDateArrivalEstimated).getTime());
                    }

                    // Stored as 1 or 0, with a missing key giving 0.
                    if (lTransport
                            .optBoolean("departure_has_time")) {
                        mValues.put("ZDEPARTURE_HAS_TIME", 1);
                    } else {
                        mValues.put("ZDEPARTURE_HAS_TIME", 0);
                    }

                    mValues.put("ZTRANSPORT_TYPE",
                            lTransport.optString("transport_type"));

                    mValues.put("ZDEPARTURE_CITY",
                            lTransport.optString("departure_city"));
                    mValues.put("ZARRIVAL_CITY",
                            lTransport.optString("arrival_city"));

                    // zidmtrip takes the transport's own id, not the voyage item's;
                    // findPkOfIdmtrip below looks the row up by it.
                    final int lTransportId = lTransport.optInt("id");

                    mValues.put("zidmtrip", lTransportId);

                    // Added to the transport JSON before it is serialized into zvisits, so the
                    // stored copy carries the item's creator id; placing this after the toString
                    // would leave it out.
                    lTransport.put(
                            "hk_and_creator_id", lItem.optInt("creator_id"));

                    mValues.put("zvoyageid", aVoyageId);
                    mValues.put("zvisits", lTransport.toString());

                    if (!AppUtils.isEmpty(lAirlineCompany)) {
                        mValues.put("ZAIRLINE_COMPANY", lAirlineCompany);
                    }

                    final JSONObject lArrivalAirport = lTransport
                            .optJSONObject("transport_arrival_airport");

                    if (lArrivalAirport != null) {
                        final String lAirportName = lArrivalAirport.optString("iata");
                        if (!AppUtils.isEmpty(lAirportName)) {
                            mValues.put("ZARRIVAL_IATA", lAirportName);
                        }
                    }

                    // zhaschecking is 0 for a transport flagged to_layover and 1 otherwise,
                    // including when the key is missing.
                    int isToLayover = lTransport.has("to_layover") &&
                            lTransport.optBoolean("to_layover") ? 0 : 1;
                    mValues.put("zhaschecking",
                            isToLayover);

                    // 1 only when an airport_transfer ancillary exists and the transport is not
                    // flagged from_layover.
                    int hasBookingAirport = airportTransfer != null
                            && (!lTransport.has("from_layover")
                            || !lTransport.optBoolean("from_layover")) ? 1 : 0;
                    mValues.put("zhasbookairport",
                            hasBookingAirport);

                    // zdata carries the airport transfer ancillary JSON, or an empty string when
                    // there is none.
                    mValues.put("zdata", airportTransfer != null
                            ? airportTransfer.toString() : "");

                    // A plain insert: this voyage's ZDESTINATIONS rows were deleted at the start
                    // of the transaction, so no update is tried first.
                    tripDao.insert("ZDESTINATIONS", mValues);

                    if(lTransport.has("transport_airline_check_in_links")){
                        // Finds the primary key of the row just inserted by its zidmtrip, so this
                        // must follow the insert.
                        int parentTransportId = tripDao.findPkOfIdmtrip(lTransportId, "ZDESTINATIONS");

                        JSONObject checkInLinks = lTransport.optJSONObject("transport_airline_check_in_links");

                        // Keys are locale codes, each mapping to that locale's check-in URL.
                        if(checkInLinks!=null && checkInLinks.length()>0){
                            //populate each locale
                            final Iterator<String> mKeys = checkInLinks.keys();

                            ArrayList<String> populatedLocales = new ArrayList<String>();

                            //populate check-in's link received for a transport for each locale received in response
                            while (mKeys != null && mKeys.hasNext()) {
                                final String locale = mKeys.next();

                                // Remembered so the fallback loop below fills only the languages
                                // the server did not provide.
                                populatedLocales.add(locale);

                                tripDao.insertCheckInLink(
                                        checkInLinks.optString(locale),
                                        parentTransportId,
                                        locale);
                            }

                            // Every app language missing from the response gets the en link, if
                            // one exists; with no en entry that language gets no link. Example:
                            // languages en, fr and de with links for en and fr add the en URL for
                            // de.
                            for(String lang:mLanguages){
                                if(!populatedLocales.contains(lang)){
                                    //populate the link received in EN
                                    if(checkInLinks.has("en")){
                                        tripDao.insertCheckInLink(checkInLinks.optString("en"), parentTransportId, lang);
                                    }else{
                                        if(checkInLinks.has("en")){
                                            tripDao.insertCheckInLink(checkInLinks.optString("en"), parentTransportId, lang);
                                        }
                                    }
                                }

                            }
                        }
                    }

                } else {
                    // Non-transport items hold their data under destinations; a missing object
                    // makes the next line throw.
                    final JSONObject lDestination = lItem
                            .optJSONObject("destinations");
                    String mSKU = lDestination.optString("guide_sku");
                    boolean mIsGhostCity = false;
                    // destination without guide
                    if (AppUtils.isEmpty(mSKU)) {
                        // A destination without guide_sku becomes a ghost city with the fixed SKU
                        // ghost_city; the file and preference keys add the destination id to tell
                        // ghost cities apart.
                        mSKU = "ghost_city";
                        mIsGhostCity = true;
                    }

                    // Kept for the zhasacco decision and for the accommodation rows written after
                    // the destination row.
                    JSONArray accommodations = null;
                    if (lDestination.has("accommodations")) {
                        accommodations = lDestination.optJSONArray("accommodations");
                    }

                    final int lDestinationId = lDestination.optInt("id");
                    final String mTemp1 = lDestination.optString("start_date");
                    if (!AppUtils.isEmpty(mTemp1)) {

                        // Malformed dates are not caught here and end the rebuild with -501.
                        mValues.put("zstartdate", mDateFormatter_2
                                .parse(mTemp1).getTime());
                    }

                    final String mTemp2 = lDestination.optString("end_date");
                    if (!AppUtils.isEmpty(mTemp2)) {
                        mValues.put("zenddate", mDateFormatter_2.parse(mTemp2)
                                .getTime());
                    }

                    final String mTemp3 = lDestination.optString("created_at");
                    if (!AppUtils.isEmpty(mTemp3)) {
                        mValues.put("zcreatedat",
                                mDateFormatter_2.parse(mTemp3).getTime());
                    }



                    mValues.put("zname", lDestination.optString("name"));
                    // The destination id is the zidmtrip used later to find this row's primary key
                    // and to link its accommodations.
                    mValues.put("zidmtrip", lDestinationId);
                    mValues.put("zuserid",
                            lDestination.optString("user_id"));
                    mValues.put("zvoyageid", aVoyageId);
                    mValues.put(
                            "zidentifier",
                            lDestination
                                    .optString("identifier"));
                    mValues.put(
                            "zisactive",
                            lDestination.optInt("is_active"));
                    // For destinations, zvisits holds the guide description text, while transports
                    // store their full JSON there.
                    mValues.put("zvisits", lDestination.optString("guide_description"));

                    // link to a new guide ?
                    if (lDestination.has("guide_id") || lDestination.has("guide_sku")) {

                        // an accommodation is requested when the ancillary exists but the destination has none
                        boolean needToAddAccommodation = false;
                        // zhasacco is 1 only for a non-ghost destination when an accommodation
                        // ancillary exists and the destination's accommodations array is present
                        // but empty; a missing array gives 0.
                        if(!mIsGhostCity){
                            if (accommodationAncillary != null) {
                                needToAddAccommodation = accommodations != null && accommodations.length() <= 0;
                            }
                        }

                        mValues.put("zhasacco", needToAddAccommodation ? 1 : 0);
                        // The accommodation ancillary JSON is stored with each guided destination
                        // row, or an empty string without one.
                        mValues.put("zdata", accommodationAncillary != null ? accommodationAncillary.toString() : "");
                        mValues.put("zhaschecking", 0);
                        mValues.put("zhasbookairport", 0);
                        // optInt gives 0 when guide_id is absent, for example when only guide_sku
                        // was sent.
                        mValues.put("zguideid", lDestination.optInt("guide_id"));
                        mValues.put("zguidename", lDestination.optString("guide_name"));

                        // Read now but written after the row exists, since the translations need
                        // its primary key.
                        final JSONArray mTranslations = lDestination.optJSONArray("guide_translations");

                        if (!mIsGhostCity) {
                            mValues.put("zguidesku", mSKU);

                            // The header image name is the SKU plus _header_img, with @2x in
                            // high-resolution mode; for SKU abc that gives abc_header_img@2x.
                            final String _filename = mSKU + "_header_img" + (AppPreferences.getInstance(tripDao.context).isHighResolution() ? "@2x" : "");
                            final String tempPath = StoragePaths.getInstance(tripDao.context)
                                    .getUserGraphicsDir(mSKU)
                                    + "/" + _filename; // App folder
                            final File f_tempPath = new File(tempPath);

                            // The download directory is checked for a file of the same name only
                            // when the image is absent from the app's graphics folder; if one is
                            // found, both paths are passed to AppUtils2.copyFile.
                            if(!f_tempPath.exists()){
                                // Download folder

                                final String _tempSharing = StoragePaths.getInstance(tripDao.context)
                                        .getDownloadDirectory() + "/" + mSKU + "_header_img" + (AppPreferences.getInstance(tripDao.context).isHighResolution() ? "@2x" : "");
                                final File _temp = new File(_tempSharing);
                                // I copy if I found original in Download folder

                                if(_temp.exists()){
                                    new DebugLog("COPY to :::   "+tempPath);
                                    AppUtils2.copyFile(f_tempPath,
                                            StoragePaths.getInstance(tripDao.context)
                                                    .getDownloadDirectory() + "/" + mSKU + "_header_img" + (AppPreferences.getInstance(tripDao.context).isHighResolution() ? "@2x" : ""));
                                }
                            }

                        } else {
                            mValues.put("zguidesku", mSKU);
                            // The whole destination JSON is kept under the key ghost_city_
                            // followed by the destination id.
                            pref.putString("ghost_city_" + lDestinationId, lDestination.toString());
                            final String _filename = "ghost_city_" + lDestinationId + "_header_img" + (AppPreferences.getInstance(tripDao.context).isHighResolution() ? "@2x" : "");
                            final File f_tempPath = new File( StoragePaths.getInstance(tripDao.context)
                                    .getUserGraphicsDir("ghost_city")
                                    + "/" + _filename);
                            // The previous ghost header image for this id is deleted on every
                            // rebuild.
                            if (f_tempPath.exists()) f_tempPath.delete();

                            // Because mSKU is ghost_city here, this names the same file in the
                            // same folder as the one deleted above, so once that delete succeeds
                            // the download directory is checked.
                            final String _filename1 = mSKU + "_" + lDestinationId + "_header_img" + (AppPreferences.getInstance(tripDao.context).isHighResolution() ? "@2x" : "");
                            final String tempPath = StoragePaths.getInstance(tripDao.context)
                                    .getUserGraphicsDir(mSKU)
                                    + "/" + _filename1; // App folder
                            final File f_tempPath1 = new File(tempPath);

                            boolean fileToUploadIs = f_tempPath1.exists();

                            if(!fileToUploadIs){
                                String tempSharingActual = StoragePaths.getInstance(tripDao.context).getDownloadDirectory(); // Download folder
                                final String _filename22 = mSKU + "_" + lDestinationId + "_header_img" + (AppPreferences.getInstance(tripDao.context).isHighResolution() ? "@2x" : "");

                                final String _tempSharing = tempSharingActual + "/" + _filename22;

                                final File _temp = new File(_tempSharing);
                                fileToUploadIs = _temp.exists();

                                if(fileToUploadIs){
                                    new DebugLog("COPY to :::   "+tempPath);
                                    AppUtils2.copyFile(f_tempPath1,
                                            StoragePaths.getInstance(tripDao.context)
                                                    .getDownloadDirectory() + "/" + mSKU + "_" + lDestinationId + "_header_img" + (AppPreferences.getInstance(tripDao.context).isHighResolution() ? "@2x" : ""));
                                }
                            }
                        }

                        // favorites
                        pref.setBoolean("HAS_DEFAULT_FAVORITE_2"+(mSKU.hashCode()+"-"+lDestinationId), false);
                        // Both default-favourite flags for this guide and destination are reset to
                        // false. The keys join the SKU's hashCode and the destination id; for
                        // example, hash h and id 7 give HAS_DEFAULT_FAVORITE_h-7.
                        pref.setBoolean("HAS_DEFAULT_FAVORITE_"+(mSKU.hashCode()+"-"+lDestinationId), false);

                        mValues.put("zidlocal", lDestination.optString("id_local"));

                        mValues.put("zistemplate", lDestination.optInt("is_template"));

                        mValues.put("znbdays", lDestination.optInt("nb_days"));
                        mValues.put("znbhours", lDestination.optInt("nb_hours"));
                        mValues.put("znbminutes", lDestination.optInt("nb_minutes"));

                        // The guided destination row; the other branch inserts its own row with
                        // default values instead.
                        tripDao.insert("ZDESTINATIONS", mValues);

                        // Marks the trip as loaded under the key SKU_destinationId.
                        AppPreferences.markTripLoaded(tripDao.context, mSKU+"_"+lDestinationId);

                        if(mTranslations!=null){
                            // destination DB id
                            final int idParent = tripDao.findPkOfIdmtrip(lDestinationId, "ZDESTINATIONS");
                            // remove if already exists
                            tripDao.deleteTranslations(idParent);
                            // iterates throw translations
                            for (int ii = 0; ii < mTranslations.length(); ii++) {
                                final JSONObject mTranslation = mTranslations.optJSONObject(ii);
                                // Null entries are skipped; every other entry adds its name under
                                // its lang.
                                if (mTranslation != null) {
                                    // Add translations
                                    tripDao.insertTranslation(
                                            mTranslation.optString("name"),
                                            mTranslation.optString( "lang"),
                                            idParent
                                    );
                                }
                            }
                        }


                    } else {
                        // default values
                        mValues.put("zhasacco", 0);
                        mValues.put("zhaschecking", 0);
                        mValues.put("zhasbookairport", 0);
                        // -1 in zguidesku marks a destination with no guide.
                        mValues.put("zguidesku", "-1");
                        if (mIsGhostCity) {
                            pref.putString("ghost_city_" + lDestinationId, lDestination.toString());
                        }

                        if(lDestination.has("guide_pictures")){
                            JSONArray guide_pictures = lDestination.optJSONArray("guide_pictures");
                            if (guide_pictures != null && guide_pictures.length() > 0) {
                                // Only the first picture is used: its image_path for a ghost city
                                // and its amazon_url otherwise, stored in the ZDEPARTURE_IATA
                                // column.
                                JSONObject guide_picture = guide_pictures.optJSONObject(0);
                                if(mIsGhostCity){
                                    if (guide_picture != null && guide_picture.has("image_path")) {
                                        mValues.put("ZDEPARTURE_IATA", guide_picture.optString("image_path"));
                                    }
                                }else{
                                    if (guide_picture != null && guide_picture.has("amazon_url")) {
                                        mValues.put("ZDEPARTURE_IATA", guide_picture.optString("amazon_url"));
                                    }
                                }
                            }

                        }

                        tripDao.insert("ZDESTINATIONS", mValues);
                    }


                    // Map-package preferences are keyed by SKU_destinationId; the boolean is set
                    // only for ghost cities that list skobbler_packages.
                    if(mIsGhostCity && lDestination.has("skobbler_packages")){
                        pref.putBoolean("SK_PK_NAME_MAP_"+(mSKU + "_" + lDestinationId), true);
                    }
                    if(lDestination.has("skobbler_package_name")){
                        pref.putString("SK_PK_NAME_"+(mSKU + "_" + lDestinationId), lDestination.optString("skobbler_package_name"));
                    }

                    // Accommodations

                    JSONObject poi_id_2_accoid = new JSONObject();
                    // Two lookup maps between user POI id and accommodation id are built over this
                    // destination's accommodations and saved to preferences after the loop.
                    // Example: accommodation 40 with user_poi_id 9 adds "9":40 to the first map
                    // and "40":9 to the second.
                    JSONObject accoid_2_poi_id = new JSONObject();

                    for (int j = 0; accommodations != null && j < accommodations.length(); j++) {
                        final JSONObject lAccommodation = accommodations.optJSONObject(j);
                        // Null entries are skipped without any row.
                        if(lAccommodation != null){
                            mValues.clear();
                            mValues.put("zuserid",
                                    lAccommodation.optString("creator_id"));
                            // Accommodation rows take the parent destination's id as zidmtrip,
                            // while ZPOI_ID or ZUSER_POI identify the accommodation itself.
                            mValues.put("zidmtrip", lDestinationId);
                            final String mTempStartDate = lAccommodation.optString("start_date");
                            long mStartDate = -1;
                            long mEndDate = -1;
                            if (!AppUtils.isEmpty(mTempStartDate)) {
                                // Unlike destination dates, accommodation dates are whole days
                                // read at midnight GMT.
                                mStartDate = mDateFormatter.parse(mTempStartDate).getTime();
                                mValues.put("zstartdate", mStartDate);
                            }
                            final String mTempEndDate = lAccommodation.optString("end_date");
                            if (!AppUtils.isEmpty(mTempEndDate)) {
                                mEndDate = mDateFormatter.parse(mTempEndDate).getTime();
                                mValues.put("zenddate", mEndDate);
                            }

                            // Both ids default to 0 when missing, and a 0 id is not written as a
                            // column.
                            int mPoiId = lAccommodation.optInt("poi_id");
                            int mPoiUserId = lAccommodation.optInt("user_poi_id");
                            poi_id_2_accoid.put(""+mPoiUserId, lAccommodation.optInt("id"));
                            accoid_2_poi_id.put(""+lAccommodation.optInt("id"), mPoiUserId);

                            mValues.put("zaddress",
                                    lAccommodation.optString("address"));
                            if (mPoiId > 0) {
                                mValues.put("ZPOI_ID", mPoiId);
                            }
                            if (mPoiUserId > 0) {
                                mValues.put("ZUSER_POI", mPoiUserId);
                            }
                            mValues.put("zname", lAccommodation.optString("name"));

                            final String lRvCode = lAccommodation.optString("reservation_code");
                            if (!AppUtils.isEmpty(lRvCode)) {
                                // Reservation code and phone are stored through encodeValue; an
                                // empty string is stored when the server sends none.
                                mValues.put("zrv_code",
                                        AppPreferences.getInstance(tripDao.context).encodeValue(lRvCode));
                            } else {
                                mValues.put("zrv_code", "");
                            }

                            final String lRvPhone = lAccommodation.optString("phone");
                            if (!AppUtils.isEmpty(lRvPhone)) {
                                mValues.put("zrv_phone",
                                        AppPreferences.getInstance(tripDao.context).encodeValue(lRvPhone));
                            } else {
                                mValues.put("zrv_phone", "");
                            }


                            mValues.put("zvoyageid", aVoyageId);
                            mValues.put("zguidesku", mSKU);
                            // A where clause that finds this row again after the insert. Example:
                            // poi 12, start 1000 and end 5000 give ZPOI_ID=12 and zstartdate=1000
                            // and zenddate=5000. Without a poi id it uses ZUSER_POI, and each
                            // missing date drops its term.
                            String mDatesStatement = ((mStartDate > 0) ? " and zstartdate="
                                    + mStartDate : "")
                                    + ((mEndDate > 0) ? " and zenddate="
                                    + mEndDate : "");
                            String mTemp = ((mPoiId > 0) ? "ZPOI_ID="
                                    + mPoiId : "ZUSER_POI="
                                    + mPoiUserId) + mDatesStatement;
                            // Inserted before the id lookup below, which needs the row to exist.
                            tripDao.insert("ZDESTINATIONS", mValues);

                            // Old translations for that key are cleared before the new ones go in.
                            int accommodationId = tripDao.getId(mTemp, "ZDESTINATIONS");
                            // removed  old translations
                            tripDao.deleteTranslations(accommodationId);

                            // insert acco translacions
                            if(lAccommodation.has("translations")){
                                JSONObject mTranslations = lAccommodation.optJSONObject("translations");
                                if(mTranslations != null){
                                    Iterator<String> mKeys = mTranslations.keys();

                                    while (mKeys != null && mKeys.hasNext()) {
                                        final String mKey = mKeys.next();
                                        tripDao.insertTranslation(
                                                mTranslations.optString(mKey),
                                                mKey,
                                                accommodationId
                                        );
                                    }
                                }

                            }

                        }
                    }
                    // Both maps are written even without accommodations, leaving an empty object
                    // for the destination.
                    pref.putString("HACK_ACCO_ID_RELATION_POI_"+(mSKU+"_"+lDestinationId), poi_id_2_accoid.toString());
                    pref.putString("HACK_ACCO_ID_RELATION_POI2_"+(mSKU+"_"+lDestinationId), accoid_2_poi_id.toString());

                    // Save suggested pois
                    String TMP_suggestedPoisPath = StoragePaths.getInstance(tripDao.context).getSuggestedPoisPath(lDestinationId);
                    // The suggested-POI file is per destination id: it is deleted first and
                    // rewritten only when the destination sends suggested_pois.
                    File    suggestedPoiConf     = new File(TMP_suggestedPoisPath);
                    // File exists ? => remove
                    if (suggestedPoiConf.exists()) {
                        suggestedPoiConf.delete();
                    }
                    // Save
                    if (lDestination.has("suggested_pois")) {
                        // A suggested_pois value that is not an object gives null and throws here,
                        // ending the rebuild with -501.
                        AppUtils2.writeFile(TMP_suggestedPoisPath,
                                lDestination.optJSONObject("suggested_pois").toString());
                    }
                }
            }

            // Active items JSON
            if (aResponse.has("active_items")) {
                // An empty active_items array leaves no file, since the old one was deleted at the
                // start.
                JSONArray lArrayActives = aResponse.optJSONArray("active_items");
                if (lArrayActives.length() > 0) {
                    AppUtils2.writeFile(mConfPath, lArrayActives.toString());
                }
            }

            // The user-document flag is cleared first and set to true only when a non-empty
            // documents array is written to the wiki file.
            AppPreferences.setUserDocFlag(tripDao.context, aVoyageId, false);

            // Uploaded user documents
            if (aResponse.has("documents")) {
                JSONArray user_docs = aResponse.optJSONArray("documents");
                if (user_docs.length() > 0) {
                    AppUtils2.writeFile(mWikiPath, user_docs.toString());
                    AppPreferences.setUserDocFlag(tripDao.context, aVoyageId, true);
                }
            }
            // reset should update flag
            mValues.clear();
            // Resets the flag that extractVoyageList sets to 1, marking this voyage's details as
            // loaded.
            mValues.put("zshouldupdate","0");
            tripDao.update("ZVOYAGE", "zidmtrip="+aVoyageId, mValues);

            // update timestamp
            AppPreferences.getInstance(tripDao.context).putLong("LAST_VOYAGE_FETCH_CURRENT", System.currentTimeMillis());

            // finish
            return mCurID;
        } catch (final Throwable t) {

            AppUtils.logException(t, false);
        } finally {
            if (tripDao != null) {
                // Runs on both the -10 and the exception path, committing and ending the
                // transaction.
                tripDao.commitTransaction();
                tripDao.endTransaction();
            }
        }
        // Reached only after an exception was caught and logged.
        return mError;
    }

    /**
     * Refreshes a voyage's ancillary state: it deletes the voyage's ancillaries file and the RGETr
     * and QREGE flags for the voyage. From a non-empty ancillaries array it then sets RGETr when
     * any of six main types appears and QREGE when an airport_transfer appears. It also upserts
     * the first satisfaction survey as a ZDESTINATIONS row and rewrites the file with the whole
     * array. An absent or empty array leaves the file and both flags removed.
     */
    private static void saveAncillarieInfo(JSONObject aResponse, final int aVoyageId,
                                           final TripDao tripDao) {
        // DEBUG
        new DebugLog("MtripDataTravelHelper.saveAncillarieInfo");
        Context context = tripDao.context;

        // remove file previous version
        final String mTMP_F_PATH = StoragePaths.getInstance(context).getAncillariesPath(aVoyageId);
        final File mTMP_F = new File(
                mTMP_F_PATH);

        if (mTMP_F.exists()) {
            mTMP_F.delete();
        }

        AppPreferences pref = AppPreferences.getInstance(context);

        // Removing both flags first means a response without ancillaries leaves them unset rather
        // than holding their old values.
        pref.removeKeys(new String[]{"RGETr"+aVoyageId,"QREGE"+aVoyageId});

        if (aResponse.has("ancillaries")) {
            final JSONArray lArrayAncillaries = aResponse
                    .optJSONArray("ancillaries");

            if (lArrayAncillaries != null && lArrayAncillaries.length() > 0) {

                // Each flag switches to true at the first matching entry and stays there.
                boolean hasMainAncillary = false;
                boolean hasAirportTransfer = false;
                // we want only one
                boolean hasSurveyAncillary = false;

                try {

                    if (lArrayAncillaries != null
                            && lArrayAncillaries.length() > 0) {

                        // Type names are compared case-insensitively, so FLIGHTS counts as
                        // flights.
                        for (int i = 0; i < lArrayAncillaries.length(); i++) {

                            // A non-object entry makes the next line throw; the catch logs it, the
                            // flags are not saved, and finally still writes the file.
                            final JSONObject json = lArrayAncillaries
                                    .optJSONObject(i);

                            String ancillaryType = json.optString("ancillary_type");

                            // main ancillary types
                            if (hasMainAncillary == false
                                    && ("flights".equalsIgnoreCase(ancillaryType)
                                    || "accommodation".equalsIgnoreCase(ancillaryType)
                                    || "car_rental".equalsIgnoreCase(ancillaryType)
                                    || "airport_transfer".equalsIgnoreCase(ancillaryType)
                                    || "insurance".equalsIgnoreCase(ancillaryType)
                                    || "visa".equalsIgnoreCase(ancillaryType))) {
                                hasMainAncillary = true;
                            }
                            // check airport ?
                            if (hasAirportTransfer == false
                                    && "airport_transfer".equalsIgnoreCase(ancillaryType)) {
                                hasAirportTransfer = true;
                            }

                            // Only the first satisfaction_survey is stored; its row is found by
                            // transport type and voyage id, so a repeat updates it rather than
                            // adding another.
                            if (hasSurveyAncillary == false
                                    && "satisfaction_survey".equalsIgnoreCase(ancillaryType)) {
                                // save survey into DB
                                ContentValues lValuesAncillaries = new ContentValues();
                                lValuesAncillaries.put("ZTRANSPORT_TYPE", Constants.transportTypeSurvey);
                                lValuesAncillaries.put("ZDATA", json.toString());
                                lValuesAncillaries.put("ZVOYAGEID", aVoyageId);

                                if (tripDao.update("ZDESTINATIONS",
                                        "ZTRANSPORT_TYPE='"
                                                + Constants.transportTypeSurvey
                                                + "' and ZVOYAGEID=" + aVoyageId, lValuesAncillaries) <= 0) {
                                    tripDao.insert("ZDESTINATIONS", lValuesAncillaries);
                                }
                                hasSurveyAncillary = true;
                            }

                            // stop once everything was found
                            if (hasAirportTransfer && hasMainAncillary && hasSurveyAncillary) {
                                // Reached once all three flags are set; otherwise the scan runs to
                                // the end of the array.
                                break;
                            }
                        }
                    }

                    // Saved only when the scan finished without throwing.
                    pref.putBoolean("RGETr"+aVoyageId, hasMainAncillary);
                    pref.putBoolean("QREGE"+aVoyageId, hasAirportTransfer);

                } catch (final Throwable t) {

                    AppUtils.logException(t, false);
                } finally {
                    // Save ancillaries
                    AppUtils2.writeFile(mTMP_F_PATH,
                            lArrayAncillaries.toString());
                }
            }
        }
    }

    /**
     * Starts DownloadManadgerIntentService with the action extra 232; the activity serves as the
     * Context.
     */
    public static void startDownloadService(AbstractMtripActivity pAbstractMtripActivity) {
        final Intent i = new Intent(pAbstractMtripActivity, DownloadManadgerIntentService.class);
        i.putExtra("action", 232);
        pAbstractMtripActivity.startService(i);
    }

    /**
     * Fetches one voyage's details, passing the last fetch time from TripDao. Status 200 triggers
     * the full rebuild; any other successful status only refreshes voyage-level data through
     * saveVoyageInfo, whose result is not checked. Returns -1 when the activity is finishing, -500
     * without a successful response and -501 on an exception. A failed rebuild returns its own
     * code; otherwise the result is -10 or -502, depending on whether syncVoyage returns true.
     */
    public static int fetchVoyage(final int aVoyageId, AbstractMtripActivity activity, AuthService authService){
        if(activity.isFinishing()) {
            return -1;
        }

        int outcome = -501;
        try {
            Context mContext = activity.getApplicationContext();
            TripDao tripDao = activity.getLocalDatabase();
            final HttpResponse response = authService.requestVoyage(mContext, aVoyageId, tripDao.getLastFetch(aVoyageId));
            if (response != null && response.isSuccess()) {
                if (response.statusCode == 200) {
                    final JSONObject aResponse = new JSONObject((String) response.body);
                    // A body without a voyages array throws a NullPointerException here, which is
                    // caught below as -501.
                    final JSONObject jsonObj = aResponse.optJSONArray("voyages").optJSONObject(0);
                    outcome = TravelHelper.extractVoyageItems(tripDao, jsonObj, aVoyageId, aResponse.optJSONArray("tags"));
                    // A failed rebuild returns before the timestamp, the download service and the
                    // sync.
                    if (outcome != -10) {
                        return outcome;
                    }
                    // Stores the voyage's server timestamp under LAST_TIME_DESTINATION_FETCHED
                    // plus the id, as extractVoyageList does.
                    AppPreferences.getInstance(mContext)
                            .putLong("LAST_TIME_DESTINATION_FETCHED" + aVoyageId, jsonObj.optLong("timestamp"));

                    TravelHelper.startDownloadService(activity);

                } else {
                    JSONObject aResponse = new JSONObject((String) response.body);
                    // Only group infos, active items, ancillaries and voyage-level fields are
                    // refreshed here; destination rows are not touched.
                    saveVoyageInfo(tripDao, aResponse.optJSONArray("voyages").optJSONObject(0), aVoyageId);
                }

                // The sync runs after either branch, and its result picks between -10 and -502.
                boolean fetchedAll = authService.syncVoyage(mContext, aVoyageId);

                return fetchedAll ? -10 : -502;

            } else {
                outcome = -500;
            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
            outcome = -501;
        }
        return outcome;
    }

    /**
     * Matches fetchVoyage in every step and return code: the same request, the same branch on
     * status 200, and the same timestamp, download and sync handling.
     */
    public static int refetchVoyage(final int aVoyageId, AbstractMtripActivity activity, AuthService authService){
        if(activity.isFinishing()) {
            return -1;
        }

        int outcome = -501;
        try {
            Context mContext = activity.getApplicationContext();
            TripDao tripDao = activity.getLocalDatabase();
            final HttpResponse response = authService.requestVoyage(mContext, aVoyageId, tripDao.getLastFetch(aVoyageId));
            if (response != null && response.isSuccess()) {
                if (response.statusCode == 200) {
                    final JSONObject aResponse = new JSONObject((String) response.body);
                    // As in fetchVoyage, a missing voyages array throws here and ends as -501.
                    final JSONObject jsonObj = aResponse.optJSONArray("voyages").optJSONObject(0);
                    outcome = TravelHelper.extractVoyageItems(tripDao, jsonObj, aVoyageId, aResponse.optJSONArray("tags"));
                    if (outcome != -10) {
                        return outcome;
                    }
                    AppPreferences.getInstance(mContext)
                            .putLong("LAST_TIME_DESTINATION_FETCHED" + aVoyageId, jsonObj.optLong("timestamp"));

                    TravelHelper.startDownloadService(activity);

                } else {
                    JSONObject aResponse = new JSONObject((String) response.body);
                    // Other successful statuses refresh voyage-level data only.
                    saveVoyageInfo(tripDao, aResponse.optJSONArray("voyages").optJSONObject(0), aVoyageId);
                }

                boolean fetchedAll = authService.syncVoyage(mContext, aVoyageId);

                // -502 is returned when syncVoyage returns false.
                return fetchedAll ? -10 : -502;

            } else {
                outcome = -500;
            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
            outcome = -501;
        }
        return outcome;
    }

    /**
     * A lighter refresh for a voyage whose destinations are kept. It saves group infos, rewrites
     * the active-items file and the ancillary data, clears zshouldupdate, stores description and
     * zhas_uber, and merges a fixed set of fields into the stored zjson. Returns -10 on success
     * and -501 if anything throws, committing and ending the transaction in finally on both paths.
     */
    private static int saveVoyageInfo(TripDao tripDao, JSONObject currentItem, final int aVoyageId){
        try {

            // Parsing -->
            // setGroupInfo
            tripDao.saveGroupInfos(
                    currentItem.optJSONArray("group_infos"),
                    currentItem.getString("id"), true);

            // conf dir
            final String mConfPath = StoragePaths.getInstance(tripDao.context)
                    .getActiveItemsPath(aVoyageId);
            // remove file previous version
            File mFile = new File(mConfPath);
            // The old active-items file is dropped first, so an absent or empty array leaves none.
            if (mFile.exists()) {mFile.delete();}
            // Active items JSON
            if (currentItem.has("active_items")) {
                final JSONArray lArrayActives = currentItem
                        .optJSONArray("active_items");
                if (lArrayActives.length() > 0) {
                    AppUtils2.writeFile(mConfPath,
                            lArrayActives.toString());
                }
            }

            final String mTMP_F_PATH = StoragePaths.getInstance(tripDao.context).getAncillariesPath(aVoyageId);
            final File mTMP_F = new File(
                    mTMP_F_PATH);

            if (mTMP_F.exists()) {
                mTMP_F.delete();
            }

            // Runs before beginTransaction below, so its survey upsert is not part of that
            // transaction.
            saveAncillarieInfo(currentItem, aVoyageId, tripDao);

            // Values
            ContentValues mValues = new ContentValues();
            // updateVoyageTimestamp is the first write inside the transaction.
            tripDao.beginTransaction();
            tripDao.updateVoyageTimestamp();

            mValues.clear();
            mValues.put("zdescription",currentItem.optString("description"));
            // Marks the voyage as up to date, as the end of extractVoyageItems does.
            mValues.put("zshouldupdate","0");

            mValues.put("zhas_uber", currentItem.optBoolean("allow_uber") ? 1 : 0);

            // stored voyage JSON, updated with the new fields
            String str_db = tripDao.getVoyageJson(aVoyageId);

            // tracking
            AppPreferences pref = AppPreferences.getInstance(tripDao.context);

            // With no stored JSON the merge is skipped and zjson keeps its value; the tracking
            // preferences below are touched only on this path.
            if(!AppUtils.isEmpty(str_db)){
                try {

                    // Only the listed keys are overwritten in the stored voyage JSON, and every
                    // other key keeps its stored value. A missing array gives null from
                    // optJSONArray, and JSONObject.put with a null value removes that key.
                    mValues.put("zjson", new JSONObject(str_db)
                            .put("description", currentItem.optString("description"))
                            .put("public_url", currentItem.optString("public_url"))
                            .put("has_journal", currentItem.optBoolean("has_journal"))
                            .put("has_accommodation_checkin", currentItem.optBoolean("has_accommodation_checkin"))
                            .put("manage_allow_travellers_tracking",
                                    currentItem.optBoolean("manage_allow_travellers_tracking"))
                            .put("prompt_travellers_before_tracking_gps",
                                    currentItem.optBoolean("prompt_travellers_before_tracking_gps"))
                            .put("user_can_add_accommodations_to_voyage",
                                    currentItem.optBoolean("user_can_add_accommodations_to_voyage"))
                            .put("user_can_add_transports_to_voyage",
                                    currentItem.optBoolean("user_can_add_transports_to_voyage"))
                            .put("user_can_edit_destination_itinerary",
                                    currentItem.optBoolean("user_can_edit_destination_itinerary"))
                            .put("menu_items", currentItem.optJSONArray("menu_items"))
                            .put("mobile_header_pictures",
                                    currentItem.optJSONArray("mobile_header_pictures")).toString());
                } catch (final Throwable t) {AppUtils.logException(t, false);
                } finally {
                    // In finally, so tracking is enabled and KTTSSL removed even if the merge
                    // threw.
                    pref.removeKey("KTTSSL");
                    pref.putBoolean("HAS_TRACKING_ACTIVED", true);
                }
            }


            // zidmtrip is compared with the numeric voyage id unquoted.
            tripDao.update("ZVOYAGE", "zidmtrip="+aVoyageId, mValues);


            // update timestamp
            pref.putLong("LAST_VOYAGE_FETCH_CURRENT", System.currentTimeMillis());

        } catch (final Throwable t) {

            AppUtils.logException(t, false);
            return -501;
        } finally {
            if (tripDao != null) {
                tripDao.commitTransaction();
                tripDao.endTransaction();
            }
        }
        // -10 matches the success code of extractVoyageItems, though fetchVoyage does not read
        // this result.
        return -10;
    }

    /**
     * Converts a flight object with carrier, arrivalAirport and departureAirport fields into the
     * snake_case JSON for a plane transport, adding traveller assignments when there are any.
     * Returns null if building it throws, for example when assignments is null.
     */
    public static JSONObject buildFlightJson(JSONObject flight, String comments, String reservationRef, JSONArray assignments) {
        try {
            JSONObject flightData = new JSONObject();

            // Every built flight is a plane that is not marked active for every traveller.
            flightData.put( "active_for_every_traveler", false);
            flightData.put( "transport_type", "plane");

            JSONObject carrier = flight.optJSONObject( "carrier");
            if(carrier != null){
                flightData.put("airline_company", carrier.optString("name"));
                // Example: carrier iata XY and flightNumber 123 give the transport_number XY 123.
                flightData.put("transport_number", String.format("%s %s", carrier.optString("iata"), flight.optString("flightNumber")));
            }

            JSONObject arrivalAirport = flight.optJSONObject("arrivalAirport");
            if(arrivalAirport != null) {
                flightData.put("arrival_city", arrivalAirport.optString("city"));
                flightData.put("arrival_airport", arrivalAirport.optString("name"));
                flightData.put("arrival_airport_iata", arrivalAirport.optString("iata"));

                JSONObject arrivalLocation = new JSONObject();
                // optDouble gives NaN for a missing coordinate; JSONObject.put throws on NaN, so
                // the whole method then returns null.
                arrivalLocation.put("latitude", arrivalAirport.optDouble("latitude"));
                arrivalLocation.put("longitude", arrivalAirport.optDouble("longitude"));
                flightData.put("arrival_location", arrivalLocation);
            }

            JSONObject departureAirport = flight.optJSONObject("departureAirport");
            if(departureAirport != null) {
                flightData.put("departure_city", departureAirport.optString("city"));
                flightData.put("departure_airport", departureAirport.optString("name"));
                flightData.put("departure_airport_iata", departureAirport.optString("iata"));

                JSONObject departureLocation = new JSONObject();
                departureLocation.put("latitude", departureAirport.optDouble("latitude"));
                departureLocation.put("longitude", departureAirport.optDouble("longitude"));
                flightData.put("departure_location", departureLocation);
            }

            // Input times are local wall-clock strings with milliseconds. Both formatters get the
            // same zone and the output's Z is a literal, so the wall-clock time passes through
            // unchanged: T14:30:00.000 becomes T14:30:00Z.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            SimpleDateFormat zuluDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The departure time is converted only when there is a departure airport; a parse
            // error is logged and just leaves departure_date out.
            if(departureAirport != null) {
                try {
                    String timeZoneRegionName = departureAirport.optString("timeZoneRegionName");
                    if (!AppUtils.isEmpty(timeZoneRegionName)) {
                        TimeZone timeZone = TimeZone.getTimeZone(timeZoneRegionName);
                        dateFormat.setTimeZone(timeZone);
                        zuluDateFormat.setTimeZone(timeZone);
                    }

                    String departureTime = flight.optString( "departureTime");
                    if(!AppUtils.isEmpty(departureTime)){
                        Date departureTimeDate = dateFormat.parse(departureTime);
                        if(departureTimeDate != null){
                            flightData.put("departure_date", zuluDateFormat.format(departureTimeDate));
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }

            // Both formatters are reused, so when the arrival airport has no zone name they keep
            // the departure airport's zone from above.
            if(arrivalAirport != null) {
                try {
                    String timeZoneRegionName = arrivalAirport.optString("timeZoneRegionName");
                    if (!AppUtils.isEmpty(timeZoneRegionName)) {
                        TimeZone timeZone = TimeZone.getTimeZone(timeZoneRegionName);
                        dateFormat.setTimeZone(timeZone);
                        zuluDateFormat.setTimeZone(timeZone);
                    }

                    String arrivalTime = flight.optString("arrivalTime");
                    if(!AppUtils.isEmpty(arrivalTime)){
                        Date arrivalTimeDate = dateFormat.parse(arrivalTime);
                        if(arrivalTimeDate != null){
                            flightData.put("arrival_date", zuluDateFormat.format(arrivalTimeDate));
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }

            // Empty comments and reservation references are left out rather than sent as empty
            // strings.
            if(!AppUtils.isEmpty(comments)) {
                flightData.put( "comments", comments);
            }

            if(!AppUtils.isEmpty(reservationRef)) {
                flightData.put( "reservation_reference", reservationRef);
            }

            // travelers_details is added only for a non-empty array.
            if(assignments.length() > 0){
                flightData.put( "travelers_details", assignments);
            }

            return flightData;
        }catch (Exception ex){
            AppUtils.logException(ex, false);
        }

        return null;
    }

    /**
     * Picks the link shown for an ancillary list, reading only its first element. Returns null
     * when tripDao is null or no URL is found, and otherwise the pair {title, url}; the title is
     * filled only for the six main ancillary types and stays empty for others.
     */
    public static String[] getAncillaryTitleAndUrl(JSONArray ancillaries, TripDao tripDao){
        if(tripDao == null){
            return null;
        }

        PlaceLabel currentPlaceLabel = AppPreferences.getPlaceLabel(tripDao);

        // The language code of the app's locale selects both the URL translation and the title
        // translation.
        String language = AppPreferences.getInstance(tripDao.context).locale.getLanguage();

        // An empty array gives null here, and the next access then throws.
        JSONObject json = ancillaries.optJSONObject(0);

        String affiliate_url;

        JSONObject url_translations = json.optJSONObject("url_translations");
        // The URL falls back to the untranslated url when there is no entry for the language or no
        // translations at all.
        if(url_translations != null && url_translations.length() > 0){
            affiliate_url = url_translations.optString(language);
            if (!AppUtils.isEmpty(affiliate_url)) {
                // continue
            } else {
                affiliate_url = json.optString("url");
            }
        } else {
            affiliate_url = json.optString("url");
        }

        // Missing url, canceled
        if (!AppUtils.isEmpty(affiliate_url) == false) {
            // canceled
            return null;
        }

        // Stays empty for ancillary types outside the list below.
        String affiliateTitle = "";

        String ancillaryType = json.optString("ancillary_type");

        // only for the following types
        if("flights".equalsIgnoreCase(ancillaryType)
                || "accommodation".equalsIgnoreCase(ancillaryType)
                || "car_rental".equalsIgnoreCase(ancillaryType)
                || "airport_transfer".equalsIgnoreCase(ancillaryType)
                || "insurance".equalsIgnoreCase(ancillaryType)
                || "visa".equalsIgnoreCase(ancillaryType)
                ) {

            JSONObject translations = json.optJSONObject("translations");

            // The title uses the same fallback as the URL: the translation for the language,
            // otherwise name.
            if(translations != null && translations.length() > 0){
                affiliateTitle = translations.optString(language);
                if (!AppUtils.isEmpty(affiliateTitle)) {
                    // continue
                } else {
                    affiliateTitle = json.optString("name");
                }
            } else {
                affiliateTitle = json.optString("name");
            }

            // Template URLs get the affiliate ids, the language, the guide name and the current
            // place label filled in by MtripUtils; other URLs are returned as sent.
            if (json.has("url_is_template")
                    && json.optBoolean("url_is_template")) {

                affiliate_url = MtripUtils.applyAffiliateParams(
                        affiliate_url,
                        json.optString("affiliate_id"),
                        json.optString("affiliate_sub_id"),
                        language,
                        json.optString("guide_name"),
                        currentPlaceLabel);

            }
        }

        return new String[] {affiliateTitle, affiliate_url};
    }

}
