package com.velbevik.view;

import android.os.Handler;
import android.os.Message;

import com.velbevik.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * The Class SplashHandler.
 */
final class SplashHandler extends Handler {

	/** The reference to the enclosing activity. */
	private final WeakReference<GuideContainerSplashScreenActivity> activityRef;

	/**
	 * Instantiates a new splash handler.
	 * 
	 * @param guideContainerSplashScreenActivity
	 *            the guide container splash screen activity
	 */
	public SplashHandler(final GuideContainerSplashScreenActivity guideContainerSplashScreenActivity) {
		// A weak reference, so a queued message does not keep a closed splash activity alive.
		activityRef = new WeakReference<GuideContainerSplashScreenActivity>(guideContainerSplashScreenActivity);
	}

	@Override
	public final void handleMessage(final Message msg) {

		final GuideContainerSplashScreenActivity guideContainerSplashScreenActivity = activityRef.get();
		// Messages that arrive after the activity is collected or finishing are dropped. Launch
		// failures are logged, not rethrown.
		if ((guideContainerSplashScreenActivity != null) && !guideContainerSplashScreenActivity.isFinishing()) {
			try {
				guideContainerSplashScreenActivity.launchDownloadService();
			} catch (final Exception e) {
				AppUtils.logException(e, false);

			}

		}

	}
}
