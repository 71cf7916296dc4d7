/*
 * Shares a journal entry on tap: the POI manager's findPkOfIdmtrip result for the holder's poiId
 * and "zattraction" goes to setShouldShareOnFb before screen 310 opens.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
	final TripHolder holder;
	final JournalAdapter owner;
	ShareClickListener(TripHolder holder, JournalAdapter owner) {
		this.holder= holder;
		this.owner =owner;
	}
	
	@Override
	public final void onClick(View v) {
		holder.owner.fragment.imageLoader.setShouldShareOnFb(holder.owner.fragment.getPoiManager().findPkOfIdmtrip(holder.poiId, "zattraction"));
		holder.owner.fragment.openScreen(310);

	}
}
