package com.velbevik.view.component;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

/**
 * Steps through the rows of a cursor of pictures with a previous and a next button, each
 * enabled only while there is a row that way. The value shown is the row's column of the given
 * name; the subclass shows it in refresh (after a step forward) and reload (after a step back),
 * moveTo and swapCursor. Its screens name some members in several ways; each name below is one.
 */
public abstract class CursorPager {

	protected Cursor cursor;
	protected final String columnName;
	protected final View previousButton;
	protected final View nextButton;
	protected int enabledColor;
	protected int disabledColor;
	/** The row shown first, and its value. */
	protected final int initialPosition;
	protected String initialPath;
	private int position;

	public CursorPager(Cursor cursor, View previousButton, View nextButton, int position, String columnName) {
		this.cursor = cursor;
		this.previousButton = previousButton;
		this.nextButton = nextButton;
		this.columnName = columnName;
		this.initialPosition = position;
		this.position = position;
		final View any = previousButton != null ? previousButton : nextButton;
		if (any != null) {
			enabledColor = AppUtils.getColor(any.getContext(), R.color.white);
			disabledColor = AppUtils.getColor(any.getContext(), R.color.darkGreyColor);
		}
		if (previousButton != null)
			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPrevious();
				}
			});
		if (nextButton != null)
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNext();
				}
			});
		initialPath = getCurrentPath();
		updateNavButtons();
	}

	/** Shows the current row after a step forward. */
	public abstract void refresh();

	/** Shows the current row after a step back. */
	public abstract void reload();

	public abstract void setNextEnabled(View nextView, boolean enabled);

	public abstract void setPreviousEnabled(View previousView, boolean enabled);

	public int getCount() {
		return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
	}

	public int getPosition() {
		return position;
	}

	/** The value of the column at the current row, or null without one. */
	public String getCurrentPath() {
		if (getCount() == 0 || !cursor.moveToPosition(position))
			return null;
		final int index = cursor.getColumnIndex(columnName);
		return index == -1 ? null : cursor.getString(index);
	}

	public void showNext() {
		if (position < getCount() - 1) {
			position++;
			cursor.moveToPosition(position);
			updateNavButtons();
			refresh();
		}
	}

	public void showPrevious() {
		if (position > 0 && getCount() > 0) {
			position--;
			cursor.moveToPosition(position);
			updateNavButtons();
			reload();
		}
	}

	public void moveTo(int newPosition) {
		position = newPosition;
		if (getCount() > 0)
			cursor.moveToPosition(newPosition);
		updateNavButtons();
	}

	public void swapCursor(Cursor newCursor, int newPosition) {
		cursor = newCursor;
		moveTo(newPosition);
	}

	public void updateNavButtons() {
		if (previousButton != null)
			setPreviousEnabled(previousButton, position > 0);
		if (nextButton != null)
			setNextEnabled(nextButton, position < getCount() - 1);
	}

	/** Lets go of the cursor and the buttons' listeners. */
	public void release() {
		if (previousButton != null)
			previousButton.setOnClickListener(null);
		if (nextButton != null)
			nextButton.setOnClickListener(null);
		cursor = null;
	}

	// ---- the same members under the names the screens use

	public final int getCurrentPosition() {
		return getPosition();
	}

	public final String getCurrentValue() {
		return getCurrentPath();
	}

	public final String getCurrentPicture() {
		return getCurrentPath();
	}

	public final String getCurrentPictureId() {
		return getCurrentPath();
	}

	public final void showNextPicture() {
		showNext();
	}

	public final void showPreviousPicture() {
		showPrevious();
	}

	public final void setPosition(int newPosition) {
		moveTo(newPosition);
	}

	public final void onPositionChanged(int newPosition) {
		moveTo(newPosition);
	}

	public final void bindItem(Cursor newCursor, int newPosition) {
		swapCursor(newCursor, newPosition);
	}

	public final void setCursorAt(Cursor newCursor, int newPosition) {
		swapCursor(newCursor, newPosition);
	}
}
