/*
 * Tests the splash's preparation request. Before each test the storage is reset. prepare builds
 * the download service with action 4 and the session id as sku, then calls handleIntent
 * synchronously. The first test records the mode of each local broadcast on com.velbevik.dl. It
 * checks the file status before and after, the guide database's contents and an unpacked picture.
 * The second test prepares twice, with a favourite set in between, and checks that the favourite
 * survives.
 */
package com.velbevik.dao.services;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PoiFilter;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.SessionUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The start: the splash's request (action 4) unpacks the guide shipped in the assets, and the
 * file check then finds the guide's database in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideDataPreparationTest {

	/**
	 * Modes received by the test's receiver, with -1 for a broadcast that carries no mode.
	 */
	private final ArrayList<Integer> modes = new ArrayList<Integer>();

	/** Each test has its own files; the paths are fixed by the first context that asks. */
	@Before
	public void forgetPaths() throws Exception {
		FreshStorage.reset();
	}

	private void prepare(Context context, String sku) {
		Intent intent = new Intent(context, DownloadManadgerIntentService.class);
		intent.putExtra("action", 4);
		intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", sku);
		intent.putExtra("BCD_DL_NCP", false);
		DownloadManadgerIntentService service = Robolectric.buildService(DownloadManadgerIntentService.class, intent).create().get();
		// The service's work is done when this returns; only the broadcasts may still be waiting
		// on the main looper.
		service.handleIntent(intent);
	}

	@Test
	public void splashRequestUnpacksTheShippedGuide() {
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				modes.add(intent.getIntExtra("mode", -1));
			}
		}, new IntentFilter("com.velbevik.dl"));

		// Precondition: before any unpacking, the file check reports no restaurant data.
		assertFalse(MtripDataHandlerHelper.getFileCheckingStatus(context, sku, false, -1).hasRestaurant);
		prepare(context, sku);
		// Idling the main looper delivers the queued local broadcasts into modes.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertTrue(modes.contains(129));
		PoiFilter status = MtripDataHandlerHelper.getFileCheckingStatus(context, sku, false, -1);
		assertTrue(status.hasRestaurant);
		assertFalse(status.isIncomplete());
		AttractionDao dao = new AttractionDao(context, sku);
		try {
			assertTrue(dao.hasGuideInfo());
			assertEquals(sku, dao.getGuidePackageName());
			android.database.Cursor places = dao.queryAttractions(null, 0, "name", null);
			// With no filter and ordered by name, the shipped guide lists 14 places.
			assertEquals(14, places.getCount());
			places.close();
		} finally {
			dao.release();
		}
		// the placeholder pictures are unpacked beside the guide
		assertTrue(new File(StoragePaths.getInstance(context).getPicturesDirFor(sku), "poi_1001").exists());
	}

	@Test
	public void aSecondRequestKeepsTheUsersData() {
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		prepare(context, sku);
		AttractionDao dao = new AttractionDao(context, sku);
		try {
			// Marks place 2 as a favourite in the unpacked database; the call returns true when it
			// succeeds.
			assertTrue(dao.setFavorite(true, 2));
		} finally {
			dao.release();
		}
		// The second request runs over the existing files and must leave the favourite in place.
		prepare(context, sku);
		dao = new AttractionDao(context, sku);
		try {
			assertTrue(dao.hasFavoriteAttractions());
		} finally {
			dao.release();
		}
	}
}
