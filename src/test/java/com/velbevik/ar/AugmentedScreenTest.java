package com.velbevik.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.velbevik.AppRun;
import com.velbevik.ar.views.MarkerView;
import com.velbevik.view.AugmentedRealityActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 19: the home's augmented view on the shipped guide: from the device's position and its
 * sensors' heading (the compass), the places near the user become markers placed on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AugmentedScreenTest {

	@Test
	public void placesNearTheUserArePlacedFromPositionAndHeading() throws Exception {
		AppRun run = new AppRun();
		shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(run.app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		// In Bridgetown, by the shipped guide's Harbour Museum: its neighbours lie within the
		// distance bar's radius, the places up the coast beyond it.
		LocationManager locations = run.gpsOn();
		Location user = new Location(LocationManager.GPS_PROVIDER);
		user.setLatitude(13.0978);
		user.setLongitude(-59.6162);
		user.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(user);
		View home = run.startToHome().getWindow().getDecorView();
		AppRun.layOut(home);
		AppRun.tap(home, "Augmented reality");
		// the location service that the button, then the screen, started answers with the device's fix
		while (shadowOf(run.app).peekNextStartedService() != null) {
			run.runService(shadowOf(run.app).getNextStartedService());
		}
		AugmentedRealityActivity activity = run.next(AugmentedRealityActivity.class);
		while (shadowOf(run.app).peekNextStartedService() != null) {
			run.runService(shadowOf(run.app).getNextStartedService());
		}
		// held upright, facing magnetic east
		for (int i = 0; i < 60; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 9.81f, 0 }).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
					.setValues(new float[] { -30, -20, 0 }).build());
		}
		AppRun.waitFor(() -> {
			ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
			return !CompassState.getMarkers().isEmpty();
		});
		List<MarkerView> markers = CompassState.getMarkers();
		assertFalse(markers.isEmpty());
		AugmentedLayout layout = (AugmentedLayout) activity.findViewById(com.reor_global.barbados.guide.R.id.arLayoutARL);
		layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 1080, 1920);
		layout.placeMarkers();
		float heading = 90 + new android.hardware.GeomagneticField((float) user.getLatitude(), (float) user.getLongitude(),
				0, System.currentTimeMillis()).getDeclination();
		// A marker is on the screen exactly when it lies within the camera's 60 degrees around
		// east, right of the middle when it lies south of east.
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
