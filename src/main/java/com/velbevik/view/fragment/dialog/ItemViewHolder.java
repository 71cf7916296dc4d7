package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * View holder responsible for pre-loading views in an efficient
 * manner reducing the overhead
 */
public final class ItemViewHolder {
    public TextView label;
    final ToggleButton toggle;

    public ItemViewHolder(final View itemView){
        label = (TextView) itemView.findViewById(R.id.itemBtn1);
        // getView overrides this colour for each item.
        label.setTextColor(AppUtils.getColor(itemView.getContext(), R.color.TGDarkGreyColor));
        toggle = (ToggleButton) itemView.findViewById(R.id.checkVisiteIV);
    }
}
