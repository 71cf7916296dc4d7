/*
 * Pages through the picture cursor for PictureFragment: each move, swap or refresh loads the photo
 * at the current path into the fragment's photoView through the activity's image loader, then
 * rewrites the "n/total" counter and the caption. It reads the fragment's views and fullScreen
 * flag directly, so it may only be used while those fields are set, between the fragment's
 * onActivityCreated and onDestroy. The previous and next buttons are recoloured and enabled
 * through the two setEnabled overrides.
 */
package com.velbevik.view.fragment.note;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.dao.JournalDatabase;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.CursorPager;
import com.reor_global.barbados.guide.R;

final class PictureNavigator extends CursorPager
{
	final PictureFragment	fragment;

	public PictureNavigator(PictureFragment fragment, Cursor cursor,
			View previousPageBtn, View nextPageBtn, int currentPage, String colomn)
	{
		super(cursor, previousPageBtn, nextPageBtn, currentPage, colomn);
		this.fragment = fragment;
		// initialPath is read after super has positioned the cursor, so the first picture appears
		// on construction.
		loadPhoto(initialPath);
	}

	private void loadPhoto(String hp)
	{
		((AbstractMtripActivity) fragment.getActivity())
				.getImageLoader()
				.displayImage(
						MtripUtils.replaceThumbPrefix(hp),
						fragment.photoView, fragment.getSafeContext(),
						false, false,
						fragment.getDao() instanceof JournalDatabase,
						true);
	}

	final void updateCounter()
	{
		// The counter is one-based, e.g. position 2 of 5 shows "3/5"; an empty cursor or a
		// position past the end clears the text.
		final int total = cursor.getCount();
		final int cpt = getPosition() + 1;
		if (total > 0 && cpt <= total)
		{
			fragment.photoCountText.setText(cpt + "/" + total);
		}
		else
		{
			fragment.photoCountText.setText("");
		}
	}

	final void updateComment()
	{
		// In full screen the caption is hidden; otherwise the subclass binds the current path's
		// entry into commentText.
		if (fragment.fullScreen)
		{
			fragment.commentText.setVisibility(View.GONE);
		}
		else
		{
			fragment.bindEntryView(getCurrentPath(), fragment.commentText);
		}
	}

	@Override
	public final void swapCursor(Cursor c, int newPosition)
	{
		// A null or empty cursor or a position outside 0..count-1 leaves the current cursor and
		// picture unchanged.
		if (c == null || c.getCount() == 0 || newPosition < 0)
		{
			return;
		}
		if (newPosition >= c.getCount())
		{
			return;
		}
		c.moveToPosition(newPosition);
		final String photoPath = c.getString(c.getColumnIndex(columnName));
		loadPhoto(photoPath);
		// The counter and caption are refreshed only after the pager has taken the new cursor and
		// position.
		super.swapCursor(c, newPosition);
		updateCounter();
		updateComment();
	}

	@Override
	public final void release()
	{
		((AbstractMtripActivity) fragment.getActivity()).getImageLoader().stopLoading();
		super.release();
	}

	@Override
	public final void moveTo(int newPosition)
	{
		// An empty or missing cursor makes the move a no-op; otherwise the photo, counter and
		// caption update before the pager's own moveTo runs.
		if(cursor==null||cursor.getCount()==0)
			return;
		cursor.moveToPosition(newPosition);
		final String photoPath = cursor.getString(cursor.getColumnIndex(columnName));
		loadPhoto(photoPath);
		updateCounter();
		updateComment();
		super.moveTo(newPosition);
	}

	@Override
	public final void refresh()
	{
		refreshPhoto();
		updateCounter();
		updateComment();
	}

	private void refreshPhoto()
	{
		loadPhoto(getCurrentPath());
	}

	@Override
	public final void reload()
	{
		refreshPhoto();
		updateCounter();
		updateComment();
	}

	@Override
	public final void setNextEnabled(View nextView, boolean enabled)
	{
		// The text colour changes only when the button is a ViewGroup that contains the arrow
		// TextView; the enabled state is set in every case.
		if (nextView instanceof ViewGroup)
		{
			TextView tv = (TextView) nextView.findViewById(R.id.nextPictureIV);
			if (enabled)
			{
				tv.setTextColor(enabledColor);
			}
			else
			{
				tv.setTextColor(disabledColor);
			}
		}
		nextView.setEnabled(enabled);
	}

	@Override
	public final void setPreviousEnabled(View previousView, boolean enabled)
	{
		if (previousView instanceof ViewGroup)
		{
			TextView tv = (TextView) previousView.findViewById(R.id.previousPictureIV);
			if (enabled)
			{
				tv.setTextColor(enabledColor);
			}
			else
			{
				tv.setTextColor(disabledColor);
			}
		}
		previousView.setEnabled(enabled);
	}
}
