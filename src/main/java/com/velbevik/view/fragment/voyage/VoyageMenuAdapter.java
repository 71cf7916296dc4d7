/*
 * Feeds the voyage menu dialog's list. Each row shows the item's title, translated into the
 * language of the activity settings, together with the item's symbol. Each holder gets the adapter
 * back so that taps can reach the dialog. getItem returns null for any position outside the list,
 * and binding, ids and taps all rely on that.
 */
package com.velbevik.view.fragment.voyage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velbevik.model.VoyageMenuItem;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class VoyageMenuAdapter extends RecyclerView.Adapter {

	final VoyageMenuDialog dialog;
	private final ArrayList<VoyageMenuItem> items;

	VoyageMenuAdapter(VoyageMenuDialog dialog, ArrayList<VoyageMenuItem> items) {
		super();
		this.dialog = dialog;
		this.items = items;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final Context appCtx = dialog.getActivity();
		LayoutInflater inflater = (LayoutInflater) appCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return new VoyageMenuViewHolder(this, inflater.inflate(R.layout.list_view_v3_item, parent, false));
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		final VoyageMenuItem item = getItem(position);
		if (item == null) {
			return;
		}
		VoyageMenuViewHolder transportViewHolder = (VoyageMenuViewHolder) viewHolder;
		// The holder keeps the bound position because its click handler looks the item up by this
		// stored value.
		transportViewHolder.position = position;
		// Requires the dialog's activity to be an AbstractMtripActivity so that the language can
		// be read from its settings.
		transportViewHolder.titleView.setText(item.translate(((AbstractMtripActivity) transportViewHolder.adapter.dialog.getActivity()).getSettings().locale.getLanguage()));
		transportViewHolder.detailView.setText(item.symbol);
	}

	@Override
	public final int getItemCount() {
		return items != null ? items.size() : 0;
	}
	
	@Override
	public final long getItemId(final int position) {
		final VoyageMenuItem item = getItem(position);
		// A position out of range reports -1; otherwise the item's own index is used as the row
		// id.
		return item == null ? -1 : item.index;
	}

	final VoyageMenuItem getItem(final int position) {
		return position >= 0 && items != null && position < items.size() ? items.get(position) : null;
	}

}
