/*
 * Holds one menu row of TravelMenuAdapter, giving its title and icon the same grey styling and
 * opening the bound VoyageMenuItem when the row is tapped.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.model.VoyageMenuItem;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

final class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public final TextView titleView;
		public final TextView iconView;
		final TravelMenuAdapter adapter;
		/**
		 * Set by TravelMenuAdapter.onBindViewHolder and read on click, so it must be updated on
		 * every bind of a recycled holder.
		 */
		public int position;
		
		public MenuItemViewHolder(TravelMenuAdapter adapter, View itemView) {
			super(itemView);
			this.adapter = adapter;
			titleView = (TextView)itemView.findViewById(R.id.itemBtn1);
            int btnColor = AppUtils.getColor(itemView.getContext(), R.color.TGDarkGreyColor);
            titleView.setTextColor(btnColor);
            iconView = (TextView)itemView.findViewById(R.id.iconITV);
            iconView.setTypeface(FontLoader.mtripAncillariesFont(itemView.getContext()));
            iconView.setTextColor(btnColor);
            itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
            itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			// getItem returns null for an out-of-range position, and in that case the tap does
			// nothing.
			VoyageMenuItem item = adapter.getItem(position);
			if(item != null) {
				item.open(adapter.activity);
			}
		}

	}
