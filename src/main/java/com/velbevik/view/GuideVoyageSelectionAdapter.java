/*
 * Builds rows for choosing guides to add, each with a header image, a title in the current
 * language and a toggle. Toggling adds or removes the row's code in the activity's shared
 * selectedGuides, tells the activity, and rebinds the list. Once downloaded plus selected guides
 * reach four, unselected rows hide their toggle, so no more guides can be picked. Selected rows
 * keep theirs, so a choice can still be undone.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.model.LocalizedTitle;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class GuideVoyageSelectionAdapter extends ArrayAdapter<LocalizedTitle> {
  private final GuideVoyageSelectionActivity activity;

  // The byte parameter only selects this constructor.
  GuideVoyageSelectionAdapter(final GuideVoyageSelectionActivity activity, final ArrayList<LocalizedTitle> guideVoyages, final byte ignored) {
    this(activity, guideVoyages);
  }

  private GuideVoyageSelectionAdapter(final GuideVoyageSelectionActivity activity, final ArrayList<LocalizedTitle> guideVoyages) {
    super(activity.getApplicationContext(), R.layout.guide_voyage_selection_items, guideVoyages);
    this.activity = activity;
  }

  @Override
  public final View getView(final int position, final View convertView, final ViewGroup parent) {
    View v;
    final GuideVoyageSelectionHolder holder;

    if (convertView == null) {
      LayoutInflater layoutInflater;

      layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
      // Inflated with no parent, so the row root's layout parameters are not resolved against the
      // list.
      v = layoutInflater.inflate(R.layout.guide_voyage_selection_items, null, false);

      holder = new GuideVoyageSelectionHolder(activity, v);
      holder.toggle.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(final View v) {
            // Uses holder.code at click time, so the toggle follows the guide currently bound to
            // this recycled row.
            if (activity.selectedGuides.contains(holder.code)) {
              activity.selectedGuides.remove(holder.code);
            } else {
              activity.selectedGuides.add(holder.code);
            }

            activity.onSelectionChanged();
            // Rebinding all rows reapplies the four-guide limit to every toggle after the count
            // changes.
            notifyDataSetChanged();
          }
      });

      v.setTag(holder);
    } else {
      v = convertView;
      holder = (GuideVoyageSelectionHolder) v.getTag();
    }

    final LocalizedTitle guideVoyage;
    guideVoyage = getItem(position);

    if (guideVoyage != null) {
      final String code;

      code = guideVoyage.simpleName;

      holder.code = code;

      final Context applicationContext;
      applicationContext = activity.getApplicationContext();

      if (code != null) {
        final String imgUrl;

        // The url includes the .jpg extension, while the key passed to loadImage does not.
        imgUrl = GuideConfigLoader.getImageUrl(code + "_header_img" + (activity.settings.isHighDensity() ? "@2x" : "") + ".jpg", "graphics", applicationContext);
        activity.getImageLoader().loadImage(code + "_header_img" + (activity.settings.isHighDensity() ? "@2x" : ""), imgUrl, holder.photo, activity.getApplicationContext(), false, StoragePaths.getInstance(activity.getApplicationContext()).getUserPicturesDir(code), true);
      }

      final boolean selected;
      final String currentLang;
      final String title;

      currentLang = activity.settings.locale.getLanguage();
      activity.getApplicationContext();
      title = guideVoyage.getTitle(currentLang);

      // Falls back to the item's default localizedTitle when the current language has no title.
      if (AppUtils.isBlankString(title)) {
        holder.title.setText(guideVoyage.localizedTitle);
      } else {
        holder.title.setText(title);
      }

      selected = activity.selectedGuides.contains(holder.code);
      // A checked toggle means the guide is not selected, that is, still available to add.
      holder.toggle.setChecked(!selected);

      // Example: with 2 downloaded and 2 selected the total is 4, so only the 2 selected rows keep
      // a visible toggle.
      if (activity.downloadedGuides.size() + activity.selectedGuides.size() >= 4) {
        if (selected) {
          holder.toggle.setVisibility(View.VISIBLE);
        } else {
          holder.toggle.setVisibility(View.INVISIBLE);
        }
      } else {
        holder.toggle.setVisibility(View.VISIBLE);
        holder.toggle.setChecked(!selected);
      }
    }

    return v;
  }
}
