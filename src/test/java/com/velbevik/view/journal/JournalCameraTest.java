package com.velbevik.view.journal;

import com.velbevik.FreshStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.dialog.AddItemDialog;
import com.reor_global.barbados.guide.R;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Job 25: a picture taken with the camera from the journal becomes the day's picture entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JournalCameraTest {

	@Before
	public void prepareGuide() throws Exception {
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
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aPictureTakenBecomesAJournalEntry() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuideNavigator.getInstance().openTripJournalEntry(host);
		GuideTripJournalMainActivity main = Robolectric.buildActivity(GuideTripJournalMainActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();

		main.findViewById(R.id.addNewJournalBtn).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment add = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AddItemDialog.class.toString());
		ListView actions = (ListView) add.getDialog().findViewById(R.id.listView);
		String takePicture = main.getString(R.string.Take_a_picture);
		int position = 0;
		while (!shows(actions.getAdapter().getView(position, null, actions), takePicture)) {
			position++;
		}
		actions.performItemClick(null, position, actions.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();

		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		shadowOf(main).getNextStartedActivity();
		// the device's camera writes its picture where the app asked
		String target = AppPreferences.getInstance(app).getPref("C_IMAGE_FILE_NAME_");
		FileOutputStream out = new FileOutputStream(target);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

		Intent opened = null;
		for (long end = System.currentTimeMillis() + 10000; opened == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			opened = shadowOf(main).getNextStartedActivity();
		}
		assertNotNull("the journal did not open", opened);
		assertEquals(GuideTripJournalActivity.class.getName(), opened.getComponent().getClassName());
		Cursor entries = main.getTripDataManager().getEntries(System.currentTimeMillis());
		try {
			assertEquals(1, entries.getCount());
		} finally {
			entries.close();
		}
	}
}
