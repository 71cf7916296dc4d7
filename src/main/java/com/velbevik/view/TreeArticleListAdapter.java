/*
 * Adapts a list of Record items to rows of the more_panel_list_item layout, reusing rows through
 * an ArticleItemViewHolder stored in each row's tag. Each row shows only the record's title, with
 * the icon hidden, and the item id reported for a position is the record's type rather than its
 * position.
 */
package com.velbevik.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbevik.model.Record;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

final class TreeArticleListAdapter extends ArrayAdapter<Record>
{
    /**
     * The {@link com.velbevik.view.GuideTreeArticleListActivity}.
     */
    final GuideTreeArticleListActivity activity;

    /**
     * Constructor
     * 
     * @param ctx
     */
    public TreeArticleListAdapter( final GuideTreeArticleListActivity ctx, ArrayList<Record> data )
    {
        // The base adapter is given the application context, while the activity itself is kept in
        // a separate field.
        super( ctx.getApplicationContext(), R.layout.more_panel_list_item, data );
        activity = ctx;
    }

    @Override
    public long getItemId( int position )
    {
        final Record itemData = getItem( position );

        // Two records with the same type report the same id.
        return itemData.type;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        View itemRow = convertView;
        ArticleItemViewHolder listEntry;

        if ( itemRow == null ) {
            itemRow = LayoutInflater.from( parent.getContext() ).inflate( R.layout.more_panel_list_item, parent, false );
            listEntry = new ArticleItemViewHolder( this, itemRow );
            itemRow.setTag( listEntry );
        }
        else {
            listEntry = (ArticleItemViewHolder) itemRow.getTag();
        }

        final Record itemData = getItem( position );
        final TextView titleView = listEntry.titleView;
        // Color 0 is fully transparent, which clears any background left on a recycled row.
        titleView.setBackgroundColor( 0 );
        // Concatenating with an empty string turns a null title into the text "null" instead of
        // failing.
        titleView.setText( "" + itemData.title );
        return itemRow;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }
}
