/*
 * Builds the action list for adding an item. showDialog packs two flags into the fragment
 * arguments and shows the dialog, and getItems later reads them back to decide which rows appear.
 * The camera row needs both the caller's request and a camera on the device, while the note and
 * import rows are always present.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.velbevik.util.AppUtils;
import com.velbevik.view.document.PoiItem;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.List;

public class AddItemDialog extends ActionListDialogFragment
{
  /**
   * Shows the dialog with the actions for adding an item
   */
  public static AddItemDialog showDialog(FragmentManager manager, boolean hasCheckIn, boolean hasCameraLaunch, Context context)
  {
    removeFragmentByTag(manager, AddItemDialog.class.toString());

    AddItemDialog dialog = new AddItemDialog();
    Bundle args = new Bundle();
    args.putBoolean("withCheckin", hasCheckIn);
    // Both conditions must hold, so on a device without a camera the flag is stored as false even
    // when the caller asked for it.
    args.putBoolean("withCamera", (hasCameraLaunch) && (AppUtils.hasCamera(context)));

    dialog.setArguments(args);

    dialog.show(manager, AddItemDialog.class.toString());

    return dialog;
  }

  protected final int getListId()
  {
    return 1044;
  }

  protected final List<PoiItem> getItems()
  {
    // Rows are appended in a fixed order: picture, check-in, note, import. With check-in only, the
    // list is check-in, note, import.
    List items = new ArrayList();

    Bundle args = getArguments();

    if ((args != null) && (args.getBoolean("withCamera", false))) {
      items.add(new PoiItem("!", getString(R.string.Take_a_picture), 12111114));
    }
    if ((args != null) && (args.getBoolean("withCheckin", false))) {
      items.add(new PoiItem("M", getString(R.string.Check_In), 12111111));
    }

    items.add(new PoiItem("\"", getString(R.string.Write_a_note), 12111112));

    items.add(new PoiItem("!", getString(R.string.Import_a_picture), 12111113));

    return items;
  }
}
