package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.view.GuideActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * Runs the app as a device and its user do: the launcher activity from the manifest, then each
 * service and screen that the app starts, in turn (the part of the system that Robolectric leaves
 * out), and taps on the views that a screen shows.
 */
public final class AppRun {

	/** How long the app may take for what a test waits for (a slow machine under load takes long). */
	private static final long WAIT_MS = 20000;
	/** How long step() waits before it takes it that the app starts nothing more. */
	private static final long IDLE_MS = 10000;

	public final Application app = RuntimeEnvironment.getApplication();
	/** The screens opened so far, the newest first. */
	public final List<Activity> screens = new ArrayList<>();
	private final Consumer<Activity> onScreen;

	public AppRun() {
		this(null);
	}

	/** onScreen sees each screen as it opens. */
	public AppRun(Consumer<Activity> onScreen) {
		this.onScreen = onScreen;
	}

	/** The stand-in server for a test class's tests, as its @ClassRule: started before them, stopped after. */
	public static TestRule standInServer() {
		return new ExternalResource() {
			private StandInServer server;

			@Override
			protected void before() throws Exception {
				server = StandInServer.forTests();
			}

			@Override
			protected void after() {
				server.stop();
			}
		};
	}

	/** The device's GPS, switched on and allowed to the app; a test gives it its fixes. */
	public LocationManager gpsOn() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return locations;
	}

	/** Starts the launcher activity, then lets the app go on until its guide home is open. */
	public GuideActivity startToHome() throws Exception {
		FreshStorage.reset();
		launch();
		for (int step = 0; step < 12 && !(screens.get(0) instanceof GuideActivity) && step(); step++) {
		}
		assertTrue("the guide home never opened", screens.get(0) instanceof GuideActivity);
		return (GuideActivity) screens.get(0);
	}

	/** Opens the activity that the manifest gives as MAIN/LAUNCHER. */
	public Activity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
		return open(launch);
	}

	/**
	 * Waits for what the app starts next: runs a service, or opens a screen. False when nothing
	 * came in time.
	 */
	public boolean step() throws Exception {
		// the app works on background threads (its services' worker, AsyncTasks) and answers on the main looper
		for (long end = System.currentTimeMillis() + IDLE_MS; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				runService(service);
				return true;
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				open(next);
				return true;
			}
		}
		return false;
	}

	/** Waits for the screen that the app starts next, checks that it is the given one and opens it. */
	public <T extends Activity> T next(Class<T> screen) throws Exception {
		Intent next = null;
		for (long end = System.currentTimeMillis() + WAIT_MS; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no screen opened, expected " + screen.getSimpleName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return screen.cast(open(next));
	}

	public Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		screens.add(0, activity);
		if (onScreen != null) {
			onScreen.accept(activity);
		}
		return activity;
	}

	@SuppressWarnings("unchecked")
	public void runService(Intent intent) throws Exception {
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		System.out.println("service: " + type.getName());
		if (IntentService.class.isAssignableFrom(type)) {
			Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
		} else {
			Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The app answers from background threads onto the main looper: waits as a device would. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + WAIT_MS; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** Lays a view out on a tall screen, so that a list makes all its rows. */
	public static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
	}

	/** The texts that a view shows, a line each. */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "\n" : "";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/** Taps the view that shows the given text (or the row that holds it), as a finger would. */
	public static void tap(View root, String text) {
		View shown = find(root, text);
		// a view may show only once its screen has loaded: the finger waits for it
		for (long end = System.currentTimeMillis() + WAIT_MS; shown == null && System.currentTimeMillis() < end; shown = find(root, text)) {
			LockSupport.parkNanos(20000000L);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull("nothing shows \"" + text + "\" in:\n" + texts(root), shown);
		View target = shown;
		while (!target.isClickable() && target.getParent() instanceof View && target != root) {
			View parent = (View) target.getParent();
			if (parent instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				ShadowLooper.idleMainLooper();
				return;
			}
			target = parent;
		}
		target.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
