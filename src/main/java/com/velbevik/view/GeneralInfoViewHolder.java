package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

/**
 * The Class GeneralInfoViewHolder.
 */
final class GeneralInfoViewHolder {

	/** The reference to the enclosing adapter. */
	final GeneralInfoAdapter adapter;

	/** The title view. */
	public final TextView titleView;

	/**
	 * Instantiates a new general info view holder.
	 * 
	 * @param generalInfoAdapter
	 *            the general info adapter
	 * @param view
	 *            the view
	 */
	public GeneralInfoViewHolder(final GeneralInfoAdapter generalInfoAdapter, final View view) {
		adapter = generalInfoAdapter;
		// The icon is always hidden for these rows; only the title view is kept for binding.
		view.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
		titleView = (TextView) view.findViewById(R.id.itemTitleTV);
	}
}
