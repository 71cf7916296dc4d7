/*
 * Binds one trip or destination row of the activity's list and routes taps on it. The constructor
 * sizes the photo from screen height, and an image callback shrinks or restores the row when
 * loading fails or succeeds. bind chooses the image source and title by position: positions 2 and
 * 8 load a cursor URL under an item-id name, other positions load "graphics" under a
 * destination-id name. onContentClick has three paths: the book-hotel button builds an affiliate
 * link in the background, the info view opens a hotel description, and any other view stores the
 * selection and runs a PoiFilter check that can call prepareGuideAsync.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.Credentials;
import com.velbevik.model.PoiFilter;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.ImageLoadCallback;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.reor_global.barbados.guide.R;

/**
 * Registers itself as click listener on the row and on the book-hotel button, both handled in
 * onContentClick.
 */
final class VoyageItemHolder extends AbstractDownloadViewHolder {
  public final TextView titleView;
  /**
   * Shows the username of the parsed accommodation item, or empty text when parsing gives null.
   */
  public final TextView bookHotelText;
  public final ImageViewWithCallBack photoView;
  public final TextView dateView;
  public int voyageId;
  /**
   * Item key from the cursor; it names the graphics directory and keys the session value and the
   * favorite flags.
   */
  public String destinationId;
  public View bookHotelButton;
  /**
   * Title passed to the affiliate link; taken from requestCode13 at positions 2 and 8 and from
   * requestCode1 otherwise, so it can differ from the displayed text.
   */
  String title;
  final GuideVoyageActivity activity;

  public VoyageItemHolder(final GuideVoyageActivity activity, View view) {
    super(activity, view);
    this.activity = activity;

    view.setOnClickListener(this);
    view.setTag(this);
    titleView = (TextView) view.findViewById(R.id.titleNameTV);
    dateView = (TextView) view.findViewById(R.id.dateTV);
    photoView = (ImageViewWithCallBack) view.findViewById(R.id.photoIV);

    // Example: a 1920 px screen with getTierThree() of 3 gives rows and photos 640 px tall;
    // integer division drops any remainder.
    int globalHeight = AppPreferences.getInstance(view.getContext()).screenHeight
        / AppPreferences.getTierThree();
    final View contentItem = view.findViewById(R.id.contentItemLL);
    final int tierThree = globalHeight;
    contentItem.setMinimumHeight(tierThree);
    photoView.getLayoutParams().height = tierThree;

    photoView.setImageLoadCallback(new ImageLoadCallback() {

      @Override
      public boolean onImageFailed() {

        // In state 8 a failed image halves the minimum height, 640 to 320 in the example above,
        // and shows the default background; other states keep full height.
        if (getItemState() == 8) {
          contentItem.setMinimumHeight(tierThree / 2);
        } else {
          contentItem.setMinimumHeight(tierThree);
        }

        photoView.setImageBitmap(null);
        photoView.setVisibility(View.VISIBLE);
        photoView.setBackgroundResource(R.drawable.default_destination_bkg);
        return false;
      }

      @Override
      public void onImageLoaded() {
        // Restores full height after a good load, undoing an earlier halving when the holder is
        // reused.
        contentItem.setMinimumHeight(tierThree);
      }
    });

    activity.getApplicationContext();
    // set book_your_hotel button
    bookHotelButton = view.findViewById(R.id.bookYourHotelBtn);
    bookHotelButton.setOnClickListener(this);
    // Hidden until bind finds the hotel flag set for the row.
    bookHotelButton.setVisibility(View.GONE);
    bookHotelText = (TextView) view.findViewById(R.id.bookYourHotelTv);

  }

  /**
   * position goes to super.update and also selects the image and title source below.
   */
  public void bind(Cursor cursor, int position) {
    destinationId = cursor.getString(activity.requestCode5);
    voyageId = cursor.getInt(activity.requestCode6);

    int itemId = cursor.getInt(activity.requestCode4);
    super.update(destinationId, position, itemId, null);

    long start = AppUtils2.shiftToTimezone(cursor.getLong(activity.requestCode2), true);
    long end = AppUtils2.shiftToTimezone(cursor.getLong(activity.requestCode3), true);

    activity.getApplicationContext();

    // hotel
    int justHotel = cursor.getInt(activity.unusedIndexK);
    // Column unusedIndexK equal to 1 shows the book-hotel button; any other value hides it, so
    // reused rows do not keep it.
    if (justHotel == 1) {

      bookHotelButton.setVisibility(View.VISIBLE);
      Credentials credentials = activity.parseVoyageItem(cursor,
          "accommodation");
      bookHotelText.setText(credentials != null ? credentials.username : "");
    } else {
      bookHotelButton.setVisibility(View.GONE);
    }

    Context context = activity.getApplicationContext();

    if (position == 2 || position == 8) {

      activity.getApplicationContext();
      if (!AppUtils.isBlankString(destinationId)) {
        String url = cursor.getString(activity.requestCode12);

        // Example: item 42 on a high-density screen gives "42_header_img@2x", stored in the
        // destination's graphics directory.
        String name = itemId + "_header_img" + (activity.highDensity ? "@2x" : "");

        activity.getImageLoader().loadImage(name, url, photoView, context, false,
            StoragePaths.getInstance(context).getUserGraphicsDir(destinationId), true);

      } else {
        photoView.setImageBitmap(null);
        photoView.setBackgroundResource(R.drawable.default_destination_bkg);

      }

      String tname = cursor.getString(activity.requestCode13);
      title = tname;

      if (!AppUtils.isBlankString(tname)) {
        titleView.setText(tname);
      } else {
        titleView.setText("");
      }
    } else {
      // This branch checks only for null, unlike the blank check above; a destination id "abc"
      // gives the name "abc_header_img".
      if (destinationId != null) {

        String name = destinationId + "_header_img"
            + (activity.highDensity ? "@2x" : "");

        activity.getImageLoader().loadImage(name, "graphics", photoView, context, false,
            StoragePaths.getInstance(context).getUserGraphicsDir(destinationId), true);

      } else {
        photoView.setImageBitmap(null);
      }

      title = cursor.getString(activity.requestCode1);

      // A non-blank value in column requestCode10 replaces the display text, while title keeps the
      // requestCode1 value.
      if (AppUtils.isBlankString(cursor.getString(activity.requestCode10))) {
        titleView.setText(title);
      } else {
        titleView.setText(cursor.getString(activity.requestCode10));
      }

    }
    // Equal start and end dates show one date; if either time is unknown the date view is hidden
    // instead of cleared.
    if (start > 0 && end > 0) {
      String sDate = activity.localDateFormat.format(start);
      String eDate = activity.localDateFormat.format(end);
      if (!sDate.equalsIgnoreCase(eDate)) {
        dateView.setText(sDate + " - " + eDate);
      } else {
        dateView.setText(sDate);
      }
      dateView.setVisibility(View.VISIBLE);
    } else {
      dateView.setVisibility(View.GONE);
    }

  }

  @Override
  public void refreshWithIntent(Intent intent) {
    super.refreshWithIntent(intent);
    activity.getApplicationContext();

  }

  @Override
  public void onContentClick(View view) {
    if (view.getId() == R.id.bookYourHotelBtn) {

      // Read on the main thread from the activity's itemByKey map under "accommodation" before the
      // task starts.
      final Credentials hotel = activity.itemByKey.get("accommodation");

      (new AsyncTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... params) {
          return buildLink();
        }

        @Override
        protected void onPostExecute(String href) {

          super.onPostExecute(href);
          // Nothing opens when the link is blank or there is no hotel entry.
          if (!AppUtils.isBlankString(href) && hotel != null) {
            GuideNavigator.getInstance().openInternalWebView(activity, false, hotel.username, href);
          }
        }

        // If building the affiliate link throws, the hotel's password field is used as the link,
        // or empty text when hotel is null.
        private String buildLink() {
          String url = "";
          try {

            url = MtripUtils.applyAffiliateParamsToLink(hotel,
                activity.settings.locale.getLanguage(), title,
                AppPreferences.loadTrip(activity.getLocalDatabase()));

          } catch (Exception e) {
            AppUtils.logException(e, false);
            url = hotel != null ? hotel.password : "";
          }

          return url;
        }

      }).execute();

    } else if (view.getId() == R.id.toolbar_travel || view.getId() == R.id.top_toolbar_travel) {
      // Toolbar views are ignored here.
      return;
    } else {

      final Context applicationContext = activity.getApplicationContext();
      if (view.getId() == R.id.infoTV) {
        (new AsyncTask() {

          protected void onPreExecute() {
            super.onPreExecute();

          }

          protected Object doInBackground(Object[] params) {
            return activity.getLocalDatabase().getEnglishHotelDescription(itemId);
          }

          protected void onPostExecute(Object result) {

            // The finishing check comes before super.onPostExecute, so a closed activity gets no
            // web view.
            if (activity.isFinishing())
              return;

            super.onPostExecute(result);
            String description = (String) result;

            if (!AppUtils.isBlankString(description)) {
              GuideNavigator.getInstance().openWebView(activity, description, "",
                  "file://" + StoragePaths.getInstance(activity.getApplicationContext())
                      .getGraphicsDirFor(destinationId),
                  false, false);

            }
          }

        }).execute();
        return;
      }

      // States 2 and 8 take the favorite branch below; all other states take this one.
      int state = getItemState();
      if (!(state == 2 || state == 8)) {
        SessionUtils.setItemKey(destinationId, applicationContext);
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
              if (activity.isFinishing())
                return;

              PoiFilter filter = (result);

              // Passing filters set the default-favorite flag keyed by the filter's tag name
              // rather than the destination id.
              if (filter != null && (filter.matchesAll() || !filter.isIncomplete())) {
                activity.settings.setSecureBoolean(
                    "HAS_DEFAULT_FAVORITE_" + filter.tagName.hashCode() + "-" + itemId, true);

                if (!filter.matchesAll()) {
                  MtripDataHandlerHelper.getFileCheckingStatus(activity, filter.tagName, false,
                      itemId);
                }

                // Guide preparation is delegated to the activity with the tag name and the clicked
                // view's id, but only while the downloading flag is unset.
                if (!activity.settings.isSecureFlag("HAS_DOWNLOADING_MSG" + filter.tagName)) {
                  activity.prepareGuideAsync(filter.tagName, itemId,
                      view.getId());
                } else {
                  activity.settings.markFlag("HAS_DOWNLOADING_MSG" + filter.tagName);
                }

              } else {
                MtripDataHandlerHelper.getFileCheckingStatus(activity, filter.tagName, false,
                    itemId);
              }

            } catch (Exception e) {
              AppUtils.logException(e, false);
            }

          }

          private PoiFilter checkFavorite() {

            PoiFilter filter = null;
            try {

              // Marks two flags, with and without the "2" before the hash; a hash of 123 and item
              // 7 give HAS_DEFAULT_FAVORITE_2123-7 and HAS_DEFAULT_FAVORITE_123-7.
              final String favoriteFlag = "HAS_DEFAULT_FAVORITE_2" + destinationId.hashCode() + "-"
                  + itemId;
              activity.settings.markFlag(favoriteFlag);
              activity.settings.markFlag(
                  "HAS_DEFAULT_FAVORITE_" + destinationId.hashCode() + "-" + itemId);

              filter = MtripDataHandlerHelper.getFileCheckingStatus(applicationContext,
                  destinationId, false, itemId);

            } catch (Exception e) {
              AppUtils.logException(e, false);
            }

            return filter;
          }

        }).execute();

      } else {
        // The favorite branch first sets the from-favorite session flag, then stores the same
        // selection values as the other branch.
        SessionUtils.setFromFavorite(true, applicationContext);

        SessionUtils.setItemKey(destinationId, applicationContext);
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
              if (activity.isFinishing())
                return;

              PoiFilter filter = (result);

              if (filter != null && (filter.matchesAll() || !filter.isIncomplete())) {
                activity.settings.setSecureBoolean(
                    "HAS_DEFAULT_FAVORITE_" + filter.tagName.hashCode() + "-" + itemId, true);

                if (!filter.matchesAll()) {
                  MtripDataHandlerHelper.getFileCheckingStatus(activity, filter.tagName, false,
                      itemId);
                }

                if (!activity.settings.isSecureFlag("HAS_DOWNLOADING_MSG" + filter.tagName)) {
                  activity.prepareGuideAsync(filter.tagName, itemId,
                      view.getId());
                } else {
                  activity.settings.markFlag("HAS_DOWNLOADING_MSG" + filter.tagName);
                }

              } else if (filter != null) {
                MtripDataHandlerHelper.getFileCheckingStatus(activity, filter.tagName, false,
                    itemId);
              }

            } catch (Exception e) {
              AppUtils.logException(e, false);
            }

          }

          private PoiFilter checkFavorite() {

            PoiFilter filter = null;
            try {

              final String favoriteFlag = "HAS_DEFAULT_FAVORITE_2" + destinationId.hashCode() + "-"
                  + itemId;
              activity.settings.markFlag(favoriteFlag);
              activity.settings.markFlag(
                  "HAS_DEFAULT_FAVORITE_" + destinationId.hashCode() + "-" + itemId);

              filter = MtripDataHandlerHelper.getFileCheckingStatus(applicationContext,
                  destinationId, false, itemId);

            } catch (Exception e) {
              AppUtils.logException(e, false);
            }

            return filter;
          }

        }).execute();

      }
    }
  }

}
