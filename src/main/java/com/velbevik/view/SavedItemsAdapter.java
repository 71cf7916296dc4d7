/*
 * Builds rows for the saved items list, each with a name, an optional photo and either a share or
 * a delete button. A long press marks a row: it stores the row's id in the activity's lastItemId
 * and sets refreshPending, which swaps that row's share button for delete. A plain click on any
 * row clears the mark. Delete removes the item through the activity's database and restarts loader
 * 0 to reload the list. Share maps the item's type prefix to a request code and passes it to the
 * activity.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class SavedItemsAdapter extends ArrayAdapter<SavedItem> {
  private final SavedItemsActivity activity;

  // The byte parameter only selects this constructor.
  SavedItemsAdapter(
    final SavedItemsActivity activity,
    final ArrayList<SavedItem> itemList,
    final byte ignored) {
    this(activity, itemList);
  }

  private SavedItemsAdapter(
    final SavedItemsActivity activity,
    final ArrayList<SavedItem> itemList) {
    super(activity.getApplicationContext(), R.layout.saved_items_row, itemList);
    this.activity = activity;
  }

  @Override
  public final View getView(
    final int position,
    final View convertView,
    final ViewGroup parent) {

    final SavedItemHolder holder;
    View rowView = convertView;

    // Listeners are set only on first inflation and read holder.position at click time, so a
    // recycled row acts on the item it is currently bound to.
    if (rowView == null) {
      final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.saved_items_row, parent, false);
      holder = new SavedItemHolder(rowView);

      rowView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(final View v) {
          activity.refreshPending = true;
          // ArrayAdapter's getItemId returns the position itself, so the mark follows a position,
          // not a particular item.
          activity.lastItemId = getItemId(holder.position);

          // Rebinds every row, so the previously marked row shows share again and the new one
          // shows delete.
          if (activity.itemsList != null && activity.itemsList.getAdapter() != null) {
            ((SavedItemsAdapter) activity.itemsList.getAdapter()).notifyDataSetChanged();
          }

          return true;
        }
      });

      rowView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
          // Only an active mark needs clearing; otherwise a click does nothing.
          if (activity.refreshPending) {
            activity.refreshPending = false;
            activity.lastItemId = -1;

            if (activity.itemsList != null && activity.itemsList.getAdapter() != null) {
              ((SavedItemsAdapter) activity.itemsList.getAdapter()).notifyDataSetChanged();
            }
          }
        }
      });

      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
          activity.selectedItem = ((SavedItemsAdapter) activity.itemsList.getAdapter()).getItem(holder.position);
          activity.getDatabase().deleteSavedItem(activity.selectedItem.type);
          // Clearing the mark before restarting the loader makes every reloaded row show share.
          activity.lastItemId = -1;
          activity.refreshPending = false;
          activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
      });

      holder.shareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
          try {
            // Proceeds only when ensureInternetConnected returns true.
            if (activity.ensureInternetConnected(R.string.To_share_items__please_connect_to_WiFi_and_try_again)) {
              activity.selectedItem = ((SavedItemsAdapter) activity.itemsList.getAdapter()).getItem(holder.position);

              final int shareRequest;

              // Prefixes are tested in order, and the first match wins. Reviews and check-ins
              // share 300, link-to and dashboard share 303, and an unknown type gives -1. For
              // example, "post_picture_12" yields 304.
              if (activity.selectedItem.type.startsWith("post_poi")) {
                shareRequest = 302;
              } else if (activity.selectedItem.type.startsWith("post_postcard")) {
                shareRequest = 305;
              } else if (activity.selectedItem.type.startsWith("post_picture")) {
                shareRequest = 304;
              } else if (activity.selectedItem.type.startsWith("post_review")) {
                shareRequest = 300;
              } else if (activity.selectedItem.type.startsWith("post_check_in")) {
                shareRequest = 300;
              } else if (activity.selectedItem.type.startsWith("post_link_journal")) {
                shareRequest = 311;
              } else if (activity.selectedItem.type.startsWith("post_link_to")) {
                shareRequest = 303;
              } else if (activity.selectedItem.type.startsWith("post_link_itinerary")) {
                shareRequest = 315;
              } else if (activity.selectedItem.type.startsWith("post_dashboard")) {
                shareRequest = 303;
              } else {
                shareRequest = -1;
              }

              activity.shareIfNetwork(shareRequest);
            }
          } catch (final Exception e) {
            AppUtils.logException(e, false);
          }
        }
      });

      rowView.setTag(holder);
    } else {
      holder = (SavedItemHolder) rowView.getTag();
    }

    final SavedItem item;

    item = getItem(position);

    holder.name.setText(item.name);
    holder.position = position;

    final ImageView photo;
    photo = holder.photo;

    // A blank photoUrl hides the photo; otherwise hasPhoto is passed along to the image loader.
    if (!AppUtils.isBlankString(item.photoUrl)) {
      photo.setVisibility(View.VISIBLE);
      activity.getImageLoader().loadImage(
          item.photoUrl,
          photo,
          activity.getApplicationContext(),
          true,
          false,
          item.hasPhoto,
          true);
    } else {
      photo.setVisibility(View.GONE);
    }

    // Both buttons are hidden first, so a recycled row never shows both; exactly one is then made
    // visible.
    holder.shareButton.setVisibility(View.GONE);
    holder.deleteButton.setVisibility(View.GONE);

    // Delete shows only on the row whose id matches the long-pressed one, and only while the mark
    // is active.
    if (activity.refreshPending && getItemId(position) == activity.lastItemId) {
      holder.deleteButton.setVisibility(View.VISIBLE);
    } else {
      holder.shareButton.setVisibility(View.VISIBLE);
    }

    return rowView;
  }
}
