package com.velbevik.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.SparseIntArray;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.CachedBitmapLoader;
import com.velbevik.model.PoiComment;
import com.velbevik.model.PoiDetails;
import com.velbevik.model.PoiItem;
import com.velbevik.model.Poi;
import com.velbevik.model.Rating;
import com.velbevik.model.ShareSettings;
import com.velbevik.storage.StoragePaths;
import com.velbevik.storage.http.HttpRequests;
import com.velbevik.storage.http.MultipartBuilder;
import com.velbevik.storage.http.RequestHeaders;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.Base64Coder;
import com.velbevik.util.DebugLog;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * After reset the database field is null. applyJsonUpdate then skips every section through
 * isUnavailable, while syncCurrency and syncPopularity read the database before their try blocks,
 * so a reset instance is not meant to be synced again.
 */
public final class Synchronisation {

    /**
     * Content values reused by the batch operations
     */
    final ContentValues values = new ContentValues();
    /**
     * Context used for preferences, resources and files
     */
    private Context context;
    /**
     * DAO for managing data storage
     */
    private AttractionDao database;
    /**
     * Synchronisation keeps going while this flag is set
     */
    private boolean running = true;
    /**
     * Required parameter to create HTTP request
     */
    private String location;
    /**
     * Required parameter to create HTTP request
     */
    private String language;
    /**
     * Required parameter to create HTTP request
     */
    private String udid;
    /**
     * Required parameter to create HTTP request
     */
    private String productId;
    /**
     * Required parameter to create HTTP request
     */
    private String deviceInfo;
    /**
     * Required parameter to create HTTP request
     */
    private String androidVersion;

    /**
     * Keys used to encrypt the request descriptor for the update and suggestion servers
     */
    private String uekSecret, sekSecret;
    /**
     * Number of retries done after a timeout
     */
    private int retryCount = 0;
    /**
     * Schema version shared between server and app
     */
    private final int schemaVersion = 4;

    /**
     * Initialise required fields for synchronisation operation
     *
     * @param context
     *            - Activity context
     * @param db
     *            - Database on write mode
     */
    public Synchronisation(Context context, AttractionDao db) {
        // The context is kept for string resources, preferences, cache paths and the graphics
        // directory used by the later sync and upload steps.
        this.context = context;
        // The DAO is expected to be writable, because every batch method below begins transactions
        // on it and updates or inserts rows.
        database = db;

        // Sets the stop flag again so a freshly built instance starts able to run, even though the
        // field initialiser already set it.
        running = true;

        // Each key is decrypted from three string resources. A failure is logged and swallowed, so
        // construction still completes, with uekSecret or sekSecret left null.
        try {
            // uekSecret encrypts the request descriptor sent to the update server, in fetchUrl and
            // downloadUpdate.
            uekSecret = AppUtils2.decryptDes(context.getString(R.string.uek_sk),
                context.getString(R.string.uek_em), context.getString(R.string.uek_ss));
            // sekSecret encrypts the same descriptor for the posts to the suggestion server made
            // by the upload methods.
            sekSecret = AppUtils2.decryptDes(context.getString(R.string.sek_sk),
                context.getString(R.string.sek_em), context.getString(R.string.sek_ss));
        } catch (Throwable e) {
            // Logged without rethrowing, so a missing or undecodable key does not stop the object
            // from being built.
            AppUtils.logException(e, false);
        }
        // This string follows the SKU and a pipe in the product header of every request, for
        // example "<sku>|<androidVersion>".
        androidVersion = context.getString(R.string.andVersion);
        // Builds a one-line device description that buildRequestBody sends as device_type. Every
        // part starts with a space, so the result begins with " OS Version: ".
        StringBuilder buffer = new StringBuilder();
        // os.version is the JVM system property. It is followed by the build's incremental number
        // in parentheses.
        buffer.append(" OS Version: ").append(System.getProperty("os.version"));
        buffer.append("(").append(Build.VERSION.INCREMENTAL).append(")");
        // SDK_INT is the numeric API level, for example 30 on an API 30 device.
        buffer.append(" OS API Level: ").append(Build.VERSION.SDK_INT);
        buffer.append(" Device: ").append(Build.DEVICE);
        // Model and product name are both included, with the product in parentheses after the
        // model.
        buffer.append(" Model (and Product): ").append(Build.MODEL);
        buffer.append(" (").append(Build.PRODUCT).append(")");
        // Computed once here and reused unchanged by every request body this instance builds.
        deviceInfo = buffer.toString();
        // The install id becomes udid in the request body. It also appears in the per-device ids
        // of ratings and reviews and in the iphone_poi_id field of correction pictures.
        udid = AppUtils.getInstallId(context);
        // productId feeds the product header in fetchUrl and downloadUpdate. The upload methods
        // that take a productId parameter shadow this field with their argument.
        productId = database.getSku();

        // The guide name is lower-cased with the default locale and sent as location in every
        // request body.
        location = database.getGuideName(true).toLowerCase(Locale.getDefault());
        // The UI locale's language code is normalised before it is stored. It feeds the request
        // body and the attraction query in uploadPoiSuggestions.
        language = AppPreferences.getLocale(context).getLanguage();
        language = AppPreferences.normalizeLanguage(language);
    }

    /**
     * Percent-encodes the UTF-8 bytes of a string. It keeps printable ASCII and escapes the
     * characters excluded below, so "a b" becomes "a%20b" and "é" (bytes C3 A9) becomes "%C3%A9".
     */
    public static String urlEncode(String in) {
        String out = "";
        try {
            new DebugLog("stringByAddingPercentEscapesUsingEncoding");
            // A blank input returns an empty string, even if it held spaces, instead of "%20"
            // escapes.
            if (AppUtils.isBlankString(in)) {
                return out;
            }

            // Encoding happens on the UTF-8 bytes, so one non-ASCII character can expand into two
            // to four %XX escapes.
            byte[] bytes = in.getBytes("UTF-8");
            // The builder's starting capacity is the byte count, which fits the all-ASCII case.
            // Escapes make it grow.
            StringBuilder escaped = new StringBuilder(bytes.length);

            for (int i = 0; i < bytes.length; ++i) {
                // Java bytes are signed, so any byte of 0x80 or above reads as negative here.
                int code = bytes[i];

                // Byte Java assumes is signed is converted to a unsigned int
                if (code < 0) {
                    // For example the byte 0xC3 reads as -61. Adding 256 gives 195, so the escape
                    // prints C3 instead of a negative value.
                    code += 256;
                }

                // Only codes 33 to 126 can pass unchanged. Quote, percent, angle brackets, square
                // brackets, backslash, caret, backtick, braces and pipe are still sent to the
                // escape branch.
                if ((code > 32 && code < 127) && (code != 34) && // "
                        (code != 37) && // %
                        (code != 60) && // <
                        (code != 62) && // >
                        (code != 32) && // space
                        (code != 91) && // [
                        (code != 92) && // \
                        (code != 93) && // ]
                        (code != 94) && // ^
                        (code != 96) && // `
                        (code != 123) && // {
                        (code != 124) && // |
                        (code != 125)) { // }
                    // The cast is exact because code is below 127 here, so the byte is also its
                    // own character.
                    escaped.append((char) code);
                } else {
                    // %% prints a literal percent and %02X pads to two upper-case hex digits, so
                    // 34 becomes %22 and 10 becomes %0A.
                    escaped.append(String.format("%%%02X", code));
                }
            }
            out = escaped.toString();
        } catch (Exception e) {
            // On any failure the input is returned unchanged, not partly encoded.
            return in;
        }
        return out;
    }

    /**
     * Stop Synchronisation and release the database
     */
    public void reset() {
        // Clearing running makes each batch loop exit at its next check. Nulling database makes
        // isUnavailable true, so applyJsonUpdate skips the sections it has not reached.
        running = false;
        database = null;
    }

    /**
     * Sync or Don't Sync
     *
     * @param run
     *            - true|false
     */
    public void setRunning(final boolean run) {
        // Setting true again after reset does not bring back the database reference.
        running = run;
    }

    /**
     * Build Json body with the requirement arguments
     *
     * @return Json object as String
     */
    private String buildRequestBody() {
        // The body is a flat JSON object, encrypted and sent as a header rather than as a request
        // body. Its keys are the fields set below.
        JSONObject json = new JSONObject();
        try {
            // The schema version constant tells the server which table layout this app expects.
            json.put("schema_version", schemaVersion);
            // The stored update time is in milliseconds and is sent in whole seconds. For example
            // 1700000000123 becomes 1700000000.
            json.put("data_timestamp", database.getUpdateTimestamp() / 1000L);
            json.put("device_type", deviceInfo);
            json.put("language", language);
            json.put("udid", udid);
            json.put("location", location);
        } catch (JSONException e) {}
        return json.toString();
    }

    /**
     * After an update, gives each place its first picture (lowest position) as its cover, as the
     * guide download does after its updates; false when the statement failed.
     */
    public boolean renameCoverDirectories() {
        // Runs outside any transaction of its own, so it applies at once unless a caller's
        // transaction is still open.
        try {
            // Every attraction that has at least one picture gets the file name of its
            // lowest-ZPOSITION picture. The EXISTS clause keeps attractions without pictures from
            // having ZPICTURE overwritten with NULL by the empty subquery.
            database.execSQL("UPDATE ZATTRACTION SET ZPICTURE=(SELECT ZPICTURE.ZIMAGEFILENAME FROM ZPICTURE WHERE ZPICTURE.ZATTRACTION=ZATTRACTION.Z_PK ORDER BY ZPICTURE.ZPOSITION LIMIT 1) WHERE EXISTS (SELECT 1 FROM ZPICTURE WHERE ZPICTURE.ZATTRACTION=ZATTRACTION.Z_PK)");
            return true;
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
    }

    /**
     * Commits the updates applied since the transaction began; false when the commit failed.
     */
    public boolean commitUpdates() {
        // finishSync commits and ends the current transaction and clears values. An exception from
        // it becomes false instead of propagating.
        try {
            finishSync();
            return true;
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
    }

    /**
     * Finish Synchronisation
     */
    private void finishSync() {
        // The database check matters after reset. Commit comes before end, and most batch methods
        // call this pair in their finally block, so the transaction they began is closed on every
        // exit path.
        if (database != null) {
            database.commitTransaction();
            database.endTransaction();
        }
        // Clearing drops the last record's columns, so the next step does not write stale keys
        // into another table.
        if (values != null) {
            values.clear();
        }
    }

    /**
     * Send a GET request with the synchronisation headers
     *
     * @param url
     *            - requested url
     * @return Server response at success, null otherwise
     */
    private String fetchUrl(String url) {
        // Used by syncCurrency and syncPopularity. It sends the same headers as downloadUpdate but
        // has no retry and no special handling of 204.
        new DebugLog("Synchronisation.executeRequest");
        String result;
        try {
            // The request parameters travel only in headers, so the URL stays fixed.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The JSON descriptor is UTF-8 encoded, AES-encrypted with the update key, and then
            // Base64-encoded into the dictionary header below.
            byte[] aesBody = AppUtils2.encryptAes(buildRequestBody().getBytes("UTF-8"),
                uekSecret);
            // For example an SKU "abc" with version "2" gives the header value "abc|2".
            String headerProd = productId + "|" + androidVersion;
            conn.addRequestProperty("X-mTrip-Prod", headerProd);
            conn.addRequestProperty("X-mTrip-Dict", Base64Coder.encode(aesBody));
            // The connect and read timeouts are 30 seconds each. A timeout lands in the catch
            // below and gives null.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            conn.connect();
            // Only status 200 yields a body. Every other status, including 204 and error codes,
            // yields null.
            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    // The body is decoded with the ISO_8859_1 charset name. Callers parse the
                    // string as JSON.
                    result = AppUtils2.readStream(conn.getInputStream(), "ISO_8859_1", false);
                    break;

                default:
                    result = null;
                    break;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            result = null;
        }
        return result;
    }

    /**
     * Start retrieving data from the update server
     *
     * @return String containing downloaded data
     */
    public String downloadUpdate(final String guideSku) {
        // Returns the raw update JSON, or null when there is no update, when the request failed,
        // or when the response was too large for memory.
        new DebugLog("Synchronisation.downloadUpdate");
        try {
            // Uses the same descriptor header, product header and timeouts as fetchUrl, but adds
            // 204 handling and one retry on timeout.
            HttpURLConnection conn = (HttpURLConnection) new URL(
                "https://update.guide.example/updates.json").openConnection();
            byte[] aesBody = AppUtils2.encryptAes(buildRequestBody().getBytes("UTF-8"),
                uekSecret);
            String headerProd = productId + "|" + androidVersion;
            conn.addRequestProperty("X-mTrip-Prod", headerProd);
            conn.addRequestProperty("X-mTrip-Dict", Base64Coder.encode(aesBody));
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            conn.connect();
            try {
                // Status 204 means nothing is pending. The current time is stored under both the
                // last-update and the last-popup key, each suffixed with the guide SKU, and null
                // is returned just as on failure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    long now = System.currentTimeMillis();
                    AppPreferences prefs = AppPreferences.getInstance(context);
                    // The keys are per guide, for example "KY_LAST_UPDATE_DATE_" + guideSku, so
                    // each guide tracks its own last check.
                    prefs.setLong("KY_LAST_UPDATE_DATE_" + guideSku, now);
                    prefs.setLong("KY_LAST_POP_UP_DISPLAY_" + guideSku, now);
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

            // Only 200 returns the body. Any other status breaks out and ends in the final null.
            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    // read only if HTTP_OK
                    return AppUtils2.readStream(conn.getInputStream(), "ISO_8859_1", false);

                default:
                    break;
            }
        } catch (SocketTimeoutException e) {
            if (retryCount == 0) {
                retryCount = 1;
                // The retry is a recursive call with the same SKU. Its result, body or null, is
                // returned directly.
                return downloadUpdate(guideSku); // retry once.
            }
            AppUtils.logException(e, false);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return null;
        } catch (OutOfMemoryError outOfMemoryError) {
            AppUtils.logException(outOfMemoryError, false);
            return null;
        }
        return null;
    }

    /**
     * Apply the update server response to the local SQLite database
     *
     * @param iphone
     *            - update server response as Json
     * @return True if the update ran without exception and every batch was applied; else the
     *         update's timestamp is not stored, so the update is fetched again
     */
    public boolean applyJsonUpdate(JSONObject iphone, final long updateMillis) {

        // success stays false unless the whole walk finishes without throwing. applied starts
        // true, and each section can only AND it down to false.
        boolean success = false;
        boolean applied = true;

        new DebugLog("Synchronisation.parceJsonLanguage");
        try {
            new StringBuilder().append(updateMillis);
            // optJSONObject gives null for a missing or non-object key, and isUnavailable then
            // skips the section.
            JSONObject jsonZLanguage = iphone.optJSONObject("Language");

            // ZLANGUAGE
            if (isUnavailable(jsonZLanguage) == false) {
                JSONArray removalsZLanguage = jsonZLanguage.optJSONArray("removals");
                // removeRecordsWithIds throws on a SQL failure. That exception ends the whole walk
                // in the catch below, so later sections are not applied.
                removeRecordsWithIds(removalsZLanguage, "ZLANGUAGE");
                JSONArray changesZLanguage = jsonZLanguage.optJSONArray("changes");
                applied &= addLanguageRecords(changesZLanguage, "ZLANGUAGE") || changesZLanguage == null;
            }
            // Every handled key is removed from the caller's object, so the JSON shrinks as the
            // walk proceeds and any key left at the end was not processed.
            iphone.remove("Language");
            // ZCurrency
            JSONObject operationCurrency = iphone.optJSONObject("Currency");
            if (isUnavailable(operationCurrency) == false) {
                JSONArray removalCurrency = operationCurrency.optJSONArray("removals");
                removeRecordsWithIds(removalCurrency, "ZCURRENCY");
                JSONArray changesCurrency = operationCurrency.optJSONArray("changes");
                applied &= addCurrencyRecords(changesCurrency, "ZCURRENCY") || changesCurrency == null;
            }
            iphone.remove("Currency");
            // ZSortKey
            JSONObject operationSortKey = iphone.optJSONObject("SortKey");
            if (isUnavailable(operationSortKey) == false) {
                JSONArray removalSortKey = operationSortKey.optJSONArray("removals");
                // SQLite table names are not case-sensitive, so ZSortKey here and ZSORTKEY in
                // later lookups name the same table.
                removeRecordsWithIds(removalSortKey, "ZSortKey");
                JSONArray changesSortKey = operationSortKey.optJSONArray("changes");
                applied &= addSortKeyRecords(changesSortKey, "ZSortKey") || changesSortKey == null;
            }
            iphone.remove("SortKey");
            // ZRegionType
            JSONObject operationRegionType = iphone.optJSONObject("CityType");
            if (isUnavailable(operationRegionType) == false) {
                JSONArray removalRegionType = operationRegionType.optJSONArray("removals");
                removeRecordsWithIds(removalRegionType, "ZRegionType");
                JSONArray changesRegionType = operationRegionType.optJSONArray("changes");
                applied &= addRegionTypeRecords(changesRegionType, "ZRegionType") || changesRegionType == null;
            }
            iphone.remove("CityType");
            // ZSourceType
            JSONObject operationSourceType = iphone.optJSONObject("Source");
            if (isUnavailable(operationSourceType) == false) {
                JSONArray removalSourceType = operationSourceType.optJSONArray("removals");
                removeRecordsWithIds(removalSourceType, "ZSourceType");
                JSONArray changesSourceType = operationSourceType.optJSONArray("changes");
                applied &= addSourceTypeRecords(changesSourceType, "ZSourceType") || changesSourceType == null;
            }
            iphone.remove("Source");

            JSONObject operationGuide = iphone.optJSONObject("Guide");
            if (isUnavailable(operationGuide) == false) {
                JSONArray removalGuide = operationGuide.optJSONArray("removals");
                removeRecordsWithIds(removalGuide, "ZGuide");
                JSONArray changesGuide = operationGuide.optJSONArray("changes");
                // Guide changes only update guides that already exist. addGuideRecords returns
                // false at the first unknown id, which clears applied for the whole update.
                applied &= addGuideRecords(changesGuide, "ZGuide") || changesGuide == null;
            }
            iphone.remove("Guide");

            JSONObject operationGuideTranslation = iphone.optJSONObject("GuideTranslation");
            if (isUnavailable(operationGuideTranslation) == false) {
                JSONArray removal = operationGuideTranslation.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZGuideTRANSLATION");
                JSONArray changes = operationGuideTranslation.optJSONArray("changes");
                applied &= addGuideTranslationRecords(changes, "ZGuideTRANSLATION") || changes == null;
            }
            iphone.remove("GuideTranslation");

            // ZCITY
            JSONObject operationCity = iphone.optJSONObject("City");
            if (isUnavailable(operationCity) == false) {
                JSONArray removalCity = operationCity.optJSONArray("removals");
                removeRecordsWithIds(removalCity, "ZCITY");
                JSONArray changesCity = operationCity.optJSONArray("changes");
                // City translations, areas and their translations follow, because each of them
                // looks up the local city or area pk by remote id.
                applied &= addCityRecords(changesCity, "ZCITY") || changesCity == null;
            }
            iphone.remove("City");
            // ZCITYTRANSLATION
            JSONObject operationCityTranslation = iphone.optJSONObject("CityTranslation");
            if (isUnavailable(operationCityTranslation) == false) {
                JSONArray removal = operationCityTranslation.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZCITYTRANSLATION");
                JSONArray changes = operationCityTranslation.optJSONArray("changes");
                applied &= addCityTranslationRecords(changes, "ZCITYTRANSLATION") || changes == null;
            }
            iphone.remove("CityTranslation");
            // ZCITYAREA
            applied &= applyCityAreaOperation(iphone.optJSONObject("CityArea"), "ZCITYAREA");
            iphone.remove("CityArea");
            // ZBoundingBox
            applied &= applyCityAreaOperation(iphone.optJSONObject("BoundingBox"), "ZBoundingBox");
            iphone.remove("BoundingBox");

            // ZCITYAREATRANSLATION
            JSONObject operationCityAreaTranslation = iphone.optJSONObject("CityAreaTranslation");
            if (isUnavailable(operationCityAreaTranslation) == false) {
                JSONArray removal = operationCityAreaTranslation.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZCITYAREATRANSLATION");
                JSONArray changes = operationCityAreaTranslation.optJSONArray("changes");
                applied &= addCityAreaTranslationRecords(changes, "ZCITYAREATRANSLATION") || changes == null;
            }
            iphone.remove("CityAreaTranslation");
            // ZSUBJECT
            JSONObject operationSubject = iphone.optJSONObject("Subject");
            if (isUnavailable(operationSubject) == false) {
                JSONArray removalSubject = operationSubject.optJSONArray("removals");
                removeRecordsWithIds(removalSubject, "ZSUBJECT");
                JSONArray changesSubject = operationSubject.optJSONArray("changes");
                applied &= addSubjectRecords(changesSubject, "ZSUBJECT") || changesSubject == null;
            }
            iphone.remove("Subject");
            // ZSUBJECTTRANSLATION
            JSONObject operationSubjectTranslation = iphone.optJSONObject("SubjectTranslation");
            if (isUnavailable(operationSubjectTranslation) == false) {
                JSONArray removal = operationSubjectTranslation.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZSUBJECTTRANSLATION");
                JSONArray changes = operationSubjectTranslation.optJSONArray("changes");
                applied &= addSubjectTranslationRecords(changes, "ZSUBJECTTRANSLATION") || changes == null;
            }
            iphone.remove("SubjectTranslation");
            // ZCATEGORY
            JSONObject operationCategory = iphone.optJSONObject("Category");
            if (isUnavailable(operationCategory) == false) {
                JSONArray removal = operationCategory.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZCATEGORY");
                JSONArray changes = operationCategory.optJSONArray("changes");
                applied &= addCategoryRecords(changes, "ZCATEGORY") || changes == null;
            }
            iphone.remove("Category");
            // ZCATEGORYTRANSLATION
            JSONObject operationCategoryTranslation = iphone.optJSONObject("CategoryTranslation");
            if (isUnavailable(operationCategoryTranslation) == false) {
                JSONArray removal = operationCategoryTranslation.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZCATEGORYTRANSLATION");
                JSONArray changes = operationCategoryTranslation.optJSONArray("changes");
                applied &= addCategoryTranslationRecords(changes, "ZCATEGORYTRANSLATION") || changes == null;
            }
            iphone.remove("CategoryTranslation");
            // ZPRICECATEGORY
            JSONObject operationPriceCategory = iphone.optJSONObject("PriceCategory");
            if (isUnavailable(operationPriceCategory) == false) {
                JSONArray removal = operationPriceCategory.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZPRICECATEGORY");
                JSONArray changes = operationPriceCategory.optJSONArray("changes");
                applied &= addPriceCategoryRecords(changes, "ZPRICECATEGORY") || changes == null;
            }
            iphone.remove("PriceCategory");
            // ZPRICECATEGORYLABEL
            JSONObject operationPriceCategoryLabel = iphone.optJSONObject("PriceCategoryLabel");
            if (isUnavailable(operationPriceCategoryLabel) == false) {
                JSONArray removal = operationPriceCategoryLabel.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZPriceCategoryLabel");
                JSONArray changes = operationPriceCategoryLabel.optJSONArray("changes");
                applied &= addPriceCategoryLabelRecords(changes, "ZPriceCategoryLabel") || changes == null;
            }
            iphone.remove("PriceCategoryLabel");
            // ZFacilityType
            JSONObject operationFacilityType = iphone.optJSONObject("FacilityType");
            if (isUnavailable(operationFacilityType) == false) {
                JSONArray removal = operationFacilityType.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZFacilityType");
                JSONArray changes = operationFacilityType.optJSONArray("changes");
                applied &= addFacilityTypeRecords(changes, "ZFacilityType") || changes == null;
            }
            iphone.remove("FacilityType");
            // ZFacilityTypeTranslation
            JSONObject operationFacilityTypeTranslation = iphone
                .optJSONObject("FacilityTypeTranslation");
            if (isUnavailable(operationFacilityTypeTranslation) == false) {
                JSONArray removal = operationFacilityTypeTranslation.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZFacilityTypeTranslation");
                JSONArray changes = operationFacilityTypeTranslation.optJSONArray("changes");
                applied &= addFacilityTypeTranslationRecords(changes, "ZFacilityTypeTranslation") || changes == null;
            }
            iphone.remove("FacilityTypeTranslation");
            // ZHotelFacility
            JSONObject operationHotelFacility = iphone.optJSONObject("HotelFacility");
            if (isUnavailable(operationHotelFacility) == false) {
                JSONArray removal = operationHotelFacility.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZHotelFacility");
                JSONArray changes = operationHotelFacility.optJSONArray("changes");
                applied &= addHotelFacilityRecords(changes, "ZHotelFacility") || changes == null;
            }
            iphone.remove("HotelFacility");
            // ZHotelFacilityTranslation
            JSONObject operationHotelFacilityTranslation = iphone
                .optJSONObject("HotelFacilityTranslation");
            if (isUnavailable(operationHotelFacilityTranslation) == false) {
                JSONArray removal = operationHotelFacilityTranslation.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZHotelFacilityTranslation");
                JSONArray changes = operationHotelFacilityTranslation.optJSONArray("changes");
                applied &= addHotelFacilityTranslationRecords(changes, "ZHotelFacilityTranslation") || changes == null;
            }
            iphone.remove("HotelFacilityTranslation");

            // ZSORTKEYMODEL
            JSONObject operationSortKeyModel = iphone.optJSONObject("SortKeyModel");
            if (isUnavailable(operationSortKeyModel) == false) {
                JSONArray removal = operationSortKeyModel.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZSORTKEYMODEL");
                JSONArray changes = operationSortKeyModel.optJSONArray("changes");
                // updatePictureRecords writes ZSORTKEYMODEL rows and default-key flags. It opens
                // no transaction of its own.
                applied &= updatePictureRecords(changes, "ZSORTKEYMODEL") || changes == null;
            }
            iphone.remove("SortKeyModel");
            // ZATTRACTION
            JSONObject operationPoi = iphone.optJSONObject("Poi");
            if (isUnavailable(operationPoi) == false) {
                JSONArray removalPoi = operationPoi.optJSONArray("removals");
                // Poi removals set ZISACTIVE to 0 instead of deleting rows, and removePoiRecords
                // commits its own transaction.
                removePoiRecords(removalPoi);
                JSONArray changesPoi = operationPoi.optJSONArray("changes");
                // Each Poi change resets ZFEATURED to 0. The PoiFeatured section further down sets
                // it again.
                applied &= addPoiRecords(changesPoi, "ZATTRACTION") || changesPoi == null;
            }
            iphone.remove("Poi");
            // ZATTRACTION EMAIL
            JSONObject operationEmail = iphone.optJSONObject("PoiEmail");
            if (isUnavailable(operationEmail) == false) {
                JSONArray removalEmail = operationEmail.optJSONArray("removals");
                // The removal helpers return true for any non-null array, and the null term covers
                // the rest, so a removal step cannot clear applied.
                applied &= removeEmailRecords(removalEmail, "ZATTRACTION") || removalEmail == null;
                JSONArray changesEmail = operationEmail.optJSONArray("changes");
                applied &= updateEmailRecords(changesEmail, "ZATTRACTION") || changesEmail == null;
            }
            iphone.remove("PoiEmail");
            // ZATTRACTION HOMEPAGE
            JSONObject operationHomepage = iphone.optJSONObject("PoiHomepage");
            if (isUnavailable(operationHomepage) == false) {
                JSONArray removalHomepage = operationHomepage.optJSONArray("removals");
                applied &= removeHomepageRecords(removalHomepage, "ZATTRACTION") || removalHomepage == null;
                JSONArray changesHomepage = operationHomepage.optJSONArray("changes");
                applied &= updateHomepageRecords(changesHomepage, "ZATTRACTION") || changesHomepage == null;
            }
            iphone.remove("PoiHomepage");
            // ZATTRACTION LOCATION
            JSONObject operationLocation = iphone.optJSONObject("PoiLocation");
            if (isUnavailable(operationLocation) == false) {
                JSONArray removalLocation = operationLocation.optJSONArray("removals");
                applied &= removeLocationRecords(removalLocation, "ZATTRACTION") || removalLocation == null;
                JSONArray changesLocation = operationLocation.optJSONArray("changes");
                applied &= updateLocationRecords(changesLocation, "ZATTRACTION") || changesLocation == null;
            }
            iphone.remove("PoiLocation");
            // ZATTRACTION ADDRESS
            JSONObject operationAddress = iphone.optJSONObject("PoiAddress");
            if (isUnavailable(operationAddress) == false) {
                JSONArray removalAddress = operationAddress.optJSONArray("removals");
                applied &= removeAddressRecords(removalAddress, "ZATTRACTION") || removalAddress == null;
                JSONArray changesAddress = operationAddress.optJSONArray("changes");
                applied &= updateAddressRecords(changesAddress, "ZATTRACTION") || changesAddress == null;
            }
            iphone.remove("PoiAddress");
            // ZATTRACTION PHONE
            JSONObject operationPhone = iphone.optJSONObject("PoiPhone");
            if (isUnavailable(operationPhone) == false) {
                JSONArray removalPhone = operationPhone.optJSONArray("removals");
                applied &= removePhoneRecords(removalPhone, "ZATTRACTION") || removalPhone == null;
                JSONArray changesPhone = operationPhone.optJSONArray("changes");
                applied &= updatePhoneRecords(changesPhone, "ZATTRACTION") || changesPhone == null;
            }
            iphone.remove("PoiPhone");
            // ZATTRACTION RATING
            JSONObject operationPoiRating = iphone.optJSONObject("PoiRating");
            // PoiRating has only changes. Any removals array in this section is ignored.
            if (isUnavailable(operationPoiRating) == false) {
                JSONArray changes = operationPoiRating.optJSONArray("changes");
                applied &= addPoiRatingRecords(changes, "ZATTRACTION") || changes == null;
            }
            iphone.remove("PoiRating");
            // ZCATEGORY ZATTRACTION
            JSONObject operationPoiCategori = iphone.optJSONObject("PoiCategory");
            if (isUnavailable(operationPoiCategori) == false) {
                JSONArray removal = operationPoiCategori.optJSONArray("removals");
                // PoiCategory removals null ZCATEGORY on the listed attractions, and its changes
                // then set category and subject.
                applied &= removeCategoryRecords(removal, "ZATTRACTION") || removal == null;
                JSONArray changes = operationPoiCategori.optJSONArray("changes");
                applied &= addPoiCategoryRecords(changes, "ZATTRACTION") || changes == null;
            }
            iphone.remove("PoiCategory");
            // ZHotelDescription
            JSONObject operationHotelDescription = iphone.optJSONObject("HotelDescription");
            if (isUnavailable(operationHotelDescription) == false) {
                JSONArray removal = operationHotelDescription.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZHotelDescription");
                JSONArray changes = operationHotelDescription.optJSONArray("changes");
                applied &= addHotelDescriptionRecords(changes, "ZHotelDescription") || changes == null;
            }
            iphone.remove("HotelDescription");
            // ZPoiHotelFacility
            JSONObject operationPoiHotelFacility = iphone.optJSONObject("PoiHotelFacility");
            if (isUnavailable(operationPoiHotelFacility) == false) {
                JSONArray removal = operationPoiHotelFacility.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZPoiHotelFacility");
                JSONArray changes = operationPoiHotelFacility.optJSONArray("changes");
                applied &= addPoiHotelFacilityRecords(changes, "ZPoiHotelFacility") || changes == null;
            }
            iphone.remove("PoiHotelFacility");
            // ZPoiPriceCategory
            JSONObject operationPoiPriceCategory = iphone.optJSONObject("PoiPriceCategory");
            if (isUnavailable(operationPoiPriceCategory) == false) {
                JSONArray removal = operationPoiPriceCategory.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZPoiPriceCategory");
                JSONArray changes = operationPoiPriceCategory.optJSONArray("changes");
                applied &= addPoiPriceCategoryRecords(changes, "ZPoiPriceCategory") || changes == null;
            }
            iphone.remove("PoiPriceCategory");
            // ZNearbyPoi
            JSONObject operationNearbyPoi = iphone.optJSONObject("NearbyPoi");
            if (isUnavailable(operationNearbyPoi) == false) {
                JSONArray removal = operationNearbyPoi.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZNearbyPoi");
                JSONArray changes = operationNearbyPoi.optJSONArray("changes");
                applied &= addNearbyPoiRecords(changes, "ZNearbyPoi") || changes == null;
            }
            iphone.remove("NearbyPoi");
            // ZPICTURE
            JSONObject operationPicture = iphone.optJSONObject("Picture");
            if (isUnavailable(operationPicture) == false) {
                JSONArray removalPicture = operationPicture.optJSONArray("removals");
                if (removalPicture != null) {
                    new DebugLog("Synchronisation.removeRecordsWithArrayPicture");
                    // Picture removals are handed to deletePictures as one array. This step has no
                    // running check and no finishSync of its own.
                    database.deletePictures(removalPicture);
                }
                JSONArray changesPicture = operationPicture.optJSONArray("changes");
                // addPictureRecords catches failures per record, so a bad picture does not clear
                // applied. Only an outer failure does.
                applied &= addPictureRecords(changesPicture) || changesPicture == null;
            }
            iphone.remove("Picture");
            // ZOperationHours
            JSONObject operationOperationHour = iphone.optJSONObject("OperationHour");
            if (isUnavailable(operationOperationHour) == false) {
                JSONArray removal = operationOperationHour.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZOperationHours");
                JSONArray changes = operationOperationHour.optJSONArray("changes");
                // Operation hours resolve the attraction pk only when a new row has to be
                // inserted.
                applied &= addOperationHourRecords(changes, "ZOperationHours") || changes == null;
            }
            iphone.remove("OperationHour");
            // ZReview
            JSONObject operationReview = iphone.optJSONObject("Review");
            if (isUnavailable(operationReview) == false) {
                JSONArray removal = operationReview.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZReview");
                JSONArray changes = operationReview.optJSONArray("changes");
                // Review dates are parsed strictly. One malformed date fails the whole Review
                // batch and clears applied.
                applied &= addReviewRecords(changes, "ZReview") || changes == null;
            }
            iphone.remove("Review");
            // ZBookingInfo
            JSONObject operationBookingInfo = iphone.optJSONObject("PoiBookingInfo");
            if (isUnavailable(operationBookingInfo) == false) {
                JSONArray removal = operationBookingInfo.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZBOOKINGINFO");
                JSONArray changes = operationBookingInfo.optJSONArray("changes");
                applied &= addPoiBookingInfoRecords(changes, "ZBOOKINGINFO") || changes == null;
            }
            iphone.remove("PoiBookingInfo");
            // ZATTRACTION FEATURED
            JSONObject operationFeatured = iphone.optJSONObject("PoiFeatured");
            if (isUnavailable(operationFeatured) == false) {
                JSONArray changesFeatured = operationFeatured.optJSONArray("changes");
                // Featured flags only update existing attractions, after the Poi section has reset
                // them to 0.
                applied &= addPoiFeaturedRecords(changesFeatured, "ZATTRACTION") || changesFeatured == null;
            }
            iphone.remove("PoiFeatured");
            // ZPOIRELATION
            JSONObject operationRelation = iphone.optJSONObject("PoiRelation");
            if (isUnavailable(operationRelation) == false) {
                JSONArray changesRelation = operationRelation.optJSONArray("changes");
                // PoiRelation has only changes, and both ends of a relation must already be local
                // attractions.
                applied &= addPoiRelationRecords(changesRelation, "ZPOIRELATION") || changesRelation == null;
            }
            iphone.remove("PoiRelation");
            // ZArticleCategory
            JSONObject operationArticleCategory = iphone.optJSONObject("ArticleCategory");
            if (isUnavailable(operationArticleCategory) == false) {
                JSONArray removal = operationArticleCategory.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZArticleCategory");
                JSONArray changes = operationArticleCategory.optJSONArray("changes");
                applied &= addArticleCategoryRecords(changes, "ZArticleCategory") || changes == null;
            }
            iphone.remove("ArticleCategory");
            // ZARTICLECATEGORYTRANSLATION
            JSONObject operationArticleCategoryTranslation = iphone
                .optJSONObject("ArticleCategoryTranslation");
            if (isUnavailable(operationArticleCategoryTranslation) == false) {
                JSONArray removal = operationArticleCategoryTranslation.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZARTICLECATEGORYTRANSLATION");
                JSONArray changes = operationArticleCategoryTranslation.optJSONArray("changes");
                applied &= addArticleCategoryTranslationRecords(changes, "ZARTICLECATEGORYTRANSLATION") || changes == null;
            }
            iphone.remove("ArticleCategoryTranslation");
            // ZArticle
            JSONObject operationArticle = iphone.optJSONObject("Article");
            if (isUnavailable(operationArticle) == false) {
                JSONArray removal = operationArticle.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZArticle");
                JSONArray changes = operationArticle.optJSONArray("changes");
                // Articles come after article categories, cities and guides, because
                // addArticleRecords needs all three pks.
                applied &= addArticleRecords(changes, "ZArticle") || changes == null;
            }
            iphone.remove("Article");

            // ZSubarticle
            JSONObject operationArticleSubarticle = iphone.optJSONObject("ArticleSubarticle");
            if (isUnavailable(operationArticleSubarticle) == false) {
                JSONArray removal = operationArticleSubarticle.optJSONArray("removals");
                // This removal also blanks ZSUPERARTICLE on the affected articles before the link
                // rows are deleted.
                removeArticleSubarticleRecords(removal, "ZSUBARTICLE");
                JSONArray changes = operationArticleSubarticle.optJSONArray("changes");
                // Sub-article links run after articles, because both the parent and the child are
                // looked up in ZARTICLE.
                applied &= addArticleSubarticleRecords(changes, "ZSUBARTICLE") || changes == null;
            }
            iphone.remove("ArticleSubarticle");

            // ZDescription
            JSONObject operationDescription = iphone.optJSONObject("Description");
            if (isUnavailable(operationDescription) == false) {
                JSONArray removal = operationDescription.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZDescription");
                JSONArray changes = operationDescription.optJSONArray("changes");
                // Descriptions come after attractions and articles, because each one attaches to
                // either pk.
                applied &= addDescriptionRecords(changes, "ZDescription") || changes == null;
            }
            iphone.remove("Description");
            // ZGraphic
            JSONObject operationGraphic = iphone.optJSONObject("Graphic");
            if (isUnavailable(operationGraphic) == false) {
                JSONArray removal = operationGraphic.optJSONArray("removals");
                // Graphic removals also delete the cached file for each id, looked up before the
                // row goes.
                removeGraphicRecords(removal, "ZGraphic");
                JSONArray changes = operationGraphic.optJSONArray("changes");
                applied &= addGraphicRecords(changes, "ZGraphic") || changes == null;
            }
            iphone.remove("Graphic");
            // ZGraphicCity
            JSONObject operationGraphicCity = iphone.optJSONObject("GraphicCity");
            if (isUnavailable(operationGraphicCity) == false) {
                JSONArray removal = operationGraphicCity.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZGraphicCity");
                JSONArray changes = operationGraphicCity.optJSONArray("changes");
                applied &= addGraphicCityRecords(changes, "ZGraphicCity") || changes == null;
            }
            iphone.remove("GraphicCity");
            // ZPeriodType
            JSONObject operationPeriodType = iphone.optJSONObject("PeriodType");
            if (isUnavailable(operationPeriodType) == false) {
                JSONArray removal = operationPeriodType.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZPeriodType");
                JSONArray changes = operationPeriodType.optJSONArray("changes");
                applied &= addPeriodTypeRecords(changes, "ZPeriodType") || changes == null;
            }
            iphone.remove("PeriodType");
            // ZPeriodTypeSubject
            JSONObject operationPeriodTypeSubject = iphone.optJSONObject("PeriodTypeSubject");
            if (isUnavailable(operationPeriodTypeSubject) == false) {
                JSONArray removal = operationPeriodTypeSubject.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZPeriodTypeSubject");
                JSONArray changes = operationPeriodTypeSubject.optJSONArray("changes");
                applied &= addPeriodTypeSubjectRecords(changes, "ZPeriodTypeSubject") || changes == null;
            }
            iphone.remove("PeriodTypeSubject");
            // ZSOURCE
            JSONObject operationModelSource = iphone.optJSONObject("ModelSource");
            if (isUnavailable(operationModelSource) == false) {
                JSONArray removalFromAPI = operationModelSource.optJSONArray("removals");
                removeRecordsWithIds(removalFromAPI, "ZSource");
                JSONArray changesFromAPI = operationModelSource.optJSONArray("changes");
                // ModelSource and PoiGuideSource both upsert into ZSource through the same helper,
                // matched by zidmtrip.
                applied &= addSourceRecords(changesFromAPI, "ZSource") || changesFromAPI == null;
            }
            iphone.remove("ModelSource");
            // ZSource
            JSONObject operationPoiGuideSource = iphone.optJSONObject("PoiGuideSource");
            if (isUnavailable(operationPoiGuideSource) == false) {
                JSONArray removalFromAPI = operationPoiGuideSource.optJSONArray("removals");
                removeRecordsWithIds(removalFromAPI, "ZSource");
                JSONArray changesFromAPI = operationPoiGuideSource.optJSONArray("changes");
                applied &= addSourceRecords(changesFromAPI, "ZSource") || changesFromAPI == null;
            }
            iphone.remove("PoiGuideSource");
            // ZAncillary
            JSONObject operationAncillary = iphone.optJSONObject("Ancillary");
            if (isUnavailable(operationAncillary) == false) {
                JSONArray removalAncillary = operationAncillary.optJSONArray("removals");
                removeRecordsWithIds(removalAncillary, "ZAncillary");
                JSONArray changesAncillary = operationAncillary.optJSONArray("changes");
                // Ancillaries need source type and subject pks, which were written earlier in the
                // walk.
                applied &= addAncillaryRecords(changesAncillary) || changesAncillary == null;
            }
            iphone.remove("Ancillary");
            // ZTag
            JSONObject operationTag = iphone.optJSONObject("Tag");
            if (isUnavailable(operationTag) == false) {
                JSONArray removal = operationTag.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZTag");
                JSONArray changes = operationTag.optJSONArray("changes");
                applied &= addTagRecords(changes) || changes == null;
            }
            iphone.remove("Tag");
            // ZModelTag
            JSONObject operationTagModel = iphone.optJSONObject("TagModel");
            if (isUnavailable(operationTagModel) == false) {
                JSONArray removal = operationTagModel.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZModelTag");
                JSONArray changes = operationTagModel.optJSONArray("changes");
                // Model tags come after tags, attractions, articles and descriptions, because each
                // link resolves one of them.
                applied &= addModelTagRecords(changes) || changes == null;
            }
            iphone.remove("TagModel");
            // ZTranslation
            JSONObject operationTranslation = iphone.optJSONObject("Translation");
            if (isUnavailable(operationTranslation) == false) {
                JSONArray removal = operationTranslation.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZTranslation");
                JSONArray changes = operationTranslation.optJSONArray("changes");
                // Translations come late because they attach to attractions, tags, period types,
                // operation hours, price categories, sort keys or ancillaries, which must already
                // exist.
                applied &= addTranslationRecords(changes) || changes == null;
            }
            iphone.remove("Translation");
            // ZGUIDESCREENITEM
            JSONObject operationScreenItem = iphone.optJSONObject("ScreenItem");
            if (isUnavailable(operationScreenItem) == false) {
                JSONArray removal = operationScreenItem.optJSONArray("removals");
                removeRecordsWithIds(removal, "ZGUIDESCREENITEM");
                JSONArray changes = operationScreenItem.optJSONArray("changes");
                // Screen items come last because they can link to guides, subjects, categories,
                // article categories or ancillaries.
                applied &= addScreenItemRecords(changes, "ZGUIDESCREENITEM") || changes == null;
            }
            iphone.remove("ScreenItem");

            // The timestamp is stored only when the run was not stopped and every batch succeeded.
            // Otherwise the next buildRequestBody still sends the old data_timestamp, and the
            // server's response can hold the same changes again.
            if (running && applied) {
                database.setUpdateTimestamp(updateMillis);
            }
            // A stopped run can still return true here, even though the timestamp was not saved.
            success = applied;
        } catch (Exception e) {
            // An exception from removeRecordsWithIds or from a removal step lands here. It leaves
            // success false and skips the remaining sections and the timestamp.
            AppUtils.logException(e, false);
        }
        return success;
    }

    /**
     * True when there is nothing to apply for an operation
     */
    private boolean isUnavailable(JSONObject operation) {
        // A null database after reset makes every section look empty, so nothing is touched.
        return operation == null || database == null;
    }

    /**
     * Apply removals and changes of a city area like operation
     *
     * @return False if its changes were not applied, true otherwise
     */
    private boolean applyCityAreaOperation(JSONObject operation, String operationName) {
        // A missing section returns true, so it never clears applied.
        if (!isUnavailable(operation)) {
            removeRecordsWithIds(operation.optJSONArray("removals"), operationName);
            // optJSONArray is read again for the null test, so a section with only removals still
            // counts as applied.
            return addCityAreaRecords(operation.optJSONArray("changes"), operationName)
                || operation.optJSONArray("changes") == null;
        }
        return true;
    }

    /**
     * Add ZGUIDESCREENITEM values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addScreenItemRecords(JSONArray jArray, String operationName) {
        // A null array returns false, and the caller's null term turns that into success.
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayScreenItem ");
            try {
                // The transaction is opened inside try, so the finally block runs finishSync on
                // every exit, including the early stop return.
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    // Stopping mid-batch returns true. finishSync still commits the rows already
                    // written, and the batch counts as applied.
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    String idmtrip;
                    String specific;
                    // Array entries that are not JSON objects are skipped.
                    if (object != null) {
                        values.clear();
                        idmtrip = object.optString("id");
                        values.put("zidmtrip", idmtrip);
                        // item_name is written only when it is not blank, so an update without it
                        // keeps the stored ZSPECIFIC. For Specific items it also chooses the fixed
                        // subject below.
                        specific = object.optString("item_name");
                        if (!AppUtils.isBlankString(specific)) {
                            values.put("ZSPECIFIC", specific);
                        }
                        // A missing position is stored as 0 by optInt.
                        values.put("Zposition", object.optInt("position"));
                        // pk_guide stays 0 unless a branch resolves it, and the guard at the end
                        // then skips the row.
                        int pk_guide = 0;
                        String modelType = object.optString("model_type");
                        // For Subject items, getPrimaryKeys resolves the guide pk into ids[0] and
                        // the subject pk into ids[1]. Only the guide key is checked before
                        // writing.
                        if ("Subject".equalsIgnoreCase(modelType)) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                "zguide", "ZSUBJECT"
                            }, new int[] {
                                object.optInt("guide_id"), object.optInt("model_id")
                            });
                            // A null result or an unknown guide skips the item, and continue moves
                            // on to the next one.
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            }
                            pk_guide = ids[0];
                            values.put("ZSUBJECT", ids[1]);
                        } else if ("Category".equalsIgnoreCase(modelType)) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                "zguide", "ZCATEGORY"
                            }, new int[] {
                                object.optInt("guide_id"), object.optInt("model_id")
                            });
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            }
                            pk_guide = ids[0];
                            values.put("ZCATEGORY", ids[1]);
                        } else if ("ArticleCategory".equalsIgnoreCase(modelType)) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                "zguide", "ZARTICLECATEGORY"
                            }, new int[] {
                                object.optInt("guide_id"), object.optInt("model_id")
                            });
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            }
                            pk_guide = ids[0];
                            values.put("ZARTICLECATEGORY", ids[1]);
                        } else if ("Specific".equalsIgnoreCase(modelType)) {
                            if ("booking_hotel".equalsIgnoreCase(specific)) {
                                int[] ids = database.getPrimaryKeys(new String[] {
                                    "zguide", "ZSUBJECT"
                                }, new int[] {
                                    object.optInt("guide_id"), 900008
                                });
                                if (ids == null || ids[0] <= 0) {
                                    continue;
                                }
                                pk_guide = ids[0];
                                // The lower-case key zsubject names the same column as ZSUBJECT
                                // above, because SQLite column names are not case-sensitive.
                                values.put("zsubject", ids[1]);
                            } else if ("add_place".equalsIgnoreCase(specific)) {
                                int[] ids = database.getPrimaryKeys(new String[] {
                                    "zguide", "ZSUBJECT"
                                }, new int[] {
                                    object.optInt("guide_id"), 900006
                                });
                                if (ids == null || ids[0] <= 0) {
                                    continue;
                                }
                                pk_guide = ids[0];
                                values.put("zsubject", ids[1]);
                            } else if ("more_guides".equalsIgnoreCase(specific)) {
                                int[] ids = database.getPrimaryKeys(new String[] {
                                    "zguide", "ZSUBJECT"
                                }, new int[] {
                                    object.optInt("guide_id"), 900007
                                });
                                if (ids == null || ids[0] <= 0) {
                                    continue;
                                }
                                pk_guide = ids[0];
                                values.put("zsubject", ids[1]);
                            } else {
                                // Any other Specific name resolves only the guide, and the row
                                // keeps no subject link.
                                pk_guide = database.findPkOfIdmtrip(object.optInt("guide_id"),
                                    "zguide");
                            }
                            if (!AppUtils.isBlankString(specific)) {
                                values.put("ZSPECIFIC", specific);
                            }
                        } else if ("Ancillary".equalsIgnoreCase(modelType)) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                "zguide", "ZAncillary"
                            }, new int[] {
                                object.optInt("guide_id"), object.optInt("model_id")
                            });
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            }
                            pk_guide = ids[0];
                            values.put("ZANCILLIARY", ids[1]);
                        } else {
                            // Unknown model types resolve only the guide pk, so the row links to a
                            // guide alone.
                            pk_guide = database.findPkOfIdmtrip(object.optInt("guide_id"), "zguide");
                        }

                        // Items whose guide did not resolve are dropped here.
                        if (pk_guide > 0) {
                            values.put("zguide", pk_guide);
                            // ZISACTIVE is set to 1 on every write, so an item that was
                            // deactivated earlier becomes active again.
                            values.put("ZISACTIVE", "1");
                            // This is an upsert: update by remote id, and insert only when no row
                            // matched.
                            if (database.updateRows(operationName, "zidmtrip=?", values,
                                new String[] {
                                    idmtrip
                                }) == 0) {
                                database.insert(operationName, values);
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                // Any Throwable, even an Error, returns false without logging. The finally block
                // still runs finishSync on the rows written before it.
                return false;
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZTRANSLATION values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addTranslationRecords(JSONArray jArray) {
        // One table holds translations for several model types. zmodeltype tells them apart, and
        // each type links through its own parent column.
        final String tableName = "ztranslation";
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayTranslation");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject o = jArray.optJSONObject(i);
                    // values is cleared before the null check, so a skipped entry leaves nothing
                    // behind.
                    values.clear();
                    if (o != null) {
                        String modelType = o.optString("model_type");
                        int zidmtrip = o.optInt("id");
                        values.put("zidmtrip", zidmtrip);
                        values.put("zname", o.optString("name"));
                        values.put("zmodeltype", modelType);

                        // For each known type, getIdsForTable is given the model and language ids.
                        // The first entry is used as the local parent pk and the second as the
                        // language code. Any other model_type falls through every branch, and its
                        // row is not written.
                        if ("Poi".equalsIgnoreCase(modelType)) {
                            Object[] ids = database.getIdsForTable("ZATTRACTION",
                                o.optInt("model_id"), o.optInt("language_id"));
                            // A null result, a blank pk or a pk of 0 or less skips the
                            // translation. Integer.valueOf throws on a non-numeric pk, which ends
                            // the batch in the catch.
                            if (ids == null || AppUtils.isBlankString(ids[0].toString())
                                || Integer.valueOf(ids[0].toString()) <= 0) {
                                continue;
                            }
                            int pk = Integer.valueOf(ids[0].toString());
                            if (pk > 0) {
                                String lang = ids[1].toString();
                                values.put("zlanguage", lang);
                                values.put("ZATTRACTION", pk);
                                // The match has two steps: first by remote id and language, then
                                // by parent pk and language. For zidmtrip 55, pk 12 and language
                                // "fr", a row with ZATTRACTION 12 and "fr" but no such remote id
                                // is updated and gains 55 instead of being duplicated. Only when
                                // both updates match nothing is a row inserted.
                                if (database.updateRows(tableName, "zidmtrip=? and zlanguage=?",
                                    values, new String[] {
                                        String.valueOf(zidmtrip), lang
                                    }) == 0
                                    && database.updateRows(tableName, "ZATTRACTION=? and zlanguage=?",
                                        values, new String[] {
                                            String.valueOf(pk), lang
                                        }) == 0) {
                                    database.insert(tableName, values);
                                }
                            }
                        } else if ("Tag".equalsIgnoreCase(modelType)) {
                            Object[] ids = database.getIdsForTable("ZTAG", o.optInt("model_id"),
                                o.optInt("language_id"));
                            if (ids == null || AppUtils.isBlankString(ids[0].toString())
                                || Integer.valueOf(ids[0].toString()) <= 0) {
                                continue;
                            }
                            int pk = Integer.valueOf(ids[0].toString());
                            if (pk > 0) {
                                String lang = ids[1].toString();
                                values.put("zlanguage", lang);
                                values.put("ZTAG", pk);
                                // Tags use the same two-step match through the ZTAG column.
                                if (database.updateRows(tableName, "zidmtrip=? and zlanguage=?",
                                    values, new String[] {
                                        String.valueOf(zidmtrip), lang
                                    }) == 0
                                    && database.updateRows(tableName, "ZTAG=? and zlanguage=?",
                                        values, new String[] {
                                            String.valueOf(pk), lang
                                        }) == 0) {
                                    database.insert(tableName, values);
                                }
                            }
                        } else if ("PeriodType".equalsIgnoreCase(modelType)) {
                            Object[] ids = database.getIdsForTable("ZPERIODTYPE",
                                o.optInt("model_id"), o.optInt("language_id"));
                            if (ids == null || AppUtils.isBlankString(ids[0].toString())
                                || Integer.valueOf(ids[0].toString()) <= 0) {
                                continue;
                            }
                            int pk = Integer.valueOf(ids[0].toString());
                            if (pk > 0) {
                                String lang = ids[1].toString();
                                values.put("zlanguage", lang);
                                values.put("ZPERIODTYPE", pk);
                                // Period types use the same two-step match through ZPERIODTYPE.
                                if (database.updateRows(tableName, "zidmtrip=? and zlanguage=?",
                                    values, new String[] {
                                        String.valueOf(zidmtrip), lang
                                    }) == 0
                                    && database.updateRows(tableName, "ZPERIODTYPE=? and zlanguage=?",
                                        values, new String[] {
                                            String.valueOf(pk), lang
                                        }) == 0) {
                                    database.insert(tableName, values);
                                }
                            }
                        } else if ("OperationHour".equalsIgnoreCase(modelType)) {
                            Object[] ids = database.getIdsForTable("ZOPERATIONHOUR",
                                o.optInt("model_id"), o.optInt("language_id"));
                            if (ids == null || AppUtils.isBlankString(ids[0].toString())
                                || Integer.valueOf(ids[0].toString()) <= 0) {
                                continue;
                            }
                            int pk = Integer.valueOf(ids[0].toString());
                            if (pk > 0) {
                                String lang = ids[1].toString();
                                values.put("zlanguage", lang);
                                values.put("ZOPERATIONHOUR", pk);
                                // Operation hours look up the ZOPERATIONHOUR table and link
                                // through the ZOPERATIONHOUR column.
                                if (database.updateRows(tableName, "zidmtrip=? and zlanguage=?",
                                    values, new String[] {
                                        String.valueOf(zidmtrip), lang
                                    }) == 0
                                    && database.updateRows(tableName, "ZOPERATIONHOUR=? and zlanguage=?",
                                        values, new String[] {
                                            String.valueOf(pk), lang
                                        }) == 0) {
                                    database.insert(tableName, values);
                                }
                            }
                        } else if ("PoiPriceCategory".equalsIgnoreCase(modelType)) {
                            Object[] ids = database.getIdsForTable("ZPOIPRICECATEGORY",
                                o.optInt("model_id"), o.optInt("language_id"));
                            if (ids == null || AppUtils.isBlankString(ids[0].toString())
                                || Integer.valueOf(ids[0].toString()) <= 0) {
                                continue;
                            }
                            int pk = Integer.valueOf(ids[0].toString());
                            if (pk > 0) {
                                String lang = ids[1].toString();
                                values.put("zlanguage", lang);
                                values.put("ZPOIPRICECATEGORY", pk);
                                // Price-category links use the same two-step match through
                                // ZPOIPRICECATEGORY.
                                if (database.updateRows(tableName, "zidmtrip=? and zlanguage=?",
                                    values, new String[] {
                                        String.valueOf(zidmtrip), lang
                                    }) == 0
                                    && database.updateRows(tableName, "ZPOIPRICECATEGORY=? and zlanguage=?",
                                        values, new String[] {
                                            String.valueOf(pk), lang
                                        }) == 0) {
                                    database.insert(tableName, values);
                                }
                            }
                        } else if ("SortKey".equalsIgnoreCase(modelType)) {
                            Object[] ids = database.getIdsForTable("ZSORTKEY", o.optInt("model_id"),
                                o.optInt("language_id"));
                            if (ids == null || AppUtils.isBlankString(ids[0].toString())
                                || Integer.valueOf(ids[0].toString()) <= 0) {
                                continue;
                            }
                            int pk = Integer.valueOf(ids[0].toString());
                            if (pk > 0) {
                                String lang = ids[1].toString();
                                values.put("zlanguage", lang);
                                values.put("ZSORTKEY", pk);
                                // Sort keys use the same two-step match through ZSORTKEY.
                                if (database.updateRows(tableName, "zidmtrip=? and zlanguage=?",
                                    values, new String[] {
                                        String.valueOf(zidmtrip), lang
                                    }) == 0
                                    && database.updateRows(tableName, "ZSORTKEY=? and zlanguage=?",
                                        values, new String[] {
                                            String.valueOf(pk), lang
                                        }) == 0) {
                                    database.insert(tableName, values);
                                }
                            }
                        } else if ("Ancillary".equalsIgnoreCase(modelType)) {
                            Object[] ids = database.getIdsForTable("ZAncillary",
                                o.optInt("model_id"), o.optInt("language_id"));
                            if (ids == null || AppUtils.isBlankString(ids[0].toString())
                                || Integer.valueOf(ids[0].toString()) <= 0) {
                                continue;
                            }
                            int pk = Integer.valueOf(ids[0].toString());
                            if (pk > 0) {
                                String lang = ids[1].toString();
                                values.put("zlanguage", lang);
                                // Ancillaries link through the ZANCILLIARY column, the same
                                // spelling addScreenItemRecords uses.
                                values.put("ZANCILLIARY", pk);
                                if (database.updateRows(tableName, "zidmtrip=? and zlanguage=?",
                                    values, new String[] {
                                        String.valueOf(zidmtrip), lang
                                    }) == 0
                                    && database.updateRows(tableName, "ZANCILLIARY=? and zlanguage=?",
                                        values, new String[] {
                                            String.valueOf(pk), lang
                                        }) == 0) {
                                    database.insert(tableName, values);
                                }
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                // Errors are logged, and the method falls through to return false, which clears
                // applied in the caller.
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZCITYTRANSLATION values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addCityTranslationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayCityTranslation");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        String idmtrip = object.optString("id");
                        values.put("zidmtrip", idmtrip);
                        // The language comes straight from the lang field, not from a language id
                        // lookup.
                        String lang = object.optString("lang");
                        values.put("ZLANGUAGE", lang);
                        values.put("ZNAME", object.optString("name"));

                        // findPkInTable turns the remote city id into the local ZCITY pk.
                        values.put("ZCITY",
                            database.findPkInTable(object.optString("city_id"), "ZCITY"));
                        // The language is matched with LIKE, which SQLite compares without regard
                        // to ASCII case, so "FR" updates an "fr" row.
                        if (database.updateRows(operationName,
                            "zidmtrip=? and ZLANGUAGE like ?", values, new String[] {
                                idmtrip, lang
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                return false;
            } finally {
                // The transaction is committed and ended directly instead of through finishSync,
                // so values is not cleared here. The next batch clears it before each record.
                if (database != null) {
                    database.commitTransaction();
                    database.endTransaction();
                }
            }
        }
        return false;
    }

    /**
     * Add ZGuideTRANSLATION values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addGuideTranslationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayGuideTranslation ");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        String idmtrip = object.optString("id");
                        values.put("zidmtrip", idmtrip);
                        String lang = object.optString("lang");
                        values.put("ZLANGUAGE", lang);
                        values.put("ZNAME", object.optString("name"));
                        // The guide pk is looked up from guide_id. A translation for an unknown
                        // guide still gets written with whatever pk the lookup returns.
                        values.put("ZGUIDE",
                            database.findPkInTable(object.optString("guide_id"), "ZGUIDE"));
                        if (database.updateRows(operationName,
                            "zidmtrip=? and ZLANGUAGE like ?", values, new String[] {
                                idmtrip, lang
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                return false;
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZSUBJECTTRANSLATION values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addSubjectTranslationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArraySubjectTranslation ");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        String idmtrip = object.optString("id");
                        values.put("zidmtrip", idmtrip);
                        String lang = object.optString("lang");
                        values.put("ZLANGUAGE", lang);
                        values.put("ZNAME", object.optString("name"));
                        // The subject pk is kept in a local variable because the fallback match
                        // below builds it into the SQL.
                        int pk_subject = database.findPkInTable(object.optString("subject_id"),
                            "ZSUBJECT");
                        values.put("ZSUBJECT", pk_subject);
                        if (database.updateRows(operationName,
                            "zidmtrip=? and ZLANGUAGE like ?", values, new String[] {
                                idmtrip, lang
                            }) == 0) {
                            // The fallback matches by subject pk and language, so a translation
                            // stored without this remote id is updated and gains it. The pk is
                            // written into the SQL as an int, for example "zsubject=7 and
                            // ZLANGUAGE like ?".
                            if (database.updateRows(operationName,
                                "zsubject=" + pk_subject + " and ZLANGUAGE like ?",
                                values, new String[] {
                                    lang
                                }) == 0) {
                                database.insert(operationName, values);
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                return false;
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZARTICLECATEGORYTRANSLATION values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addArticleCategoryTranslationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayArticleCategoryTranslation ");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        String idmtrip = object.optString("id");
                        values.put("zidmtrip", idmtrip);
                        String lang = object.optString("lang");
                        values.put("ZLANGUAGE", lang);
                        values.put("ZNAME", object.optString("name"));
                        // The article category pk is looked up from article_category_id and stored
                        // in ZARTICLECATEGORY.
                        int pk_articlecategory = database.findPkInTable(
                            object.optString("article_category_id"), "ZARTICLECATEGORY");
                        values.put("ZARTICLECATEGORY", pk_articlecategory);
                        // The match uses remote id and language, in the same way as the city and
                        // guide translations.
                        if (database.updateRows(operationName,
                            "zidmtrip=? and ZLANGUAGE like ?", values, new String[] {
                                idmtrip, lang
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                return false;
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZSourceType values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addSourceTypeRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArraySourceType");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        int zidmtrip = object.optInt("id");
                        values.put("zidmtrip", zidmtrip);
                        values.put("zname", object.optString("name"));
                        // The visible flag is stored as 1 or 0. A missing key reads as false and
                        // stores 0.
                        values.put("ZVISIBLE", object.optBoolean("visible") ? 1 : 0);
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                String.valueOf(zidmtrip)
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZGraphicCity values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addGraphicCityRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayGraphicCity");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        // getPrimaryKeys resolves each remote id against the table at the same
                        // index. Here ids[0] is the city pk and ids[1] the graphic pk.
                        int[] ids = database.getPrimaryKeys(new String[] {
                            "zcity", "zgraphic"
                        }, new int[] {
                            object.optInt("city_id"), object.optInt("graphic_id")
                        });
                        if (ids == null) {
                            continue;
                        }
                        int city = ids[0];
                        int graphic = ids[1];
                        // Both pks must be positive, otherwise the link is skipped without a
                        // write.
                        if (city > 0 && graphic > 0) {
                            values.put("zcity", city);
                            values.put("zgraphic", graphic);
                            int zidmtrip = object.optInt("id");
                            values.put("zidmtrip", zidmtrip);
                            if (database.updateRows(operationName, "zidmtrip=?", values,
                                new String[] {
                                    String.valueOf(zidmtrip)
                                }) == 0) {
                                database.insert(operationName, values);
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZArticleCategory values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addArticleCategoryRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayArticleCategory");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        values.put("zname", object.optString("name"));
                        values.put("zidmtrip", idmtrip);
                        // ZISACTIVE is stored as the text "1", so an existing article category
                        // becomes active again.
                        values.put("ZISACTIVE", "1");
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZArticle values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addArticleRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayArticle");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        // Three remote ids resolve into ids[0] (article category), ids[1] (city)
                        // and ids[2] (guide). Only a null result skips the article.
                        int[] ids = database.getPrimaryKeys(new String[] {
                            "ZARTICLECATEGORY", "ZCITY", "ZGUIDE"
                        }, new int[] {
                            object.optInt("article_category_id"), object.optInt("city_id"),
                            object.optInt("guide_id")
                        });
                        if (ids == null) {
                            continue;
                        }
                        String idmtrip = object.optString("id");
                        values.put("zarticlecategory", ids[0]);
                        values.put("zcity", ids[1]);
                        // The position is stored as the text of the JSON value, taken with
                        // optString.
                        values.put("zposition", object.optString("position"));
                        values.put("zidmtrip", idmtrip);
                        values.put("zguide", ids[2]);

                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZSUBARTICLE values and link the sub articles to their parent entry
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addArticleSubarticleRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayArticleSubarticle");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        // Both ids are looked up in ZARTICLE. ids[0] is the parent article and
                        // ids[1] the sub-article.
                        int[] ids = database.getPrimaryKeys(new String[] {
                            "ZARTICLE", "ZARTICLE"
                        }, new int[] {
                            object.optInt("article_id"), object.optInt("sub_article_id")
                        });
                        if (ids == null) {
                            continue;
                        }
                        int idmtrip = object.optInt("id");
                        values.put("ZPARENT", ids[0]);
                        values.put("ZSUBARTICLE", ids[1]);
                        values.put("zidmtrip", idmtrip);
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                String.valueOf(idmtrip)
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                        // After the link row is saved, values is rebuilt to hold only
                        // ZSUPERARTICLE, so the next update changes no other column.
                        values.clear();
                        // The link row's own local pk is stored as the sub-article's
                        // ZSUPERARTICLE. removeArticleSubarticleRecords clears this before it
                        // deletes the link rows.
                        values.put("ZSUPERARTICLE", database.findPkOfIdmtrip(idmtrip, "ZSUBARTICLE"));
                        // The sub-article is matched by its remote id from the JSON, not by the pk
                        // resolved above.
                        database.updateRows("ZARTICLE", "zidmtrip=?", values, new String[] {
                            object.optString("sub_article_id")
                        });
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZDescription values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addDescriptionRecords(JSONArray jArray, String operationName) {
        String idmtrip = null;
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayDescription");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject o = jArray.optJSONObject(i);
                    values.clear();

                    if (o != null) {
                        idmtrip = o.optString("id");
                        values.put("zidmtrip", idmtrip);

                        // getEntityIds takes the poi, article and language ids. Entry 0 is used as
                        // the attraction pk, entry 1 as the article pk and entry 2 as the
                        // language.
                        Object[] primaryKeys = database.getEntityIds(o.optInt("poi_id"),
                            o.optInt("article_id"), o.optInt("language_id"));
                        // A null result skips the description without any write.
                        if (primaryKeys != null) {
                            int pk = Integer.valueOf(primaryKeys[0].toString());
                            // zattraction is written only when positive, so a description that
                            // belongs to an article leaves that column unset.
                            if (pk > 0) {
                                values.put("zattraction", pk);
                            }
                            // The language is written only when the lookup found one.
                            if (primaryKeys[2] != null) {
                                values.put("zlanguage", primaryKeys[2].toString());
                            }

                            values.put("ztexthtml", o.optString("text_html"));
                            values.put("zexternallink", o.optString("external_link"));
                            // Like the attraction pk, the article pk is written only when
                            // positive.
                            Integer pkArticle = Integer.valueOf(primaryKeys[1].toString());
                            if (pkArticle > 0) {
                                values.put("zarticle", pkArticle);
                            }
                            // The subject text is stored, and a missing value becomes an empty
                            // string.
                            values.put("zsubject", AppUtils2.defaultIfEmpty(o.optString("subject"), ""));

                            if (database.updateRows(operationName, "zidmtrip=?", values,
                                new String[] {
                                    idmtrip
                                }) == 0) {
                                database.insert(operationName, values);
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZRegionType values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addRegionTypeRecords(JSONArray jArray, String operationName) {
        int zidmtrip = -1;
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayRegionType");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject o = jArray.optJSONObject(i);
                    values.clear();
                    if (o != null) {
                        // importance is written only when the key is present, so an update without
                        // it keeps the stored value instead of being set to 0 by optInt.
                        if (o.has("importance")) {
                            values.put("ZIMPORTANCE", o.optInt("importance"));
                        }
                        values.put("zname", o.optString("name"));
                        values.put("ZPRODUCT_SKU", o.optString("product_sku"));
                        zidmtrip = o.optInt("id");
                        values.put("zidmtrip", zidmtrip);
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                String.valueOf(zidmtrip)
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Update ZGUIDE values, stops at the first guide that is not yet known
     *
     * @return True if all guides got updated, false otherwise
     */
    private boolean addGuideRecords(JSONArray jArray, String operationName) {
        String zidmtrip = null;
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayGuide");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        zidmtrip = object.optString("id");
                        values.put("zname", object.optString("name"));
                        values.put("ZSKU", object.optString("product_sku"));
                        // The is_container text is normalised by AppUtils2. A blank result leaves
                        // ZISCONTAINER unchanged.
                        String isContainer = AppUtils2.normalizeBoolean(object.optString("is_container"));
                        if (!AppUtils.isBlankString(isContainer)) {
                            values.put("ZISCONTAINER", isContainer);
                        }
                        // There is no insert path here: guides must already exist locally. The
                        // first unknown guide returns false, the rows updated before it are still
                        // committed in finally, and applied becomes false.
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                zidmtrip
                            }) == 0) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZCITY values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addCityRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayCity");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        // Three lookups give ids[0] (guide), ids[1] (currency) and ids[2]
                        // (country).
                        int[] ids = database.getPrimaryKeys(new String[] {
                            "zguide", "ZCURRENCY", "zcountry"
                        }, new int[] {
                            object.optInt("guide_id"), object.optInt("currency_id"),
                            object.optInt("country_id")
                        });
                        if (ids == null) {
                            continue;
                        }
                        int guide = ids[0];
                        // A city is written only when its guide resolves. Currency and country pks
                        // are stored as returned.
                        if (guide > 0) {
                            values.put("zguide", guide);
                        } else {
                            continue;
                        }
                        String idmtrip = object.optString("id");
                        values.put("zname", object.optString("name"));
                        // The explicit default makes a missing position store 0.
                        values.put("zposition", object.optInt("position", 0));
                        values.put("zidmtrip", idmtrip);
                        values.put("zproductsku", object.optString("product_sku"));
                        // The booking-sync flag is normalised by AppUtils2 before it is stored.
                        values.put("ZSYNCWITHBOOKINGCOM", AppUtils2.normalizeBoolean(
                            object.optString("sync_with_booking_com")));
                        values.put("zidmtrip", idmtrip);
                        values.put("ZCURRENCY", ids[1]);
                        values.put("zcountry", ids[2]);
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZCATEGORYTRANSLATION values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addCategoryTranslationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayTranslationCategory");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        String lang = object.optString("lang");
                        String name = object.optString("name");
                        values.put("zname", name);
                        values.put("zlanguage", lang);
                        values.put("zidmtrip", idmtrip);
                        // getCategoryPk returns the pk as a String, and it is used for both the
                        // column and the match below.
                        String cat_id = database.getCategoryPk(object.optString("category_id"));
                        values.put("ZCATEGORY", cat_id);
                        // The match takes this remote id, or a row with no remote id yet for the
                        // same category and language, so a translation created locally gains the
                        // remote id instead of being duplicated.
                        if (database.updateRows(operationName,
                            "zidmtrip=? or (zidmtrip is null and zcategory = ? and zlanguage like ?)",
                            values, new String[] {
                                idmtrip, String.valueOf(cat_id), lang
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZCATEGORY values and rename the category translation of the current language
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addCategoryRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayCategory");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        String name = object.optString("name");
                        values.put("zname", name);
                        values.put("zidmtrip", idmtrip);
                        // The subject pk is looked up from subject_id.
                        values.put("zsubject",
                            database.findPkInTable(object.optString("subject_id"), "zsubject"));
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                        // values is rebuilt so that only the name is copied into the translation
                        // table.
                        values.clear();
                        values.put("zname", name);
                        // The current-language translation of this category takes the new base
                        // name. A CategoryTranslation change later in the same update can
                        // overwrite it.
                        database.updateRows("ZCATEGORYTRANSLATION",
                            "zcategory = ? and zlanguage like ?", values, new String[] {
                                String.valueOf(database.getCategoryPk(idmtrip)),
                                String.valueOf(database.getCurrentLanguageCode())
                            });
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZSUBJECT values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addSubjectRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArraySubject");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String zidmtrip = object.optString("id");
                        values.put("zname", object.optString("name"));
                        values.put("zidmtrip", zidmtrip);
                        values.put("zposition", object.optString("position"));
                        // A non-blank color_from gets a leading "#", for example "ff8800" becomes
                        // "#ff8800". A blank one leaves ZA_MAINCOLOR unchanged.
                        String colorFrom = object.optString("color_from");
                        if (!AppUtils.isBlankString(colorFrom)) {
                            values.put("ZA_MAINCOLOR", "#" + colorFrom);
                        }
                        // The icon colour is always written as white, whatever the server sends.
                        values.put("ZA_ICONCOLOR", "#ffffff");
                        // The symbol is read as an int and converted by MtripUtils.hexToChar
                        // before it is stored.
                        values.put("zsymbol", MtripUtils.hexToChar(object.optInt("symbol")));
                        // The display flags become 1 or 0, and a missing flag counts as false.
                        values.put("ZSHOW_ON_MAP", object.optBoolean("show_on_map") ? 1 : 0);
                        values.put("ZSHOW_PICTURE", object.optBoolean("show_picture") ? 1 : 0);
                        values.put("ZSHOW_RATING ", object.optBoolean("show_rating") ? 1 : 0);
                        values.put("ZIS_IN_GENIUS_FAV", object.optBoolean("is_in_genius_fav") ? 1 : 0);
                        values.put("ZTYPE", object.optString("subject_type"));
                        // zactive is set to 1 on every write, so a subject deactivated earlier
                        // becomes active again.
                        values.put("zactive", "1");
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                zidmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZCITYAREA values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addCityAreaRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayCityArea");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        values.put("zname", object.optString("name"));
                        values.put("zidmtrip", idmtrip);
                        // The city pk is looked up from city_id. The same helper serves both
                        // ZCITYAREA and ZBoundingBox.
                        values.put("zcity",
                            database.findPkInTable(object.optString("city_id"), "zcity"));
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZPERIODTYPE values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPeriodTypeRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPeriodType");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        values.put("zname", object.optString("name"));
                        // The accommodation flag comes from a case-insensitive name match, so
                        // "accommodation" also stores 1 and any other name stores 0.
                        if (object.optString("name").equalsIgnoreCase("Accommodation")) {
                            values.put("ZISACCOMMODATION", 1);
                        } else {
                            values.put("ZISACCOMMODATION", 0);
                        }
                        // max_items of exactly 1 sets ZCLOSEADDAFTERSELECTION. A missing value
                        // reads as 0 and stores 0.
                        if (object.optInt("max_items") == 1) {
                            values.put("ZCLOSEADDAFTERSELECTION", 1);
                        } else {
                            values.put("ZCLOSEADDAFTERSELECTION", 0);
                        }
                        values.put("ZPOSITION", object.optInt("position"));
                        values.put("zidmtrip", idmtrip);
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Update ZCURRENCY values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addCurrencyRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayCurrency");
            // beginTransaction is called before the try here, so an exception from it bypasses
            // finishSync.
            database.beginTransaction();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        values.put("zidmtrip", object.optString("id"));
                        values.put("zrate", object.optString("rate"));
                        values.put("zsymbol", object.optString("symbol"));
                        values.put("zname", object.optString("name"));
                        values.put("zlongname", object.optString("long_name"));
                        // This is update only: currencies not yet in the table are not inserted,
                        // and the row count is not checked.
                        database.updateRows(operationName, "zidmtrip=?", values, new String[] {
                            "" + object.optInt("id")
                        });
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZSORTKEY values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addSortKeyRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArraySortKey");
            database.beginTransaction();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        // Entries without a SortKey field are skipped. The field's text is stored
                        // as ZSORTKEY, and the numeric id becomes zidmtrip, for example id 3
                        // becomes "3".
                        String idmsort = object.optString("SortKey");
                        if (AppUtils.isBlankString(idmsort)) {
                            continue;
                        }
                        values.put("zidmtrip", "" + object.optInt("id"));
                        values.put("zname", object.optString("name"));
                        values.put("ZSORTKEY", idmsort);
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                "" + object.optInt("id")
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZCITYAREATRANSLATION values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addCityAreaTranslationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayCityAreaTranslation");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        String idmtrip = object.optString("id");
                        values.put("zidmtrip", idmtrip);
                        values.put("ZLANGUAGE", object.optString("lang"));
                        values.put("ZNAME", object.optString("name"));
                        // The city area pk is looked up from city_area_id.
                        values.put("ZCITYAREA",
                            database.findPkInTable(object.optString("city_area_id"), "ZCITYAREA"));
                        // The match uses remote id and language with LIKE, which ignores ASCII
                        // case.
                        if (database.updateRows(operationName, "zidmtrip=? and ZLANGUAGE like ?",
                            values, new String[] {
                                idmtrip, object.optString("lang")
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                return false;
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZFacilityTypeTranslation values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addFacilityTypeTranslationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayFacilityTypeTranslation");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        values.put("zlanguage", object.optString("lang"));
                        values.put("zname", object.optString("name"));
                        values.put("zidmtrip", idmtrip);
                        // The facility type pk is looked up. The match uses only the remote id,
                        // because each translation has its own id.
                        values.put("ZFACILITYTYPE", database
                            .findPkInTable(object.optString("facility_type_id"), "ZFACILITYTYPE"));
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZPriceCategoryLabel values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPriceCategoryLabelRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPriceCategoryLabel");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        // The language code is looked up from language_id instead of being sent as
                        // text.
                        values.put("zlanguage",
                            database.getLanguageCode(object.optString("language_id")));
                        values.put("zname", object.optString("name"));
                        values.put("zidmtrip", idmtrip);
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZPRICECATEGORY values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPriceCategoryRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPriceCategory");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        values.put("zname", object.optString("name"));
                        values.put("zidmtrip", idmtrip);
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZFacilityType values
     *
     * @return False if an insertion or the operation failed, true otherwise
     */
    private boolean addFacilityTypeRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayFacilityType");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        // Only the remote id is stored for a facility type, so the row exists for
                        // others to link to.
                        values.put("zidmtrip", object.optInt("id"));
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                "" + object.optInt("id")
                            }) == 0 && database.insert(operationName, values) == -1L) {
                            new StringBuilder("error updating ").append(operationName).append(" : zidmtrip=?");
                            return false;
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZLANGUAGE values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addLanguageRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayLanguage");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        values.put("zidmtrip", idmtrip);
                        values.put("zcode", object.optString("code"));
                        values.put("zname", object.optString("name"));
                        values.put("zposition", object.optString("position"));
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZHotelFacility values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addHotelFacilityRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayHotelFacility");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        values.put("zidmtrip", idmtrip);
                        // The facility type pk is looked up from facility_type_id and stored with
                        // the hotel facility.
                        values.put("ZFACILITYTYPE", database
                            .findPkInTable(object.optString("facility_type_id"), "ZFACILITYTYPE"));

                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZHotelFacilityTranslation values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addHotelFacilityTranslationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayHotelFacilityTranslation");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        String idmtrip = object.optString("id");
                        values.put("zlanguage", object.optString("lang"));
                        values.put("zname", object.optString("name"));
                        values.put("zidmtrip", idmtrip);
                        // The hotel facility pk is looked up from hotel_facility_id.
                        values.put("ZHOTELFACILITY", database
                            .findPkInTable(object.optString("hotel_facility_id"), "ZHOTELFACILITY"));
                        if (database.updateRows(operationName, "zidmtrip=?", values,
                            new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZPICTURE values
     *
     * @return False if the operation failed, true otherwise
     */
    private boolean addPictureRecords(JSONArray jArray) {
        if (jArray != null) {
            new DebugLog(
                "Synchronisation.addRecordsWithArrayPicture " + ((jArray != null) ? jArray.length() : 0));
            try {
                // This local ContentValues hides the field, so finishSync clears the shared field
                // and not this one.
                ContentValues values = new ContentValues();
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        // Here a stop breaks out of the loop instead of returning, and the method
                        // still returns true below.
                        break;
                    }
                    values.clear();
                    JSONObject object = jArray.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    // Each record has its own try, so a bad picture is logged and skipped while
                    // the others continue, and one failure does not fail the batch.
                    try {
                        String idmfilename = object.optString("image_file_name");
                        // The picture lookup uses the image file name and poi_id. ids[0] is
                        // written as zattraction, and ids[1] is tested for a positive value to
                        // choose the update path below.
                        int ids[] = database.getPictureAndAttractionIds(idmfilename,
                                AppUtils2.defaultIfEmpty(object.optString("poi_id"), ""));
                        if (ids != null) {
                            String idmtrip = AppUtils2.defaultIfEmpty(object.optString("id"), "");
                            String language = AppUtils2.defaultIfEmpty(object.optString("lang"), "");
                            // The language is written only when the record has one.
                            if (!AppUtils.isBlankString(language)) {
                                values.put("ZLANGUAGE", language);
                            }
                            values.put("zidmtrip", idmtrip);
                            values.put("zattraction", ids[0]);
                            values.put("zbasename", AppUtils2.defaultIfEmpty(object.optString("basename"), ""));
                            values.put("zposition", AppUtils2.defaultIfEmpty(object.optString("position"), ""));
                            values.put("zcopyright", AppUtils2.defaultIfEmpty(object.optString("copyright"), ""));
                            values.put("zcopyrightowner", AppUtils2.defaultIfEmpty(
                                object.optString("copyright_owner"), ""));
                            values.put("zimagefilename", AppUtils2.defaultIfEmpty(idmfilename, ""));
                            // The is_main text is normalised by AppUtils2 before it is stored in
                            // ZISMAIN.
                            values.put("ZISMAIN", AppUtils2.normalizeBoolean(object.optString("is_main")));
                            values.put("ZLATITUDE", AppUtils2.defaultIfEmpty(object.optString("latitude"), ""));
                            values.put("ZLONGITUDE", AppUtils2.defaultIfEmpty(object.optString("longitude"), ""));
                            values.put("ZURI", AppUtils2.defaultIfEmpty(object.optString("uri"), ""));
                            // A fresh PoiItem supplies default values for the user-picture
                            // columns, such as update times, trip, suggestion and sharing flags
                            // and caption, so server pictures fill the same columns.
                            PoiItem item = new PoiItem();
                            // Integer.valueOf throws for a blank or non-numeric remote id, and the
                            // per-record catch then skips this picture.
                            item.rowId = Integer.valueOf(idmtrip);
                            item.attractionId = ids[0];
                            item.name = idmfilename;
                            item.shouldShareOnFacebook = false;
                            item.isPending = false;
                            values.put("zupdatedat", Long.valueOf(item.updatedAt));
                            values.put("zimageupdatedat", Double.valueOf(item.imageUpdatedAt));
                            values.put("zdate", Long.valueOf(item.getTimeMillis()));
                            values.put("ztrip", Integer.valueOf(item.tripId));
                            values.put("zalreadySuggested", Boolean.valueOf(item.alreadySuggested));
                            values.put("zshouldShare", Boolean.valueOf(false));
                            values.put("ZISSUGGEST", Boolean.valueOf(item.isSuggest));
                            values.put("ZSHOULDSHAREONFACEBOOK", Boolean.valueOf(item.shouldShareOnFacebook));
                            values.put("ZCAPTION", item.legend);

                            // When ids[1] is positive and the image is already in the bitmap
                            // cache, the row with this file name is updated in place.
                            if (ids[1] > 0 && new File(CachedBitmapLoader.getCachePath(idmfilename,
                                    database.context)).exists()) {
                                database.updateRows("zpicture", "ZIMAGEFILENAME like ?", values,
                                        new String[] {
                                                item.name
                                        });
                            } else {
                                // Otherwise runUpdate is called on the rows with this remote id,
                                // the same call the removal helpers use with their id lists. A
                                // fresh row is then inserted after setUpdatedAt adjusts values.
                                database.runUpdate("zpicture", "zidmtrip=" + item.rowId);
                                AttractionDao.setUpdatedAt(false, values);
                                database.insert("zpicture", values);
                            }

                            // A picture flagged as main also becomes the cover through
                            // updateCityPicture. The flag must be "true", ignoring case.
                            if (AppUtils2.defaultIfEmpty(object.optString("is_main"), "")
                                    .equalsIgnoreCase("true")) {
                                database.updateCityPicture(object.optInt("poi_id"), idmfilename);
                            }
                        }
                    } catch (Throwable e) {
                        AppUtils.logException(e, false);
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZPoiHotelFacility values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPoiHotelFacilityRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            // Links are only inserted, with no update by remote id first. The PoiHotelFacility
            // removals run before this in applyJsonUpdate.
            database.beginTransaction();
            new DebugLog("Synchronisation.addRecordsWithArrayPoiHotelFacility");
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        // ids[0] is the attraction pk and ids[1] the hotel facility pk. Both must
                        // be positive before the link is inserted.
                        int[] ids = database.getPrimaryKeys(new String[] {
                                "zattraction", "ZHOTELFACILITY"
                        }, new int[] {
                                object.optInt("poi_id"), object.optInt("hotel_facility_id")
                        });
                        if (ids == null) {
                            continue;
                        }
                        int attraction = ids[0];
                        int facility = ids[1];
                        if (attraction > 0 && facility > 0) {
                            values.put("zattraction", attraction);
                            values.put("zhotelfacility", facility);
                            values.put("zidmtrip", object.optString("id"));
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZHotelDescription values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addHotelDescriptionRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayHotelDescription");
            database.beginTransaction();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {

                        // Entry 0 of the lookup is stored as zattraction and entry 1 as ZLANGUAGE.
                        Object[] array = database.getIdsForTable("zattraction",
                                object.optInt("poi_id"), object.optInt("language_id"));

                        if (array != null) {
                            String attraction_idmtrip = array[0].toString();
                            String idmtrip = object.optString("id");
                            String language = array[1].toString();

                            // All three values must be non-blank, otherwise the description is
                            // skipped without a write.
                            if (!AppUtils.isBlankString(attraction_idmtrip) &&
                                    !AppUtils.isBlankString(idmtrip) &&
                                    !AppUtils.isBlankString(language)) {

                                values.clear();
                                values.put("zidmtrip", idmtrip);
                                values.put("zattraction", attraction_idmtrip);
                                values.put("ZLANGUAGE", language);
                                values.put("ZBODY", object.optString("body"));

                                // Each body is matched by remote id and exact language, so every
                                // language keeps its own row.
                                if (database.updateRows(operationName,
                                        " zidmtrip=? and ZLANGUAGE=? ", values,
                                        new String[] {
                                                idmtrip, language
                                        }) == 0) {
                                    database.insert(operationName, values);
                                }
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Clear ZCATEGORY of the listed ZATTRACTION records
     *
     * @return Always true
     */
    private boolean removeCategoryRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.removeCategory");
            database.beginTransaction();
            try {
                int length = jArray.length();
                // running is part of the loop condition, so a stop ends the loop quietly and the
                // commit still runs.
                for (int i = 0; i < length && running; i++) {
                    values.clear();
                    // ZCATEGORY is set to SQL NULL here. The other removal helpers store empty
                    // strings instead.
                    values.putNull("ZCATEGORY");
                    database.updateRows(operationName, "zidmtrip=?", values, new String[] {
                        jArray.optString(i)
                    });
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        // The result is true whatever happened, including a null array or a logged error.
        return true;
    }

    /**
     * Set ZCATEGORY and ZSUBJECT of ZATTRACTION records
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPoiCategoryRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPoiCategori");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {

                        String poiId = object.optString("poi_id");
                        // Entries without a poi_id are skipped, because the update is keyed on it.
                        if (AppUtils.isBlankString(poiId)) {
                            continue;
                        }
                        values.clear();
                        // getCategoryIds gives ids[0], the category pk, and ids[1], the subject
                        // pk.
                        int ids[] = database.getCategoryIds(object.optInt("category_id"));
                        if (ids != null) {
                            values.put("zcategory", ids[0]);
                            // A subject value below 0 leaves ZSUBJECT untouched. Other values are
                            // written as text.
                            if (ids[1] >= 0) {
                                values.put("zsubject", String.valueOf(ids[1]));
                            }
                            // This is update only. An attraction not yet stored is not created by
                            // this section.
                            database.updateRows(operationName,
                                    "zidmtrip=?", values, new String[] {
                                            poiId
                                    });
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Update the location of ZATTRACTION records, with precomputed sine and cosine values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean updateLocationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.updateLocation");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        // optDouble returns NaN for a missing or non-numeric value, and NaN passes
                        // on into the stored sines and cosines.
                        double latitude = object.optDouble("latitude");
                        double longitude = object.optDouble("longitude");
                        values.put("ZLATITUDE", latitude);
                        values.put("ZLONGITUDE", longitude);
                        // The sine and cosine of latitude and longitude are stored in radians. For
                        // example latitude 30 stores ZSINLAT 0.5 and ZCOSLAT about 0.866.
                        values.put("ZSINLAT", Math.sin(GeoUtils.toRadians(latitude)));
                        values.put("ZCOSLAT", Math.cos(GeoUtils.toRadians(latitude)));
                        values.put("ZSINLON", Math.sin(GeoUtils.toRadians(longitude)));
                        values.put("ZCOSLON", Math.cos(GeoUtils.toRadians(longitude)));
                        database.updateRows(operationName, "zidmtrip=?",
                                values, new String[] {
                                        object.optString("poi_id")
                                });
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Clear ZPHONE of the listed ZATTRACTION records
     *
     * @return Always true
     */
    private boolean removePhoneRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.removePhone");
            database.beginTransaction();
            try {
                int length = jArray.length();
                for (int i = 0; i < length && running; i++) {
                    values.clear();
                    // The phone is blanked with an empty string, not NULL.
                    values.put("ZPHONE", "");
                    database.updateRows(operationName, "zidmtrip=?", values, new String[] {
                        jArray.optString(i)
                    });
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return true;
    }

    /**
     * Update ZPHONE of ZATTRACTION records
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean updatePhoneRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.updatePhone");
            // The transaction begins before the try, as in the other contact helpers.
            database.beginTransaction();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        values.put("ZPHONE", object.optString("phone"));
                        // The attraction is matched by the poi_id field, not by id, because these
                        // records describe the attraction itself.
                        database.updateRows(operationName, "zidmtrip=?", values,
                                new String[] {
                                        object.optString("poi_id")
                                });
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Clear ZHOMEPAGE of the listed ZATTRACTION records
     *
     * @return True unless the array is null
     */
    private boolean removeHomepageRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.removeHomepage");
            database.beginTransaction();
            try {
                int length = jArray.length();
                for (int i = 0; i < length && running; i++) {
                    values.clear();
                    values.put("ZHOMEPAGE", "");
                    database.updateRows(operationName, "zidmtrip=?", values, new String[] {
                        jArray.optString(i)
                    });
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
            // Unlike the other removal helpers, this one returns false for a null array. The
            // caller's null term still makes the section count as applied.
            return true;
        }
        return false;
    }

    /**
     * Update ZHOMEPAGE of ZATTRACTION records
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean updateHomepageRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.updateHomepage");
            database.beginTransaction();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        values.put("ZHOMEPAGE", object.optString("homepage"));
                        database.updateRows(operationName, "zidmtrip=?", values,
                                new String[] {
                                        object.optString("poi_id")
                                });
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Clear ZEMAIL of the listed ZATTRACTION records
     *
     * @return Always true
     */
    private boolean removeEmailRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.removeEmail");
            database.beginTransaction();
            try {
                int length = jArray.length();
                for (int i = 0; i < length && running; i++) {
                    values.clear();
                    // The email is blanked with an empty string on each listed attraction.
                    values.put("zemail", "");
                    database.updateRows(operationName, "zidmtrip=?", values, new String[] {
                        jArray.optString(i)
                    });
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return true;
    }

    /**
     * Update ZEMAIL of ZATTRACTION records
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean updateEmailRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.updateEmail");
            database.beginTransaction();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        values.put("zemail", object.optString("email"));
                        database.updateRows(operationName, "zidmtrip=?", values,
                                new String[] {
                                        object.optString("poi_id")
                                });
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add or update ZATTRACTION records
     *
     * @return False if an insertion or the operation failed, true otherwise
     */
    private boolean addPoiRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPoi");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        // getCityAreaIds takes the area and city ids. A null result skips the
                        // attraction.
                        int ids[] = database.getCityAreaIds(object.optInt("city_area_id"),
                            object.optInt("city_id"));
                        if (ids != null) {
                            values.put("zcityarea", ids[0]);
                            values.put("zcity", ids[1]);
                            values.put("zidmtrip", object.optString("id"));
                            values.put("zname", object.optString("name"));
                            values.put("zphone2", object.optString("phone2"));
                            String street = object.optString("street");
                            values.put("zstreet", street);
                            String houseno = object.optString("house_no");
                            values.put("zhouseno", houseno);
                            // The display address puts the house number before the street. For
                            // example "12" and "Main St" give "12 Main St". A blank street leaves
                            // zaddress unchanged.
                            if (!AppUtils.isBlankString(street)) {
                                if (!AppUtils.isBlankString(houseno)) {
                                    values.put("zaddress", houseno + " " + street);
                                } else {
                                    values.put("zaddress", street);
                                }
                            }
                            // This put replaces the ids[1] value set above for the same key,
                            // because ContentValues keeps the last value per key, so the stored
                            // city is ids[2].
                            values.put("zcity", ids[2]);
                            values.put("ZDURATION", object.optString("visit_duration"));
                            values.put("zcontactname", object.optString("contact_name"));
                            values.put("zbookingid", AppUtils2
                                .defaultIfEmpty(object.optString("reservation_code"), ""));
                            // A blank or missing room count is stored as -1.
                            values.put("ZNUMBEROFROOMS", AppUtils2.defaultIfEmptyInt(
                                object.optString("nb_rooms"), -1));
                            String priceRange = object.optString("price_range");

                            // price_range maps low to 1, middle to 2 and high to 3, ignoring case.
                            // Anything else, including a missing value, maps to 0.
                            values.put("ZPRICERANGE",
                                priceRange.equalsIgnoreCase("low") ? "1"
                                    : (priceRange.equalsIgnoreCase("middle") ? "2"
                                        : (priceRange.equalsIgnoreCase("high") ? "3" : "0")));

                            // Every change reactivates the attraction and resets ZFEATURED. The
                            // PoiFeatured section sets the flag again later.
                            values.put("ZISACTIVE", "1");
                            values.put("ZFEATURED", "0");

                            String idmtrip = object.optString("id");
                            if (database.updateRows(operationName, "zidmtrip=?", values,
                                new String[] {
                                    idmtrip
                                }) == 0) {
                                // The popularity rank is set to -1 only on insert, so an update
                                // keeps the rank syncPopularity stored.
                                values.put("zpopularityrank", -1);
                                // A failed insert ends the batch with false. Attractions written
                                // before it are still committed in finally.
                                if (database.insert(operationName, values) == -1L) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Clear the address of the listed ZATTRACTION records
     *
     * @return Always true
     */
    private boolean removeAddressRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.removeAddress");
            database.beginTransaction();
            try {
                int length = jArray.length();
                for (int i = 0; i < length && running; i++) {
                    values.clear();
                    // The four address parts are blanked together. zaddress, which addPoiRecords
                    // composes, is not changed here.
                    values.put("ZHOUSENO", "");
                    values.put("ZSTREET", "");
                    values.put("ZZIP", "");
                    values.put("ZMUNICIPALITY", "");
                    database.updateRows(operationName, "zidmtrip=?", values, new String[] {
                        jArray.optString(i)
                    });
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return true;
    }

    /**
     * Update the address of ZATTRACTION records
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean updateAddressRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.updateAddress");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        // The address parts are written from the record. zaddress is not
                        // recomposed here.
                        values.put("ZHOUSENO", object.optString("house_no"));
                        values.put("ZSTREET", object.optString("street"));
                        values.put("ZZIP", object.optString("zip"));
                        values.put("ZMUNICIPALITY", object.optString("municipality"));
                        database.updateRows(operationName,
                                "zidmtrip=?", values, new String[] {
                                        object.optString("poi_id")
                                });
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Reset the location of the listed ZATTRACTION records
     *
     * @return Always true
     */
    private boolean removeLocationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.removeLocation");
            try {
                database.beginTransaction();
                int length = jArray.length();
                for (int i = 0; i < length && running; i++) {
                    values.clear();
                    // Latitude and longitude are stored as the text "0.0" and their trig columns
                    // as 0.
                    values.put("ZLATITUDE", "0.0");
                    values.put("ZLONGITUDE", "0.0");
                    values.put("ZSINLAT", 0);
                    values.put("ZCOSLAT", 0);
                    values.put("ZSINLON", 0);
                    values.put("ZCOSLON", 0);

                    database.updateRows(operationName, "zidmtrip=?", values, new String[] {
                        jArray.optString(i)
                    });
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return true;
    }

    /**
     * Deactivate the listed ZATTRACTION records, in batches of 300 ids
     */
    private void removePoiRecords(JSONArray jArray) {
        if (jArray != null) {
            new DebugLog("Synchronisation.removeRecordsWithArrayPoi");
            // values is filled once before the loop and reused for every batch, so the same
            // ZISACTIVE 0 applies to all ids.
            values.clear();
            values.put("ZISACTIVE", "0");
            try {
                // The remote id of the accommodation attraction is found once, so each batch can
                // check whether it was deactivated.
                int accommodationId = database.getAttractionRemoteId(database.getAccommodationAttractionId());
                int size = jArray.length();
                database.beginTransaction();
                boolean isVisit = false;
                String where = "";
                // Ids build up in a comma list that is flushed at i = 300, 600 and so on, and at
                // the last index. The first batch therefore holds 301 ids (indices 0 to 300) and
                // later batches 300. getLong throws on a non-numeric id, which ends in the catch.
                for (int i = 0; i < size && running; i++) {
                    where += jArray.getLong(i) + ",";
                    if ((i > 0 && i % 300 == 0) || i == size - 1) {
                        if (database.update("zattraction",
                            "zidmtrip IN (" + where.substring(0, where.length() - 1) + ")",
                            values) > 0) {
                            // A leading comma makes the match whole-token: accommodation id 12
                            // matches ",12," but not the tail of "112,".
                            if (("," + where).contains("," + accommodationId + ",")) {
                                database.deleteNonAccommodationVisits();
                            }
                            // hasVisit is asked only until one batch reports true. After that the
                            // flag stays set.
                            if (!isVisit && database.hasVisit(where.substring(0, where.length() - 1))) {
                                isVisit = true;
                            }
                        }
                        where = "";
                    }
                }

                // The method commits itself instead of calling finishSync, and values is cleared
                // in the finally block.
                database.commitTransaction();
                database.endTransaction();
                // Visits are refreshed only after the commit, so the refresh sees the deactivated
                // attractions.
                if (isVisit) {
                    database.refreshVisits();
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                // Clearing keeps the ZISACTIVE value out of the next section's writes.
                values.clear();
            }
        }
    }

    /**
     * Detach the listed sub articles from their articles and delete them, in batches of 300 ids
     */
    private void removeArticleSubarticleRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.removeRecordsWithArrayArticleSubarticle ");
            try {
                int size = jArray.length();
                String where = "";
                for (int i = 0; i < size && running; i++) {
                    where += jArray.getLong(i) + ",";
                    // The batching is the same as in removePoiRecords: the first flush holds 301
                    // ids and later flushes 300.
                    if ((i > 0 && i % 300 == 0) || i == size - 1) {
                        values.clear();
                        // Articles whose ZSUPERARTICLE points at link rows about to go are blanked
                        // first, while the subquery can still find those rows. Then the link rows
                        // are removed through runUpdate.
                        values.put("zsuperarticle", "");
                        // There is no transaction of its own here, so each statement applies on
                        // its own.
                        database.updateRows("zarticle",
                            "zsuperarticle in " + "(select z_pk from ZSUBARTICLE where zidmtrip in ("
                                + where.substring(0, where.length() - 1) + "))", values, null);
                        database.runUpdate(operationName, "zidmtrip IN (" + where.substring(0, where.length() - 1) + ")");
                        where = "";
                    }
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            }
        }
    }

    /**
     * Delete the listed graphic records and their files
     */
    private void removeGraphicRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.removeRecordsWithArrayGraphic");
            for (int i = 0; i < jArray.length(); i++) {
                if (!running) {
                    return;
                }
                // Each id has its own try, so one failure is logged and the remaining ids are
                // still processed.
                try {
                    int zidmtrip = jArray.getInt(i);
                    // The file path is read before runUpdate removes the row.
                    String filename = database.getGraphicPath(zidmtrip);
                    // The file name with its image extensions stripped is deleted from the active
                    // graphics directory. File.delete returns false without throwing when the file
                    // is absent.
                    new File(StoragePaths.getInstance(context).getActiveGraphicsDir(context)
                        + "/" + MtripUtils.stripImageExtensions(filename)).delete();
                    database.runUpdate(operationName, "zidmtrip=" + zidmtrip);
                } catch (Throwable e) {
                    AppUtils.logException(e, false);
                }
            }
        }
    }

    /**
     * Delete the records whose ZIDMTRIP is listed
     */
    private void removeRecordsWithIds(JSONArray jArray, String operationName) {
        if (jArray != null) {
            try {
                new StringBuilder();
                int length = jArray.length();
                new DebugLog("Synchronisation.removeRecordsWithArray: " + operationName + "|" + length);
                // All ids go into one statement, as the list built by joinJsonInts inside
                // "zidmtrip IN (...)".
                database.runUpdate(operationName, "zidmtrip IN (" + AppUtils2.joinJsonInts(jArray) + ")");
            } catch (Exception e) {
                // The failure is wrapped and rethrown, so it reaches applyJsonUpdate's catch and
                // ends the whole update without saving the timestamp.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Add ZSORTKEYMODEL values and set the default sort key of a guide or subject
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean updatePictureRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.removeRecordsWithArrayPicture");
            try {
                // There is no transaction and no finishSync here, so each write applies on its
                // own.
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    int sKeyId = -1;
                    if (object != null) {
                        values.clear();
                        int zidmtrip = object.optInt("id");
                        // The default flag is kept in a local variable, because after the upsert
                        // it decides whether the other keys of the same guide or subject are
                        // cleared.
                        boolean defaultSortKey = object.optBoolean("default_sort_key");
                        values.put("ZDEFAULTKEY", defaultSortKey ? 1 : 0);
                        values.put("ZASCEND", object.optBoolean("ascend") ? 1 : 0);
                        values.put("zidmtrip", zidmtrip);
                        String modelType = object.optString("model_type");
                        int idModel = object.optInt("model_id");
                        // For a Guide link, ids[0] is the sort key pk and ids[1] the guide pk. An
                        // unknown sort key skips the entry, and an unknown guide only leaves
                        // ZGUIDE unset.
                        if ("Guide".equalsIgnoreCase(modelType)) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                    "ZSORTKEY", "ZGUIDE"
                            }, new int[] {
                                    object.optInt("sort_key_id"), idModel
                            });
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            } else {
                                sKeyId = ids[0];
                            }
                            if (ids[1] > 0) {
                                values.put("ZGUIDE", ids[1]);
                            }
                        } else if ("Subject".equalsIgnoreCase(object.optString("model_type"))) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                    "ZSORTKEY", "ZSUBJECT"
                            }, new int[] {
                                    object.optInt("sort_key_id"), idModel
                            });
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            } else {
                                sKeyId = ids[0];
                            }
                            if (ids[1] > 0) {
                                values.put("ZSUBJECT", ids[1]);
                            }
                        } else {
                            // Other model types resolve only the sort key pk.
                            sKeyId = database.findPkOfIdmtrip(object.optInt("sort_key_id"), "ZSORTKEY");
                        }

                        if (sKeyId > 0) {
                            values.put("ZSORTKEY", sKeyId);

                            // This is an upsert by remote id.
                            if (database.updateRows(operationName,
                                    "zidmtrip=?", values, new String[] {
                                            String.valueOf(zidmtrip)
                                    }) == 0) {
                                database.insert(operationName, values);
                            }

                            // Making one key the default first sets ZDEFAULTKEY to 0 on every row
                            // of that guide or subject, then to 1 on this row, so each owner keeps
                            // one default. For guide pk 5 and row 40, all zguide=5 rows get 0,
                            // then the row with zidmtrip=40 and zguide=5 gets 1.
                            if (defaultSortKey) {
                                values.clear();
                                if ("Guide".equalsIgnoreCase(modelType) && idModel > 0) {
                                    int pkGuide = database.findPkOfIdmtrip(idModel, "ZGUIDE");
                                    values.put("ZDEFAULTKEY", "0");
                                    database.update(operationName, "zguide=" + pkGuide, values);
                                    values.put("ZDEFAULTKEY", "1");
                                    database.update(operationName,
                                            "zidmtrip=" + zidmtrip + " and zguide=" + pkGuide, values);
                                } else if ("Subject".equalsIgnoreCase(modelType) && idModel > 0) {
                                    int pkSubject = database.findPkOfIdmtrip(idModel, "ZSUBJECT");
                                    values.put("ZDEFAULTKEY", "0");
                                    database.update(operationName, "ZSUBJECT=" + pkSubject, values);
                                    values.put("ZDEFAULTKEY", "1");
                                    database.update(operationName,
                                            "zidmtrip=" + zidmtrip + " and ZSUBJECT=" + pkSubject, values);
                                }
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            }
        }
        return false;
    }

    /**
     * Add ZOperationHours values
     *
     * @return False if an insertion or the operation failed, true otherwise
     */
    private boolean addOperationHourRecords(JSONArray jArray, String operationName) {
        // A null array returns false straight away, with no transaction opened.
        if (jArray == null) {
            return false;
        }
        new DebugLog("Synchronisation.addRecordsWithArrayOperationHour");
        // This cache maps a remote poi id to its local pk for the length of the batch, so repeated
        // hours for one attraction need a single lookup.
        SparseIntArray poiKeys = new SparseIntArray();
        try {
            database.beginTransaction();
            // The pattern parses dates in the device's default time zone, so the stored seconds
            // are local midnights.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // running is part of the loop condition, so a stop ends the loop and the method
            // returns true.
            for (int i = 0; i < jArray.length() && running; i++) {
                // Each record has its own try, so a bad date logs and skips only that record.
                try {
                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        int id = object.optInt("id");
                        values.put("ZMONDAY", object.optBoolean("monday") ? 1 : 0);
                        values.put("ZTUESDAY", object.optBoolean("tuesday") ? 1 : 0);
                        values.put("ZWEDNESDAY", object.optBoolean("wednesday") ? 1 : 0);
                        values.put("ZTHURSDAY", object.optBoolean("thursday") ? 1 : 0);
                        values.put("ZFRIDAY", object.optBoolean("friday") ? 1 : 0);
                        values.put("ZSATURDAY", object.optBoolean("saturday") ? 1 : 0);
                        values.put("ZSUNDAY", object.optBoolean("sunday") ? 1 : 0);
                        values.put("ZSTATE", object.optString("state"));
                        values.put("ZRANGETYPE", object.optString("range_type"));
                        values.put("ZSTARTTIMEHOUR", object.optInt("start_time_hour"));
                        values.put("ZSTARTTIMEMIN", object.optInt("start_time_min"));
                        values.put("ZENDTIMEHOUR", object.optInt("end_time_hour"));
                        values.put("ZENDTIMEMIN", object.optInt("end_time_min"));
                        values.put("ZTEXT", object.optString("text"));
                        values.put("ZIDMTRIP", id);

                        // A blank date leaves its column unchanged. Otherwise the parsed time goes
                        // through toServerSeconds before it is stored as text.
                        String startDate = object.optString("start_date");
                        if (!AppUtils.isBlankString(startDate)) {
                            values.put("ZSTARTDATE", "" + AppUtils2
                                    .toServerSeconds(sdf.parse(startDate).getTime()));
                        }

                        String endDate = object.optString("end_date");
                        if (!AppUtils.isBlankString(endDate)) {
                            values.put("ZENDDATE", "" + AppUtils2
                                    .toServerSeconds(sdf.parse(endDate).getTime()));
                        }

                        String onDate = object.optString("on_date");
                        if (!AppUtils.isBlankString(onDate)) {
                            values.put("ZONDATE", "" + AppUtils2
                                    .toServerSeconds(sdf.parse(onDate).getTime()));
                        }
                        // The update runs first. The attraction pk is needed only when a new row
                        // has to be inserted.
                        int update = database.updateRows(operationName, "zidmtrip=?", values,
                                new String[] {
                                        String.valueOf(id)
                                });
                        if (update == 0) {
                            int poiId = object.optInt("poi_id");
                            // -1 marks a cache miss. A cached pk of 0 or less is also looked up
                            // again, because it fails the test.
                            int pk = poiKeys.get(poiId, -1);
                            if (pk <= 0) {
                                pk = database.findPkOfIdmtrip(poiId, "ZATTRACTION");
                                poiKeys.put(poiId, pk);
                            }
                            // Hours for an attraction that is not stored are skipped.
                            if (pk > 0) {
                                values.put("ZATTRACTION", pk);
                                // A failed insert ends the batch with false. The finally block
                                // still commits the earlier rows and clears the cache.
                                if (database.insert(operationName, values) == -1L) {
                                    return false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
            return true;
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            poiKeys.clear();
            finishSync();
        }

        return false;
    }

    /**
     * Add ZPoiPriceCategory values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPoiPriceCategoryRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPoiPriceCategory");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        values.put("zidmtrip", object.optString("id"));
                        int poiId = object.optInt("poi_id");
                        // ids[0] is the attraction pk and ids[1] the price category pk. Only a
                        // null result skips the entry.
                        int ids[] = database.getPrimaryKeys(new String[] {
                            "zattraction", "ZPRICECATEGORY"
                        }, new int[] {
                            poiId, object.optInt("price_category_id")
                        });
                        if (ids == null) {
                            continue;
                        }
                        int attraction = ids[0];
                        // -1 is stored as an empty string and any other value as its text, for
                        // example 17 becomes "17".
                        values.put("zattraction", attraction == -1 ? "" : String.valueOf(attraction));

                        int priceCategory = ids[1];
                        values.put("zpricecategory",
                            priceCategory == -1 ? "" : String.valueOf(priceCategory));
                        values.put("zprice", object.optString("price"));
                        String idmtrip = object.optString("id");

                        if (database.updateRows(operationName,
                            "zidmtrip=?", values, new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZNearbyPoi values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addNearbyPoiRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayNearbyPoi");
            database.beginTransaction();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        int idPoi = object.optInt("poi_id");
                        String idmtrip = object.optString("id");
                        values.put("zidmtrip", idmtrip);
                        // The remote ids of both attractions are stored as they come, not resolved
                        // to local pks.
                        values.put("zidnearbypoi", object.optString("nearby_poi_id"));
                        values.put("zidpoi", idPoi);
                        values.put("ztype", "0");
                        if (database.updateRows(operationName,
                            "zidmtrip=?", values, new String[] {
                                idmtrip
                            }) == 0) {
                            database.insert(operationName, values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZPOIRELATION values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPoiRelationRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPoiRelation");
            database.beginTransaction();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        // Both remote ids are resolved in ZATTRACTION. Index 0 is the source
                        // attraction and index 1 the target.
                        int[] primaryKeys = database.getPrimaryKeysInTable("zattraction", new int[] {
                            object.optInt("poi_id"), object.optInt("relation_poi_id")
                        });

                        if (primaryKeys == null) {
                            continue;
                        }

                        int firstPK = primaryKeys[0];
                        int secondPK = primaryKeys[1];

                        if (firstPK > 0 && secondPK > 0) {
                            values.put("ZFROMPOI", firstPK);
                            values.put("ZTOPOI", secondPK);
                            String idmtrip = object.optString("id");
                            values.put("zidmtrip", idmtrip);

                            // A result of 0 or less counts as no match, and a new relation row is
                            // inserted.
                            if (database.updateRows(operationName,
                                "zidmtrip=?", values, new String[] {
                                    idmtrip
                                }) <= 0) {
                                database.insert(operationName, values);
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Update ZFEATURED of ZATTRACTION records
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPoiFeaturedRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPoiFeatured");
            database.beginTransaction();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        // Only "true", ignoring case, sets 1. Anything else, including a missing
                        // value, sets 0.
                        String featured = AppUtils2.defaultIfEmpty(object.optString("featured"), "");
                        values.put("ZFEATURED", featured.equalsIgnoreCase("true") ? 1 : 0);
                        database.updateRows(operationName, "zidmtrip=?", values,
                                new String[] {
                                        object.optString("poi_id")
                                });
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZBOOKINGINFO values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPoiBookingInfoRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPoiBookingInfo");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        String idmtrip = object.optString("id");
                        values.put("zidmtrip", idmtrip);
                        values.put("ZAFFILIATEID", object.optString("affiliate_id"));
                        values.put("ZCONTACTNAME", object.optString("contact_name"));
                        values.put("ZWEBSITE", object.optString("website"));
                        values.put("ZFAX", object.optString("fax"));
                        values.put("ZPHONE", object.optString("phone"));
                        values.put("ZZIP", object.optString("zip"));
                        values.put("ZSTREET", object.optString("street"));
                        values.put("ZHOUSENO", object.optString("house_no"));
                        values.put("ZEMAIL", object.optString("email"));
                        String poi_id = object.optString("poi_id");
                        // Booking info is stored only for an attraction with a local pk.
                        int pk = database.findPkInTable(poi_id, "zattraction");
                        if (pk > 0) {
                            values.put("zattraction", pk);
                            // The match uses remote id and attraction pk, so the same remote id
                            // under another attraction gets a new row.
                            if (database.updateRows(operationName, "zidmtrip=? and zattraction=?", values,
                                    new String[] {
                                            idmtrip, String.valueOf(pk)
                                    }) == 0) {
                                database.insert(operationName, values);
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                // Failures return false without logging.
                return false;
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZReview values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addReviewRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayReview");
            try {
                database.beginTransaction();
                // Review times use a date-and-time pattern, parsed in the device's default time
                // zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                for (int i = 0; i < jArray.length() && running; i++) {
                    JSONObject object = jArray.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    values.clear();
                    String rating = object.optString("rating");
                    String idmtrip = object.optString("id");
                    values.put("zidmtrip", idmtrip);
                    // Entry 0 of the lookup is used as the attraction pk and entry 1 as the
                    // language. A null result skips the review.
                    Object[] array = database.getIdsForTable("ZATTRACTION", object.optInt("poi_id"), object.optInt("language_id"));
                    if (array == null) {
                        continue;
                    }
                    int pk = Integer.valueOf(array[0].toString());
                    if (pk > 0) {
                        values.put("zattraction", pk);
                    }
                    // A blank rating is stored as 0.
                    values.put("zrating", "" + AppUtils2.defaultIfEmptyInt(rating, 0));
                    values.put("zlanguage", array[1].toString());
                    values.put("ztext", object.optString("text"));
                    values.put("zname", object.optString("name"));
                    // parse throws for a missing or malformed updated_at or created_at. With no
                    // per-record catch here, one bad review fails the whole batch.
                    values.put("zupdatedat", "" + AppUtils2
                            .toServerSeconds(sdf.parse(object.optString("updated_at")).getTime()));
                    values.put("zcreatedat", "" + AppUtils2
                            .toServerSeconds(sdf.parse(object.optString("created_at")).getTime()));
                    if (database.updateRows(operationName,
                        "zidmtrip=?", values, new String[] {
                            idmtrip
                        }) == 0) {
                        database.insert(operationName, values);
                    }
                }
                return true;
            } catch (Throwable e) {
                return false;
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Update the rating of ZATTRACTION records
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPoiRatingRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPoiRating");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        values.clear();
                        // Blank rating or vote counts are stored as 0. Attractions not stored are
                        // not created.
                        values.put("zrating", AppUtils2.defaultIfEmptyInt(object.optString("rating"), 0));
                        values.put("znumberofvotes", AppUtils2.defaultIfEmptyInt(
                            object.optString("number_of_votes"), 0));
                        String poiId = object.optString("poi_id");
                        database.updateRows(operationName,
                            "zidmtrip=?", values, new String[] {
                                poiId
                            });
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZSource values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addSourceRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArraySource");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        int pk = -1;
                        String modelType = object.optString("model_type");
                        // For each model type, ids[0] is the source type pk and must be positive.
                        // ids[1] goes into that type's link column.
                        if ("Poi".equalsIgnoreCase(modelType)) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                "ZSourceType", "ZATTRACTION"
                            }, new int[] {
                                object.optInt("source_id"), object.optInt("model_id")
                            });
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            }
                            pk = ids[0];
                            values.put("ZPOI", ids[1]);
                        } else if ("Picture".equalsIgnoreCase(modelType)) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                "ZSourceType", "ZPICTURE"
                            }, new int[] {
                                object.optInt("source_id"), object.optInt("model_id")
                            });
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            }
                            pk = ids[0];
                            values.put("ZPICTURE", ids[1]);
                        } else if ("Article".equalsIgnoreCase(modelType)) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                    "ZSourceType", "ZARTICLE"
                            }, new int[] {
                                    object.optInt("source_id"), object.optInt("model_id")
                            });
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            }
                            pk = ids[0];
                            values.put("ZARTICLE", ids[1]);
                        } else if ("Review".equalsIgnoreCase(modelType)) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                    "ZSourceType", "ZREVIEW"
                            }, new int[] {
                                    object.optInt("source_id"), object.optInt("model_id")
                            });
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            }
                            pk = ids[0];
                            values.put("ZREVIEW", ids[1]);
                        } else if ("Description".equalsIgnoreCase(modelType)) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                    "ZSourceType", "ZDESCRIPTION"
                            }, new int[] {
                                    object.optInt("source_id"), object.optInt("model_id")
                            });
                            if (ids == null || ids[0] <= 0) {
                                continue;
                            }
                            pk = ids[0];
                            values.put("ZDESC", ids[1]);
                        }

                        // An unknown model_type leaves pk at -1, so the entry is skipped.
                        if (pk > 0) {
                            values.put("ZURL", object.optString("external_link"));
                            values.put("ZSOURCETYPE", pk);
                            int idPk;
                            // When the record has no id key, model_source_id is used as zidmtrip.
                            if (object.has("id")) {
                                idPk = object.optInt("id");
                            } else {
                                idPk = object.optInt("model_source_id");
                            }
                            values.put("zidmtrip", idPk);
                            if (database.updateRows(operationName, "zidmtrip=?", values,
                                    new String[] {
                                            String.valueOf(idPk)
                                    }) == 0) {
                                database.insert(operationName, values);
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZPeriodTypeSubject values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addPeriodTypeSubjectRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayPeriodTypeSubject");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        // ids[0] is the subject pk and ids[1] the period type pk, and both must be
                        // positive.
                        int[] ids = database.getPrimaryKeys(new String[] {
                            "ZSUBJECT", "ZPERIODTYPE"
                        }, new int[] {
                            object.optInt("subject_id"), object.optInt("period_type_id")
                        });
                        if (ids == null) {
                            continue;
                        }
                        int subject = ids[0];
                        int periodType = ids[1];
                        if (subject > 0 && periodType > 0) {
                            values.put("ZSUBJECT", subject);
                            values.put("ZPERIODTYPE", periodType);
                            int idmtrip = object.optInt("id");
                            values.put("zidmtrip", idmtrip);
                            if (database.updateRows(operationName, "zidmtrip=?", values,
                                new String[] {
                                    String.valueOf(idmtrip)
                                }) == 0) {
                                database.insert(operationName, values);
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZGraphic values and delete the cached graphic files
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addGraphicRecords(JSONArray jArray, String operationName) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayGraphic");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }

                    JSONObject object = jArray.optJSONObject(i);
                    if (object != null) {
                        try {
                            // This local ContentValues hides the field, and each record has its
                            // own try, so a bad graphic is logged and skipped.
                            ContentValues values = new ContentValues();
                            String uid = object.optString("id");
                            values.put("zidmtrip", uid);
                            values.put("zcopyright", object.optString("copyright"));
                            values.put("zcopyrightowner", object.optString("copyright_owner"));
                            values.put("ZURI", object.optString("uri"));
                            String filename = object.optString("real_path");
                            values.put("zimagefilename", filename);
                            values.put("ZPERMALINK", object.optString("permalink"));
                            // The update uses the section's table name and the insert the literal
                            // "zgraphic". SQLite reads both names as the same table.
                            if (database.updateRows(operationName,
                                "zidmtrip=?", values, new String[] {
                                    uid
                                }) == 0) {
                                database.insert("zgraphic", values);
                            }
                            // The cached file for this graphic is deleted after every upsert,
                            // including updates. The extensions are stripped as in
                            // removeGraphicRecords.
                            new File(StoragePaths.getInstance(context)
                                .getActiveGraphicsDir(context)
                                + "/"
                                + MtripUtils.stripImageExtensions(filename)).delete();
                        } catch (Throwable e) {
                            AppUtils.logException(e, false);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZAncillary values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addAncillaryRecords(JSONArray jArray) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayAncillary");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        // ids[0] is the source type pk and ids[1] the subject pk. Only a null
                        // result skips the entry.
                        int ids[] = database.getPrimaryKeys(new String[] {
                            "ZSOURCETYPE", "ZSUBJECT"
                        }, new int[] {
                            object.optInt("source_id"), object.optInt("subject_id")
                        });
                        if (ids == null) {
                            continue;
                        }
                        int idmtrip = object.optInt("id");
                        values.put("zidmtrip", idmtrip);
                        values.put("zname", object.optString("name"));
                        values.put("ZPRODUCT_SKU", object.optString("product_sku"));
                        String color = object.optString("color_from");
                        if (!AppUtils.isBlankString(color)) {
                            // "#" is added only when missing, so "00aa00" becomes "#00aa00" and
                            // "#00aa00" stays as it is.
                            values.put("ZCOLOR", color.startsWith("#") ? color : "#" + color);
                        }
                        values.put("ZSYMBOL", MtripUtils.hexToChar(object.optInt("symbol")));
                        values.put("ZURL", object.optString("url"));
                        values.put("ZURLISTEMPLATE", object.optBoolean("url_is_template") ? 1 : 0);
                        values.put("ZACTIVE", "1");
                        values.put("ZAFFILIATE_ID", object.optString("affiliate_id"));
                        values.put("ZAFFILIATE_SUB_ID", object.optString("affiliate_sub_id"));
                        values.put("ZSOURCETYPE", ids[0]);
                        values.put("ZSUBJECT", ids[1]);
                        // The remote id goes into the SQL as an int. A row is inserted only when
                        // the update changes nothing.
                        if (database.update("ZANCILLARY", "zidmtrip=" + idmtrip, values) == 0) {
                            database.insert("ZANCILLARY", values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZTag values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addTagRecords(JSONArray jArray) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayTag");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        int idmtrip = object.optInt("id");
                        values.put("zidmtrip", idmtrip);
                        values.put("zname", object.optString("name"));
                        values.put("ZPRODUCTSKU", object.optString("product_sku"));
                        // The visible flag is stored as 1 or 0, and a missing key counts as false.
                        values.put("ZVISIBLE", object.optBoolean("visible") ? 1 : 0);
                        if (database.update("ZTAG",
                            "zidmtrip=" + idmtrip, values) == 0) {
                            database.insert("ZTAG", values);
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Add ZModelTag values
     *
     * @return False if an exception occurred, true otherwise
     */
    private boolean addModelTagRecords(JSONArray jArray) {
        if (jArray != null) {
            new DebugLog("Synchronisation.addRecordsWithArrayModelTag");
            try {
                database.beginTransaction();
                for (int i = 0; i < jArray.length(); i++) {
                    if (!running) {
                        return true;
                    }
                    JSONObject object = jArray.optJSONObject(i);
                    values.clear();
                    if (object != null) {
                        int idmtrip = object.optInt("id");
                        values.put("zidmtrip", idmtrip);
                        int pk = -1;
                        if ("Poi".equalsIgnoreCase(object.optString("model_type"))) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                "ZTAG", "zattraction"
                            }, new int[] {
                                object.optInt("tag_id"), object.optInt("model_id")
                            });
                            // For Poi links both the tag pk and the attraction pk must be
                            // positive, otherwise the entry is skipped. The Article and
                            // Description branches apply the same rule.
                            if (ids == null || ids[0] <= 0 || ids[1] <= 0) {
                                continue;
                            }
                            pk = ids[0];
                            values.put("ZPOI", ids[1]);
                        } else if ("Article".equalsIgnoreCase(object.optString("model_type"))) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                    "ZTAG", "zarticle"
                            }, new int[] {
                                    object.optInt("tag_id"), object.optInt("model_id")
                            });
                            if (ids == null || ids[0] <= 0 || ids[1] <= 0) {
                                continue;
                            }
                            pk = ids[0];
                            values.put("ZARTICLE", ids[1]);
                        } else if ("Description".equalsIgnoreCase(object.optString("model_type"))) {
                            int[] ids = database.getPrimaryKeys(new String[] {
                                    "ZTAG", "zdescription"
                            }, new int[] {
                                    object.optInt("tag_id"), object.optInt("model_id")
                            });
                            if (ids == null || ids[0] <= 0 || ids[1] <= 0) {
                                continue;
                            }
                            pk = ids[0];
                            values.put("ZDESC", ids[1]);
                        } else {
                            // Other model types resolve only the tag pk and store no link column.
                            pk = database.findPkOfIdmtrip(object.optInt("tag_id"), "ZTAG");
                        }

                        if (pk > 0) {
                            values.put("ZTAG", pk);
                            if (database.update("ZMODELTAG", "zidmtrip=" + idmtrip, values) == 0) {
                                database.insert("ZMODELTAG", values);
                            }
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                finishSync();
            }
        }
        return false;
    }

    /**
     * Fetch the latest currency rates from the update server, at most once a day
     *
     * @return False if an exception occurred, true otherwise
     */
    public boolean syncCurrency() {
        new DebugLog("Synchronisation.fetchOperationCurrency");
        // The last run time is read in seconds. It falls back to TIME_STAMP and then to the stored
        // update time converted from milliseconds to seconds.
        long lastUpdateCurrency = AppPreferences.getInstance(context)
            .getLong("timestampVersionCurrency", AppPreferences
                .getInstance(context).getLong("TIME_STAMP",
                    database.getUpdateTimestamp() / 1000L));
        long lastUpdateCurrencyMillis = lastUpdateCurrency * 1000L;
        // The fetch runs only when AppUtils2.daysBetween reports a positive gap between the saved
        // time and now. Otherwise the method returns true without a request.
        if (AppUtils2.daysBetween(lastUpdateCurrencyMillis, System.currentTimeMillis()) > 0.0) {
            try {
                String result = fetchUrl("https://update.guide.example/updates/currency.json");
                // A null or empty response writes nothing, leaves the saved time unchanged and
                // returns true.
                if (result != null && result.length() > 0) {
                    // The transaction is begun only when there is data, and finishSync in finally
                    // closes it.
                    database.beginTransaction();
                    JSONArray jArray = new JSONArray(result);
                    for (int i = 0; i < jArray.length() && running; i++) {
                        // Each element is a [name, rate] pair. For example ["EUR","1.1"] sets
                        // zrate 1.1 on rows whose zname is LIKE "EUR", ignoring ASCII case.
                        JSONArray object = jArray.getJSONArray(i);
                        String id = object.getString(0);
                        if (id != null) {
                            values.clear();
                            values.put("zrate", object.getString(1));
                            database.updateRows("zcurrency", "zname like ?", values,
                                new String[] {
                                    id
                                });
                        }
                    }
                    // The time is saved in seconds, matching the value read above.
                    AppPreferences.getInstance(context).setLong(
                        "timestampVersionCurrency", System.currentTimeMillis() / 1000L);
                }
            } catch (Throwable t) {
                AppUtils.logException(t, false);
                // Any failure, including a JSON parse error, returns false after finishSync runs.
                return false;
            } finally {
                finishSync();
            }
        }
        return true;
    }

    /**
     * Fetch the latest popularity ranks from the update server, at most once a day
     *
     * @return False if an exception occurred, true otherwise
     */
    public boolean syncPopularity() {
        new DebugLog("Synchronisation.fetchOperationPopularity");
        // The same fallback chain as syncCurrency, read under the popularity key.
        long lastUpdatePopularity = AppPreferences.getInstance(context)
            .getLong("TIME_STAMP_VERSION_POPULARITY", AppPreferences
                .getInstance(context).getLong("TIME_STAMP",
                    database.getUpdateTimestamp() / 1000L));
        long lastUpdatePopularityMillis = lastUpdatePopularity * 1000L;
        if (AppUtils2.daysBetween(lastUpdatePopularityMillis, System.currentTimeMillis()) > 0.0) {
            try {
                String result = fetchUrl("https://update.guide.example/updates/popularity.json");
                if (result != null && result.length() > 0) {
                    JSONArray data = new JSONArray(result);
                    new StringBuilder(" executing ").append(data.length());
                    database.beginTransaction();
                    for (int i = 0; i < data.length() && running; i++) {
                        // Each element is a [remote poi id, rank] pair. A blank rank is stored as
                        // -1.
                        JSONArray object = data.getJSONArray(i);
                        values.clear();
                        values.put("zpopularityrank", AppUtils2.defaultIfEmptyInt(object.getString(1), -1));
                        // This is update only: ranks for attractions not stored are dropped.
                        database.updateRows("zattraction", "zidmtrip=?", values, new String[] {
                            "" + object.getInt(0)
                        });
                    }
                    // stored in seconds, like the value read above
                    AppPreferences.getInstance(context).setLong(
                        "TIME_STAMP_VERSION_POPULARITY", System.currentTimeMillis() / 1000L);
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
                return false;
            } finally {
                finishSync();
            }
        }
        return true;
    }

    /**
     * Post the POI suggestions to the suggestion server
     *
     * @param productId
     *            : current SKU
     * @return result of the last post, false if an exception occurred
     */
    public boolean uploadPoiSuggestions(String productId) {

        new DebugLog("Synchronisation.suggestOperationSuggestion");
        Cursor cursor = null;
        boolean operationResult;
        try {
            // The transaction covers the cursor and the markAttractionSuggested writes, and
            // finishSync commits them at the end.
            database.beginTransaction();
            // Attractions are chosen by the shared language and the given SKU.
            cursor = database.getAttractionsForSuggestion(language, productId);
            JSONObject postData = new JSONObject();
            operationResult = true;
            // Each attraction is posted in its own request. postData is reused, and its
            // poi_suggestion key is replaced every time.
            while (cursor != null && cursor.moveToNext() && running) {
                Poi poi = new Poi(cursor.getInt(cursor.getColumnIndex("_id")));
                poi.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
                poi.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
                poi.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                poi.imageUrl = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
                poi.subjectId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                poi.categoryId = cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP"));
                poi.description = cursor.getString(cursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
                poi.phone = cursor.getString(cursor.getColumnIndex("ZA_ZPHONE"));
                poi.zip = cursor.getString(cursor.getColumnIndex("ZA_ZZIP"));
                poi.street = cursor.getString(cursor.getColumnIndex("ZA_ZSTREET"));
                poi.email = cursor.getString(cursor.getColumnIndex("ZA_ZEMAIL"));
                poi.houseNo = cursor.getString(cursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                poi.fax = cursor.getString(cursor.getColumnIndex("ZA_ZFAX"));
                if (!running) {
                    break;
                }
                // The attraction is turned into JSON text by Poi and parsed back, so it nests as
                // an object rather than a string.
                postData.put("poi_suggestion", new JSONObject(poi.toJsonString()));
                MultipartBuilder suggestion = new MultipartBuilder();
                suggestion.addPart("suggestion[data_type]", new StringBody("poi_suggestion",
                    ContentType.TEXT_PLAIN));
                // JSONObject.toString writes a newline inside a value as the two characters
                // backslash and n. They become a space before sending.
                suggestion.addPart("suggestion[data]", new StringBody(postData.toString()
                    .replace("\\n", " "), ContentType.APPLICATION_JSON));
                // The picture is attached only when its image is in the bitmap cache.
                if (poi.imageUrl != null && CachedBitmapLoader.isCached(poi.imageUrl, context)) {
                    suggestion.addPart("suggestion[pictures_attributes][][image]",
                            new FileBody(new File(CachedBitmapLoader
                                    .getCachePath(poi.imageUrl, context)), ContentType.DEFAULT_BINARY,
                                    poi.imageUrl));
                }
                RequestHeaders headers = new RequestHeaders();
                headers.add("X-mTrip-Prod", productId + "|" + androidVersion);
                // Posts to the suggestion server encrypt the descriptor with sekSecret, not the
                // update key.
                headers.add("X-mTrip-Dict", Base64Coder.encode(AppUtils2.encryptAes(buildRequestBody()
                            .getBytes("UTF-8"), sekSecret)));
                if (HttpRequests.postMultipart("https://suggest.guide.example/suggestions", false,
                        suggestion, headers).isSuccess()) {
                    // Only a successful post marks the attraction. A failed one stays unmarked.
                    database.markAttractionSuggested(poi.dbId, poi.imageUrl);
                    operationResult = true;
                } else {
                    operationResult = false;
                }
            }
        } catch (Exception e) {
            // An exception returns false without logging, and the finally block still closes the
            // cursor and commits.
            operationResult = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            finishSync();
        }

        return operationResult;
    }

    /**
     * Post the pending POI corrections to the suggestion server in one request
     *
     * @return False if the server refused the corrections, true otherwise
     */
    public boolean uploadCorrections() {

        new DebugLog("Synchronisation.suggestOperationCorrection");
        Cursor operation_suggestion = null;
        try {
            // Cursor columns 0 to 5 are pricing, contact, transport, iphonePoiId, opening hours
            // and the poi id. Null texts become empty strings.
            operation_suggestion = database.getSuggestPoiCorrections();
            JSONArray jArray = new JSONArray();
            while (operation_suggestion != null && operation_suggestion.moveToNext()) {
                PoiDetails poi = new PoiDetails();
                poi.pricingInfos = AppUtils2.defaultIfEmpty(operation_suggestion.getString(0), "");
                poi.contactInfos = AppUtils2.defaultIfEmpty(operation_suggestion.getString(1), "");
                poi.transportInfos = AppUtils2.defaultIfEmpty(operation_suggestion.getString(2), "");
                poi.iphonePoiId = AppUtils2.defaultIfEmpty(operation_suggestion.getString(3), "");
                poi.openingHours = AppUtils2.defaultIfEmpty(operation_suggestion.getString(4), "");
                poi.poiId = operation_suggestion.getInt(5);
                jArray.put(new JSONObject(poi.toJson()));
            }
            // With nothing pending there is no request, and the result is true.
            if (jArray.length() <= 0) {
                return true;
            }
            JSONObject postData = new JSONObject();
            postData.put("poi_correction", jArray);
            MultipartBuilder suggestion = new MultipartBuilder();
            suggestion.addPart("suggestion[data_type]", new StringBody("poi_correction",
                ContentType.TEXT_PLAIN));
            suggestion.addPart("suggestion[data]", new StringBody(postData.toString()
                .replace("\\n", " "), ContentType.APPLICATION_JSON));
            RequestHeaders headers = new RequestHeaders();
            // The product header here takes the SKU from the database, not from the field.
            headers.add("X-mTrip-Prod", database.getGuideSku() + "|" + androidVersion);
            headers.add("X-mTrip-Dict", Base64Coder.encode(AppUtils2.encryptAes(buildRequestBody()
                        .getBytes("UTF-8"), sekSecret)));
            if (!HttpRequests.postMultipart("https://suggest.guide.example/suggestions", false,
                    suggestion, headers).isSuccess()) {
                return false;
            }
            // Corrections are deleted only after the server accepted them.
            database.deleteSuggestPoiCorrections();
        } catch (Exception e) {
            AppUtils.logException(e, false);
            // An exception is logged but still returns true.
            return true;
        } finally {
            if (operation_suggestion != null) {
                operation_suggestion.close();
            }
        }
        return true;
    }

    /**
     * Post the pictures attached to POI corrections, one request per picture
     *
     * @return true
     */
    public boolean uploadCorrectionPictures() {
        new DebugLog("Synchronisation.suggestOperationCorrectionPicture");
        Cursor poi_suggestion_with_pictures = null;
        try {
            poi_suggestion_with_pictures = database.getSuggestedPictures();
            // j numbers the picture fields across separate requests, so the n-th uploaded picture
            // is sent as pictures_attributes[n] even though each request carries one picture.
            int j = 0;
            while (poi_suggestion_with_pictures != null
                    && poi_suggestion_with_pictures.moveToNext() && running) {
                int id_poi_suggestion = poi_suggestion_with_pictures.getInt(0);
                String filename = poi_suggestion_with_pictures.getString(1);
                int id_poi_suggestion_picture = poi_suggestion_with_pictures.getInt(2);
                if (filename != null) {
                    try {
                        if (CachedBitmapLoader.isCached(filename, context)) {
                            MultipartBuilder suggestion = new MultipartBuilder();
                            suggestion.addPart("suggestion[data_type]", new StringBody(
                                    "poi_correction", ContentType.TEXT_PLAIN));
                            suggestion.addPart("suggestion[pictures_attributes][" + j + "][image]",
                                    new FileBody(new File(CachedBitmapLoader
                                            .getCachePath(filename, context)),
                                            ContentType.DEFAULT_BINARY, filename));
                            suggestion.addPart("suggestion[pictures_attributes][" + j + "][poi_id]",
                                    new StringBody(String.valueOf(id_poi_suggestion),
                                            ContentType.TEXT_PLAIN));
                            // The iphone_poi_id field carries the install id.
                            suggestion.addPart("suggestion[pictures_attributes][" + j + "][iphone_poi_id]",
                                    new StringBody(udid, ContentType.TEXT_PLAIN));
                            j++;
                            RequestHeaders headers = new RequestHeaders();
                            headers.add("X-mTrip-Prod", database.getGuideSku() + "|" + androidVersion);
                            headers.add("X-mTrip-Dict", Base64Coder.encode(AppUtils2.encryptAes(buildRequestBody()
                                        .getBytes("UTF-8"), sekSecret)));
                            if (HttpRequests.postMultipart("https://suggest.guide.example/suggestions",
                                    false, suggestion, headers).isSuccess()) {
                                database.markPictureSuggested(id_poi_suggestion_picture);
                            }
                            // After an upload the loop moves on. A picture is marked only when its
                            // post succeeded.
                            continue;
                        }
                        // A picture that is no longer in the cache is marked suggested without an
                        // upload.
                        database.markPictureSuggested(id_poi_suggestion_picture);
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (poi_suggestion_with_pictures != null) {
                poi_suggestion_with_pictures.close();
            }
        }
        return true;
    }

    /**
     * Post user ratings to the suggestion server
     *
     * @param productId
     *            : normalized SKU
     * @return False if the server refused the ratings, true otherwise
     */
    public boolean uploadRatings(String productId) {

        new DebugLog("Synchronisation.suggestOperationRating");
        boolean succeeded = true;
        Cursor ratings = null;
        try {
            // With uploads disabled, ratings are marked as suggested without being sent.
            if (SessionUtils.isUploadDisabled(context)) {
                database.markRatingsSuggested(productId);
            } else {
                ratings = database.getUserRatings(productId);
                JSONArray jArray = new JSONArray();
                // The per-device id is "<normalized sku>_<udid>", shared by every rating in the
                // post.
                String iphone_poi_id = database.getNormalizedSku() + "_" + udid;
                while (ratings != null && ratings.moveToNext()) {
                    try {
                        Rating rating = new Rating();
                        // Column 0 is the rating value and column 1 the remote poi id.
                        rating.value = ratings.getFloat(0);
                        rating.poiId = ratings.getInt(1);
                        jArray.put(new JSONObject(rating.toJson(iphone_poi_id)));
                    } catch (JSONException e) {
                        AppUtils.logException(e, false);
                    }
                }
                // A post is sent even when the cursor held no ratings, with an empty poi_rating
                // array.
                JSONObject postData = new JSONObject();
                postData.put("poi_rating", jArray);
                MultipartBuilder suggestion = new MultipartBuilder();
                suggestion.addPart("suggestion[data_type]", new StringBody(
                        "poi_rating", ContentType.TEXT_PLAIN));
                suggestion.addPart("suggestion[data]",
                        new StringBody(postData.toString().replace("\\n", " "),
                                ContentType.APPLICATION_JSON));
                RequestHeaders headers = new RequestHeaders();
                headers.add("X-mTrip-Prod", productId + "|" + androidVersion);
                headers.add("X-mTrip-Dict", Base64Coder.encode(AppUtils2.encryptAes(buildRequestBody()
                        .getBytes("UTF-8"), sekSecret)));
                if (HttpRequests.postMultipart("https://suggest.guide.example/suggestions", false,
                        suggestion, headers).isSuccess()) {
                    database.markRatingsSuggested(productId);
                } else {
                    succeeded = false;
                }
            }
        } catch (Exception e) {
            // An exception is logged and succeeded keeps its value, so the method returns true
            // unless a post was refused.
            AppUtils.logException(e, false);
        } finally {
            if (ratings != null) {
                ratings.close();
            }
        }

        return succeeded;
    }

    /**
     * Post user reviews to the suggestion server
     *
     * @param productId
     *            : normalized SKU
     * @return False if the server refused the reviews, true otherwise
     */
    public boolean uploadReviews(String productId) {
        boolean succeeded = true;

        new DebugLog("Synchronisation.suggestOperationReview");
        Cursor reviews = null;
        try {
            reviews = database.queryReviews(productId);
            // Every review gets the caption from the agency settings as its author.
            ShareSettings agencyInfo = AppPreferences.getInstance(context).getAgencyInfo(context);
            JSONArray jArray = new JSONArray();
            // The per-device id here is the given productId joined to udid with an underscore.
            String iphone_poi_id = productId + "_" + udid;
            while (reviews != null && reviews.moveToNext()) {
                try {
                    PoiComment comment = new PoiComment();
                    // Column 0 is the review text and column 2 the remote poi id.
                    comment.text = reviews.getString(0);
                    comment.author = agencyInfo.caption;
                    comment.poiId = reviews.getInt(2);
                    jArray.put(new JSONObject(comment.toJson(iphone_poi_id)));
                } catch (JSONException e) {
                    AppUtils.logException(e, false);
                }
            }
            JSONObject postData = new JSONObject();
            // Like ratings, reviews go out in one post, even when the array is empty.
            postData.put("poi_review", jArray);
            MultipartBuilder suggestion = new MultipartBuilder();
            suggestion.addPart("suggestion[data_type]", new StringBody(
                    "poi_review", ContentType.TEXT_PLAIN));
            suggestion.addPart("suggestion[data]",
                    new StringBody(postData.toString().replace("\\n", " "),
                            ContentType.APPLICATION_JSON));
            RequestHeaders headers = new RequestHeaders();
            headers.add("X-mTrip-Prod", productId + "|" + androidVersion);
            headers.add("X-mTrip-Dict", Base64Coder.encode(AppUtils2.encryptAes(buildRequestBody().getBytes("UTF-8"), sekSecret)));
            if (HttpRequests.postMultipart("https://suggest.guide.example/suggestions",
                    false, suggestion, headers).isSuccess()) {
                // Reviews are marked suggested only after the server accepted them.
                database.markReviewsSuggested(productId);
            } else {
                succeeded = false;
            }
        } catch (Exception e) {
            // An exception is logged, and the method returns true unless a post was refused.
            AppUtils.logException(e, false);
        } finally {
            if (reviews != null) {
                reviews.close();
            }
        }
        return succeeded;
    }
}
