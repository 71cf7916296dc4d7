/*
 * Drives next and previous controls that step the about screen's web view through its history. It
 * also counts page steps in the activity's pageLoadCount. Going forward adds one, and going back
 * takes one away. When going back brings the count to zero or below, the original content from the
 * launching intent is reloaded through loadPage and the count is reset. The update methods re-read
 * canGoForward and canGoBack and ignore the boolean passed in, so button state always follows the
 * web view.
 */
package com.velbevik.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.component.ButtonStateController;
import com.reor_global.barbados.guide.R;

/**
 * The Class WebNavButtons.
 */
final class WebNavButtons extends ButtonStateController<String> {

	/** The activity. */
	final GuideAboutWebViewActivity activity;

	/**
	 * Instantiates a new web nav buttons.
	 * 
	 * @param guideAboutWebViewActivity
	 *            the guide about web view activity
	 * @param nextView
	 *            the next view
	 * @param prevView
	 *            the prev view
	 */
	public WebNavButtons(final GuideAboutWebViewActivity guideAboutWebViewActivity, final View nextView,
			final View prevView) {
		super(nextView, prevView, (byte) 0);
		activity = guideAboutWebViewActivity;
		// Both refreshes must run after the activity is assigned, because they dereference
		// activity.webView.
		updateNextState(nextButton, false);
		updatePreviousState(previousButton, false);
	}

	@Override
	public final void onNext() {
		if ((activity.webView != null) && activity.webView.canGoForward()) {
			// The count goes up only when the web view can actually go forward, so it stays in
			// step with the history.
			activity.pageLoadCount++;
			activity.webView.goForward();
		}
	}

	@Override
	public final void onPrevious() {
		if ((activity.webView != null) && activity.webView.canGoBack()) {
			activity.pageLoadCount--;
			activity.webView.goBack();
			// Starting from 0, two forward steps give 2, and two back steps bring it to 0, which
			// triggers the reload. The reset stops negative counts from building up.
			if (activity.pageLoadCount <= 0) {
				final Intent intent = activity.getIntent();
				final String data = intent.getStringExtra("data_web_view_key");
				final String url = intent.getStringExtra("url_web_view_key");
				final boolean loadUrl = intent.getBooleanExtra("is_load_web_view_key", false);
				activity.pageLoadCount = 0;
				// The reload uses the data, URL and load flag taken from the intent that started
				// the activity.
				activity.loadPage(data, url, Boolean.valueOf(loadUrl));
			}
		}
	}

	@Override
	public final void updateNextState(final View nextView, final boolean hasNext) {
		if (activity.webView != null) {
			// With no web view yet, the control keeps whatever enabled state it already had.
			final boolean canGoForward = activity.webView.canGoForward();
			if (canGoForward) {
				if (nextView instanceof ViewGroup) {
					nextView.findViewById(R.id.nextPictureIV).setEnabled(true);
				} else {
					nextView.setEnabled(true);
				}
			} else {
				if (nextView instanceof ViewGroup) {
					nextView.findViewById(R.id.nextPictureIV).setEnabled(false);
				} else {
					nextView.setEnabled(false);
				}
			}
			// The outer view gets the same state in both branches, so a container is enabled or
			// disabled with its nextPictureIV arrow.
			nextView.setEnabled(canGoForward);
		}
	}

	@Override
	public final void updatePreviousState(final View prevView, final boolean hasPrev) {
		if (activity.webView != null) {
			final boolean canGoBack = activity.webView.canGoBack();
			if (canGoBack) {
				if (prevView instanceof ViewGroup) {
					prevView.findViewById(R.id.previousPictureIV).setEnabled(true);
				} else {
					prevView.setEnabled(true);
				}
			} else {
				if (prevView instanceof ViewGroup) {
					prevView.findViewById(R.id.previousPictureIV).setEnabled(false);
				} else {
					prevView.setEnabled(false);
				}
			}
			// As on the next side, a container and its previousPictureIV arrow always end up in
			// the same state.
			prevView.setEnabled(canGoBack);
		}
	}
}
