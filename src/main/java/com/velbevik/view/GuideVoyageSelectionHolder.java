/*
 * Holds the views of one guide selection row and the code bound to it, found once at inflation.
 * The photo's height is the screen height divided by AppPreferences.getTierThree(), so every row
 * image gets the same height whatever image loads.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.util.AppPreferences;
import com.reor_global.barbados.guide.R;

final class GuideVoyageSelectionHolder {
  public String code;

  final GuideVoyageSelectionActivity activity;

  public final ImageView photo;

  ToggleButton toggle;

  public final TextView title;

  public GuideVoyageSelectionHolder(final GuideVoyageSelectionActivity activity, final View view) {
    this.activity = activity;

    title = (TextView) view.findViewById(R.id.titleNameTV);
    photo = (ImageView) view.findViewById(R.id.photoIV);
    photo.getLayoutParams().height = AppPreferences.getInstance(view.getContext()).screenHeight / AppPreferences.getTierThree();
    toggle = (ToggleButton) view.findViewById(R.id.addGuideBtn);
  }
}
