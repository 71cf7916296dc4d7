package com.velbevik.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.ar.views.MarkerView;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AugmentedRealityActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;

/**
 * The augmented view on the shipped guide: from a set position and the sensors' heading, the
 * places near the user become markers placed on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AugmentedScreenTest {

	@Test
	public void placesNearTheUserArePlacedFromPositionAndHeading() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String sku = SessionUtils.getSessionId(context);
		java.lang.reflect.Field paths = com.velbevik.storage.StoragePaths.class.getDeclaredField("instance");
		paths.setAccessible(true);
		paths.set(null, null);
		assertTrue(MtripDataHandlerHelper.copyInternalTripDatabase(sku, false, context, null));
		AppPreferences.getInstance(context).setDatabase(new AttractionDao(context, sku));
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		android.app.Activity guide = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		GuideNavigator.openAugmentedReality(guide);
		AugmentedRealityActivity activity = Robolectric.buildActivity(AugmentedRealityActivity.class,
				shadowOf(guide).getNextStartedActivity()).setup().get();
		// In Bridgetown, by the shipped guide's Harbour Museum: its neighbours lie within the
		// distance bar's radius, the places up the coast beyond it.
		Location user = new Location("gps");
		user.setLatitude(13.0978);
		user.setLongitude(-59.6162);
		activity.onLocationResult(0, 0, user);
		for (int i = 0; i < 60; i++) {
			activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 9.81f, 0 }).build());
			activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer)
					.setValues(new float[] { -30, -20, 0 }).build());
		}
		for (long end = System.currentTimeMillis() + 5000; CompassState.getMarkers().isEmpty()
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		List<MarkerView> markers = CompassState.getMarkers();
		assertFalse(markers.isEmpty());
		AugmentedLayout layout = (AugmentedLayout) activity.findViewById(com.reor_global.barbados.guide.R.id.arLayoutARL);
		layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 1080, 1920);
		layout.placeMarkers();
		float heading = 90 + new android.hardware.GeomagneticField((float) user.getLatitude(), (float) user.getLongitude(),
				0, System.currentTimeMillis()).getDeclination();
		// Held upright facing magnetic east: a marker is on the screen exactly when it lies within the
		// camera's 60 degrees around east, right of the middle when it lies south of east.
		for (MarkerView marker : markers) {
			assertTrue(marker.getDistance() <= activity.distanceBar.getProgress());
			float offset = ((marker.getBearing() - heading) % 360 + 540) % 360 - 180;
			if (Math.abs(offset) < 25) {
				assertTrue(marker.isInView());
				assertTrue(offset > 0 == marker.getScreenX() > 540);
			} else if (Math.abs(offset) > 35) {
				assertFalse(marker.isInView());
			}
		}
	}
}
