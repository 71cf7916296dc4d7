/*
 * Tests WeatherFragment.fetchWeather, which takes an optional Location, an optional AttractionDao,
 * a string key and a context, and returns a WeatherInfo. Online, it returns a current entry with a
 * description and an icon, plus a five-entry forecast. With no active network, both fields are
 * null. With no location but a guide's DAO, a current entry still comes back. The last test drives
 * the app from its home to the More panel. It checks that the temperature and forecast match a
 * direct fetchWeather call, and that tapping the Celsius sign switches both the text and the
 * stored preference.
 */
package com.velbevik.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.MorePanelListActivity;

import com.velbevik.view.fragment.WeatherFragment;
import com.velbevik.view.fragment.WeatherInfo;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The weather of a place, asked of the weather service (the stand-in server) by the app's own
 * code, and what happens offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherTest {

	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	@Before
	public void freshPaths() throws Exception {
		// the paths are fixed by the first context that asks; each test has its own files
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		// The field is read with getDeclaredField, so it may not be public; setAccessible lets the
		// reflective write go through.
		paths.setAccessible(true);
		// A null receiver is allowed only because the field is static; on an instance field, set
		// would throw NullPointerException.
		paths.set(null, null);
	}

	private static Location place(double latitude, double longitude) {
		// Only latitude and longitude are set; the provider name is just a label, and the other
		// Location fields keep their defaults.
		Location location = new Location("test");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void currentWeatherAndFiveDayForecastOfThePlace() {
		Context context = RuntimeEnvironment.getApplication();
		WeatherInfo info = WeatherFragment.fetchWeather(place(13.1, -59.6), null, "weather_test_online", context);
		assertNotNull(info.current);
		assertFalse(info.current.description.isEmpty());
		assertFalse(info.current.icon.isEmpty());
		// The forecast list holds exactly five entries, one per day of the five-day forecast.
		assertEquals(5, info.forecast.size());
	}

	@Test
	public void offlineWithoutCacheGivesNothingToShow() {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes ConnectivityManager report the device offline, which is the
		// condition this test checks.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WeatherInfo info = WeatherFragment.fetchWeather(place(51.5, -0.1), null, "weather_test_offline", context);
		assertNull(info.current);
		assertNull(info.forecast);
	}

	@Test
	public void withoutAFixTheGuideCityWeatherIsAsked() {
		Context context = RuntimeEnvironment.getApplication();
		String sku = com.velbevik.util.SessionUtils.getSessionId(context);
		// Unlike the map test, this copy's result is not asserted; the DAO below opens whatever
		// the copy left in place.
		com.velbevik.storage.MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null);
		com.velbevik.dao.AttractionDao dao = new com.velbevik.dao.AttractionDao(context, sku);
		try {
			// as the guide's weather row loads it (WeatherLoadTask) before any position is known
			WeatherInfo info = WeatherFragment.fetchWeather(null, dao, dao.getNormalizedSku(), context);
			assertNotNull(info);
			assertNotNull(info.current);
		} finally {
			// The DAO is released in finally, so it is closed even when an assertion above fails.
			dao.release();
		}
	}

	/** Job 20: the More panel shows the guide's weather, and its switch changes the unit. */
	@Test
	@Config(application = com.velbevik.MtripApplication.class)
	public void theMorePanelShowsTheGuidesWeatherAndTheSwitchChangesTheUnit() throws Exception {
		// This test overrides the class-level Config, so it runs with the app's own Application
		// class, which the home screen needs.
		AppRun run = new AppRun();
		View home = run.startToHome().getWindow().getDecorView();
		AppRun.tap(home, "More");
		MorePanelListActivity more = run.next(MorePanelListActivity.class);
		// the weather row comes with the panel's list, its fragment once added
		AppRun.waitFor(() -> {
			// The list is laid out on every poll, because the weather row and its fragment only
			// appear once the list has measured its children.
			AppRun.layOut(more.getWindow().getDecorView());
			View row = more.findViewById(R.id.fragment_container_weather);
			return row != null && row.findViewById(R.id.weatherTemp) != null;
		});
		final View weather = more.findViewById(R.id.fragment_container_weather);
		final TextView temperature = (TextView) weather.findViewById(R.id.weatherTemp);
		AppRun.waitFor(() -> temperature.isShown() && temperature.getText().length() > 0);
		// the weather service's answer for the guide's city, in Fahrenheit first
		com.velbevik.dao.AttractionDao dao = more.getDatabase();
		// The same DAO and key the panel uses give the expected values to compare against.
		WeatherInfo info = WeatherFragment.fetchWeather(null, dao, dao.getNormalizedSku(), run.app);
		assertEquals(info.current.temperature.getFahrenheit(), temperature.getText().toString());
		assertEquals(5, ((android.view.ViewGroup) weather.findViewById(R.id.weatherForcastLL)).getChildCount());
		// A second layout pass gives the temperature view a real height, so the check below sees
		// it drawn and not just attached.
		AppRun.layOut(more.getWindow().getDecorView());
		assertTrue(temperature.getHeight() > 0);

		AppRun.tap(weather, "\u2103");
		// The unit change is awaited rather than read at once, because the text may update after
		// the tap returns.
		AppRun.waitFor(() -> temperature.getText().toString().equals(info.current.temperature.getCelsius()));
		assertTrue(AppPreferences.isCelsius(run.app));
	}
}
