/*
 * Holds the title view of a category row and sets its text color to dark grey once, when the row
 * view is created.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

final class CategoryViewHolder
{
  public final TextView titleView;

  public CategoryViewHolder(View view)
  {
    this.titleView = (TextView)view.findViewById(R.id.itemBtn1);
    this.titleView.setTextColor(AppUtils.getColor(view.getContext(), R.color.TGDarkGreyColor));
  }
}
