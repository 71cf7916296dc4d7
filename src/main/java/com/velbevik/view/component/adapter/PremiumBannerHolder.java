package com.velbevik.view.component.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of the footer row that offers the upgrade; its view is bound once by
 * PreviousFooterFragment.bindFooter and needs nothing per position.
 */
public final class PremiumBannerHolder extends RecyclerView.ViewHolder {

	public PremiumBannerHolder(View itemView) {
		super(itemView);
	}
}
