/*
 * Holds the views of one user-review row so UsersReviewCursorAdapter can fill them without
 * repeated lookups. The adapter reference gives bindCursor access to the column indexes resolved
 * from the cursor and to the activity's date format.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

final class UserReviewViewHolder extends RecyclerView.ViewHolder
{
    /**
     * The user review text
     */
    TextView commentView;

    /**
     * The user name
     */
    TextView userNameView;

    /**
     * The contribution date
     */
    TextView postedDateView;

    /**
     * The contribution source type icon, shown for source type 31
     */
    View sourceTypeIcon;

    final UsersReviewCursorAdapter adapter;

    public UserReviewViewHolder( UsersReviewCursorAdapter adapter, View guide_users_review_row )
    {
        super( guide_users_review_row );
        this.adapter = adapter;
        commentView = (TextView) guide_users_review_row.findViewById( R.id.commentTV );
        userNameView = (TextView) guide_users_review_row.findViewById( R.id.userNameTV );
        postedDateView = (TextView) guide_users_review_row.findViewById( R.id.postedDateTV );
        // The adapter toggles this icon for every row: it is visible only when the source type
        // column equals 31.
        sourceTypeIcon = guide_users_review_row.findViewById( R.id.sourceTypeITV );
    }
}
