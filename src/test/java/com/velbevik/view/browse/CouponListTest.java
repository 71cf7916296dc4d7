/*
 * Drives the guide's coupons as a person does. The path runs from the home's Coupons row, through
 * the category picker dialog and the coupon list, to a coupon's pager page. picker finds the
 * dialog by its fragment tag and returns its window's decor view, or null until both the fragment
 * and its dialog exist, so the waits can poll it. Each step polls with AppRun.waitFor, since lists
 * and pages fill in the background. The last part rebuilds a coupon's page from the intent that
 * the list started and recreates it before it has loaded, then checks that the coupon still shows.
 */
package com.velbevik.view.browse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18: the home's coupon row, its category picker, the coupon list, and a coupon's page with
 * its title, text, code and validity, and the other coupons as its related list.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponListTest {

	private static View picker(GuideActivity home) {
		DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_edit_name2");
		// Null while the fragment is not yet added or has no dialog yet, so the wait below retries
		// instead of throwing.
		return picker == null || picker.getDialog() == null ? null : picker.getDialog().getWindow().getDecorView();
	}

	@Test
	public void fromTheHomeThePickerOpensTheCouponsAndACouponsPage() throws Exception {
		AppRun run = new AppRun();
		final GuideActivity home = run.startToHome();
		final View root = home.getWindow().getDecorView();
		AppRun.waitFor(() -> {
			// Laid out again on each poll, so rows loaded since the last try count among the
			// texts.
			AppRun.layOut(root);
			return AppRun.texts(root).contains("Coupons\n");
		});
		AppRun.tap(root, "Coupons");
		AppRun.waitFor(() -> picker(home) != null && AppRun.texts(picker(home)).contains("Dining\n"));
		// "All" takes every category, so the list should hold coupons from more than one place.
		AppRun.tap(picker(home), "All");

		final View rows = run.next(GuideBrowserCouponListActivityNew.class).getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(rows);
			return AppRun.texts(rows).contains("10% off dinner\n") && AppRun.texts(rows).contains("Free guided tour\n");
		});
		// The list holds coupons only; the restaurant's own name showing here would mean places
		// had been listed with them.
		assertFalse(AppRun.texts(rows), AppRun.texts(rows).contains("Fish Market Grill\n"));
		AppRun.tap(rows, "10% off dinner");

		final GuideHtmlPoiBrowserCouponActivity page = run.next(GuideHtmlPoiBrowserCouponActivity.class);
		AppRun.waitFor(() -> {
			ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
			return pager.getAdapter() != null && page.requestLogin(pager.getCurrentItem()).getView() != null
					&& AppRun.texts(page.requestLogin(pager.getCurrentItem()).getView()).contains("Free guided tour\n");
		});
		View shown = page.requestLogin(((ViewPager) page.findViewById(R.id.pager)).getCurrentItem()).getView();
		String texts = AppRun.texts(shown);
		assertTrue(texts, texts.contains("Valid from December 16, 2025 to January 1, 2028\n"));
		assertTrue(texts, texts.contains("10% off dinner Show this coupon at Fish Market Grill. Code: FISH10\n"));
		// the related list: the other coupons, not the other restaurants
		String related = AppRun.texts(shown.findViewById(R.id.linkedCouponLV));
		assertTrue(related, related.contains("Free guided tour\n"));
		assertFalse(related, related.contains("Coral Kitchen") || related.contains("Pepperpot House"));

		// a coupon's page turned (rotated) while it loads shows its coupon
		page.onBackPressed();
		AppRun.tap(rows, "Free guided tour");
		final Intent[] opened = new Intent[1];
		// The tap starts the page asynchronously. The intent is captured here and the activity
		// built by hand, so it can be recreated while it loads.
		AppRun.waitFor(() -> (opened[0] = shadowOf(run.app).getNextStartedActivity()) != null);
		final GuideHtmlPoiBrowserCouponActivity turned = Robolectric.buildActivity(GuideHtmlPoiBrowserCouponActivity.class, opened[0])
				.create().start().resume().recreate().get();
		AppRun.waitFor(() -> {
			ViewPager pager = (ViewPager) turned.findViewById(R.id.pager);
			return pager.getAdapter() != null && turned.requestLogin(pager.getCurrentItem()).getView() != null
					&& AppRun.texts(turned.requestLogin(pager.getCurrentItem()).getView()).contains("Free guided tour Show this coupon at the Old Garrison gate. Code: FORT2\n");
		});
	}
}
