package com.velbevik.view.fragment.search;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

/**
 * Caches the title view of one list row.
 */
final class ArticleViewHolder2 {

	final ArticleAdapter2 adapter;
	public final TextView title;

	public ArticleViewHolder2(ArticleAdapter2 adapter, View view) {
		this.adapter = adapter;
		// Runs once per inflated row, so the icon stays hidden when the row is reused.
		view.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
		title = (TextView) view.findViewById(R.id.itemTitleTV);
	}
}
