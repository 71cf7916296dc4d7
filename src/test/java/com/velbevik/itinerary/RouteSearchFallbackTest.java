package com.velbevik.itinerary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.velbevik.enums.ManeuverType;
import com.velbevik.storage.RouteInstruction;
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

	/** A walk of about 1 km to the north-east: one step, its direction and its length. */
	@Test
	public void routeGivesAHeadStepWithDirectionAndDistance() {
		Context context = RuntimeEnvironment.getApplication();
		org.mapsforge.a.a.a_2 from = new org.mapsforge.a.a.a_2(13.1, -59.6);
		org.mapsforge.a.a.a_2 to = new org.mapsforge.a.a.a_2(13.1 + 0.00636, -59.6 + 0.00653);
		RouteSearchFallback router = new RouteSearchFallback(context, "/nowhere/");
		router.setEndpoints(from, to);
		ArrayList paths = new ArrayList();
		ArrayList<RouteInstruction> steps = new ArrayList<RouteInstruction>();
		assertEquals(RouteSearchFallback.ROUTE_FOUND, router.computeRoute(paths, steps));
		assertEquals(1000, router.routeLength, 15);
		assertEquals(2, paths.size());
		assertEquals(1, steps.size());
		RouteInstruction head = steps.get(0);
		assertEquals(ManeuverType.HEAD, head.maneuver);
		assertEquals(router.routeLength, head.distance, 0);
		assertEquals(context.getString(R.string.Head_STRING, context.getString(R.string.NORTH_EAST)),
				head.getInstructionText(context, null));
	}

	@Test
	public void directionsCoverTheCompass() {
		assertEquals(R.string.NORTH, RouteSearchFallback.directionOf(-20));
		assertEquals(R.string.EAST, RouteSearchFallback.directionOf(100));
		assertEquals(R.string.SOUTH_WEST, RouteSearchFallback.directionOf(-135));
		assertEquals(R.string.NORTH, RouteSearchFallback.directionOf(350));
	}

	@Test
	public void noEndPointGivesNoRoute() {
		RouteSearchFallback router = new RouteSearchFallback(RuntimeEnvironment.getApplication(), "/nowhere/");
		router.setEndpoints(new org.mapsforge.a.a.a_2(13.1, -59.6), null);
		assertEquals(0, router.computeRoute(new ArrayList(), new ArrayList()));
	}
}
