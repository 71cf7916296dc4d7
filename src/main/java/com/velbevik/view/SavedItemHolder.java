/*
 * Caches the child views of a saved item row, found once by id. It also keeps the row position
 * last bound, which the row's listeners use to find the item they act on.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

final class SavedItemHolder {
  public final View deleteButton;
  public final TextView name;
  public final ImageView photo;
  public final View shareButton;
  public int position;

  public SavedItemHolder(final View view) {
    name = (TextView) view.findViewById(R.id.itemName);
    photo = (ImageView) view.findViewById(R.id.photoIV);
    shareButton = view.findViewById(R.id.shareBtn);
    deleteButton = view.findViewById(R.id.deleteBtn);
  }
}
