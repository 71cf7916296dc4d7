/*
 * Background loader that reads subjects for the dialog's subject id and turns each distinct id
 * into a SubjectItem, adding every id to the host's selected ids when show-all is on.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.util.AppUtils;

import java.util.ArrayList;

final class SubjectLoader extends AsyncTaskLoader< Object >
{

	final CheckInModeDialog dialog;

	SubjectLoader( CheckInModeDialog dialog, Context context )
	{
		super( context );
		this.dialog = dialog;
	}

	@Override
	public final Object loadInBackground()
	{
		return ( loadSubjects() );
	}

	@Override
	protected final void onStartLoading()
	{
		super.onStartLoading();

		forceLoad();
	}

	private ArrayList< SubjectItem > loadSubjects()
	{
		Cursor cursor = null;
		final ArrayList< SubjectItem > subjectList = new ArrayList< SubjectItem >();

		try
		{
			cursor = this.dialog.getDao().querySubjectItems( this.dialog.getArguments().getInt( "KY_CURRENT_SUBJECT" ) );
			// The host's list is edited in place from the loader's background thread.
			final ArrayList< Integer > selectedIds = this.dialog.findHost().getSelectedIds();

			int id;
			String desc;

			while( ( cursor != null ) && cursor.moveToNext() )
			{
				id = cursor.getInt( 2 );
				desc = cursor.getString( 1 );

				final boolean checked = selectedIds.contains( id );

				// Example: selected [3] with ids 3 and 5 gives [3, 5] and both rows on in show-all
				// mode; otherwise the list stays [3] and only row 3 is on.
				if( this.dialog.showAll && !checked )
				{
					selectedIds.add( id );
				}

				final SubjectItem item = new SubjectItem( desc, id, this.dialog.showAll ? true : checked );

				// Skips a row whose id repeats, using SubjectItem's order-based equality.
				if( !subjectList.contains( item ) )
				{
					subjectList.add( item );
				}
			}
		}
		catch( Exception e )
		{
			AppUtils.logException( e, false );
		}
		finally
		{
			if( cursor != null )
			{
				cursor.close();
			}
		}

		return ( subjectList );
	}
}
