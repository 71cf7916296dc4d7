package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

/**
 * Click handler for one augmented-reality label; it keeps the subject position it was created for.
 */
final class ArTextClickListener implements View.OnClickListener {

	/** The position. */
	private final int position;

	/** The activity. */
	final AugmentedRealityActivity activity;

	/**
	 * Instantiates a new ar text click listener.
	 * 
	 * @param ar
	 *            the ar
	 * @param position
	 *            the position
	 */
	public ArTextClickListener(final AugmentedRealityActivity ar, final int position) {
		activity = ar;
		this.position = position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view) {
		// Only TextView clicks act: the info panel is hidden first, then the subject at this
		// position is selected with that view.
		if (view instanceof TextView) {
			activity.hideInfo();
			activity.changeSubject(position, (TextView) view);
		}
	}
}
