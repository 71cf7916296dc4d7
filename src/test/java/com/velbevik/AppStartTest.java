package com.velbevik;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a device gives it: the launcher activity found through the manifest's
 * MAIN/LAUNCHER intent, then each service and activity that the app starts, in turn. Each
 * screen is saved as target/screens/NN-Name.png, with a line per screen on the output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	private static final int MAX_STEPS = 12;

	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	@Test
	public void launcherShowsItsFirstScreenAndTheAppGoesOn() throws Exception {
		List<Activity> shown = new ArrayList<>();
		AppRun run = new AppRun(screen -> {
			shown.add(screen);
			save(screen, shown.size());
		});
		Activity first = run.launch();
		View content = first.findViewById(android.R.id.content);
		assertTrue("the launcher shows nothing", ((ViewGroup) content).getChildCount() > 0);

		// the splash waits for the guide's data to be unpacked, which may take longer than a step's wait
		for (int step = 0; step < MAX_STEPS && (run.step() || !homeOpened(shown)); step++) {
		}
		assertTrue("the guide home never opened", homeOpened(shown));
	}

	private static boolean homeOpened(List<Activity> shown) {
		boolean home = false;
		for (Activity screen : shown) {
			home |= screen instanceof com.velbevik.view.GuideActivity;
		}
		return home;
	}

	private static void save(Activity activity, int index) {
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
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		System.out.println("screen: " + activity.getClass().getName() + " -> " + file.getPath());
	}
}
