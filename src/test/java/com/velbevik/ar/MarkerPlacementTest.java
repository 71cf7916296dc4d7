/*
 * Places MarkerView objects through AugmentedLayout on a 1080 by 1920 screen, with the user's
 * location and rotation matrix written straight into CompassState instead of coming from sensors.
 * The helper layout() adds the markers, sets the location and the matrix, then measures and lays
 * out the view before calling placeMarkers. The view is sized before placeMarkers so screen
 * positions have a known width and height to work from. CompassState is static and shared between
 * tests, so tearDown resets it after each one.
 */
package com.velbevik.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.view.View;

import com.velbevik.ar.math.Matrix3;
import com.velbevik.ar.views.MarkerView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Markers placed from a set position and heading, as the augmented view draws them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarkerPlacementTest {

	/**
	 * DLAT uses 111195 m per degree of latitude, which is the Earth's mean radius times pi over
	 * 180. DLON divides by cos(LAT) because meridians draw closer away from the equator: at 13.1
	 * degrees the cosine is about 0.974, so 100 m is about 0.000923 degrees of longitude.
	 */
	static final double LAT = 13.1, LON = -59.6;
	/** About 100 m of latitude and of longitude at LAT. */
	static final double DLAT = 100 / 111195.0, DLON = 100 / (111195.0 * Math.cos(Math.toRadians(LAT)));

	@After
	public void tearDown() {
		CompassState.reset();
	}

	/** The world-to-device rotation of an upright phone facing the given heading. */
	static Matrix3 heading(double degrees) {
		// This is a rotation about the y axis, the upright phone's vertical axis. For 90 degrees,
		// c is 0 and s is 1, so the rows become (0,0,1), (0,1,0) and (-1,0,0).
		float c = (float) Math.cos(Math.toRadians(degrees)), s = (float) Math.sin(Math.toRadians(degrees));
		Matrix3 m = new Matrix3();
		m.set(c, 0, s, 0, 1, 0, -s, 0, c);
		return m;
	}

	private AugmentedLayout layout(double headingDegrees, MarkerView... markers) {
		Location user = new Location("");
		user.setLatitude(LAT);
		user.setLongitude(LON);
		CompassState.addMarkers(Arrays.asList(markers));
		CompassState.setLocation(user);
		CompassState.setMatrix(heading(headingDegrees));
		// The layout is created after CompassState is filled and is sized before placeMarkers. The
		// screen centre is therefore (540, 960), which is where the east marker is expected when
		// facing east.
		AugmentedLayout layout = new AugmentedLayout(RuntimeEnvironment.getApplication());
		layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 1080, 1920);
		layout.placeMarkers();
		return layout;
	}

	@Test
	public void facingEastPlacesTheEastMarkerInTheMiddle() {
		MarkerView east = new MarkerView("east", LAT, LON + DLON, 1);
		MarkerView north = new MarkerView("north", LAT + DLAT, LON, 2);
		MarkerView west = new MarkerView("west", LAT, LON - DLON, 3);
		layout(90, east, north, west);
		assertEquals(100, east.getDistance(), 1);
		assertEquals(90, east.getBearing(), 0.5);
		assertTrue(east.isInView());
		assertEquals(540, east.getScreenX(), 2);
		assertEquals(960, east.getScreenY(), 2);
		assertFalse(north.isInView());
		assertFalse(west.isInView());
		// The point (545, 955) is 5 px from the east marker's centre and falls inside it. North is
		// out of view, so it does not contain even the screen centre.
		assertTrue(east.containsPoint(545, 955));
		assertFalse(north.containsPoint(540, 960));
	}

	@Test
	public void aMarkerRightOfTheHeadingIsRightOfTheMiddle() {
		// With 100 m north and DLON times tan(15) east, the place lies 15 degrees east of north,
		// which is right of a heading of 0.
		MarkerView ahead = new MarkerView("ahead", LAT + DLAT, LON + DLON * Math.tan(Math.toRadians(15)), 1);
		layout(0, ahead);
		assertTrue(ahead.isInView());
		// 15 degrees right with a 60 degree view: tan(15)/tan(30) of half the width.
		assertEquals(540 + 540 * Math.tan(Math.toRadians(15)) / Math.tan(Math.toRadians(30)), ahead.getScreenX(), 3);
	}
}
