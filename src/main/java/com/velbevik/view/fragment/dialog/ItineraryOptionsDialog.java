/*
 * Shows an action list with the ways to fill an itinerary. showDialog passes an empty argument
 * bundle, and getItems picks the rows from the genius preference rather than from arguments.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.document.PoiItem;
import com.reor_global.barbados.guide.R;

import java.util.Arrays;
import java.util.List;

public class ItineraryOptionsDialog extends ActionListDialogFragment
{
  /**
   * Shows the dialog with the ways to fill the itinerary
   */
  public static ItineraryOptionsDialog showDialog(FragmentManager manager)
  {
    removeFragmentByTag(manager, ItineraryOptionsDialog.class.toString());

    ItineraryOptionsDialog dialog = new ItineraryOptionsDialog();
    dialog.setArguments(new Bundle());

    dialog.show(manager, ItineraryOptionsDialog.class.toString());

    return dialog;
  }

  protected final int getListId()
  {
    return 1045;
  }

  protected final List<PoiItem> getItems()
  {
    List items = null;

    // The automatic fill option is offered only when genius is enabled.
    if (AppPreferences.getInstance(getActivity().getApplicationContext()).geniusEnabled)
    {
      // Arrays.asList gives a fixed-size list, so callers can change items but not add or remove
      // rows. With genius enabled there are two rows, with the one-by-one option first; otherwise
      // that row is the only one.
      items = Arrays.asList(new PoiItem[] { new PoiItem("=", getString(R.string.Add_places_one_by_one_to_your_itinerary), 12111111), new PoiItem("[", getString(R.string.Fill_your_itinerary_of_visits_automatically), 12111112) });
    }
    else
    {
      items = Arrays.asList(new PoiItem[] { new PoiItem("=", getString(R.string.Add_places_one_by_one_to_your_itinerary), 12111111) });
    }

    return items;
  }
}
