/*
 * Click listener that asks the owning list fragment's activity, cast to AbstractMtripActivity, to
 * run its location check.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

import com.velbevik.view.AbstractMtripActivity;

final class LocationCheckListener implements View.OnClickListener {

	final GuideBrowserListFragment owner;

	LocationCheckListener(GuideBrowserListFragment fragment) {
		super();
		owner = fragment;
	}

	@Override
	public final void onClick(View view) {
		((AbstractMtripActivity) owner.getActivity()).onLocationCheckRequired();
	}
}
