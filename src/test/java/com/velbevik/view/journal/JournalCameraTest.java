package com.velbevik.view.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.dao.AttractionDao;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.DialogChangePicturePoiActivity;
import com.velbevik.view.GuidePoiPhotoActivityNew;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.fragment.dialog.AddItemDialog;
import com.velbevik.view.fragment.map.JournalMapFragment;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 25 (with the journal's picture entry, album and map of job 12): a picture from the device's
 * camera or gallery goes into the journal or onto a place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JournalCameraTest {

	private AppRun run;

	@Before
	public void device() throws Exception {
		run = new AppRun();
		shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(run.app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** The camera app answers the screen's capture: it writes its picture where the app asked. */
	private void takePicture(Activity screen) throws Exception {
		ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		shadowOf(run.app).getNextStartedActivity();
		picture(new File(AppPreferences.getInstance(run.app).getPref("C_IMAGE_FILE_NAME_")));
		shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
	}

	/** "Import a picture" from the journal's "Add new entry": the gallery request it starts. */
	private static ShadowActivity.IntentForResult importPicture(AppRun run, GuideTripJournalActivity journal) throws Exception {
		AppRun.tap(journal.getWindow().getDecorView(), "Add new entry");
		final View choices = ((DialogFragment) journal.getSupportFragmentManager().findFragmentByTag(AddItemDialog.class.toString()))
				.getDialog().getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(choices);
			return AppRun.texts(choices).contains("Import a picture");
		});
		AppRun.tap(choices, "Import a picture");
		ShadowActivity.IntentForResult pick = shadowOf(journal).getNextStartedActivityForResult();
		shadowOf(run.app).getNextStartedActivity();
		return pick;
	}

	private static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	@Test
	public void aCameraPictureBecomesAJournalEntryWithItsCaptionAndAGalleryPictureShowsOnTheJournalMap() throws Exception {
		AppRun.tap(run.startToHome().getWindow().getDecorView(), "Share");
		GuideTripJournalMainActivity main = run.next(GuideTripJournalMainActivity.class);
		AppRun.tap(main.getWindow().getDecorView(), "Take picture");
		takePicture(main);
		GuideTripJournalActivity journal = run.next(GuideTripJournalActivity.class);
		final View screen = journal.getWindow().getDecorView();
		// the day's list gets its rows from a loader in the background; its own page has a photoIV too
		AppRun.waitFor(() -> {
			AppRun.layOut(screen);
			View rows = screen.findViewById(R.id.itemsLV);
			return rows != null && rows.findViewById(R.id.photoIV) != null && rows.findViewById(R.id.photoIV).isShown();
		});

		// the picture's row opens the album, where its caption is written
		((View) screen.findViewById(R.id.itemsLV).findViewById(R.id.photoIV).getParent()).performClick();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.photoImageView) != null
				&& ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.photoImageView)).getDrawable() != null);
		final View album = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		AppRun.tap(album, "Edit caption");
		AppRun.waitFor(() -> AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(" - "));
		final View caption = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) caption.findViewById(R.id.noteET)).setText("Sunset at Oistins");
		AppRun.tap(caption, "Save");
		AppRun.waitFor(() -> AppRun.texts(album).contains("Sunset at Oistins") && AppRun.texts(album).contains("1/1"));
		Cursor entries = journal.getTripDataManager().getEntries(System.currentTimeMillis());
		assertTrue(entries.moveToFirst());
		assertEquals("Sunset at Oistins", entries.getString(entries.getColumnIndex("ZTRIPJOURNALENTRY_ZTEXT")));
		entries.close();
		// the album's Take picture starts the device's camera for the journal
		AppRun.tap(album, "Take picture");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(journal).getNextStartedActivityForResult().intent.getAction());
		shadowOf(run.app).getNextStartedActivity();

		// a gallery picture taken at the harbour, then the journal's map of the day
		ShadowActivity.IntentForResult pick = importPicture(run, journal);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File harbour = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "harbour.jpg"));
		ExifInterface exif = new ExifInterface(harbour.getPath());
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "13/1,5/1,52080/1000");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "59/1,36/1,58320/1000");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
		exif.saveAttributes();
		shadowOf(journal).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(harbour)));
		AppRun.waitFor(() -> journal.getTripDataManager().getDayCounts(System.currentTimeMillis())[1] == 1);

		// a gallery that hands a content Uri, with no file at its path: the picture is still added
		Uri content = Uri.parse("content://media/external/images/media/7");
		byte[] bytes = Files.readAllBytes(harbour.toPath());
		shadowOf(run.app.getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(bytes));
		pick = importPicture(run, journal);
		shadowOf(journal).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(content));
		AppRun.waitFor(() -> {
			Cursor all = journal.getTripDataManager().getEntries(System.currentTimeMillis());
			try {
				return all.getCount() == 3;
			} finally {
				all.close();
			}
		});

		AppRun.tap(screen, "OFF");
		final JournalMapFragment map = (JournalMapFragment) journal.getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		// the map is made in the background, and put on the screen with the day's pictures back on the main thread
		AppRun.waitFor(() -> map.getMap() != null && ((View) map.getMap()).getParent() != null
				&& "1".equals(((TextView) map.getView().findViewById(R.id.numberOfPictureTV)).getText().toString()));
		// the camera's picture, taken with no known position, is not put on the map
		List<?> shown = ((ItemOverlay) ReflectionHelpers.getField(map.getMap(), "itemOverlay")).getItems();
		assertEquals(1, shown.size());
		assertEquals(13.0978, ((MapItem) shown.get(0)).getLatitude(), 0.0001);
		assertEquals(-59.6162, ((MapItem) shown.get(0)).getLongitude(), 0.0001);
	}

	/** From the guide home, the Sights list's Harbour Museum, its page, then its picture page. */
	public static GuidePoiPhotoActivityNew museumPhotos(AppRun run) throws Exception {
		View home = run.startToHome().getWindow().getDecorView();
		// the home's subjects come from the guide in the background
		AppRun.waitFor(() -> {
			AppRun.layOut(home);
			return AppRun.texts(home).contains("Sights");
		});
		AppRun.tap(home, "Sights");
		final View rows = run.next(GuideBrowserListActivityNew.class).getWindow().getDecorView();
		AppRun.waitFor(() -> AppRun.texts(rows).contains("Harbour Museum"));
		AppRun.tap(rows, "Harbour Museum");
		final View page = run.next(GuideHtmlPoiBrowserActivity.class).getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(page);
			return page.findViewById(R.id.pictureAttractionDescription) != null;
		});
		page.findViewById(R.id.pictureAttractionDescription).performClick();
		GuidePoiPhotoActivityNew photos = run.next(GuidePoiPhotoActivityNew.class);
		AppRun.waitFor(() -> AppRun.texts(photos.getWindow().getDecorView()).contains("1/1"));
		return photos;
	}

	@Test
	public void aCameraPictureIsAddedToAPlacesPictures() throws Exception {
		GuidePoiPhotoActivityNew photos = museumPhotos(run);

		AppRun.tap(photos.getWindow().getDecorView(), "Take picture");
		DialogChangePicturePoiActivity source = run.next(DialogChangePicturePoiActivity.class);
		AppRun.tap(source.getWindow().getDecorView(), "Take a picture");
		takePicture(source);
		assertTrue(source.isFinishing());
		shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent,
				shadowOf(source).getResultCode(), shadowOf(source).getResultIntent());
		AppRun.waitFor(() -> AppRun.texts(photos.getWindow().getDecorView()).contains("1/2"));
		AttractionDao dao = ((AbstractMtripActivity) photos).getDatabase();
		Cursor pictures = dao.getPictures(1);
		assertEquals(2, pictures.getCount());
		pictures.close();

		// deleting one of the two keeps the screen open on the other
		photos.findViewById(R.id.deleteIV).performClick();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("OK"));
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		AppRun.waitFor(() -> AppRun.texts(photos.getWindow().getDecorView()).contains("1/1"));
		assertFalse(photos.isFinishing());
	}

	/** A finger drags the list's row at this position off to the left. */
	private static void swipe(RecyclerView list, int position) {
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		float[] xs = { 400, 380, 300, 200, 100, 20 };
		for (int i = 0; i < xs.length; i++) {
			MotionEvent move = MotionEvent.obtain(down, down + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], y, 0);
			list.dispatchTouchEvent(move);
			move.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The picture counts that the list's rows show, top to bottom. */
	private static String pictureCounts(RecyclerView list) {
		String counts = "";
		for (int i = 0; i < list.getChildCount(); i++)
			counts += ((TextView) list.getChildAt(i).findViewById(R.id.numberOfPictureTV)).getText() + " ";
		return counts;
	}

	@Test
	public void aSecondSwipedJournalHidesItselfAndShowsTheFirstAgain() throws Exception {
		AppRun.tap(run.startToHome().getWindow().getDecorView(), "Share");
		GuideTripJournalMainActivity main = run.next(GuideTripJournalMainActivity.class);
		// a picture taken from the journals' list starts a journal of its own: journals of 1 to 4 pictures
		for (int journal = 1; journal <= 4; journal++) {
			AppRun.tap(main.getWindow().getDecorView(), "Take picture");
			takePicture(main);
			GuideTripJournalActivity opened = run.next(GuideTripJournalActivity.class);
			for (int more = 1; more < journal; more++) {
				AppRun.tap(opened.getWindow().getDecorView(), "Take picture");
				takePicture(opened);
				final int pictures = more + 1;
				AppRun.waitFor(() -> {
					Cursor all = opened.getTripDataManager().getEntries(System.currentTimeMillis());
					try {
						return all.getCount() == pictures;
					} finally {
						all.close();
					}
				});
			}
			opened.onBackPressed();
			main = run.next(GuideTripJournalMainActivity.class);
		}
		final View screen = main.getWindow().getDecorView();
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.itemsLV);
		AppRun.waitFor(() -> {
			AppRun.layOut(screen);
			return list.getChildCount() == 4;
		});
		// the top row, which stays on the screen whatever its size
		swipe(list, 0);
		AppRun.layOut(screen);
		assertEquals("3 2 1 ", pictureCounts(list));
		// swiping the row of 3 dismisses the first swipe's undo bar, which keeps the journal of 4
		swipe(list, 0);
		AppRun.layOut(screen);
		assertEquals("4 2 1 ", pictureCounts(list));
	}
}
