/*
 * Tests the upgrade purchase and the licence error through the app's billing classes, with
 * InAppBillingService's purchase records cleared after each test. One test clicks the upgrade
 * button in the upgrade dialog and expects the app's error toast with no purchase recorded.
 * Another records the SKU as owned before building the More panel and expects its purchase query
 * to find it. The last passes a download state straight to the splash screen and reads the alert
 * fragment's arguments.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.reor_global.barbados.guide.R;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.UpgradeDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the upgrade purchase through the app's own billing code, against the store stand-in, and the licence error. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

	/**
	 * Used both to record the owned purchase and to look up its details, so the two must match.
	 */
	private static final String SKU = "barbados";

	@After
	public void forgetPurchases() {
		// Purchase records are static, so a purchase recorded in one test would otherwise be seen
		// by the next.
		InAppBillingService.reset();
	}

	@Test
	public void aPurchaseThatTheStoreDoesNotCompleteEndsUnpaidWithTheAppsMessage() {
		MorePanelListActivity activity = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
		UpgradeDialogFragment.showUpgradeDialog(activity.getSupportFragmentManager(), "Upgrade", "Get the full guide");
		ShadowLooper.idleMainLooper();

		// The upgrade dialog is registered under the tag "loading"; its button is found within
		// that fragment's view.
		activity.getSupportFragmentManager().findFragmentByTag("loading").getView().findViewById(R.id.upgradeBtn).performClick();
		ShadowLooper.idleMainLooper();

		// The app shows its message in a custom toast view, so the text is read from messageTV
		// rather than from the toast itself.
		TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.messageTV);
		assertEquals(activity.getString(R.string.An_error_has_occured__please_try_later), message.getText().toString());
		assertNull(activity.queryPurchase());
	}

	@Test
	public void aPurchaseThatTheTestRecordsIsFoundAsOwned() {
		// Recorded before the activity is built so that its query already sees the purchase.
		InAppBillingService.setOwned(SKU);
		MorePanelListActivity activity = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();

		assertEquals(0, activity.queryPurchase().findSkuDetails(SKU).getStatusCode());
	}

	@Test
	public void anUnlicensedDownloadShowsTheLicenceError() {
		GuideContainerSplashScreenActivity activity = Robolectric.buildActivity(GuideContainerSplashScreenActivity.class)
				.setup().get();

		// The state is passed in directly, so the test calls the handler itself instead of waiting
		// for a download.
		activity.onDownloadStateChanged(15);
		ShadowLooper.idleMainLooper();

		// The alert fragment's tag is its class's toString, not its simple or full name.
		Bundle dialog = activity.getSupportFragmentManager()
				.findFragmentByTag(AlertDialogFragment.class.toString()).getArguments();
		assertEquals(9382, dialog.getInt("facebook-session"));
		// The message is the formatted licence string followed by the state in parentheses: state
		// 15 gives "... (15)".
		assertEquals(activity.getString(R.string.License_error___Please_contact_STRING, "contact@guide.example") + " (15)",
				dialog.getString("KY_TEXT"));
	}
}
