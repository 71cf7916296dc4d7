/*
 * Forwards the picked photo source to the host activity or parent fragment, whichever implements
 * PhotoSourceListener, trying the activity first. It then dismisses the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

import com.velbevik.util.AppUtils;

final class PhotoSourceClickListener
  implements DialogInterface.OnClickListener
{
  final PhotoSourceDialog fragment;

  PhotoSourceClickListener(PhotoSourceDialog photoSourceDialog)
  {
    this.fragment = photoSourceDialog;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    try
    {
      // which is the item index: 0 for the album, 1 for a new photo. If neither host implements
      // the listener, nobody is told but the dialog still closes.
      if ((this.fragment.getActivity() instanceof PhotoSourceListener))
        ((PhotoSourceListener)this.fragment.getActivity()).onSourceSelected(which);
      else if ((this.fragment.getParentFragment() instanceof PhotoSourceListener)) {
        ((PhotoSourceListener)this.fragment.getParentFragment()).onSourceSelected(which);
      }
      this.fragment.dismiss();
    } catch (Exception e) {
      AppUtils.logException(e, false);
    }
  }
}
