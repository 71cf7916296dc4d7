/*
 * Closes the user message dialog when its back button is clicked, by dismissing the fragment it
 * holds.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	final UserMessageDialog fragment;

	BackClickListener(UserMessageDialog fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.dismiss();
	}
}
