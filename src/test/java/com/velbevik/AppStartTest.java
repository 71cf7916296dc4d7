package com.velbevik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * The app's start as a device gives it: the launcher activity found through the manifest's
 * MAIN/LAUNCHER intent, then each service and activity that the app starts, in turn. Each
 * screen is saved as target/screens/NN-Name.png, with a line per screen on the output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	private static final int MAX_STEPS = 12;
	private static final long WAIT_MS = 10000;

	private static StandInServer server;

	private final List<Activity> screens = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.forTests();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void launcherShowsItsFirstScreenAndTheAppGoesOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);

		Activity first = open(launch);
		View content = first.findViewById(android.R.id.content);
		assertTrue("the launcher shows nothing", ((ViewGroup) content).getChildCount() > 0);

		for (int step = 0; step < MAX_STEPS; step++) {
			Intent service = null;
			Intent next = null;
			// The app works on background threads (its services' worker, AsyncTasks) and answers
			// on the main looper: wait a while for what it starts next, as a device would.
			for (long end = System.currentTimeMillis() + WAIT_MS; service == null && next == null
					&& System.currentTimeMillis() < end; Thread.sleep(50)) {
				ShadowLooper.idleMainLooper();
				service = shadowOf(app).getNextStartedService();
				if (service == null) {
					next = nextStartedActivity(app);
				}
			}
			if (service != null) {
				runService(service);
			} else if (next != null) {
				open(next);
			} else {
				break;
			}
		}
		boolean home = false;
		for (Activity screen : screens) {
			home |= screen.getClass().getName().equals("com.velbevik.view.GuideActivity");
		}
		assertTrue("the guide home never opened", home);
	}

	private Intent nextStartedActivity(Application app) {
		Intent next = shadowOf(app).getNextStartedActivity();
		for (int i = 0; next == null && i < screens.size(); i++) {
			next = shadowOf(screens.get(i)).getNextStartedActivity();
		}
		return next;
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		screens.add(0, activity);
		save(activity, screens.size());
		return activity;
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) throws Exception {
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		System.out.println("service: " + type.getName());
		if (IntentService.class.isAssignableFrom(type)) {
			Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
		} else {
			Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
		}
		ShadowLooper.idleMainLooper();
	}

	private static void save(Activity activity, int index) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = 480;
		int height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", index, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + activity.getClass().getName() + " -> " + file.getPath());
	}
}
