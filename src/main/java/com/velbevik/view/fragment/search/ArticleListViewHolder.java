/*
 * Holds a row's title view for ArticleListAdapter and hides the row's icon once, when the holder
 * is created for a newly inflated row.
 */
package com.velbevik.view.fragment.search;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

final class ArticleListViewHolder {

	final ArticleListAdapter adapter;
	public final TextView title;

	public ArticleListViewHolder(ArticleListAdapter adapter, View view) {
		this.adapter = adapter;
		view.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
		title = (TextView) view.findViewById(R.id.itemTitleTV);
	}
}
