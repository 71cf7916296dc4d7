package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.reor_global.barbados.guide.R;
import com.velbevik.AppRun;
import com.velbevik.dao.TripDaysTest;
import com.velbevik.storage.AuthService;


import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 14, from the guide home's More panel: an e-mail joined on the join screen is an account on
 * the account service (the stand-in server) and a session, which logging out on the profile ends;
 * a wrong password on the log-in screen gets the app's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@ClassRule
	public static final TestRule SERVER = AppRun.standInServer();

	private static View root(Activity screen) {
		View root = screen.getWindow().getDecorView();
		AppRun.layOut(root);
		return root;
	}

	/**
	 * From the home to the More panel, once its profile shows whether someone is signed in: the
	 * name shows before the profile has asked, so a task queued after its question on the app's
	 * (serial) task queue tells when it has the answer.
	 */
	private static MorePanelListActivity openMore(AppRun run, GuideActivity home) throws Exception {
		AppRun.tap(root(home), "More");
		MorePanelListActivity more = run.next(MorePanelListActivity.class);
		TripDaysTest.settle();
		return more;
	}

	/** The dialog that shows the text (another may have opened over it meanwhile), or null. */
	private static View dialogShowing(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && AppRun.texts(dialog.getWindow().getDecorView()).contains(text)) {
				return dialog.getWindow().getDecorView();
			}
		}
		return null;
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	@Test
	public void joinThenLogOutEndsTheSession() throws Exception {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		AppRun.tap(root(openMore(run, home)), "Login");
		run.next(GuideChooserMtripLoginActivity.class).findViewById(R.id.joinMtripBtn).performClick();
		GuideLoginRegisterActivity join = run.next(GuideLoginRegisterActivity.class);
		type(join, R.id.nameET, "Ann Lee");
		type(join, R.id.yourEmailET, "ann@mail.example");
		type(join, R.id.couponET, "secret12");
		type(join, R.id.confirmPasswordET, "secret12");
		join.findViewById(R.id.joinMtripBtn).performClick();
		AppRun.waitFor(join::isFinishing);
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(join).getResultCode());
		assertTrue(AuthService.isLoggedIn(run.app));
		// the stand-in made the account: it refuses that e-mail another password
		assertEquals(201, new AuthService(run.app, null).authenticate(run.app, "ann@mail.example", "wrong123"));

		MorePanelListActivity more = openMore(run, home);
		View profile = more.findViewById(R.id.nameET);
		assertEquals(View.VISIBLE, profile.getVisibility());
		while (!profile.isClickable()) {
			profile = (View) profile.getParent();
		}
		profile.performClick();
		AppRun.waitFor(() -> dialogShowing(more.getString(R.string.Logout)) != null);
		AppRun.tap(dialogShowing(more.getString(R.string.Logout)), more.getString(R.string.Logout));
		AppRun.waitFor(() -> more.findViewById(R.id.loginBtn).getVisibility() == View.VISIBLE);
		assertFalse(AuthService.isLoggedIn(run.app));
	}

	@Test
	public void aWrongPasswordGetsTheRefusal() throws Exception {
		AppRun run = new AppRun();
		GuideActivity home = run.startToHome();
		assertEquals(201, AuthService.register("Bob", "Hart", "secret12", "BB", "Bridgetown", "bob@mail.example", false, run.app).statusCode);
		AppRun.tap(root(openMore(run, home)), "Login");
		run.next(GuideChooserMtripLoginActivity.class).findViewById(R.id.loginToMtripBtn).performClick();
		GuideLoginActivity login = run.next(GuideLoginActivity.class);
		type(login, R.id.yourEmailET, "bob@mail.example");
		type(login, R.id.couponET, "guess123");
		login.findViewById(R.id.joinMtripBtn).performClick();
		String refusal = login.getString(
				R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password);
		AppRun.waitFor(() -> dialogShowing(refusal) != null);
		assertFalse(login.isFinishing());
		assertFalse(AuthService.isLoggedIn(run.app));

		// the refusal's "Forgot password?" sends the account's information, not the confirmation again
		AppRun.tap(dialogShowing(refusal), login.getString(R.string.forgot_password));
		AppRun.waitFor(() -> org.robolectric.Shadows.shadowOf(run.app).peekNextStartedActivity() != null);
		assertTrue(org.robolectric.Shadows.shadowOf(run.app).getNextStartedActivity().getStringExtra(android.content.Intent.EXTRA_TEXT)
				.contains("An email with your authentication information has been sent to bob@mail.example"));
	}
}
