/*
 * Drives a pair of next and previous controls that step the booking activity's web view through
 * its history. The constructor hands both views to the base controller and then sets their enabled
 * state from the web view. onNext and onPrevious navigate only when the history allows it. The two
 * update methods read canGoForward and canGoBack again on each call and ignore the boolean passed
 * in. Nothing happens while the activity's webView field is null.
 */
package com.velbevik.view;

import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.component.ButtonStateController;
import com.reor_global.barbados.guide.R;

/**
 * The Class BookingWebNavButtons.
 */
final class BookingWebNavButtons extends ButtonStateController<String> {

	/** The activity. */
	final GuideBookingWebViewActivity activity;

	/**
	 * Instantiates a new booking web nav buttons.
	 * 
	 * @param guideBookingWebViewActivity
	 *            the guide booking web view activity
	 * @param nextView
	 *            the next view
	 * @param prevView
	 *            the prev view
	 */
	public BookingWebNavButtons(final GuideBookingWebViewActivity guideBookingWebViewActivity, final View nextView,
			final View prevView) {
		super(nextView, prevView, (byte) 0);
		activity = guideBookingWebViewActivity;
		// The first refresh has to come after the activity is assigned, because both update
		// methods dereference activity.webView; calling them before that would throw a
		// NullPointerException.
		updateNextState(nextButton, false);
		updatePreviousState(previousButton, false);
	}

	@Override
	public final void onNext() {
		if ((activity.webView != null) && activity.webView.canGoForward()) {
			activity.webView.goForward();
		}
	}

	@Override
	public final void onPrevious() {
		if ((activity.webView != null) && activity.webView.canGoBack()) {
			activity.webView.goBack();
		}
	}

	@Override
	public final void updateNextState(final View nextView, final boolean hasNext) {
		// With no web view yet, the control keeps whatever enabled state it already had.
		if (activity.webView != null) {
			final boolean canGoForward = activity.webView.canGoForward();
			if (canGoForward) {
				// A container control toggles the arrow image nextPictureIV inside it; a plain
				// view is toggled directly.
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
			// The outer view ends up with the same state in both branches, so a container is
			// enabled or disabled along with its arrow.
			nextView.setEnabled(canGoForward);
		}
	}

	@Override
	public final void updatePreviousState(final View prevView, final boolean hasPrev) {
		// This mirrors updateNextState, using canGoBack and the previousPictureIV arrow.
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
			prevView.setEnabled(canGoBack);
		}

	}

}
