/*
 * Registers a local receiver for the download action that records each broadcast's mode extra,
 * then starts DownloadManadgerIntentService directly with action 4 and the session id. It polls
 * until mode 129 shows up, then checks the recorded order of the modes.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.AppRun;
import com.velbevik.dao.services.DownloadManadgerIntentService;
import com.velbevik.util.SessionUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The splash reads the download service's broadcasts on the main looper, after the service has
 * gone on: each must still carry its own mode (progress 124, then the file check 129 once).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadProgressBroadcastTest {

	@Test
	public void queuedBroadcastsKeepTheirOwnMode() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final List<Integer> modes = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// A broadcast without a mode is recorded as -1.
				modes.add(intent.getIntExtra("mode", -1));
			}
		}, new IntentFilter("com.velbevik.dl"));

		Intent intent = new Intent(context, DownloadManadgerIntentService.class);
		intent.putExtra("action", 4);
		intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", SessionUtils.getSessionId(context));
		// buildService runs create and one start command with start id 1; the broadcasts arrive
		// while waitFor polls.
		Robolectric.buildService(DownloadManadgerIntentService.class, intent).create().startCommand(0, 1);
		AppRun.waitFor(() -> modes.contains(129));

		assertTrue(modes.size() > 1);
		assertEquals(Integer.valueOf(124), modes.get(0));
		// indexOf finds the first 129, so its being the last index means that mode came exactly
		// once, after every other.
		assertEquals(modes.size() - 1, modes.indexOf(129));
	}
}
