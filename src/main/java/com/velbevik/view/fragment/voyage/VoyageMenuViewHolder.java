/*
 * Holds one voyage menu row: a grey title and a symbol drawn in a separate icon font, on a
 * background with a selection state. A tap opens the item at the bound position in the dialog's
 * activity and then dismisses the dialog.
 */
package com.velbevik.view.fragment.voyage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.model.VoyageMenuItem;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

final class VoyageMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final TextView titleView;
    public final TextView detailView;
    /**
     * Set by the adapter on every bind; the click handler finds the item through this value.
     */
    public int position;
	final VoyageMenuAdapter adapter;

	public VoyageMenuViewHolder(VoyageMenuAdapter adapter, View view) {
		super(view);
        this.adapter = adapter;
		titleView = (TextView) view.findViewById(R.id.itemBtn1);
		int tintColor = AppUtils.getColor(view.getContext(), R.color.TGDarkGreyColor);
		this.titleView.setTextColor(tintColor);
		detailView = (TextView) view.findViewById(R.id.iconITV);
		this.detailView.setTypeface(FontLoader.mtripAncillariesFont(view.getContext()));
		this.detailView.setTextColor(tintColor);
        view.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
		view.setOnClickListener(this);
	}

	@Override
	public final void onClick(final View v) {
		final VoyageMenuItem menuItem = adapter.getItem(position);
		if (menuItem != null) {
			menuItem.open((AbstractMtripActivity) adapter.dialog.getActivity());
		}
		// The dialog is dismissed even when the stored position no longer maps to an item.
		adapter.dialog.dismiss();
	}
}
