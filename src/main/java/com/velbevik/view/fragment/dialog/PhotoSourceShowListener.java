/*
 * On each show of the photo source dialog, asks the fragment to apply its button colors to the
 * AlertDialog captured when the listener was built.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class PhotoSourceShowListener
  implements DialogInterface.OnShowListener
{
  final PhotoSourceDialog fragment;
  final AlertDialog dialog;

  PhotoSourceShowListener(PhotoSourceDialog photoSourceDialog, AlertDialog dialog)
  {
    this.fragment = photoSourceDialog;
    this.dialog = dialog;
  }

  public final void onShow(DialogInterface dialog)
  {
    this.fragment.applyButtonColors(this.dialog);
  }
}
