package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * The Class HeaderHolder.
 */
public final class HeaderHolder extends RecyclerView.ViewHolder {

	/** The title view. */
	public final TextView titleView;

	/**
	 * Instantiates a new header holder.
	 * 
	 * @param view
	 *            the header view
	 */
	public HeaderHolder(final View view) {
		super(view);
		// The header layout's root must itself be a TextView, or this cast throws.
		titleView = (TextView) view;
	}
}
