package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

final class ArticleItemViewHolder
{

	public final TextView titleView;
	
	final TreeArticleListAdapter adapter;
	/**
	 * Constructor
	 * 
	 * @param adapter
	 * @param itemRow
	 */
	public ArticleItemViewHolder( final TreeArticleListAdapter adapter, View itemRow )
	{
		this.adapter = adapter;
		/*
		 * The icon of the list item.
		 */
		View iconView = itemRow.findViewById( R.id.itemIconIV );
		// Hidden once at creation; the holder stays with its row through recycling, so the icon
		// stays hidden.
		iconView.setVisibility( View.GONE );
		
		/*
		 * The title of an item in the list.
		 */
		titleView = (TextView) itemRow.findViewById( R.id.itemTitleTV );
	}

}
