package com.velbevik.view;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 11: the shares kept for later are listed, and deleting one drops it from the list. */
@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {

	private AttractionDao dao;

	@Before
	public void prepareGuide() throws Exception {
		FreshStorage.reset();
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		dao = new AttractionDao(context, sku);
		AppPreferences.getInstance(context).setDatabase(dao);
	}

	@After
	public void closeGuide() {
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getAttractionDao(null).release();
	}

	/** The list is filled by a loader off the main thread: waits up to five seconds for it. */
	private static int rowsOnceLoaded(ListView list, int expected) {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			if (list.getAdapter() != null && list.getAdapter().getCount() == expected) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void aDeletedItemLeavesTheList() {
		Bundle review = new Bundle();
		review.putString("name", "Harrison's Cave");
		dao.savePost("review_12", review);
		Bundle link = new Bundle();
		link.putString("name", "My island week");
		dao.savePost("link_itinerary", link);

		SavedItemsActivity screen = Robolectric.buildActivity(SavedItemsActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.itemsLV);
		assertEquals(2, rowsOnceLoaded(list, 2));

		View first = list.getAdapter().getView(0, null, list);
		String deleted = ((SavedItem) list.getAdapter().getItem(0)).type;
		first.findViewById(R.id.deleteBtn).performClick();

		assertEquals(1, rowsOnceLoaded(list, 1));
		assertEquals(1, dao.getPosts().size());
		assertTrue(!deleted.equals(dao.getPosts().get(0).type));
	}
}
