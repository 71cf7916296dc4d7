package com.velbevik.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velbevik.dao.NotificationDatabase;
import com.velbevik.enums.ManeuverType;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Routing from the user to a place about 1 km to the north-east: the steps and the distance are
 * stored for the map's banners, and a second request for the same ends reuses them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteComputerTest {

	@Test
	public void routeGivesStoredStepsAndWalkingTime() {
		Context context = RuntimeEnvironment.getApplication();
		NotificationDatabase db = new NotificationDatabase(context, "route-test");
		org.mapsforge.a.a.a_2 user = new org.mapsforge.a.a.a_2(13.1, -59.6);
		org.mapsforge.a.a.a_2 place = new org.mapsforge.a.a.a_2(13.1 + 0.00636, -59.6 + 0.00653);

		RouteComputer computer = new RouteComputer(context, null);
		// As the map's route task calls it: the destination first, then the start.
		assertTrue(computer.computeRoute2(context, place, user, db, false));
		assertTrue(computer.routeValid);
		// Minutes on foot at 80 m a minute.
		assertEquals(1000 / 80.0, computer.totalDistance, 0.2);

		ArrayList<RouteInstruction> steps = db.getInstructions(computer.requestId);
		assertEquals(1, steps.size());
		assertEquals(ManeuverType.HEAD, steps.get(0).maneuver);
		assertEquals(1000, steps.get(0).distance, 15);
		assertEquals(context.getString(R.string.Head_STRING, context.getString(R.string.NORTH_EAST)),
				steps.get(0).getInstructionText(context, null));
		ArrayList<org.mapsforge.a.a.a_2> points = db.getRoutePoints(computer.requestId);
		assertEquals(user, points.get(0));
		assertEquals(place, points.get(points.size() - 1));

		RouteComputer again = new RouteComputer(context, null);
		assertTrue(again.computeRoute2(context, place, user, db, false));
		assertFalse(again.ready);
		assertEquals(computer.requestId, again.requestId);
		db.close();
	}
}
