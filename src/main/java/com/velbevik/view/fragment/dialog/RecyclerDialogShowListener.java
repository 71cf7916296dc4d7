/*
 * Show listener that lets RecyclerLoaderDialogFragment colour an AlertDialog's buttons once it is
 * on screen.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class RecyclerDialogShowListener implements android.content.DialogInterface.OnShowListener {
	final RecyclerLoaderDialogFragment fragment;
	final android.support.v7.app.AlertDialog dialog;

	RecyclerDialogShowListener(final RecyclerLoaderDialogFragment fragment, final android.support.v7.app.AlertDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		// Uses the dialog given at construction, not the DialogInterface passed in.
		fragment.applyButtonColors(this.dialog);
	}
}
