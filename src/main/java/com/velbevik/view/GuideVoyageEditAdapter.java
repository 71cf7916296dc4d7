/*
 * Builds list rows for editing the downloaded guides, using each LocalizedTitle's simpleName as
 * the guide code. Tapping a row's remove area toggles a single selection held in selectedCode and
 * selectionMode, then redraws the activity's list so the selected row shows its clear button.
 * Pressing clear on a restricted guide opens a tagged confirmation dialog; otherwise the code goes
 * straight to the activity's loadGuide.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.GuideNavigator;
import com.velbevik.model.LocalizedTitle;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class GuideVoyageEditAdapter extends ArrayAdapter<LocalizedTitle> {
  private final boolean highRes;

  /**
   * Code of the one row marked for removal, compared case-insensitively; it is null when nothing
   * is selected.
   */
  String selectedCode;

  boolean selectionMode;

  final GuideVoyageEditActivity activity;

  // The byte parameter only selects this constructor.
  GuideVoyageEditAdapter(final GuideVoyageEditActivity activityRef, final ArrayList<LocalizedTitle> objects, final byte ignored) {
    this(activityRef, objects);
  }

  private GuideVoyageEditAdapter(final GuideVoyageEditActivity activityRef, final ArrayList<LocalizedTitle> objects) {
    super(activityRef.getApplicationContext(), R.layout.guide_in_app_items_edit, objects);

    activity = activityRef;
    highRes = activityRef.settings.isHighDensity();
  }

  @Override
  public final View getView(final int position, final View convertView, final ViewGroup parent) {
    final GuideVoyageEditHolder holder;
    View v = convertView;

    // Listeners are attached only when a row is first inflated. They read holder.code at click
    // time, so a recycled row acts on whatever code getView last bound to it.
    if (v == null) {
      LayoutInflater layoutInflater;

      layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");

      v = layoutInflater.inflate(R.layout.guide_in_app_items_edit, parent, false);
      holder = new GuideVoyageEditHolder(activity, v);
      v.setTag(holder);

      holder.clearButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
          final Context applicationContext;

          applicationContext = activity.getApplicationContext();
          SessionUtils.init(applicationContext);

          // Guides that cannot be downloaded again need a confirmation before deletion.
          if (AppPreferences.isCodeRestricted(SessionUtils.getGuide(applicationContext, holder.code), applicationContext)) {
            GuideNavigator.getInstance();
            GuideNavigator.showDialogWithTag(activity.getSupportFragmentManager(),
                  activity.getString(R.string.Delete),
                  activity.getString(R.string.Cancel),
                  activity.getString(R.string.This_guide_may_not_be_downloaded_again_using_the_same_code___Are_you_sure_you_want_to_delete_it__),
                  955,
                  holder.code);
          } else {
            activity.loadGuide(holder.code);
          }
        }
      });

      final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
          // Tapping the selected row again clears the selection, and tapping any other row moves
          // it there, so at most one row is selected.
          if (selectedCode == null) {
            selectionMode = true;
            selectedCode = holder.code;
            holder.clearButton.setVisibility(View.VISIBLE);
          } else {
            if (selectedCode.equalsIgnoreCase(holder.code)) {
              selectionMode = false;
              selectedCode = null;
            } else {
              selectionMode = true;
              selectedCode = holder.code;
              holder.clearButton.setVisibility(View.VISIBLE);
            }
          }

          // Redraws every visible row, so the old selection hides its clear button and the new one
          // shows it.
          activity.itemsListView.invalidateViews();
        }
      };

      holder.removeContainer.setOnClickListener(listener);
      holder.removeButton.setOnClickListener(listener);
    } else {
      holder = (GuideVoyageEditHolder) v.getTag();
    }

    final LocalizedTitle item;

    item = getItem(position);

    // A null item hides the row instead of binding it.
    if (item == null) {
      v.setVisibility(View.GONE);
    } else {
      String code;
      code = item.simpleName;
      v.setVisibility(View.VISIBLE);
      holder.removeButton.setVisibility(View.VISIBLE);
      holder.removeButton.setRemoveState(selectedCode != null && selectedCode.equalsIgnoreCase(code));

      final Context context;

      context = activity.getApplicationContext();

      if (code != null) {
        // For example, code "abc" with highRes set loads "abc_header_img@2x" from that guide's
        // user graphics directory.
        activity.getImageLoader().loadImage(code + "_header_img" + (highRes ? "@2x" : ""), "graphics", holder.photo, context, false, StoragePaths.getInstance(context).getUserGraphicsDir(code), true);
      }

      holder.code = code;
      holder.title.setText(item.localizedTitle);

      // Setting GONE here resets recycled rows, so only the row matching the selection shows
      // clear.
      if (selectionMode && selectedCode != null && code != null && code.equalsIgnoreCase(selectedCode)) {
        holder.clearButton.setVisibility(View.VISIBLE);
      } else {
        holder.clearButton.setVisibility(View.GONE);
      }
    }

    return v;
  }
}
