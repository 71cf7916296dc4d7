/*
 * Drives real app screens under Robolectric and checks the intent each share path starts: a
 * place's picture, a copied document, a published journal's link, an empty journal, the user page
 * from the More panel and a voyage's location. The @Before step wipes storage and copies the
 * guide's database and pictures under the session id, so each test begins from the same guide.
 * Screens are advanced through AppRun, whose waitFor polls until background work shows a result,
 * and nextStarted uses it to catch the next started activity. The account tests sign in first so
 * the shared links carry the returned user id.
 */
package com.velbevik.task;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDatabaseTest;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.DialogShareItineraryLinkActivity;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.VoyageLoadTest;
import com.velbevik.view.fragment.dialog.ShareOptionsDialogFragment;
import com.velbevik.view.GuidePoiPhotoActivityNew;
import com.velbevik.view.MorePanelListActivity;
import com.velbevik.view.ShareJournalProgressActivity;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;
import com.velbevik.view.journal.GuideTripJournalShareJournalLinkDialogActivity;

import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Share: what the app hands to the other apps is the SEND intent that it builds. A journal is
 * published to the account service (the stand-in server) before its link is shared; the user's
 * links name the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The session id, used as the key of the copied database and pictures.
	 */
	private String sku;

	/**
	 * One server for the whole class; the sign-in, publish and link checks talk to it.
	 */
	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	@Before
	public void prepareGuide() throws Exception {
		// Clears app storage so each test starts from the copied guide alone.
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		sku = SessionUtils.getSessionId(context);
		// The trip database and pictures are copied for the session's key, and preferences get a
		// DAO on that database before any screen reads places.
		MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null);
		MtripDataHandlerHelper.copyInternalPicture(sku, false, context, null);
		AppPreferences.getInstance(context).setDatabase(new AttractionDao(context, sku));
	}

	/** The next activity that the screen starts, waiting for its background work. */
	private static Intent nextStarted(Activity activity) throws Exception {
		// A one-element array lets the lambda keep the intent, because getNextStartedActivity
		// removes an intent from the shadow's queue once it returns it.
		Intent[] started = new Intent[1];
		AppRun.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void sharingAPictureOfAPlaceSendsTheImage() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Storage permissions are granted before the photo screen opens, since sharing the picture
		// writes the image out.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
		GuideNavigator.openPoiPhoto(host, 1, null);
		Intent open = shadowOf(host).getNextStartedActivity();
		GuidePoiPhotoActivityNew photos = Robolectric.buildActivity(GuidePoiPhotoActivityNew.class, open).setup().get();
		// The 1/1 counter appears once the single picture of place 1 has loaded.
		AppRun.waitFor(() -> AppRun.texts(photos.getWindow().getDecorView()).contains("1/1"));

		// MediaStore's insert closes its file through reflection: the test JVM needs
		// --add-opens java.base/java.io=ALL-UNNAMED (surefire's argLine)
		// the share item of the picture's action list
		photos.onItemSelected(1046, 12111112);
		// The share intent is started from the photo screen itself.
		Intent share = nextStarted(photos);
		assertNotNull("nothing was shared", share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sharingADocumentSendsACopyOfIt() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.openShareItinerary(host, false);
		AbstractMtripActivity activity = Robolectric.buildActivity(DialogShareItineraryLinkActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// The document lives in the app's external files folder, with only a PDF header line as
		// content.
		java.io.File folder = com.velbevik.util.AppUtils.getExternalFilesDirectory(activity);
		java.io.File document = new java.io.File(folder, "ticket.pdf");
		java.nio.file.Files.write(document.toPath(), "%PDF-1.4".getBytes("UTF-8"));

		// as the document viewer's share button does
		new com.velbevik.view.ShareFileTask(activity).execute(document.getPath(), "application/pdf", folder + "/temp/ticket.pdf");
		// ShareFileTask works in the background, so the intent is awaited rather than read at
		// once.
		Intent share = nextStarted(activity);
		assertNotNull("nothing was shared", share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/pdf", share.getType());
		android.net.Uri copy = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// Reading the shared Uri back through the content resolver shows the stream points at a
		// readable copy that holds the same first line.
		assertEquals("%PDF-1.4", new java.util.Scanner(activity.getContentResolver().openInputStream(copy), "UTF-8").nextLine());
	}

	/** A new account, signed in through the app's account client; its user id. */
	private static int signIn(Context app, String email) throws Exception {
		// Registration must answer 201 before signing in; the sign-in body is JSON whose id is the
		// user number the links must contain.
		assertEquals(201, AuthService.register("Dee", "Ray", "secret1", "BB", "Bridgetown", email, false, app).statusCode);
		return new JSONObject(AuthService.signIn(email, "secret1", app).body).getInt("id");
	}

	@Test
	public void publishingTheJournalSendsItsEntriesAndItsLinkNamesTheUser() throws Exception {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		// Signed in after home is shown, so the links built later carry this user.
		int user = signIn(run.app, "dee@mail.example");
		AppRun.tap(home.getWindow().getDecorView(), "Share");
		GuideTripJournalMainActivity main = run.next(GuideTripJournalMainActivity.class);
		AppRun.tap(main.getWindow().getDecorView(), "Write a note");
		JournalDatabaseTest.writeNote(main, "Swam at Carlisle Bay");
		GuideTripJournalActivity journal = run.next(GuideTripJournalActivity.class);

		// the publish row above the journal's entries (its list is shown once the journal is loaded), then the publish dialog
		AppRun.waitFor(() -> journal.findViewById(R.id.itemsLV) != null);
		View entries = journal.findViewById(R.id.itemsLV);
		AppRun.waitFor(() -> {
			AppRun.layOut(entries);
			return AppRun.texts(entries).contains("Publish trip");
		});
		AppRun.tap(entries, "Publish trip");
		// The publish dialog is the latest dialog shown; its name gets a dollar sign, which the
		// server copy and the shared text below must keep as typed.
		View publish = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) publish.findViewById(R.id.yourTripNameET)).setText("Island $5 week");
		AppRun.tap(publish, "Publish journal");
		ShareJournalProgressActivity progress = run.next(ShareJournalProgressActivity.class);
		// Robolectric does not deliver activity results itself, so once the progress screen
		// finishes, its result code is handed to the journal by hand.
		AppRun.waitFor(progress::isFinishing);
		shadowOf(journal).receiveResult(progress.getIntent(), shadowOf(progress).getResultCode(), null);

		// the server keeps what was sent: the journal's name and its note
		int shareId = ((AbstractMtripActivity) journal).getTripDataManager().getMainJournalShareId();
		// A positive share id means the journal got one back from the server.
		assertTrue("the journal was not published", shareId > 0);
		// Fetches the stored journal by its share id; the \A delimiter reads the whole stream as
		// one token.
		JSONObject sent = new JSONObject(new Scanner(new URL("https://account.travelguide.example/api/journals/" + shareId)
				.openStream(), "UTF-8").useDelimiter("\\A").next());
		assertEquals("Island $5 week", sent.getString("name"));
		assertEquals("Swam at Carlisle Bay", sent.getJSONArray("entries").getJSONObject(0).getString("text"));

		// then the link is shared: it is the signed-in user's journal
		AppRun.tap(run.next(GuideTripJournalShareJournalLinkDialogActivity.class).getWindow().getDecorView(), "Share by mail");
		// The mail share is started from the journal screen, not from the link dialog.
		Intent share = nextStarted(journal);
		assertNotNull("nothing was shared", share);
		// The text must carry both the journal's name and a link built from the user id and the
		// share id.
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Island $5 week"));
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(
				"https://guide.customer.example/users/" + user + "/journal/" + shareId));
	}

	@Test
	public void aJournalWithNoEntriesYetIsSharedByMail() throws Exception {
		AppRun run = new AppRun();
		AppRun.tap(run.startToHome().getWindow().getDecorView(), "Share");
		GuideTripJournalMainActivity main = run.next(GuideTripJournalMainActivity.class);
		// nothing written yet; the journal's share screen, as the journal opens it
		GuideNavigator.openJournalShareLink(main);
		AppRun.tap(run.next(GuideTripJournalShareJournalLinkDialogActivity.class).getWindow().getDecorView(), "Share by mail");
		// With nothing written, the mail text still names the journal, here by the title My Trip
		// Journal.
		Intent share = nextStarted(main);
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("My Trip Journal"));
	}

	@Test
	public void theDashboardSharesTheUsersPageByEmail() throws Exception {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		int user = signIn(run.app, "ray@mail.example");
		AppRun.tap(home.getWindow().getDecorView(), "More");
		View more = run.next(MorePanelListActivity.class).getWindow().getDecorView();
		// The panel fills in after it starts; the Help row showing means its list has been built.
		AppRun.waitFor(() -> {
			AppRun.layOut(more);
			return AppRun.texts(more).contains("Help");
		});
		// the profile's share button, then the share menu's rows
		AppRun.tap(more.findViewById(R.id.fragment_container_stats), "Share");
		// Share was searched for only inside the stats container; the menu that opens is the
		// latest dialog, laid out so its rows exist before Email is tapped.
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		AppRun.layOut(menu);
		AppRun.tap(menu, "Email");
		// The SEND intent is looked for on the run's first screen, screens.get(0), not on the More
		// panel.
		Intent share = nextStarted(run.screens.get(0));
		assertNotNull("nothing was shared", share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("https://guide.customer.example/users/" + user));
	}
	/** Job 24: a voyage's share menu sends the user's location, once a fix comes, as a map link. */
	@Test
	public void aVoyagesShareMenuSendsTheLocationAsAMapLink() throws Exception {
		AppRun run = new AppRun();
		// gpsOn returns the location manager through which the fixes below are simulated.
		LocationManager locations = run.gpsOn();
		// The voyage gets one menu item, Tell friends, whose url opens the share options.
		GuideVoyageActivity voyage = VoyageLoadTest.loadVoyage(run, run.startToHome(), new JSONObject()
				.put("menu_items", new JSONArray().put(new JSONObject().put("name", "Tell friends").put("url", "mtrip://share"))));
		AppRun.tap(voyage.getWindow().getDecorView(), "Tell friends");
		// The options dialog is the fragment tagged with its class's toString; the wait lays it
		// out until its location row is shown.
		View options = ((DialogFragment) voyage.getSupportFragmentManager().findFragmentByTag(ShareOptionsDialogFragment.class.toString()))
				.getDialog().getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(options);
			return AppRun.texts(options).contains("Share your location");
		});
		// a device that writes decimals with a comma
		Locale locale = Locale.getDefault();
		// The French locale writes decimals with a comma, so the expected link checks that
		// coordinates are still written with dots.
		Locale.setDefault(Locale.FRANCE);
		try {
			AppRun.tap(options, "Share your location");
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(13.1);
			here.setLongitude(-59.6);
			Intent[] sent = new Intent[1];
			AppRun.waitFor(() -> {
				// Each poll stamps the fix with the current time and simulates it again, runs any
				// service the app started, and keeps only a SEND intent, skipping other started
				// activities.
				here.setTime(System.currentTimeMillis());
				shadowOf(locations).simulateLocation(here);
				Intent service = shadowOf(run.app).getNextStartedService();
				if (service != null) {
					run.runService(service);
				}
				Intent started = shadowOf(voyage).getNextStartedActivity();
				if (started != null && Intent.ACTION_SEND.equals(started.getAction())) {
					sent[0] = started;
				}
				return sent[0] != null;
			});
			String text = sent[0].getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
			// 13.1 and -59.6 appear with a dot and six decimals: 13.100000 and -59.600000.
			assertTrue(text, text.contains("https://maps.google.com/maps?q=loc:13.100000+-59.600000"));
		} finally {
			// The default locale is JVM-wide, so it is restored even on failure, or later tests
			// would format in French.
			Locale.setDefault(locale);
		}
	}
}
