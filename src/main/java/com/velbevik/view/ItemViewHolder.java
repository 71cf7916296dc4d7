/*
 * Caches the itemName TextView of a row so ShareItemsAdapter can reuse it without repeated
 * lookups.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

final class ItemViewHolder {
    public final TextView itemName;

    public ItemViewHolder(View itemView) {
        this.itemName = (TextView)itemView.findViewById(R.id.itemName);
    }
}
