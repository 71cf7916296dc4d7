/*
 * Runs four guide screens (a review form, the place search, the More panel's help and the home's
 * articles, and an ad) on a guide unpacked before each test. The setup clears the cached storage
 * paths, has the download service unpack the guide for the session id, and registers a DAO for
 * that id as the app's database. Most tests open a screen from a bare host activity through
 * GuideNavigator, then use opened to build the started screen from its real intent. The help and
 * article tests instead start at the guide home through AppRun and tap through by visible text.
 * Screen contents are read as newline-joined text and checked against the sample guide's names.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.AppRun;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.services.DownloadManadgerIntentService;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.poi.GuideHtmlPoiAdsActivity;
import com.velbevik.view.poi.GuideHtmlPoiSearchActivity;
import com.reor_global.barbados.guide.R;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 4 (a review's error path), 5 (search), 22 (the more panel's help, from the guide home) and
 * 26 (ads), each started as the app starts it, on the guide that the splash prepares. Job 4 from
 * the guide home and job 26's booking page are in GuideBrowserListTest, job 11 in SavedItemsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

	/**
	 * Set in prepareGuide before each test: the application context, the launcher used by the
	 * navigator-driven tests, and the guide's DAO, which is later read to check what a screen
	 * stored.
	 */
	private Context app;
	private FragmentActivity host;
	private AttractionDao dao;

	/** What the splash does: its service unpacks the shipped guide, then the guide is opened. */
	@Before
	public void prepareGuide() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// each test has its own files; the paths are fixed by the first context that asks
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		// The field is static, so set is given null as its target; the next caller of the paths
		// rebuilds them for this test's context.
		paths.set(null, null);
		// The session id serves as the guide's sku: the same value goes to the service and to the
		// DAO, so both address one guide.
		String sku = SessionUtils.getSessionId(app);
		Intent prepare = new Intent(app, DownloadManadgerIntentService.class).putExtra("action", 4)
				.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", sku).putExtra("BCD_DL_NCP", false);
		// handleIntent is private, so it is reached by reflection and run synchronously on the
		// test thread; the guide is unpacked before the DAO below opens it.
		Method handle = DownloadManadgerIntentService.class.getDeclaredMethod("handleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(Robolectric.buildService(DownloadManadgerIntentService.class, prepare).create().get(), prepare);
		dao = new AttractionDao(app, sku);
		// Screens read the guide through this preference, so it must be set before any screen is
		// built.
		AppPreferences.getInstance(app).setDatabase(dao);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/** Starts what the last call opened, as the system would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
		// Each call consumes one started intent; if nothing was started the intent is null and the
		// next line fails with a NullPointerException rather than an assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building with the started intent passes its extras to the screen, just as a launch by
		// the system would.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Drains work the screen posted while starting, so its views are filled before the caller
		// reads them.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Collects every TextView's text depth-first, each followed by a newline; buttons and edit
	 * fields count, being TextViews. A group holding TextViews "A" and "B" gives "A\nB\n", and a
	 * view that is neither kind gives "".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		// The instanceof test in the loop condition ends the loop at once for a view that is not a
		// group.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	@Test
	public void aReviewWithTooShortANameIsNotSaved() throws Exception {
		// Item 1 here is the same key read back from the DAO at the end.
		GuideNavigator.openRateReview(host, 1, true, false);
		GuideRateReviewActivity form = opened(host, GuideRateReviewActivity.class);
		((EditText) form.findViewById(R.id.nameET)).setText("Al");
		((ViewGroup) form.findViewById(R.id.ratingBarWV)).getChildAt(2).performClick();
		((EditText) form.findViewById(R.id.reviewET)).setText("Nice view");
		form.findViewById(R.id.saveBtn).performClick();
		// A fixed pause, then draining the main looper, lets any result of the save that was
		// posted back reach the form before the checks.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();

		assertTrue(!form.isFinishing());
		// The DAO gives an empty string when no review text was stored for the item.
		assertEquals("", dao.getReviewText(1));
	}

	@Test
	public void job5SearchFindsPlacesByName() throws Exception {
		GuideNavigator.getInstance().openSearchPoi(host);
		final MoreSearchPoiListActivity search = opened(host, MoreSearchPoiListActivity.class);
		((EditText) search.findViewById(R.id.searchEditText)).setText("Harbour");
		final ListView results = (ListView) search.findViewById(R.id.poinOfInterestLV);
		AppRun.waitFor(() -> {
			// Each poll moves the main looper's clock forward 700 ms, so work that the search
			// posts with a delay comes due.
			ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
			// The adapter's count includes footer views, so only a count above the footer count
			// means a real result row is present.
			return results.getAdapter().getCount() > results.getFooterViewsCount();
		});
		// Rows exist as ListView children only after layout, and texts reads children.
		AppRun.layOut(results);
		String shown = texts(results);
		assertTrue(shown, shown.contains("Harbour Museum") && shown.contains("Harbour Inn"));
		assertTrue(!shown.contains("Old Garrison"));

		// Position 0 is the first row in the list; the test checks only which screen is started,
		// without building it.
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertEquals(GuideHtmlPoiSearchActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void job22TheHelpListsItsArticlesAndOpensTheTappedOne() throws Exception {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		// The tap matches the view by its visible text, so the home must already show "More".
		AppRun.tap(home.getWindow().getDecorView(), "More");
		View more = run.next(MorePanelListActivity.class).getWindow().getDecorView();
		// Layout runs on each poll, because the panel's rows appear only after its list has loaded
		// and been laid out.
		AppRun.waitFor(() -> {
			AppRun.layOut(more);
			return AppRun.texts(more).contains("Help");
		});
		AppRun.tap(more, "Help");
		MorePanelHelpListActivity help = run.next(MorePanelHelpListActivity.class);
		View list = help.findViewById(R.id.moreListView);
		AppRun.waitFor(() -> {
			AppRun.layOut(list);
			return AppRun.texts(list).contains("Keeping a trip journal");
		});
		assertTrue(AppRun.texts(list), AppRun.texts(list).contains("Using the guide"));

		AppRun.tap(list, "Keeping a trip journal");
		WebViewActivity page = run.next(WebViewActivity.class);
		// The article's title and its HTML arrive as the intent extras title_key and
		// data_web_view_key.
		assertEquals("Keeping a trip journal", page.getIntent().getStringExtra("title_key"));
		assertTrue(page.getIntent().getStringExtra("data_web_view_key").contains("Write notes and add pictures"));
	}

	@Test
	public void job22TheHomesGeneralInformationAndOtherDestinationsOpenTheirArticles() throws Exception {
		AppRun run = new AppRun();
		final View home = run.startToHome().getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(home);
			return AppRun.texts(home).contains("General information");
		});
		AppRun.tap(home, "General information");
		// getLatestDialog is null until a dialog has been shown, so the null check must come
		// first.
		AppRun.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& AppRun.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Getting around"));
		AppRun.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Getting around");
		WebViewActivity page = run.next(WebViewActivity.class);
		assertEquals("Getting around", page.getIntent().getStringExtra("title_key"));
		assertTrue(page.getIntent().getStringExtra("data_web_view_key").contains("Buses leave from the town terminal."));

		// The home's view is still attached after the article opened, so its "Other destinations"
		// row can be tapped directly.
		AppRun.tap(home, "Other destinations");
		GuideOthersDestinationsActivity others = run.next(GuideOthersDestinationsActivity.class);
		assertEquals("Other destinations", others.getIntent().getStringExtra("title_key"));
		assertTrue(others.getIntent().getStringExtra("data_web_view_key").contains("Guides to the other islands of the made-up series."));
	}

	@Test
	public void job26TheAdOpensItsSponsoredPlace() throws Exception {
		GuideNavigator.getInstance().openAds(host);
		final GuideAdsActivity ads = opened(host, GuideAdsActivity.class);
		final View picture = ads.findViewById(R.id.pictureAttractionDescription);
		// The picture is given its click listener only once the ad has loaded, so clicking earlier
		// would do nothing.
		AppRun.waitFor(picture::hasOnClickListeners);
		picture.performClick();

		// the most popular featured place of the guide, Carlisle Bay, is the one page of the place screen
		final GuideHtmlPoiAdsActivity place = opened(ads, GuideHtmlPoiAdsActivity.class);
		assertEquals(8, place.settings.getInt(place.getFileName()));
		final android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) place.findViewById(R.id.pager);
		// The pager's adapter is set after the place loads; the null check keeps the poll from
		// failing before then.
		AppRun.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
		assertEquals(1, pages.getAdapter().getCount());
	}
}
