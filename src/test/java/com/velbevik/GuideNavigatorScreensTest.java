/*
 * Checks that every open method of GuideNavigator called here starts the screen the test expects,
 * and that the screen is declared in the app so it can really be launched. One Robolectric-built
 * FragmentActivity serves as the host for all calls. The test alternates calls and checks: each
 * navigator call is followed at once by assertOpens, which takes the intent that call started. If
 * a call started two activities, every later check would read the wrong intent. The parent intent
 * is built once and reused by the methods that take one.
 */
package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;

import com.velbevik.view.GuideLoadTripActivity;
import com.velbevik.view.GuideLoginActivity;
import com.velbevik.view.GuidePostCardJournalActivity;
import com.velbevik.view.GuideTreeArticleListActivity;
import com.velbevik.view.GuideUsersReviewActivity;
import com.velbevik.view.GuideVoyageDocumentsActivity;
import com.velbevik.view.GuideYourAgencyActivity;
import com.velbevik.view.InfoTabWebViewActivity;
import com.velbevik.view.WebViewDescriptionActivity;
import com.velbevik.view.map.GuideBrowserMapActivity;
import com.velbevik.view.map.GuideBrowserMapCheckInActivity;
import com.velbevik.view.map.GuideBrowserMapNearMyAccomodationActivity;
import com.velbevik.view.map.GuideBrowserMapOnMyWayActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponMapActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponRelatedActivity;
import com.velbevik.view.poi.GuideHtmlPoiTripActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each open* of the navigator starts the screen it names, and that screen is declared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideNavigatorScreensTest {

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue, so each check sees only
	 * what was started after the previous check. getActivityInfo throws NameNotFoundException when
	 * the component is not declared, and that exception fails the test through the method's throws
	 * clause. The name comparison then confirms that the declared entry is this exact class.
	 */
	private static void assertOpens(FragmentActivity host, Class<?> screen) throws Exception {
		Intent started = shadowOf(host).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " was not started", started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		ActivityInfo info = host.getPackageManager().getActivityInfo(started.getComponent(), 0);
		assertEquals(screen.getName(), info.name);
	}

	@Test
	public void openMethodsStartTheirScreens() throws Exception {
		// setup() runs the activity through create, start and resume, so the host is a live
		// activity that can start others.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator navigator = GuideNavigator.getInstance();
		// This intent is passed as the parent to the methods that take one. Its contents are never
		// checked.
		Intent parent = new Intent(host, FragmentActivity.class);

		navigator.openHtmlPoi(host, GuideHtmlPoiTripActivity.class);
		assertOpens(host, GuideHtmlPoiTripActivity.class);
		navigator.openCouponBrowser(host);
		assertOpens(host, GuideHtmlPoiBrowserCouponActivity.class);
		navigator.openCouponMap(host);
		assertOpens(host, GuideHtmlPoiBrowserCouponMapActivity.class);
		navigator.openCouponRelated(host, parent);
		assertOpens(host, GuideHtmlPoiBrowserCouponRelatedActivity.class);
		navigator.openBrowserMap(host);
		assertOpens(host, GuideBrowserMapActivity.class);
		navigator.openCheckInMap(host);
		assertOpens(host, GuideBrowserMapCheckInActivity.class);
		navigator.openAccomodationMap(host);
		assertOpens(host, GuideBrowserMapNearMyAccomodationActivity.class);
		navigator.openOnMyWayMap(host);
		assertOpens(host, GuideBrowserMapOnMyWayActivity.class);
		navigator.openLoadTripWithParent(host, parent);
		assertOpens(host, GuideLoadTripActivity.class);
		// openJoinMtrip is static, so it is called on the class, and the screen it starts is the
		// login activity.
		GuideNavigator.openJoinMtrip(7, host, 1);
		assertOpens(host, GuideLoginActivity.class);
		navigator.openUsersReview(host, 3, parent);
		assertOpens(host, GuideUsersReviewActivity.class);
		navigator.openTreeArticles(host, "Info", "12", parent);
		assertOpens(host, GuideTreeArticleListActivity.class);
		navigator.openVoyageDocuments(host, 0);
		assertOpens(host, GuideVoyageDocumentsActivity.class);
		navigator.openYourAgency(host);
		assertOpens(host, GuideYourAgencyActivity.class);
		// Only the started component is checked, so the number, image name and BrowserMode passed
		// here affect nothing the test looks at.
		navigator.openPostCardJournal(3, host, "a.jpg", com.velbevik.enums.BrowserMode.MORE_PICTURE);
		assertOpens(host, GuidePostCardJournalActivity.class);
		navigator.openInfoWebView(host, "<p/>", "Info", "file://x");
		assertOpens(host, InfoTabWebViewActivity.class);
		navigator.openWebViewDescription(host, "<p/>", "Info", 3);
		assertOpens(host, WebViewDescriptionActivity.class);
	}
}
