/*
 * Drives small view components through the same calls their callers make, under Robolectric.
 * WaitingButton runs a RecordingTask: with the AsyncTask executor replaced by an inline one, the
 * background step finishes inside the click, and the result waits on the paused main looper until
 * it is idled. The remaining tests cover RatingTextView stars, SwitchButton and ToggleSwitch
 * checking, and CursorRecyclerAdapter skipping a hidden row. Any test that overrides the executor
 * depends on the @After reset.
 */
package com.velbevik.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.component.police.ActionTask;
import com.velbevik.view.component.police.WaitingButton;
import com.reor_global.barbados.guide.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The components the forms and lists are built of, as their callers use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentsTest {

	/**
	 * Each component is built on the test application wrapped in an AppCompat light theme, so the
	 * views find the theme attributes they read.
	 */
	private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);

	@After
	public void resetExecutor() {
		// Undoes any executor override, so later tests get the default AsyncTask executor back.
		ShadowPausedAsyncTask.reset();
	}

	/** A task that records its steps and answers as told. */
	static final class RecordingTask implements ActionTask {
		/**
		 * Records every callback by name in call order, so a test can compare the exact sequence.
		 */
		final ArrayList<String> steps = new ArrayList<String>();
		boolean canExecute = true;
		boolean keepWaiting;

		@Override
		public boolean canExecute() {
			steps.add("check");
			return canExecute;
		}

		@Override
		public void onPreExecute() {
			steps.add("lock");
		}

		@Override
		public Object doInBackground() {
			steps.add("request");
			return "answer";
		}

		@Override
		public boolean onPostExecute(Object result) {
			steps.add("result " + result);
			// True is the signal that keeps the button waiting after the result; the second test
			// relies on this.
			return keepWaiting;
		}
	}

	/**
	 * The WaitingButton's first child is the view that is pressed and hidden while the task waits.
	 */
	private static View buttonOf(WaitingButton waitingButton) {
		return waitingButton.getChildAt(0);
	}

	@Test
	public void waitingButtonRunsItsTaskAndWaitsUntilItsResult() {
		// Runnable::run runs doInBackground on the calling thread during performClick, while
		// onPostExecute still goes through the paused main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final WaitingButton button = new WaitingButton(context);
		final RecordingTask task = new RecordingTask();
		button.setActionTask(task);

		buttonOf(button).performClick();
		// The request has run; its result waits for the main thread.
		assertTrue(button.isWaiting());
		// While waiting, the pressed view is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, buttonOf(button).getVisibility());
		// Runs the posted onPostExecute, which clears the waiting state.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("check", "lock", "request", "result answer"), task.steps);
		assertFalse(button.isWaiting());
		assertEquals(View.VISIBLE, buttonOf(button).getVisibility());
	}

	@Test
	public void waitingButtonRunsNothingWhenTheTaskRefusesAndKeepsWaitingWhenAsked() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final WaitingButton button = new WaitingButton(context);
		final RecordingTask task = new RecordingTask();
		task.canExecute = false;
		button.setActionTask(task);
		// With canExecute false, the press stops after "check": no lock, no request.
		buttonOf(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("check"), task.steps);
		assertFalse(button.isWaiting());

		task.canExecute = true;
		task.keepWaiting = true;
		// This press adds lock, request and result, so the list holds 4 steps.
		buttonOf(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(button.isWaiting());
		// A press while waiting starts nothing more.
		buttonOf(button).performClick();
		// 1 from the refused press plus 4 from the run gives 5. The press made while waiting adds
		// nothing, not even "check".
		assertEquals(5, task.steps.size());
	}

	@Test
	public void ratingShowsItsValueAsStars() {
		final RatingTextView rating = new RatingTextView(context);
		// 3.6 with true shows three full stars, a half star and one empty star.
		rating.setRating(3.6f, true);
		assertEquals("\u2605\u2605\u2605\u00BD\u2606", rating.getText().toString());
		// 7.0 is more than the five stars shown, so all five are full.
		rating.setRating(7.0, false);
		assertEquals("\u2605\u2605\u2605\u2605\u2605", rating.getText().toString());

	}


	@Test
	public void switchesTellTheirListenerAndToggleSwitchKeepsOneChecked() {
		final SwitchButton switchButton = new SwitchButton(context);
		// A one-element array lets the anonymous listener write a result the test can read.
		final boolean[] told = new boolean[1];
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				told[0] = isChecked;
			}
		});
		switchButton.performClick();
		assertTrue(switchButton.isChecked() && told[0]);

		final ToggleButton km = new ToggleButton(context);
		final ToggleButton miles = new ToggleButton(context);
		// ToggleSwitch links the two buttons, so unchecking the first checks the second.
		final ToggleSwitch toggle = new ToggleSwitch(km, miles);
		toggle.setFirstChecked(false);
		assertTrue(toggle.isSecondChecked() && !toggle.isFirstChecked());
		toggle.setFirstChecked(true);
		assertTrue(km.isChecked() && !miles.isChecked());
	}

	@Test
	public void aHiddenRowLeavesTheOtherRowsInOrder() {
		final MatrixCursor journals = new MatrixCursor(new String[] { "_id", "ZNAME" });
		for (String name : Arrays.asList("Mon", "Tue", "Wed", "Thu"))
			journals.addRow(new Object[] { journals.getCount() + 1, name });
		final StringBuilder bound = new StringBuilder();
		final CursorRecyclerAdapter<RecyclerView.ViewHolder> adapter = new CursorRecyclerAdapter<RecyclerView.ViewHolder>(journals) {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// Never called, because the test calls onBindViewHolder itself with a null holder.
				return null;
			}

			@Override
			public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
				// Column 1 holds the name, so the output shows which cursor row each position maps
				// to.
				bound.append(cursor.getString(1)).append(' ');
			}
		};
		// a swiped row is hidden until the list reloads; each row left is bound again
		for (int hidden : new int[] { 1, 2 }) {
			// Hiding position 1 gives 3 items: positions 0, 1, 2 map to Mon, Wed, Thu. Setting 2
			// next hides only Tue's successor Wed, and Tue comes back, so only one row is hidden
			// at a time.
			adapter.setSelectedPosition(hidden);
			for (int i = 0; i < adapter.getItemCount(); i++)
				adapter.onBindViewHolder(null, i);
			bound.append("| ");
		}
		assertEquals("Mon Wed Thu | Mon Tue Thu | ", bound.toString());
	}
}
