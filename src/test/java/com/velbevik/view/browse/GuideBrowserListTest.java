package com.velbevik.view.browse;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.velbevik.AppRun;
import com.velbevik.dao.TripDaysTest;
import com.velbevik.view.GuideAroundMeActivity;
import com.velbevik.view.GuideBookingDateActivity;
import com.velbevik.view.GuideSuggestedItineraryActivity;
import com.velbevik.view.MyTripActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.TripSettingActivity;
import com.velbevik.view.GuideRateReviewActivity;
import com.velbevik.view.GuideUsersReviewActivity;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.PoiInfoSelectorFragment;
import com.velbevik.view.fragment.dialog.CheckListDialog;
import com.velbevik.view.fragment.dialog.ItemPickerDialog;
import com.velbevik.view.poi.AbstractPoiFragment;
import com.velbevik.view.poi.GuideHtmlPoiAroundMeActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.Date;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.enums.AccommodationType;
import com.velbevik.location.LocationProvider;
import com.velbevik.session.AppContext;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Browsing the guide as a person does, from the guide home: a subject's list of places and its
 * filter (job 2), a place's page from the list (job 3), its reviews (job 4), the places around
 * the device (job 6), and a hotel's booking page (job 26).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideBrowserListTest {

	/** The guide in place as the splash leaves it, for a list opened without the home. */
	private static void prepareGuide() throws Exception {
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		// as the splash does once the guide is in place
		AppPreferences.getInstance(context).setDatabase(new AttractionDao(context, sku));
	}

	@After
	public void closeGuide() {
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getAttractionDao(null).release();
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setDatabase(null);
		LocationProvider.getInstance().setLocation(null);
		AppContext.getInstance().location = null;
	}

	static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView && view.isShown()) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	/** From the home, the subject's list of places once it shows the row. */
	static View listShowing(AppRun run, String subject, String row) throws Exception {
		View home = run.startToHome().getWindow().getDecorView();
		AppRun.waitFor(() -> shows(home, subject));
		AppRun.tap(home, subject);
		final View rows = run.next(GuideBrowserListActivityNew.class).getWindow().getDecorView();
		AppRun.waitFor(() -> shows(rows, row));
		return rows;
	}

	/** Opens what the host started. */
	static Activity openStarted(Activity host) throws Exception {
		Intent started = shadowOf(host).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	@Test
	public void aSubjectListsItsPlaces() throws Exception {
		prepareGuide();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.getInstance().openFilteredList(host, AccommodationType.GUIDE, 31);
		Activity list = openStarted(host);
		final View rows = list.getWindow().getDecorView();
		AppRun.waitFor(() -> shows(rows, "Harbour Museum"));
		List<String> shown = texts(rows, new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("Harbour Museum"));
		assertFalse(shown.toString(), shown.contains("Carlisle Bay"));

		// the subject's list sorts: by popularity at first, then by the name picked from the sort button
		assertTrue(shows(rows, "Popularity"));
		assertTrue(AppRun.texts(rows).indexOf("Parliament Buildings") < AppRun.texts(rows).indexOf("Old Garrison"));
		list.findViewById(R.id.sortBtn).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment sorts = (DialogFragment) ((FragmentActivity) list).getSupportFragmentManager().getFragments().get(0)
				.getChildFragmentManager().findFragmentByTag(ItemPickerDialog.class.toString());
		final View choices = sorts.getDialog().getWindow().getDecorView();
		AppRun.waitFor(() -> shows(choices, "Name"));
		AppRun.tap(choices, "Name");
		AppRun.waitFor(() -> shows(rows, "Name") && AppRun.texts(rows).indexOf("Old Garrison") < AppRun.texts(rows).indexOf("Parliament Buildings"));
	}

	/** The list, laid out on a tall screen, shows the text. */
	static boolean shows(View list, String text) {
		AppRun.layOut(list);
		return AppRun.texts(list).contains(text + "\n");
	}

	/** The page of a place as its pager shows it: the fragment of the pager's current row, once it has loaded its place. */
	static AbstractPoiFragment currentPage(Activity page) throws Exception {
		final ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		final AbstractPoiFragment[] shown = new AbstractPoiFragment[1];
		AppRun.waitFor(() -> (shown[0] = loadedPage((FragmentActivity) page, pager)) != null);
		return shown[0];
	}

	private static AbstractPoiFragment loadedPage(FragmentActivity page, ViewPager pager) {
		if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
			return null;
		}
		Cursor rows = ((CursorPagerAdapter) pager.getAdapter()).getCursor();
		if (!rows.moveToPosition(pager.getCurrentItem())) {
			return null;
		}
		for (Fragment f : page.getSupportFragmentManager().getFragments()) {
			if (f instanceof AbstractPoiFragment && ((AbstractPoiFragment) f).getPoi() != null
					&& ((AbstractPoiFragment) f).getPoi().dbId == rows.getInt(0)) {
				return (AbstractPoiFragment) f;
			}
		}
		return null;
	}

	/** Job 2: the home's Sights, its Display filter by category name, and a row of the filtered list. */
	@Test
	public void job2TheFilterListsTheCategoriesAndARowOpensItsPlace() throws Exception {
		AppRun run = new AppRun();
		View home = run.startToHome().getWindow().getDecorView();
		// the home's subjects come from the guide in the background
		AppRun.waitFor(() -> shows(home, "Sights"));
		AppRun.tap(home, "Sights");
		final GuideBrowserListActivityNew list = run.next(GuideBrowserListActivityNew.class);
		final View rows = list.getWindow().getDecorView();
		AppRun.waitFor(() -> shows(rows, "Harbour Museum"));

		list.findViewById(R.id.displayBtnLL).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment filter = (DialogFragment) ((Fragment) list.getSupportFragmentManager().getFragments().get(0))
				.getChildFragmentManager().findFragmentByTag(CheckListDialog.class.toString());
		View choices = filter.getDialog().getWindow().getDecorView();
		AppRun.waitFor(() -> AppRun.texts(choices).contains("Museum"));
		assertTrue(AppRun.texts(choices), AppRun.texts(choices).indexOf("Historic site\n") < AppRun.texts(choices).indexOf("Museum\n"));
		AppRun.tap(choices, "Museum");
		AppRun.waitFor(() -> !shows(rows, "Harbour Museum") && shows(rows, "Signal Station"));
		AppRun.tap(rows, "Signal Station");
		Activity page = run.next(GuideHtmlPoiBrowserActivity.class);
		assertEquals("Signal Station", currentPage(page).getPoi().name);
	}

	/**
	 * Job 3: a row of the list opens its place's page, with its description, hours, address and
	 * contacts; its favourite, visited and share buttons; it reports an error.
	 */
	@Test
	public void job3AListRowOpensItsPlaceWithItsDescription() throws Exception {
		AppRun run = new AppRun();
		View home = run.startToHome().getWindow().getDecorView();
		AppRun.waitFor(() -> shows(home, "Sights"));
		AppRun.tap(home, "Sights");
		final View rows = run.next(GuideBrowserListActivityNew.class).getWindow().getDecorView();
		AppRun.waitFor(() -> shows(rows, "Old Garrison"));
		AppRun.tap(rows, "Harbour Museum");
		Activity page = run.next(GuideHtmlPoiBrowserActivity.class);
		final View shown = currentPage(page).getView();
		AppRun.waitFor(() -> AppRun.texts(shown).contains("A small museum of the island's harbour and its ships.")
				&& AppRun.texts(shown).contains("Sat From 10:00 to 16:00"));
		assertTrue(AppRun.texts(shown), AppRun.texts(shown).contains("Harbour Museum\n"));
		// a sponsored place offers its Itinerary toggle from the home's list; a place of the guide's has no near-by section
		assertTrue(shown.findViewById(R.id.isInTripTB2).isShown());
		assertFalse(shown.findViewById(R.id.nearByInc).isShown());
		// its address and contacts; a museum has no booking
		assertTrue(AppRun.texts(shown), AppRun.texts(shown).contains("1 Wharf Road\nBridgetown Centre - Bridgetown\n"));
		assertTrue(shown.findViewById(R.id.callBtn).isShown() && shown.findViewById(R.id.visitWebSiteBtn).isShown());
		assertFalse(shown.findViewById(R.id.bookNowBarBtn).isShown());
		// its prices in the guide's currency (BBD), with the home currency's (USD) beside them
		assertTrue(AppRun.texts(shown), AppRun.texts(shown).contains("Adult: BBD10 (\u2248$5)"));

		// a featured place is a favourite from the first start: a tap takes it off the favourites
		AttractionDao dao = AppPreferences.getInstance(page).getAttractionDao(page);
		final PoiButtonIconTextViewToggle favorite = (PoiButtonIconTextViewToggle) shown.findViewById(R.id.isFavoriteTB2);
		assertTrue(favorite.checked);
		AppRun.tap(shown, "Favorites");
		AppRun.waitFor(() -> !favorite.checked && favorite.isEnabled());
		assertFalse(dao.isVisited(1));
		AppRun.tap(shown, "Visited");
		AppRun.waitFor(() -> dao.isVisited(1));

		// Share sends the place's link as text
		AppRun.tap(page.getWindow().getDecorView(), "Share");
		final Intent[] sent = new Intent[1];
		AppRun.waitFor(() -> (sent[0] = shadowOf(run.app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_SEND, sent[0].getAction());
		assertEquals("https://share.travelguide.example/redirect_to_poi/1001/en/" + dao.getNormalizedSku(), sent[0].getStringExtra(Intent.EXTRA_TEXT));

		// Report error: the kinds of correction, each with its icon; "Closed" is stored to be sent
		AppRun.tap(shown, "Report error");
		final View kinds = ((DialogFragment) currentPage(page).getChildFragmentManager()
				.findFragmentByTag(PoiInfoSelectorFragment.class.toString())).getDialog().getWindow().getDecorView();
		AppRun.waitFor(() -> shows(kinds, "Closed"));
		assertTrue(AppRun.texts(kinds), AppRun.texts(kinds).contains("\"\nDescription\nM\nLocation on Map\n\u00d2\nAddress & Contact\n&\nOpening Hours\n"
				+ "j\nPrices\n4\nTransport\nt\nOthers\nT\nClosed\n"));
		AppRun.tap(kinds, "Closed");
		AppRun.waitFor(dao::hasSuggestPoiCorrections);
		Cursor corrections = dao.getSuggestPoiCorrections();
		assertTrue(corrections.moveToFirst());
		assertEquals("poi closed", corrections.getString(2));
		assertEquals(1001, corrections.getInt(5));
		corrections.close();

		// back at the home, its Favorite list no longer holds the place
		page.onBackPressed();
		run.next(GuideBrowserListActivityNew.class).onBackPressed();
		AppRun.tap(home, "Favorite");
		final View favorites = run.next(GuideBrowserListActivityNew.class).getWindow().getDecorView();
		AppRun.waitFor(() -> shows(favorites, "Carlisle Bay"));
		assertFalse(shows(favorites, "Harbour Museum"));
	}

	/** Job 3: on a device with no trip, a place marked visited is still so when its page opens again. */
	@Test
	public void job3VisitedStaysWithNoTrip() throws Exception {
		AppRun run = new AppRun();
		final View rows = listShowing(run, "Restaurants", "Pepperpot House");
		AppRun.tap(rows, "Pepperpot House");
		Activity page = run.next(GuideHtmlPoiBrowserActivity.class);
		AttractionDao dao = AppPreferences.getInstance(page).getAttractionDao(page);
		assertEquals(-1, dao.getMainTrip().dayNumber);
		AppRun.tap(currentPage(page).getView(), "Visited");
		AppRun.waitFor(() -> dao.isVisited(7));
		page.onBackPressed();
		AppRun.tap(rows, "Pepperpot House");
		final View shown = currentPage(run.next(GuideHtmlPoiBrowserActivity.class)).getView();
		AppRun.waitFor(() -> ((PoiButtonIconTextViewToggle) shown.findViewById(R.id.isVisitedTB2)).checked);
	}

	/**
	 * Job 26: the page of a hotel with a booking id shows Book now; its dates lead to the booking
	 * site's page of the hotel for them.
	 */
	@Test
	public void job26BookNowOnAHotelsPageOpensItsBookingPageForTheDatesPicked() throws Exception {
		AppRun run = new AppRun();
		final View rows = listShowing(run, "Hotels", "Palm Bay Hotel");
		AppRun.tap(rows, "Palm Bay Hotel");
		Activity page = run.next(GuideHtmlPoiBrowserActivity.class);
		final View shown = currentPage(page).getView();
		AppRun.waitFor(() -> shown.findViewById(R.id.bookNowBarBtn).isShown());
		AppRun.tap(shown, "Book now");

		GuideBookingDateActivity dates = run.next(GuideBookingDateActivity.class);
		assertEquals("Palm Bay Hotel", ((TextView) dates.findViewById(R.id.poiNameTv)).getText().toString());
		TripDaysTest.pickDate(dates.findViewById(R.id.arrivalDateTV), 2027, 2, 10);
		TripDaysTest.pickDate(dates.findViewById(R.id.departureDateTV), 2027, 2, 12);
		dates.findViewById(R.id.nextBtn).performClick();
		Intent booking = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, booking.getAction());
		assertEquals("https://m.booking.example/hotel/bb/palm-bay.html?aid=-1&hotel_id=24601&stage=0&hostname=www.booking.com&test=0&lang=en"
				+ "&selected_currency=BBD&checkin=2027-03-10&checkout=2027-03-12", booking.getDataString());
	}

	/** The dialog that the screen shows last, laid out, once it shows the text. */
	static View dialogShowing(String text) throws Exception {
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Job 3: on the page of a place that the trip's add-places list opens, the Itinerary button adds its visit. */
	@Test
	public void job3ItineraryOnAPageOfTheTripsPlacesAddsItsVisit() throws Exception {
		AppRun run = new AppRun();
		View home = run.startToHome().getWindow().getDecorView();
		AppRun.layOut(home);
		AppRun.tap(home, "My Trips");
		GuideSuggestedItineraryActivity suggestions = run.next(GuideSuggestedItineraryActivity.class);
		// the screen that the tab's route opens for a new trip (as TripDaysTest opens it)
		MyTripActivity dates = (MyTripActivity) run.open(new Intent(suggestions, MyTripActivity.class));
		TripDaysTest.pickDate(dates.findViewById(R.id.arrivalDateTV), 2027, 2, 10);
		TripDaysTest.pickDate(dates.findViewById(R.id.departureDateTV), 2027, 2, 12);
		View form = dates.getWindow().getDecorView();
		AppRun.layOut(form);
		AppRun.tap(form, "Manualy add place");
		final View trip = run.next(TripActivity.class).getWindow().getDecorView();
		AppRun.waitFor(() -> shows(trip, "Main menu"));
		AppRun.tap(trip, "Main menu");
		AppRun.tap(trip, "Set period");
		AppRun.tap(dialogShowing("Morning"), "Morning");
		AppRun.tap(dialogShowing("Sights"), "Sights");
		final View rows = run.next(GuideBrowserListActivityNew.class).getWindow().getDecorView();
		AppRun.waitFor(() -> shows(rows, "Old Garrison"));
		AppRun.tap(rows, "Old Garrison");
		Activity page = run.next(GuideHtmlPoiBrowserActivity.class);
		final View shown = currentPage(page).getView();
		AppRun.waitFor(() -> shows(shown, "Itinerary"));
		AttractionDao dao = AppPreferences.getInstance(page).getAttractionDao(page);
		assertFalse(dao.isPlanned(2));
		AppRun.tap(shown, "Itinerary");
		AppRun.waitFor(() -> dao.isPlanned(2));
		Cursor morning = dao.getDayAttractions(1, 1);
		assertTrue(morning.moveToFirst());
		assertEquals(2, morning.getInt(0));
		morning.close();
	}

	/**
	 * Job 3: from the home, a place's Itinerary asks for the trip's dates while there is no trip,
	 * then for a day and a period, under which the trip then shows the place.
	 */
	@Test
	public void job3ItineraryOnAPlacesPageAddsItToTheDayAndPeriodPicked() throws Exception {
		AppRun run = new AppRun();
		final View rows = listShowing(run, "Sights", "Harbour Museum");
		AppRun.tap(rows, "Harbour Museum");
		final View page = currentPage(run.next(GuideHtmlPoiBrowserActivity.class)).getView();
		AppRun.waitFor(() -> shows(page, "Itinerary"));
		AppRun.tap(page, "Itinerary");
		AppRun.tap(dialogShowing("OK"), "OK");
		TripSettingActivity settings = run.next(TripSettingActivity.class);
		TripDaysTest.pickDate(settings.findViewById(R.id.arrivalDateTV), 2027, 2, 10);
		TripDaysTest.pickDate(settings.findViewById(R.id.departureDateTV), 2027, 2, 12);
		// saved, the trip opens
		AppRun.tap(TripDaysTest.root(settings), "Save");
		TripActivity trip = run.next(TripActivity.class);

		// the page again: its Itinerary asks for the day, from the trip's first, and the period
		AppRun.tap(rows, "Harbour Museum");
		final View again = currentPage(run.next(GuideHtmlPoiBrowserActivity.class)).getView();
		AppRun.waitFor(() -> shows(again, "Itinerary"));
		AppRun.tap(again, "Itinerary");
		final View ask = dialogShowing("Wed");
		AppRun.tap(ask, "Next date");
		assertTrue(AppRun.texts(ask), AppRun.texts(ask).startsWith("Thu\nPrevious date\nNext date\n11\n"));
		AppRun.tap(ask, "Afternoon");
		AppRun.tap(ask, "Add to the trip");
		AppRun.waitFor(() -> ShadowToast.getLatestToast() != null
				&& AppRun.texts(ShadowToast.getLatestToast().getView()).contains("Added to your itinerary"));

		// My Trips shows the place in the second day's afternoon
		AppRun.tap(TripDaysTest.root(trip), "My Trips");
		final ViewPager days = (ViewPager) run.next(TripActivity.class).findViewById(R.id.viewpager);
		AppRun.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 3);
		final View thursday = ((Fragment) days.getAdapter().instantiateItem(days, 1)).getView();
		AppRun.waitFor(() -> shows(thursday, "Harbour Museum"));
		String day = AppRun.texts(thursday);
		assertTrue(day, day.contains("AFTERNOON\n") && day.indexOf("AFTERNOON\n") < day.indexOf("Harbour Museum\n"));
	}

	/** Job 4: the page of a place with votes rates it, and its Read the reviews shows the review with its name and today's date. */
	@Test
	public void job4RateAPlaceThenReadItAmongTheReviewsOfToday() throws Exception {
		AppRun run = new AppRun();
		final View rows = listShowing(run, "Sights", "Harbour Museum");
		AppRun.tap(rows, "Harbour Museum");
		Activity page = run.next(GuideHtmlPoiBrowserActivity.class);
		final View shown = currentPage(page).getView();
		AppRun.waitFor(() -> shows(shown, "Read the reviews"));
		AppRun.tap(shown, "Rate it");

		GuideRateReviewActivity form = run.next(GuideRateReviewActivity.class);
		((EditText) form.findViewById(R.id.nameET)).setText("Kofi Mensah");
		((ViewGroup) form.findViewById(R.id.ratingBarWV)).getChildAt(3).performClick();
		((EditText) form.findViewById(R.id.reviewET)).setText("Fine model ships and friendly staff");
		form.findViewById(R.id.saveBtn).performClick();
		AppRun.waitFor(form::isFinishing);

		AppRun.tap(shown, "Read the reviews");
		GuideUsersReviewActivity reviews = run.next(GuideUsersReviewActivity.class);
		final View list = reviews.findViewById(R.id.reviewListRV);
		AppRun.waitFor(() -> {
			AppRun.layOut(list);
			return AppRun.texts(list).contains("Fine model ships and friendly staff");
		});
		assertTrue(AppRun.texts(list), AppRun.texts(list).contains("Kofi Mensah\n"));
		String today = DateFormat.getDateInstance(DateFormat.MEDIUM, AppPreferences.getInstance(reviews).locale).format(new Date());
		assertTrue(AppRun.texts(list), AppRun.texts(list).contains(today + "\n"));
	}

	/** Job 6: the home's Near by, with the device's fix from its location manager, opens the places around and a coupon's page. */
	@Test
	public void job6NearByShowsTheNearestSubjectAndPlaceFirst() throws Exception {
		AppRun run = new AppRun();
		LocationManager locations = run.gpsOn();
		// the device's fix, on Dover Beach
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(13.0690);
		here.setLongitude(-59.5720);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		View home = run.startToHome().getWindow().getDecorView();
		AppRun.layOut(home);
		AppRun.tap(home, "Near by");
		// the location service that the button started answers with the device's fix
		while (shadowOf(run.app).peekNextStartedService() != null) {
			run.runService(shadowOf(run.app).getNextStartedService());
		}
		final View around = run.next(GuideAroundMeActivity.class).getWindow().getDecorView();
		AppRun.waitFor(() -> AppRun.texts(around).contains("Dover Beach"));
		// a page per subject, the beaches first, and on it the nearest beach; the next page, the
		// coupons, has the coupon of Fish Market Grill
		List<String> shown = texts(around, new ArrayList<String>());
		assertEquals(shown.toString(), "B", shown.get(0));
		assertTrue(shown.toString(), shown.indexOf("Dover Beach") < shown.indexOf("10% off dinner"));
		// the coupon's page: valid today (the tests run on the real date, within its validity), so not closed
		AppRun.tap(around, "10% off dinner");
		final View page = run.next(GuideHtmlPoiAroundMeActivity.class).getWindow().getDecorView();
		AppRun.waitFor(() -> AppRun.texts(page).contains("\nValid from December 16, 2025 to January 1, 2028\n"));
		assertFalse(AppRun.texts(page), AppRun.texts(page).contains("CLOSED"));
	}
}
