/*
 * Pages through photos held in a cursor and keeps the host activity's photo, counter, caption and
 * buttons in step with the current row. Each navigation path (the constructor's moveTo,
 * swapCursor, refresh, reload) loads the image for the row's value in columnName, then calls
 * updateCounter and updateDescription. The adapter writes straight into the activity's views, so
 * those views must already exist when the constructor runs, because it moves to initialPosition at
 * once.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PoiItem;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.CursorPager;
import com.reor_global.barbados.guide.R;

/**
 * Cursor adapter for GuidePoiPhotoActivityNew.java
 */
final class GuidePoiPhotoCursorAdapter extends CursorPager {

	final GuidePoiPhotoActivityNew activity;

	public GuidePoiPhotoCursorAdapter(GuidePoiPhotoActivityNew activity, Cursor c, View nextButton, View prevButton, int orientation,
	        String idAttr) {
		super(c, nextButton, prevButton, orientation, idAttr);
		this.activity = activity;
		// Shows the base class's initialPosition right away; nothing happens when the cursor is
		// null or empty.
		moveTo(initialPosition);
	}

	/**
	 * Displays a one-based "index/total" label, e.g. position 2 in a 5-row cursor gives "3/5"; an
	 * empty cursor or an index past the end clears the label.
	 */
	final void updateCounter() {
		int total = cursor.getCount();
		int index = getPosition() + 1;
		if (total > 0 && index <= total) {
			activity.photoCountView.setText(index + "/" + total);
		} else {
			activity.photoCountView.setText("");
		}

	}

	final void updateDescription() {
		AttractionDao dao = activity.getDatabase();
		PoiItem picture = dao.loadPicture(getCurrentPath(), -1, false);

		// The caption is hidden in fullscreen mode and for pictures whose mtripId is positive.
		if (activity.fullscreen || (picture != null && picture.mtripId > 0)) {
			activity.commentView.setVisibility(View.GONE);
			return;
		}
		picture = dao.loadPicture(getCurrentPath(), -1, false);

		String legend = null;
		String date = null;

		if (picture != null) {
			activity.commentView.setVisibility(View.VISIBLE);
			if (picture.legend != null && picture.legend.length() > 0) {
				legend = picture.legend;
			}
			if (picture.getDate() != null) {
				date = AppUtils.formatDateWith("EEEE MMM. d H:mm", picture.getDate(), activity.dateFormat, activity.getApplicationContext());
			}
		}
		// Legend and date are joined by a blank line when both exist; if only one exists it is
		// shown alone, and with neither the caption view is hidden.
		if (legend != null && date != null) {
			activity.commentView.setText(legend + "\n\n" + date);
		} else if (legend != null) {
			activity.commentView.setText(legend);
		} else if (date != null) {
			activity.commentView.setText(date);
		} else {
			activity.commentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void swapCursor(Cursor c, int j) {
		if ((c == null) || (c != null && c.getCount() == 0)) {
			return;
		}
		if (j < 0 || j >= c.getCount()) {
			return;
		}

		c.moveToPosition(j);
		showPoi(c.getString(c.getColumnIndex(columnName)));
		super.swapCursor(c, j);
		updateCounter();
		updateDescription();
	}

	/**
	 * Loads the image for idPk and sets the buttons. The info button shows only with a non-blank
	 * picture credit, and delete and edit-caption show only when the picture's mtripId is zero or
	 * less. Any exception in the database part hides the info button and leaves delete and
	 * edit-caption as they were.
	 */
	private void showPoi(String idPk) {
		activity.getImageLoader().loadImage(idPk, activity.photoView, activity.getApplicationContext(), false, false,
		        false, true);
		if (activity.locateOnMapButton != null) {
			activity.locateOnMapButton.setVisibility(View.GONE);
		}
		try {
			activity.infoButton.setVisibility(AppUtils.isBlankString(activity.getDatabase()
			        .getPictureCredit(idPk)) ? View.GONE : View.VISIBLE);

			PoiItem poiInfo = activity.getDatabase().loadPicture(idPk, -1, false);
			if (poiInfo.mtripId <= 0) {
				activity.deleteButton.setVisibility(View.VISIBLE);
				activity.editCaptionButton.setVisibility(View.VISIBLE);
			} else {
				activity.deleteButton.setVisibility(View.GONE);
				activity.editCaptionButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			if (activity.infoButton != null) {
				activity.infoButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void release() {
		// The activity's uiComponent is released before the base class's own release.
		if (activity.uiComponent != null) {
			activity.uiComponent.release();
		}
		super.release();
	}

	@Override
	public void moveTo(int j) {
		// On a null or empty cursor the base moveTo is skipped as well.
		if ((cursor == null) || (cursor != null && cursor.getCount() == 0)) {
			return;
		}
		cursor.moveToPosition(j);
		activity.getImageLoader().loadImage(cursor.getString(cursor.getColumnIndex(columnName)), activity.photoView,
		        activity.getApplicationContext(), false, false, false, true);
		updateCounter();
		updateDescription();
		super.moveTo(j);
	}

	@Override
	public void refresh() {
		// Rebuilds the image, buttons, counter and caption for the current path without moving the
		// cursor; reload does exactly the same.
		reloadCurrent();
		updateCounter();
		updateDescription();
	}

	private void reloadCurrent() {
		showPoi(getCurrentPath());
	}

	@Override
	public void reload() {
		reloadCurrent();
		updateCounter();
		updateDescription();
	}

	@Override
	public void setNextEnabled(View view, boolean enable) {
		// Only a ViewGroup gets its arrow icon tinted with enabledColor or disabledColor, but any
		// view has its enabled state set.
		if (view instanceof ViewGroup) {
			TextView icon = (TextView) ((ViewGroup) view).findViewById(R.id.nextPictureIV);
			if (enable) {
				icon.setTextColor(enabledColor);
			} else {
				icon.setTextColor(disabledColor);
			}
		}
		view.setEnabled(enable);
	}

	@Override
	public void setPreviousEnabled(View view, boolean enable) {
		if (view instanceof ViewGroup) {
			TextView icon = (TextView) ((ViewGroup) view).findViewById(R.id.previousPictureIV);
			if (enable) {
				icon.setTextColor(enabledColor);
			} else {
				icon.setTextColor(disabledColor);
			}
		}
		view.setEnabled(enable);
	}

}
