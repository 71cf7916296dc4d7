/*
 * Feeds review rows from a database cursor into a RecyclerView. Column indexes for name, text,
 * creation date and source type are looked up in the constructor, and bindCursor reads each row
 * through them, formats the date with the activity's dateFormat and toggles the source icon. Views
 * are inflated from the guide_users_review_row layout using the activity's inflater service.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils2;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.reor_global.barbados.guide.R;

import java.util.Date;

final class UsersReviewCursorAdapter extends CursorRecyclerAdapter
{
    /**
     * The {@link GuideUsersReviewActivity}.
     */
	final GuideUsersReviewActivity activity;

    private int titleColumnIndex;

    private int textColumnIndex;

    private int dateColumnIndex;

    private int sourceTypeColumnIndex;

	/**
	 * Constructor used by the activity; delegates to the private one.
	 */
	UsersReviewCursorAdapter( GuideUsersReviewActivity activity, Cursor cursor, byte unused )
	{
		// The byte argument only selects this package-visible constructor; its value is not used.
		this( activity, cursor );
	}
    
	/**
	 * Constructor.
	 * 
	 * @param activity
	 * @param cursor
	 */
	private UsersReviewCursorAdapter( GuideUsersReviewActivity activity, Cursor cursor )
	{
		super( cursor );
		this.activity = activity;

		// With a null cursor the four indexes keep their default of 0 and are not resolved here.
		if ( cursor != null ) {
            // getColumnIndex returns -1 when a column with that name is absent.
            titleColumnIndex = cursor.getColumnIndex( "ZREVIEW_ZNAME" );
            textColumnIndex = cursor.getColumnIndex( "ZREVIEW_ZTEXT" );
            dateColumnIndex = cursor.getColumnIndex( "ZCREATEDAT" );
            sourceTypeColumnIndex = cursor.getColumnIndex( "ZSOURCETYPE_ZIDMTRIP" );
		}
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int position )
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View guide_users_review_row = inflater.inflate( R.layout.guide_users_review_row, parent, false );
        return new UserReviewViewHolder( this, guide_users_review_row );
    }

    @Override
	public void bindCursor( RecyclerView.ViewHolder vh, Cursor cursor, int position )
	{
        UserReviewViewHolder viewHolder = (UserReviewViewHolder) vh;
        viewHolder.commentView.setText( cursor.getString( viewHolder.adapter.textColumnIndex ) );
        viewHolder.userNameView.setText( cursor.getString( viewHolder.adapter.titleColumnIndex ) );
        // Any failure reading or converting the date clears the label. A null date or missing
        // format clears it as well.
        try {
            // The stored long is converted to a Date by AppUtils2.toDate with the flag set to
            // true.
            Date date = AppUtils2.toDate( cursor.getLong( viewHolder.adapter.dateColumnIndex ), true );
            if ( date != null && viewHolder.adapter.activity.dateFormat != null ) {
                viewHolder.postedDateView.setText( viewHolder.adapter.activity.dateFormat.format( date ) );
            }
            else {
                viewHolder.postedDateView.setText( "" );
            }
        }
        catch ( Exception e ) {
            viewHolder.postedDateView.setText( "" );
        }
        // Type 31 shows the icon and any other value hides it, so a recycled row never keeps the
        // previous row's icon.
        viewHolder.sourceTypeIcon.setVisibility( cursor.getInt( viewHolder.adapter.sourceTypeColumnIndex ) == 31 ? View.VISIBLE : View.GONE );
    }
}
