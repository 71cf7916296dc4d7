/*
 * Holds the title and icon text views of one list item. Both get the same dark grey text color,
 * and the icon view draws its text in the ancillary font from FontLoader.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

public final class AncillaryViewHolder {
    public final TextView titleView;
    public final TextView iconView;

    public AncillaryViewHolder(final View view) {
        this.titleView = (TextView) view.findViewById(R.id.itemBtn1);
        int color = AppUtils.getColor(view.getContext(), R.color.TGDarkGreyColor);

        this.titleView.setTextColor(color);

        this.iconView = (TextView) view.findViewById(R.id.iconITV);
        this.iconView.setTypeface(FontLoader.mtripAncillariesFont(view.getContext()));
        this.iconView.setTextColor(color);
    }

}
