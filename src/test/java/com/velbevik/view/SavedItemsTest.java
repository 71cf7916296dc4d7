package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;
import com.velbevik.view.publish.GuideUpdateSyncActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: two places shared while offline are kept for later; the Update Content & Sync screen
 * then lists them, and deleting one drops it from the list and the store.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {

	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	private static View shown(Activity screen, String text) throws Exception {
		View root = screen.getWindow().getDecorView();
		AppRun.waitFor(() -> {
			AppRun.layOut(root);
			return AppRun.texts(root).contains(text);
		});
		return root;
	}

	@Test
	public void twoPlacesKeptForLaterAreListedAndOneIsDeleted() throws Exception {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		ConnectivityManager network = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		AppRun.tap(shown(home, "Sights"), "Sights");
		Activity list = run.next(GuideBrowserListActivityNew.class);
		for (String place : new String[] {"Harbour Museum", "Old Garrison"}) {
			AppRun.tap(shown(list, place), place);
			Activity page = run.next(GuideHtmlPoiBrowserActivity.class);
			View shareFacebook = shown(page, "Share facebook");
			// the button shares the place that the page has loaded
			View pager = page.findViewById(R.id.pager);
			AppRun.waitFor(() -> {
				AppRun.layOut(shareFacebook);
				return AppRun.texts(pager).contains(place + "\n");
			});
			shadowOf(network).setActiveNetworkInfo(null);
			AppRun.tap(shareFacebook, "Share facebook");
			shadowOf(network).setActiveNetworkInfo(online);
		}

		AppRun.tap(home.getWindow().getDecorView(), "More");
		Activity more = run.next(MorePanelListActivity.class);
		AppRun.tap(shown(more, "Update Content & Sync"), "Update Content & Sync");
		GuideUpdateSyncActivity sync = run.next(GuideUpdateSyncActivity.class);
		AppRun.tap(shown(sync, "List shared"), "List shared");
		SavedItemsActivity saved = run.next(SavedItemsActivity.class);
		ListView rows = (ListView) saved.findViewById(R.id.itemsLV);
		AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		AppRun.layOut(rows);
		// each row shows its post's name and the button that shares it
		for (SavedItem item : saved.getDatabase().getPosts()) {
			assertTrue(AppRun.texts(rows), AppRun.texts(rows).contains(item.name + "\nShare\n"));
		}

		// a long press marks a row, which then offers to delete it
		rows.getChildAt(0).performLongClick();
		AppRun.layOut(rows);
		AppRun.tap(rows, "Delete");
		AppRun.waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals(1, saved.getDatabase().getPosts().size());
	}
}
