package com.velbevik.view.fragment.flight;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.GuideNavigator;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.component.EditTextMtrip;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * A flight search from the voyage screen's flight form: an airline picked from the directory, a
 * number typed, and the labelled Search button asks the schedule service (the stand-in server),
 * whose flight the result shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightCheckTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.forTests();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void theLabelledSearchButtonFindsTheFlight() throws Exception {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		GuideNavigator.getInstance().openVoyage(home);
		GuideVoyageActivity voyage = run.next(GuideVoyageActivity.class);
		// the subject that the voyage's add list hands on for a flight
		voyage.onSubjectSelected("Plane");
		ShadowLooper.idleMainLooper();
		DialogFragment dialog = (DialogFragment) voyage.getSupportFragmentManager().findFragmentByTag(AddFlightDialog.class.toString());
		View form = dialog.getView();
		((EditTextMtrip) form.findViewById(R.id.airlineET)).getEditText().setText("Brit");
		AppRun.waitFor(() -> {
			AppRun.layOut(form);
			return AppRun.texts(form).contains("British Airways");
		});
		AppRun.tap(form, "British Airways");
		((EditTextMtrip) form.findViewById(R.id.flightNumberET)).getEditText().setText("2155");
		AppRun.tap(form, "Search");

		// the flight found opens in its own dialog
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != dialog.getDialog());
		View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		AppRun.layOut(result);
		String shown = AppRun.texts(result);
		assertTrue(shown, shown.contains("BA 2155\nBritish Airways"));
	}
}
