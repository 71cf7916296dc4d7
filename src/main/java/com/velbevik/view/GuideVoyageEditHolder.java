/*
 * Caches the child views of one guide edit row, looked up by id once when the row is inflated. It
 * also keeps the guide code the adapter last bound to the row, so click listeners act on that
 * row's current guide.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.reor_global.barbados.guide.R;

final class GuideVoyageEditHolder {
  /**
   * Rewritten on every bind; listeners read it when clicked.
   */
  public String code;

  public final Button clearButton;

  final GuideVoyageEditActivity activity;

  public PositionImageView photo;

  public final TextView title;

  public RemoveButtonTextView removeButton;

  public View removeContainer;

  public GuideVoyageEditHolder(final GuideVoyageEditActivity activity, final View view) {
    this.activity = activity;

    photo = (PositionImageView) view.findViewById(R.id.photoIV);
    title = (TextView) view.findViewById(R.id.poiTitleTV);
    clearButton = (Button) view.findViewById(R.id.clearDataBtn);
    removeButton = (RemoveButtonTextView) view.findViewById(R.id.removeIV_ref);
    removeContainer = view.findViewById(R.id.removeIVRL);
  }
}
