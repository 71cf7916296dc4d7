/*
 * Feeds the menu RecyclerView from a list of VoyageMenuItem. An item whose index is -121 gets view
 * type 1 and becomes the image pager row, and every other item becomes a clickable menu row. The
 * type is derived from getItemId, which returns the item's index.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velbevik.model.VoyageMenuItem;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class TravelMenuAdapter extends RecyclerView.Adapter {
		private final ArrayList<VoyageMenuItem> items;
		final TravelMenuActivity activity;
	
		TravelMenuAdapter(TravelMenuActivity activity, ArrayList<VoyageMenuItem> items) {
			this.activity = activity;
			this.items = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int type) {
			RecyclerView.ViewHolder holder;
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(type == 1) {
				// The pager row gets its images from activity.menuData when it is created, not
				// when it is bound.
				holder = new PointsOfInterestViewHolder(this, inflater.inflate(R.layout.view_pager_row, viewGroup, false), activity.menuData.getImages());
			} else {
				holder = new MenuItemViewHolder(this, inflater.inflate(R.layout.list_view_v3_item, viewGroup, false));
			}
			
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

			VoyageMenuItem item = getItem(position);
			// Pager rows need no binding, and a position without an item leaves the row unchanged.
			if(item != null && getItemViewType(position) != 1) {
				MenuItemViewHolder holder = (MenuItemViewHolder)viewHolder;

				holder.position = position;
				holder.titleView.setText(item.translate(holder.adapter.activity.getSettings().locale.getLanguage()));
				holder.iconView.setText(item.symbol);
			} 
		}

		final VoyageMenuItem getItem(int position) {
			// Negative positions, a null list and positions past the end all give null.
			return (position >= 0 && items != null && position < items.size())? items.get(position):null;
		}

		@Override
		public int getItemCount() {
			return (items != null) ? items.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			return (getItemId(position) == -121)? 1:0;
		}

	@Override
	public long getItemId(int position) {
		VoyageMenuItem item = getItem(position);

		// NO_ID is returned for a missing item, and since it is not -121, such a position counts
		// as type 0.
		return (item != null) ? item.index: RecyclerView.NO_ID;
	}
}
