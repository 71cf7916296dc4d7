/*
 * Checks two results of RouteSearchFallback under Robolectric: how a bearing in degrees maps to a
 * compass string resource, and that a route search with no end point finds nothing.
 */
package com.velbevik.itinerary;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteSearchFallbackTest {

	@Test
	public void directionsCoverTheCompass() {
		// -20 and 350 both give NORTH, so a negative bearing and one just under 360 fall in the
		// same sector.
		assertEquals(R.string.NORTH, RouteSearchFallback.directionOf(-20));
		assertEquals(R.string.EAST, RouteSearchFallback.directionOf(100));
		assertEquals(R.string.SOUTH_WEST, RouteSearchFallback.directionOf(-135));
		assertEquals(R.string.NORTH, RouteSearchFallback.directionOf(350));
	}

	@Test
	public void noEndPointGivesNoRoute() {
		RouteSearchFallback router = new RouteSearchFallback(RuntimeEnvironment.getApplication(), "/nowhere/");
		router.setEndpoints(new org.mapsforge.a.a.a_2(13.1, -59.6), null);
		// With a null end point and empty lists, computeRoute returns 0.
		assertEquals(0, router.computeRoute(new ArrayList(), new ArrayList()));
	}
}
