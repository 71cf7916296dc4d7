/*
 * Alert dialog offering two photo sources. A PhotoSourceClickListener forwards the picked index,
 * and a PhotoSourceShowListener applies button colors when the dialog is shown.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.reor_global.barbados.guide.R;

public class PhotoSourceDialog extends AlertDialogFragment
{
  /**
   * Dialog with the list of photo sources
   */
  public static void showDialog(FragmentManager manager)
  {
    removeFragmentByTag(manager, PhotoSourceDialog.class.toString());

    PhotoSourceDialog dialog = new PhotoSourceDialog();
    Bundle args = new Bundle();
    args.putInt("facebook-session", -111);
    dialog.setArguments(args);

    dialog.show(manager, PhotoSourceDialog.class.toString());
  }

  protected final AlertDialog createAlertDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);

    // This order fixes the indices seen by onSourceSelected: 0 for the album, 1 for a snapped
    // photo.
    CharSequence[] items = { getString(R.string.Select_a_photo_from_your_album), getString(R.string.Snap_a_photo) };

    builder.setItems(items, new PhotoSourceClickListener(this));

    AlertDialog dialog = builder.create();
    // The listener keeps this AlertDialog instance and styles it, not the DialogInterface it is
    // handed.
    dialog.setOnShowListener(new PhotoSourceShowListener(this, dialog));

    return dialog;
  }
}
