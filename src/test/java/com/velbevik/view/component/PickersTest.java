/*
 * Uses clicks and setters to check the text and enabled state of the price view, ItemPicker and
 * RatingBarWithView. The previous and next views and the label are plain views, which ItemPicker
 * wires up itself from its constructor.
 */
package com.velbevik.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The pickers of the settings and review forms, and the price of a place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickersTest {

	private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);

	@Test
	public void priceShowsItsRangeAsSigns() {
		final PriceIconTextView price = new PriceIconTextView(context);
		// With the same range of 2, true shows four signs and false shows two.
		price.setPriceRange(2, true);
		assertEquals("$$$$", price.getText().toString());
		price.setPriceRange(2, false);
		assertEquals("$$", price.getText().toString());
	}

	@Test
	public void itemPickerStepsThroughItemsAndDisablesTheEnds() {
		final View previous = new View(context);
		final View next = new View(context);
		final TextView label = new TextView(context);
		// Starts at index 0, so the label shows EUR and previous is disabled from the start.
		final ItemPicker<String> picker = new ItemPicker<String>(new ArrayList<String>(Arrays.asList("EUR", "USD", "GBP")), previous, next, 0, label);
		assertEquals("EUR", label.getText().toString());
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());

		next.performClick();
		next.performClick();
		assertEquals(2, picker.getSelectedIndex());
		assertEquals("GBP", label.getText().toString());
		// At the last index next is disabled, and the extra click below leaves the index at 2.
		assertFalse(next.isEnabled());
		next.performClick();
		assertEquals(2, picker.getSelectedIndex());

		previous.performClick();
		assertEquals("USD", label.getText().toString());
		// At a middle index both ends are enabled again.
		assertTrue(previous.isEnabled() && next.isEnabled());
	}

	@Test
	public void ratingBarSelectsTheTappedStarWithinItsRange() {
		final RatingBarWithView bar = new RatingBarWithView(context);
		// -1 means no star is selected.
		assertEquals(-1f, bar.getSelectedRating(), 0f);
		// Tapping child 3 selects 3, so a child's index equals the rating it sets.
		bar.getChildAt(3).performClick();
		assertEquals(3f, bar.getSelectedRating(), 0f);
		// Out-of-range values are clamped: 9 gives 4 and -5 gives -1.
		bar.setSelectedRating(9f);
		assertEquals(4f, bar.getSelectedRating(), 0f);
		bar.setSelectedRating(-5);
		assertEquals(-1f, bar.getSelectedRating(), 0f);
	}
}
