/*
 * Feeds guide rows from a database cursor into the on-my-way RecyclerView, caching column indexes
 * each time a new cursor is swapped in so ListRowHolder can read values by index. It builds row
 * holders whose add/remove button adds entries to, or removes them from, the fragment's current
 * trip through the guide database. When an entry seems closed, it asks for confirmation in a
 * dialog instead. Section header labels and item ids both come from the city-area or municipality
 * column, chosen by the fragment's selected key.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.Category;
import com.velbevik.model.Poi;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.reor_global.barbados.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class OnMyWayRowAdapter extends CursorAdapterBase<RecyclerView.ViewHolder> {

   int municipalityIndex;
   int nameIndex;
   int categoryIndex;
   int priceRangeIndex;
   int distanceIndex;
   int longitudeIndex;
   int latitudeIndex;
   int idIndex;
   int usedInTripIndex;
   int usedInCurrentDayIndex;
   int pictureIdTripIndex;
   int ratingIndex;
   int pictureIndex;
   int cityAreaIndex;
   int favoriteIndex;
   int visitedIndex;
   int visitTripIndex;
   int symbolIndex;
   private int showPictureIndex;
   int featuredIndex;
   private int tripIdIndex;
   private int poiTripIdIndex;
   private int hasYelpIndex;
   /**
    * Owning fragment; its tripCount, tripDays and tripCategory select the trip that the button
    * changes.
    */
   final GuideBrowserOnMyWayFragment fragment;
   /**
    * Read once in the constructor from the kilometer preference and passed to DialogUtils when
    * showing city areas.
    */
   boolean useMetric;

   public OnMyWayRowAdapter(GuideBrowserOnMyWayFragment fragment) {
      this.fragment = fragment;
      // With a null cursor, bindCursorColumns returns at once, so every index keeps its default 0
      // until swapCursor receives a cursor.
      bindCursorColumns(null);
      useMetric = AppPreferences.getInstance(fragment.getAppContext()).useKilometers;
   }

   private void bindCursorColumns(Cursor cursor) {
      // Indexes are not updated while the fragment is busy, so they keep the values read from the
      // previously bound cursor.
      if (cursor == null || fragment.isBusy()) return;
      // getColumnIndex returns -1 for an absent column. ListRowHolder checks -1 only for the
      // distance column, and the header and id code checks it for the city-area and municipality
      // columns.
      idIndex = cursor.getColumnIndex("_id");
      municipalityIndex = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
      pictureIndex = cursor.getColumnIndex("ZA_ZPICTURE");
      nameIndex = cursor.getColumnIndex("ZA_ZNAME");
      ratingIndex = cursor.getColumnIndex("ZA_ZRATING");
      categoryIndex = cursor.getColumnIndex("ZCATEGORY_ZNAME");
      distanceIndex = cursor.getColumnIndex("ZA_ZDISTANCE");
      latitudeIndex = cursor.getColumnIndex("ZA_ZLATITUDE");
      longitudeIndex = cursor.getColumnIndex("ZA_ZLONGITUDE");
      priceRangeIndex = cursor.getColumnIndex("ZA_ZPRICERANGE");
      usedInTripIndex = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
      cityAreaIndex = cursor.getColumnIndex("ZCITYAREA_ZNAME");
      tripIdIndex = cursor.getColumnIndex("ZIDMTRIP");
      poiTripIdIndex = cursor.getColumnIndex("ZA_ZIDMTRIP");
      favoriteIndex = cursor.getColumnIndex("ZA_ZFAVORITE");
      visitedIndex = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
      visitTripIndex = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
      symbolIndex = cursor.getColumnIndex("ZSYMBOL");
      showPictureIndex = cursor.getColumnIndex("ZSHOW_PICTURE");
      featuredIndex = cursor.getColumnIndex("ZA_ZFEATURED");
      pictureIdTripIndex = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
      usedInCurrentDayIndex = cursor.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
      hasYelpIndex = cursor.getColumnIndex("ZA_HAS_YELP");
   }

   @Override
   public final RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int type) {
      // View type -1003 gets the fragment's footer holder instead of an inflated row, and
      // bindViewHolder skips that type.
      if (type == -1003) return fragment.createFooter();

      LayoutInflater inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      final ListRowHolder row = new ListRowHolder(this,
         inflater.inflate(R.layout.guide_browser_list_activity_row, parent, false));
      final AddRemoveButtonTextView addRemoveButton = row.addRemoveButton;

      // New holders start in add mode; bindCursor later sets the real mode from the row's columns.
      addRemoveButton.setVisibility(View.VISIBLE);
      addRemoveButton.setAddMode(true);
      addRemoveButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public final void onClick(View v) {
            // Clicks are ignored while the fragment is busy.
            if (fragment.isBusy()) return;

            // The button is flipped before any database work; the branches below set it again only
            // when the database call succeeds.
            addRemoveButton.setAddMode(!row.isAdded);
            if (row.isAdded) {
               // For an entry already marked added, database work happens only when tripCount and
               // tripDays are both non-negative; otherwise the click only flips the button.
               if (fragment.tripCount >= 0 && fragment.tripDays >= 0) {
                  // Entries inside the current day period are removed from the trip. Entries in
                  // the trip but outside that period are added if they are open at the current
                  // time.
                  if (fragment.getDatabase().isInCurrentDayPeriod(row.poiId, fragment.tripCount, fragment.tripDays, fragment.tripCategory)) {
                     if (fragment.getDatabase().removeFromTrip(row.poiId, fragment.tripCount, fragment.tripDays, true, true, fragment.tripCategory, true, (AbstractMtripActivity)fragment.getActivity())) {
                        addRemoveButton.setAddMode(true);
                        row.isAdded = false;
                     }
                  } else {
                     Poi poi = new Poi(row.poiId);
                     Date currentTime = Calendar.getInstance().getTime();
                     fragment.getAppContext();
                     if (poi.isOpenAtTime(currentTime, fragment.getDatabase(),
                        Category.fromValue(fragment.tripDays))) {
                        if (fragment.getDatabase().addToTrip(row.poiId, fragment.tripCount, fragment.tripDays, fragment.tripCategory, (AbstractMtripActivity)fragment.getActivity())) {
                           addRemoveButton.setAddMode(false);
                           row.isAdded = true;
                        }
                     } else {
                        // The fragment holds a single pending id and button, so a newer
                        // closed-entry prompt replaces an earlier one before the dialog is shown.
                        fragment.poiIndex = row.poiId;
                        fragment.addRemoveButton = addRemoveButton;
                        GuideNavigator.getInstance().showDialogOnManager(
                           fragment.getChildFragmentManager(),
                           fragment.getString(R.string.Cancel),
                           fragment.getString(R.string.Add_to_the_trip),
                           fragment.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                           R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                     }
                  }
               }
            } else {
               // Entries not yet added are checked with isOpenOn for the current date. When open,
               // they are added, and the trip list opens whether or not addToTrip succeeded.
               Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
               if (new Poi(row.poiId).isOpenOn(currentDate, fragment.getDatabase())) {
                  if (fragment.getDatabase().addToTrip(row.poiId, fragment.tripCount, fragment.tripDays, fragment.tripCategory, (AbstractMtripActivity)fragment.getActivity())) {
                     addRemoveButton.setAddMode(false);
                     row.isAdded = true;
                  }
                  GuideNavigator.getInstance().openTripList(fragment.getActivity(), true);
               } else {
                  fragment.poiIndex = row.poiId;
                  fragment.addRemoveButton = addRemoveButton;
                  GuideNavigator.getInstance().showDialogOnManager(
                     fragment.getChildFragmentManager(),
                     fragment.getString(R.string.Cancel),
                     fragment.getString(R.string.Add_to_the_trip),
                     fragment.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                     R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
               }
            }
            // Redraws the button in whatever mode the branches left it.
            addRemoveButton.invalidate();
         }
      });
      return row;
   }

   @Override
   public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int pos) {
      if (getItemViewType(pos) == -1003) return;
      new DebugLog(getClass().toString() + ".bindView");
      if (viewHolder instanceof ListRowHolder) {
         // pos is converted with getCursorPosition before getItem, and only ListRowHolder
         // instances are bound.
         int position = this.getCursorPosition(pos);
         ListRowHolder vh = (ListRowHolder)viewHolder;
         vh.bindCursor((Cursor)getItem(position));
      }
   }

   @Override
   public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
      // Header rows use their own layout; onBindHeaderViewHolder sets their title.
      return new HeaderViewHolder(fragment.getInflater().inflate(R.layout.guide_browser_list_activity_row_header, null));
   }

   @Override
   public final void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      // With selected key "cityArea.name" in any case, headers use the city-area column; otherwise
      // they use municipality. An empty value falls back to the Others string, and a missing
      // column (-1) always shows Others.
      int columnIndex = "cityArea.name".equalsIgnoreCase(fragment.selectedKey) ? cityAreaIndex : municipalityIndex;
      if (columnIndex != -1)
         ((HeaderViewHolder)viewHolder).titleText.setText(AppUtils2.defaultIfEmpty(((Cursor)getItem(position)).getString(columnIndex), fragment.getString(R.string.Others)));
      else
         ((HeaderViewHolder)viewHolder).titleText.setText(AppUtils2.defaultIfEmpty(fragment.getString(R.string.Others), ""));
   }

   @Override
   protected final long getItemId(Cursor cursor) {
      // Ids are the hash of the same label the header shows. Every row in one group shares an id;
      // for example, all rows with an empty municipality share the hash of the Others string.
      int columnIndex = "cityArea.name".equalsIgnoreCase(fragment.selectedKey) ? cityAreaIndex : municipalityIndex;
      if (columnIndex != -1)
         return (long)AppUtils2.defaultIfEmpty(cursor.getString(columnIndex), fragment.getString(R.string.Others)).hashCode();
      else
         return (long)(AppUtils2.defaultIfEmpty(fragment.getString(R.string.Others), "")).hashCode();
   }

   @Override
   public final Cursor swapCursor(Cursor cursor) {
      // While the fragment is busy, the new cursor is passed on without refreshing the column
      // indexes. Otherwise the indexes are read from it first, so rows bound afterwards use its
      // column layout.
      if (fragment.isBusy())
         return super.swapCursor(cursor);
      bindCursorColumns(cursor);
      return super.swapCursor(cursor);
   }
}
