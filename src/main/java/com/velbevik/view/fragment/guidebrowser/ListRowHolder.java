/*
 * Caches the child views of one guide list row and fills them from the current cursor row. The
 * owning OnMyWayRowAdapter supplies the column indexes and the fragment. The fragment's guide
 * model, location, trip category and premium flag decide which parts show and how distance is
 * formatted. poiId and isAdded are set on each bind and read by the adapter's add/remove click
 * handler, so they describe the row last bound.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.reor_global.barbados.guide.R;

final class ListRowHolder extends RecyclerView.ViewHolder {

   final OnMyWayRowAdapter adapter;
   public int poiId;
   public boolean isAdded;
   public final TextView titleText;
   public RatingTextView ratingBar;
   public final TextView addressText;
   public final TextView distanceText;
   public final AddRemoveButtonTextView addRemoveButton;
   public final PositionImageView photoView;
   public PriceIconTextView priceRangeIcon;
   public View favoriteIcon;
   public View useInTripIcon;
   public final View featuredView;
   public TextView cityAreaText;
   public final TextView checkVisitedIcon;
   public RemoveButtonTextView removeButton;
   public final ViewGroup thumbLayout;
   public ViewGroup removeLayout;
   public Button deleteButton;
   private View rowView;

   public ListRowHolder(OnMyWayRowAdapter adapter, View rowView) {
      super(rowView);
      this.adapter = adapter;
      this.rowView = rowView;
      featuredView = rowView.findViewById(R.id.featuredIV);
      cityAreaText = (TextView)rowView.findViewById(R.id.cityAreaTV);
      distanceText = (TextView)rowView.findViewById(R.id.poiDistanceTV);
      titleText = (TextView)rowView.findViewById(R.id.poiTitleTV);
      ratingBar = (RatingTextView)rowView.findViewById(R.id.poiRatingBarRB);
      addressText = (TextView)rowView.findViewById(R.id.poiAdressTV);
      priceRangeIcon = (PriceIconTextView)rowView.findViewById(R.id.priceRangeIV);
      thumbLayout = (ViewGroup)rowView.findViewById(R.id.poiThumbRL);
      addRemoveButton = (AddRemoveButtonTextView)rowView.findViewById(R.id.addToPoiListTB);
      favoriteIcon = rowView.findViewById(R.id.favoriteIV);
      useInTripIcon = rowView.findViewById(R.id.useInTripIV);
      removeButton = (RemoveButtonTextView)rowView.findViewById(R.id.removeIV_ref);
      removeLayout = (ViewGroup)rowView.findViewById(R.id.removeIVRL);
      photoView = (PositionImageView)rowView.findViewById(R.id.photoIV);
      checkVisitedIcon = (TextView)rowView.findViewById(R.id.checkVisiteIV);
      deleteButton = (Button)this.rowView.findViewById(R.id.deleteBtn);
   }

   public final void bindCursor(Cursor cursor) {
      // A null cursor leaves every view as it was last bound.
      if (cursor == null) return;

      // Visibilities are reset here because holders are recycled. The background changes only when
      // featuredIndex is above zero; otherwise the previous background is left as it is.
      featuredView.setVisibility(View.GONE);
      if (adapter.featuredIndex > 0) {
         if (cursor.getInt(adapter.featuredIndex) == 1) {
            featuredView.setVisibility(View.VISIBLE);
            this.itemView.setBackgroundColor(AppUtils.getColor(adapter.fragment.getAppContext(), R.color.TGFeaturedColor));
         } else
            this.itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
      }

      // poiId is read later by the adapter's click handler to add or remove this entry from the
      // trip.
      poiId = cursor.getInt(adapter.idIndex);
      removeButton.setVisibility(View.GONE);
      deleteButton.setVisibility(View.GONE);
      // The remove and delete buttons are hidden on every bind, and the distance text is made
      // visible even when it ends up empty.
      distanceText.setVisibility(View.VISIBLE);

      final String title = cursor.getString(adapter.nameIndex);
      // A visit counts only when the visited flag is 1 and its trip equals the fragment's trip
      // category. For example, visited 1 with trip 3 shows the check when tripCategory is 3, but
      // not when it is 2.
      boolean isVisited = cursor.getInt(adapter.visitedIndex) == 1 &&
         adapter.fragment.tripCategory == cursor.getInt(adapter.visitTripIndex);

      // Pictures show only when a guide model exists and enables them; the symbol is set on the
      // image view before loadImage starts.
      boolean hasImage = adapter.fragment.guideModel != null && adapter.fragment.guideModel.showPictures;

      if (hasImage) {
         this.thumbLayout.setVisibility(View.VISIBLE);
         this.photoView.symbol = cursor.getString(adapter.symbolIndex);

         adapter.fragment.loadImage(this.photoView, cursor.getString(adapter.pictureIndex),
               cursor.getInt(adapter.pictureIdTripIndex));
      } else
         this.thumbLayout.setVisibility(View.GONE);
      // INVISIBLE keeps the icon's space in the layout whether or not the entry was visited.
      if (isVisited)
         checkVisitedIcon.setVisibility(View.VISIBLE);
      else
         checkVisitedIcon.setVisibility(View.INVISIBLE);

      titleText.setText(title);

      // rating
      if (adapter.fragment.guideModel != null && adapter.fragment.guideModel.showRating) {
         ratingBar.setVisibility(View.VISIBLE);
         // The rating column is read only when the guide model enables ratings; otherwise the bar
         // is hidden but keeps its space.
         ratingBar.setRating(cursor.getFloat(adapter.ratingIndex), true);
      } else
         ratingBar.setVisibility(View.INVISIBLE);

      // favorite
      if (cursor.getFloat(adapter.favoriteIndex) == 1.0)
         favoriteIcon.setVisibility(View.VISIBLE);
      else
         favoriteIcon.setVisibility(View.INVISIBLE);

      // useInTrip
      int inUse = cursor.getInt(adapter.usedInTripIndex);
      // Only a value of exactly 1 shows the in-trip icon; the same column sets isAdded further
      // down.
      useInTripIcon.setVisibility(inUse == 1 ? View.VISIBLE : View.INVISIBLE);

      // category and address
      addressText.setText(cursor.getString(adapter.categoryIndex));
      // The municipality and city-area column indexes and the unit preference are passed to
      // DialogUtils, which fills the city-area text.
      DialogUtils.setCityArea(cityAreaText, adapter.useMetric, cursor, adapter.municipalityIndex, adapter.cityAreaIndex);

      // distance
      if (cursor instanceof MatrixCursor)
         distanceText.setText(cursor.getString(adapter.distanceIndex));
      else if (adapter.fragment.location != null && adapter.distanceIndex != -1)
         distanceText.setText(GeoUtils.formatDistance(adapter.fragment.getAppContext(),
            GeoUtils.convertDistance(cursor.getDouble(adapter.distanceIndex)), adapter.fragment.isPremium));
      else if (adapter.fragment.location != null) {
         // This branch is reached only when the cursor is not a MatrixCursor, a location is known
         // and no distance column exists (index -1). Distance is then computed from the row's
         // coordinates to the fragment's location. A MatrixCursor row shows its distance column
         // text as it is, a present distance column is converted and formatted, and with no
         // location the text is cleared.
         double longitude = cursor.getDouble(adapter.longitudeIndex);
         double latitude = cursor.getDouble(adapter.latitudeIndex);
         distanceText
            .setText(GeoUtils.formatDistance(adapter.fragment.getAppContext(),
               GeoUtils.distanceBetween(adapter.fragment.location.getLatitude(),
                  adapter.fragment.location.getLongitude(), latitude, longitude),
               adapter.fragment.isPremium));
      } else
         distanceText.setText("");

      // price range
      int priceRange = cursor.getInt(adapter.priceRangeIndex);
      // Only a positive price range shows the icon; 0 hides it while keeping its space.
      if (priceRange > 0) {
         this.priceRangeIcon.setPriceRange(priceRange, false);
         this.priceRangeIcon.setVisibility(View.VISIBLE);
      } else
         this.priceRangeIcon.setVisibility(View.INVISIBLE);

      this.addRemoveButton.setVisibility(View.VISIBLE);
      // isAdded mirrors the in-trip column, so the click handler sees the state of the last bind.
      isAdded = cursor.getInt(adapter.usedInTripIndex) == 1;
      // Add mode shows unless the entry is both in the trip and in the current day period. For
      // example, in-trip 1 with current-day 0 still shows add mode, while 1 and 1 shows the other
      // mode.
      this.addRemoveButton.setAddMode(!isAdded || cursor.getInt(adapter.usedInCurrentDayIndex) != 1);
   }
}
