package com.velbevik.view.trip;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.AppRun;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.TripDaysTest;
import com.velbevik.enums.Category;
import com.velbevik.model.DayPlan;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideNearByPlaceActivity;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.fragment.map.AbstractMapFragment;
import com.velbevik.view.map.LocateOnMapActivity;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.map.TripMapSwitchActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 9, the trip screen's other screens, reached as a user reaches them from the trip made from
 * the home: the trip's settings, the trip map, the day's order list and its map; a switch of
 * days tapped before the days are shown, which moves no place; and the rule that a departure
 * before the arrival is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTripTest {

	private static final long DAY = 24L * 3600 * 1000;

	private final AppRun run = new AppRun();

	public static int galleryCount(android.app.Activity map) throws Exception {
		BannerGallery gallery = (BannerGallery) map.findViewById(R.id.horzListView1);
		AppRun.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
		return gallery.getAdapter().getCount();
	}

	@Test
	public void theTripsSettingsMapAndOrderListShowItsDays() throws Exception {
		TripActivity trip = TripDaysTest.makeTrip(run);

		// the settings: a new name and a day more
		AppRun.tap(TripDaysTest.shown(trip, "Main menu"), "Main menu");
		AppRun.tap(TripDaysTest.root(trip), "Settings");
		TripSettingActivity settings = run.next(TripSettingActivity.class);
		// the name field shows what the screen loads for it (its hint and the trip's name) before it is typed in
		AppRun.waitFor(() -> settings.tripNameEdit.getHint() != null);
		settings.tripNameEdit.setText("Island week");
		TripDaysTest.pickDate(settings.findViewById(R.id.departureDateTV), 2027, 2, 13);
		AppRun.tap(TripDaysTest.root(settings), "Save");
		trip = run.next(TripActivity.class);
		String days = AppRun.texts(TripDaysTest.shown(trip, "Saturday"));
		assertTrue(days, days.contains("13\n"));
		DayPlan stored = trip.getDatabase().getMainTrip();
		assertEquals("Island week", stored.title);
		assertEquals(4.0, stored.getNumberOfDays(), 0.01);

		// the map of the day: its three places
		AppRun.tap(TripDaysTest.shown(trip, "Map"), "Map");
		TripMapActivity map = run.next(TripMapActivity.class);
		assertEquals(3, galleryCount(map));
		String places = AppRun.texts(TripDaysTest.shown(map, "Old Garrison"));
		assertTrue(places, places.contains("Parliament Buildings\n"));
		// a place's row in the gallery: its dialog is headed with that place; back closes it
		AppRun.tap(map.findViewById(R.id.horzListView1), "Parliament Buildings");
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.poiNameTV) != null);
		TripDaysTest.settle();
		Dialog place = ShadowDialog.getLatestDialog();
		assertEquals("Parliament Buildings", ((TextView) place.findViewById(R.id.poiNameTV)).getText().toString());
		place.onBackPressed();

		// back to the list: the night's hotel; the day's order list, period by period, and its own map
		AppRun.tap(TripDaysTest.root(map), "List");
		GuideBrowserListActivityNew hotels = TripDaysTest.addTo(run, run.next(TripActivity.class), "Night", "Hotels");
		AppRun.tap(TripDaysTest.row(hotels, "Palm Bay Hotel"), "+");
		hotels.onBackPressed();
		trip = run.next(TripActivity.class);
		AppRun.tap(TripDaysTest.shown(trip, "Main menu"), "Main menu");
		AppRun.tap(TripDaysTest.root(trip), "Order reorder");
		TripActivitySwitchActivity order = run.next(TripActivitySwitchActivity.class);
		String day = AppRun.texts(TripDaysTest.shown(order, "Carlisle Bay"));
		assertTrue(day, day.indexOf("MORNING\n") < day.indexOf("Old Garrison\n")
				&& day.indexOf("Old Garrison\n") < day.indexOf("Parliament Buildings\n")
				&& day.indexOf("Parliament Buildings\n") < day.indexOf("AFTERNOON\n")
				&& day.indexOf("AFTERNOON\n") < day.indexOf("Carlisle Bay\n"));
		// the night's hotel, last, with its stars as the trip screen shows them
		ListView rows = (ListView) ((ViewPager) order.findViewById(R.id.viewpager)).getChildAt(0).findViewById(android.R.id.list);
		rows.setSelection(rows.getCount() - 1);
		String night = AppRun.texts(TripDaysTest.shown(order, "Palm Bay Hotel"));
		assertTrue(night, night.contains("NIGHT\n") && night.contains("Palm Bay Hotel\n\u2605\u2605\u2605\u2605\u2606\n"));
		AppRun.tap(TripDaysTest.root(order), "Map");
		assertEquals(4, galleryCount(run.next(TripMapSwitchActivity.class)));
	}

	/** The first day's night, no stay yet: the form of a place of the user's, a hotel, as its stay. */
	private static Dialog nightsStayForm(TripActivity trip) throws Exception {
		ViewPager pager = (ViewPager) trip.findViewById(R.id.viewpager);
		AppRun.waitFor(() -> TripDaysTest.root(trip) != null && pager.getChildCount() > 0
				&& AppRun.texts(pager.getChildAt(0).findViewById(R.id.itemsLV)).contains("NIGHT\n"));
		ViewGroup day = (ViewGroup) pager.getChildAt(0).findViewById(R.id.itemsLV);
		for (int i = 0; i < day.getChildCount() - 1; i++) {
			if (AppRun.texts(day.getChildAt(i)).equals("NIGHT\n")) {
				day.getChildAt(i + 1).performClick();
				break;
			}
		}
		TripDaysTest.choose("Private Place");
		TripDaysTest.choose("Hotel");
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.nameETAC) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** On a device with room for the place's files and no geocoder (it is offline): the night's stay form, named. */
	private Dialog offlineStayForm(TripActivity trip, String name) throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ConnectivityManager network = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		Dialog form = nightsStayForm(trip);
		((EditText) form.findViewById(R.id.nameETAC).findViewById(R.id.textFieldET)).setText(name);
		return form;
	}

	/** The form saved, and the place saved where the map shows it. */
	private LocateOnMapActivity saveOnTheMap(Dialog form) throws Exception {
		AppRun.tap(TripDaysTest.root(form.getWindow()), "Save");
		LocateOnMapActivity locate = run.next(LocateOnMapActivity.class);
		AbstractMapFragment shown = (AbstractMapFragment) locate.getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		AppRun.waitFor(() -> shown.getCenter() != null && shown.getCenter().getLatitude() != 0);
		AppRun.tap(TripDaysTest.root(locate), "Save");
		AppRun.waitFor(locate::isFinishing);
		return locate;
	}

	/** The page of a place of the home's Hotels list. */
	private GuideHtmlPoiBrowserActivity placePage(String name) throws Exception {
		View home = TripDaysTest.root(run.screens.stream().filter(s -> s instanceof GuideActivity).findFirst().get());
		AppRun.tap(home, "Hotels");
		AppRun.tap(TripDaysTest.shown(run.next(GuideBrowserListActivityNew.class), name), name);
		return run.next(GuideHtmlPoiBrowserActivity.class);
	}

	@Test
	public void aHotelGivenOnTheTripScreenIsTheNightsStay() throws Exception {
		TripActivity trip = TripDaysTest.makeTrip(run);
		Dialog form = offlineStayForm(trip, "Sea View Villa");
		((EditText) form.findViewById(R.id.addressETM).findViewById(R.id.textFieldET)).setText("Beach Road");
		// placed where the map shows
		LocateOnMapActivity locate = saveOnTheMap(form);
		shadowOf(trip).receiveResult(locate.getIntent(), shadowOf(locate).getResultCode(), shadowOf(locate).getResultIntent());

		// the day's list, reloaded, ends with the night and its stay
		RecyclerView list = (RecyclerView) ((ViewPager) trip.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.itemsLV);
		AppRun.waitFor(() -> {
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			return AppRun.texts(TripDaysTest.root(trip)).contains("Sea View Villa\n");
		});
		String night = AppRun.texts(list);
		assertTrue(night, night.contains("NIGHT\n") && night.indexOf("NIGHT\n") < night.indexOf("Sea View Villa\n")
				&& night.indexOf("Sea View Villa\n") < night.lastIndexOf("Hotel\n"));

		// the stay, a place of the user's, is in the home's Hotels list; its page leads to the places near it
		GuideHtmlPoiBrowserActivity page = placePage("Sea View Villa");
		AppRun.tap(TripDaysTest.shown(page, "Near by"), "Near by");
		GuideNearByPlaceActivity near = run.next(GuideNearByPlaceActivity.class);
		TripDaysTest.shown(near, "Harbour Museum");
	}

	/** A picture picked for a new place, then the form closed while the picture is still decoding. */
	@Test
	public void theNewPlaceFormClosedWhileItsPictureDecodesLeavesTheTripUsable() throws Exception {
		TripActivity trip = TripDaysTest.makeTrip(run);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		shadowOf(run.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Dialog form = nightsStayForm(trip);
		form.findViewById(R.id.addAPictureBtn).performClick();
		TripDaysTest.choose("Select a photo from your album");
		Intent pick = shadowOf(trip).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(trip).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(run.app.getFilesDir(), "villa.jpg"))));
		form.findViewById(R.id.backBtn).performClick();
		// the waiting dialog shown for the picture goes once the picture is done
		AppRun.waitFor(() -> trip.getSupportFragmentManager().findFragmentByTag("WaitingDialog") == null);
		assertFalse(trip.isFinishing());
	}

	/** The user's own place, its Edit form closed before the place has loaded into it. */
	@Test
	public void theEditFormOfAUsersPlaceClosedBeforeItLoadsLeavesThePageOpen() throws Exception {
		TripActivity trip = TripDaysTest.makeTrip(run);
		saveOnTheMap(offlineStayForm(trip, "Sea View Villa"));
		GuideHtmlPoiBrowserActivity page = placePage("Sea View Villa");
		View edit = TripDaysTest.shown(page, "Edit poi");
		// the Edit button shows once the place has loaded into its page
		AppRun.waitFor(() -> ((Fragment) page.currentPage()).getView().findViewById(R.id.editPoiBtn).isShown());
		// the place loads into the form behind a slow task: it has loaded, and the user closes the form before it is filled in
		CountDownLatch opened = TripDaysTest.holdTasks();
		Dialog editing;
		try {
			AppRun.tap(edit, "Edit poi");
			editing = ShadowDialog.getLatestDialog();
			assertTrue(editing.findViewById(R.id.locateOnMapBtn).isShown());
		} finally {
			// the app's tasks go on, whatever this test finds
			opened.countDown();
		}
		FutureTask<Void> loaded = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded);
		loaded.get(20, TimeUnit.SECONDS);
		// the close lands before the loaded place reaches the form
		editing.findViewById(R.id.backBtn).performClick();
		((Fragment) page.currentPage()).getChildFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		assertFalse(editing.isShowing());
		assertFalse(page.isFinishing());
	}

	@Test
	public void switchBeforeTheDaysAreShownMovesNoPlace() throws Exception {
		TripActivity trip = TripDaysTest.makeTrip(run);
		AppRun.tap(TripDaysTest.shown(trip, "Main menu"), "Main menu");
		AppRun.tap(TripDaysTest.root(trip), "Order reorder");
		TripActivitySwitchActivity order = run.next(TripActivitySwitchActivity.class);
		TripDaysTest.shown(order, "Carlisle Bay");
		// "Switch day", and the dialog's Switch tapped as soon as it shows, before its days are loaded
		order.findViewById(R.id.switchDayLL).performClick();
		View dialog = null;
		for (int i = 0; i < 1000 && dialog == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			SwitchDayDialog shown = (SwitchDayDialog) order.getSupportFragmentManager().findFragmentByTag(SwitchDayDialog.class.toString());
			dialog = shown == null ? null : shown.getView();
		}
		dialog.findViewById(R.id.switchDayBtn).performClick();
		ShadowLooper.idleMainLooper();
		// no day was chosen: the first morning keeps its two sights
		Cursor morning = order.getDatabase().getDayAttractions(1, Category.MORNING.value);
		assertEquals(2, morning.getCount());
		morning.close();
	}

	@Test
	public void departureBeforeArrivalIsRefused() throws Exception {
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		// as the splash does once the guide is in place
		AppPreferences.getInstance(context).setDatabase(new AttractionDao(context, sku));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.getInstance().openTripSettings(host);
		TripSettingActivity screen = Robolectric.buildActivity(TripSettingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		String before = screen.getDatabase().getMainTrip().title;

		long start = System.currentTimeMillis() + 10 * DAY;
		TowDateFragment dates = (TowDateFragment) screen.getSupportFragmentManager().findFragmentById(R.id.dateFragment);
		dates.onDateSelected(start, true);
		dates.onDateSelected(start - 2 * DAY, false);
		screen.tripNameEdit.setText("Backwards");
		screen.findViewById(R.id.saveBtn).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(before, screen.getDatabase().getMainTrip().title);
		AppPreferences.getInstance(context).getAttractionDao(null).release();
	}
}
