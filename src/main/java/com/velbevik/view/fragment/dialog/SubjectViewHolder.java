/*
 * Caches the icon and title text views of a subject row, so SubjectToggleAdapter can rebind
 * recycled views without finding them again.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

final class SubjectViewHolder
{
  public TextView iconView;
  public TextView titleView;

  public SubjectViewHolder(View view)
  {
    this.iconView = ((TextView)view.findViewById(R.id.iconITV));

    this.titleView = ((TextView)view.findViewById(R.id.itemBtn1));
  }
}
