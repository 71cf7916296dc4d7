/*
 * Binds one accommodation row from the activity's cursor into a list row and handles taps on it.
 * bind reads ids, check-in and check-out times, names and an eligibility flag from cursor columns
 * whose positions the activity holds, then fills the name and date views and decides whether the
 * check-in layout shows. onContentClick builds a reservation URL for the check button. Any other
 * view stores the selection in session and secure settings, then runs a background PoiFilter
 * check. A passing check may start a second background task that prepares the attraction database
 * and opens the HTML POI screen. bind must run before a click, since both click paths read the
 * fields it fills.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.model.PoiFilter;
import com.velbevik.model.ShareSettings;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.FontLoader;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.dialog.UpdateDialog;
import com.velbevik.view.poi.GuideHtmlPoiTravelActivity;
import com.reor_global.barbados.guide.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers itself as click listener on the whole row and on the check button; onContentClick
 * tells the two apart by view id.
 */
class PoiItemHolder extends AbstractDownloadViewHolder {

  public final TextView iconView;
  public final TextView nameView;
  public final TextView dateView;
  /**
   * Holds the check button; bind hides it every time and shows it only when all the eligibility
   * tests pass.
   */
  private View checkingLayout;
  final GuideVoyageActivity activity;

  /**
   * Used to find the attraction's primary key only when poiId is not positive.
   */
  int fallbackPoiId;
  /**
   * Share id of the attraction; when positive it is looked up by share id and also returned as the
   * third element of the load result.
   */
  int poiId;
  int voyageId;
  protected String propertyName;
  protected String propertyAddress;
  /**
   * Check-in and check-out after shiftToTimezone; zero or below counts as unknown, which limits
   * the date text and blocks the check button.
   */
  private long checkInMillis;
  private long checkOutMillis;

  /**
   * Reset to null on each bind, so a reused row cannot keep the previous item's number.
   */
  protected String confirmationNumber;
  protected String phone;

  public PoiItemHolder(GuideVoyageActivity activity, View view) {
    super(activity, view);
    this.activity = activity;

    view.setOnClickListener(this);
    view.setTag(this);
    nameView = (TextView) view.findViewById(R.id.nameTV);

    dateView = (TextView) view.findViewById(R.id.dateTV);
    iconView = (TextView) view.findViewById(R.id.iconSubject1ITV);
    iconView.setTypeface(FontLoader.mtripFont(view.getContext()));
    iconView.setText(MtripUtils.getTransportIcon("accommodation"));

    checkingLayout = view.findViewById(R.id.accoCheckingLL);
    View checkBtn = view.findViewById(R.id.accoCheckBtn);
    checkBtn.setOnClickListener(this);
  }

  /**
   * Reads the cursor's current row; every column index comes from a requestCode field of the
   * activity.
   */
  public void bind(Cursor cursor) {
    voyageId = cursor.getInt(activity.requestCode6);
    itemId = cursor.getInt(activity.requestCode4);

    poiId = cursor.getInt(activity.requestCode20);
    fallbackPoiId = cursor.getInt(activity.requestCode19);
    voyageId = cursor.getInt(activity.requestCode6);
    String dest = cursor.getString(activity.requestCode5);
    super.update(dest, 4, cursor.getInt(activity.requestCode4), null);

    checkInMillis = AppUtils2.shiftToTimezone(cursor.getLong(activity.requestCode2), true);
    checkOutMillis = AppUtils2.shiftToTimezone(cursor.getLong(activity.requestCode3), true);

    // A range shows only when both times are known and differ; two times on the same formatted
    // day, such as 10:00 and 18:00 of one date, show that date once instead of "d - d".
    if (checkInMillis > 0 && checkOutMillis > 0 && checkInMillis != checkOutMillis) {
      String sDate = activity.localDateFormat.format(checkInMillis);
      String eDate = activity.localDateFormat.format(checkOutMillis);
      if (!sDate.equalsIgnoreCase(eDate)) {
        dateView.setText(sDate + " - " + eDate);
      } else {
        dateView.setText(sDate);
      }
    } else if (checkInMillis > 0) {
      dateView.setText(activity.localDateFormat.format(checkInMillis));
    } else {
      dateView.setText(null);
    }
    propertyAddress = cursor.getString(activity.requestCode21);
    propertyName = cursor.getString(activity.requestCode13);
    nameView.setText(propertyName);

    // A non-blank value in column requestCode10 replaces the property name as display title, while
    // propertyName itself is kept for the reservation URL.
    if (AppUtils.isBlankString(cursor.getString(activity.requestCode10))) {
      nameView.setText(propertyName);
    } else {
      nameView.setText(cursor.getString(activity.requestCode10));
    }

    checkingLayout.setVisibility(View.GONE);
    confirmationNumber = null;

    // Eligibility needs flag value 1, both times known and a non-blank address and name, because
    // each of these goes into the reservation URL.
    if (cursor.getInt(activity.requestCode23) == 1 && checkInMillis > 0 && checkOutMillis > 0
        && !AppUtils.isBlankString(propertyAddress) && !AppUtils.isBlankString(propertyName)) {
      phone = cursor.getString(activity.requestCode25);
      confirmationNumber = cursor.getString(activity.requestCode24);
      if (!AppUtils.isBlankString(confirmationNumber)) {
        long leftSeconds = FlightCheckingIntentService.remainingSeconds(checkInMillis);
        // Whole hours left, truncated: 54,000 s gives 15 and shows the button; 3,599 s gives 0 and
        // keeps it hidden, as does any result of zero or below.
        long leftHours = leftSeconds / 60 / 60;

        if (leftHours > 0 && leftHours <= 15)
          checkingLayout.setVisibility(View.VISIBLE);
      }
    }

  }

  /**
   * The check button is handled first and returns; every other view starts the open-guide flow.
   */
  @Override
  public void onContentClick(View view) {

    if (view.getId() == R.id.accoCheckBtn) {

      String token = AppUtils2.decryptDesSafe(activity.getString(R.string.GDWGADFGA_sk),
          activity.getString(R.string.GDWGADFGA_em), activity.getString(R.string.GDWGADFGA_ss));
      ShareSettings info = AppPreferences.getInstance(activity.getApplicationContext())
          .getAgencyInfo(activity.getApplicationContext());
      // The values sent as last name and email come from the agency info's getGoogleUserId and
      // getFacebookUserId respectively.
      String lastName = info.getGoogleUserId(activity.getApplicationContext());
      String email = info.getFacebookUserId(activity.getApplicationContext());

      // Dates use the default time zone and the shifted times stored by bind, so they can differ
      // from the raw cursor values.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      // Each parameter value is encoded on its own; the brackets of the names are encoded when
      // the URL is handed to openBooking, as a raw bracket fails its URL check.
      String url = String.format(
          "https://guests-staging.checkmate.io/reservations/add_by_url?"
              + "token=%s&reservation[check_in]=%s&reservation[check_out]=%s&"
              + "reservation[default_locale]=%s&property[name]=%s&property[full_address]=%s&"
              + "reservation[confirmation_number]=%s&reservation[email]=%s&reservation[last_name]=%s",
          Uri.encode(token), format.format(new Date(checkInMillis)),
          format.format(new Date(checkOutMillis)),
          AppPreferences.getInstance(activity.getApplicationContext()).locale.getLanguage(),
          Uri.encode(propertyName), Uri.encode(propertyAddress),
          Uri.encode(AppPreferences.getInstance(activity.localDatabase.context)
              .getPlainString(confirmationNumber)),
          Uri.encode(email), Uri.encode(lastName));
      // Phone is appended only when present, so the parameter is left out rather than sent empty.
      if (!AppUtils.isBlankString(phone)) {
        url += "&reservation[phone]=" + Uri.encode(phone);
      }
      if (!AppUtils.isBlankString(url)) {
        // Uri.encode already escapes brackets inside values, so this replace only changes the
        // literal names: reservation[check_in] becomes reservation%5Bcheck_in%5D.
        GuideNavigator.getInstance().openBooking(-1, activity, "", url.replace("[", "%5B").replace("]", "%5D"));
      }
      return;
    }

    // With state 4 and a blank key, the fixed key "ghost_city" is used for the session value and
    // the flag keys below.
    int state = getItemState();
    if (state == 4 && AppUtils.isBlankString(itemKey)) {
      itemKey = "ghost_city";
    }
    final Context applicationContext = activity.getApplicationContext();
    SessionUtils.setItemKey(itemKey, applicationContext);
    SessionUtils.setRefreshNeeded(false, applicationContext);
    SessionUtils.setItemId(itemId, applicationContext);

    activity.settings.setSecureInt("dest_voy_id", itemId);
    activity.settings.setSecureInt("voy_id", voyageId);

    (new AsyncTask<Void, Integer, PoiFilter>() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }

      @Override
      protected PoiFilter doInBackground(Void... params) {
        return checkFavorite();
      }

      @Override
      protected void onPostExecute(PoiFilter result) {
        super.onPostExecute(result);

        try {
          // A result that arrives after the activity starts finishing is dropped, so no settings
          // change and no screen opens.
          if (activity.isFinishing())
            return;

          PoiFilter filter = (result);

          // Proceeds when the filter matches all or is complete; a null result, as checkFavorite
          // returns after an exception, goes to the file-check call in the else branch.
          if (filter != null && (filter.matchesAll() || !filter.isIncomplete())) {
            activity.settings.setSecureBoolean(
                "HAS_DEFAULT_FAVORITE_" + filter.tagName.hashCode() + "-" + itemId, true);
            if (!filter.matchesAll()) {
              MtripDataHandlerHelper.getFileCheckingStatus(activity, itemKey, false, itemId);
            }
            // The attraction load runs only while the HAS_DOWNLOADING_MSG flag for this key is
            // unset; otherwise the flag is marked again and nothing opens.
            if (!activity.settings.isSecureFlag("HAS_DOWNLOADING_MSG" + itemKey)) {

              (new AsyncTask<Void, Integer, Object[]>() {

                @Override
                protected void onPreExecute() {
                  super.onPreExecute();

                  // loadPending stays true until the result is handled, and is left set if the
                  // activity is finishing at that point.
                  activity.loadPending = true;
                }

                @Override
                protected Object[] doInBackground(Void... params) {
                  return loadAttractionData();
                }

                @Override
                protected void onPostExecute(Object[] result) {
                  super.onPostExecute(result);

                  if (activity.isFinishing())
                    return;
                  activity.loadPending = false;
                  if (result != null) {
                    // result[1] is the attraction's primary key; zero or below means no match, and
                    // the update dialog is shown instead of the page.
                    Integer pos = Integer.valueOf(result[1].toString());
                    if (pos <= 0)
                      UpdateDialog.showDialog(activity.getSupportFragmentManager());
                    else {

                      // The activity, used as PageUrlSource, supplies the setting key names; two
                      // flags are cleared and the position and guide index are stored under them.
                      PageUrlSource base = activity;
                      activity.settings.setBoolean(base.getHash(), false);
                      activity.settings.setBoolean(base.getBaseUrl(), false);
                      activity.settings.setInt(base.getFileName(), pos);
                      activity.settings.setInt(base.getGuideName(),
                          Integer.valueOf(result[0].toString()));
                      activity.settings.setBoolean("KY_IS_DETAIL_VIEW_OPEN", false);
                      // The share id from result[2] is saved under a key built from the target
                      // class name and the item key.
                      activity.settings.setInt(
                          "ID_SHARE_POI" + GuideHtmlPoiTravelActivity.class.toString() + "_" + itemKey,
                          Integer.valueOf(result[2].toString()));
                      GuideNavigator.getInstance().openHtmlPoi(activity,
                          GuideHtmlPoiTravelActivity.class);
                    }
                  }

                }

                // Runs off the main thread: opens the item's attraction database, makes it the
                // preferences' database, saves the trip, updates active items, loads suggested
                // POIs, then resolves the primary key. Any failure is logged and null returned,
                // and onPostExecute then does nothing.
                private Object[] loadAttractionData() {

                  new DebugLog("onItemClick ");
                  Object[] objectArray = null;

                  try {
                    AttractionDao guideDao = new AttractionDao(activity.getApplicationContext(),
                        itemKey);

                    AppPreferences.getInstance(activity.getApplicationContext())
                        .setDatabase(guideDao);

                    String transportInsertTag = getClass().toString() + ".insertOrUpdateTrip";
                    guideDao.saveTrip(activity.localDatabase.getEnglishExternalLink(itemId), false);

                    String transportActiveItemsTag = getClass().toString() + ".updateActiveItems";
                    guideDao.updateActiveItems(activity.localDatabase.getMainVoyageId());

                    String transportSuggestedTag = getClass().toString() + ".loadSuggestedPoi";
                    DownloadManadgerCTIntentService.loadSuggestedPoi(itemId, guideDao);

                    activity.settings.resetBoolean("KY_KEY_SCROLL_STATE");

                    // Example: poiId 57 is looked up with getPkByShareIdArg; poiId 0 falls back to
                    // findPkOfIdmtrip with fallbackPoiId.
                    int pos = poiId > 0 ? guideDao.getPkByShareIdArg(poiId, "zattraction")
                        : guideDao.findPkOfIdmtrip(fallbackPoiId, "zattraction");
                    // Element 0 is always 0, so the guide index stored from result[0] is 0.
                    objectArray = new Object[] { 0, pos, poiId };

                  } catch (Throwable e) {
                    AppUtils.logException(e, false);
                  }

                  return objectArray;
                }

              }).execute();

            } else {

              activity.settings.markFlag("HAS_DOWNLOADING_MSG" + itemKey);
            }

          } else {
            MtripDataHandlerHelper.getFileCheckingStatus(activity, itemKey, false, itemId);
          }

        } catch (Exception e) {
          AppUtils.logException(e, false);
        }

      }

      // Marks the default-favorite flag for this key and item, then asks for the file-checking
      // status with the application context; exceptions are logged and give null.
      private PoiFilter checkFavorite() {

        PoiFilter filter = null;
        try {

          activity.settings
              .markFlag("HAS_DEFAULT_FAVORITE_" + itemKey.hashCode() + "-" + itemId);

          filter = MtripDataHandlerHelper.getFileCheckingStatus(applicationContext, itemKey,
              false, itemId);

        } catch (Exception e) {
          AppUtils.logException(e, false);
        }

        return filter;
      }

    }).execute();

  }
}
