/*
 * Holder for a section header row, whose title text the adapter fills with the group label.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

final class HeaderViewHolder extends RecyclerView.ViewHolder {

   TextView titleText;

   public HeaderViewHolder(View view) {
      super(view);
   }
}
