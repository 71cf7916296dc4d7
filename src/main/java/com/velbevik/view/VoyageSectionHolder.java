/*
 * Accommodation row variant that keeps PoiItemHolder's binding but replaces all tap handling with
 * a description dialog.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;

import com.velbevik.view.fragment.dialog.AccommodationDialog;

final class VoyageSectionHolder extends PoiItemHolder {
  public int voyageId2;
  private String coverName;
  final GuideVoyageActivity activity;

  public VoyageSectionHolder(GuideVoyageActivity activity, View view) {
    super(activity, view);
    this.activity = activity;

  }

  @Override
  public void bind(Cursor cursor) {

    super.bind(cursor);
    // Keeps the requestCode4 id, whose hotel description the click loads.
    voyageId2 = cursor.getInt(activity.requestCode4);

    coverName = cursor.getString(activity.requestCode26);

  }

  @Override
  public void onContentClick(View view) {
    String description = activity.getLocalDatabase().getEnglishHotelDescription(voyageId2);
    AccommodationDialog.newInstance(activity.getSupportFragmentManager(), description);
    view.getId();
  }

  /**
   * Bypasses the parent's dispatch, so a tap on the check button also opens the dialog.
   */
  @Override
  public void onClick(View view) {
    onContentClick(view);
  }

}
