package com.velbevik.util;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.view.AbstractMainMtripActivity;

/**
 * Opens a source link of a text in the app's web view, titled with the link's label.
 */
final class LinkClickHandler implements View.OnClickListener {
	private final String url;
	private final AbstractMainMtripActivity activity;
	private final String label;

	LinkClickHandler(String url, AbstractMainMtripActivity activity, String label) {
		this.url = url;
		this.activity = activity;
		this.label = label;
	}

	@Override
	public void onClick(View view) {
		GuideNavigator.getInstance().openInternalWebView(activity, false, label.trim(), url);
	}
}
