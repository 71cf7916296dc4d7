/*
 * Holds one article row; a click opens whichever article was last bound into it, through the host
 * fragment.
 */
package com.velbevik.view.fragment.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

final class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final ArticleAdapter adapter;
    public int articleId;
    public String articleTitle;
    public final TextView titleView;

    public ArticleViewHolder(ArticleAdapter articleAdapter, View base) {
        super(base);
        adapter = articleAdapter;
        // The whole row is the click target, and the icon view is hidden.
        base.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);
        base.setOnClickListener(this);
        base.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
        titleView = (TextView) base.findViewById(R.id.itemTitleTV);
    }

    @Override
    public final void onClick(View view) {
        adapter.host.openArticle(articleId,articleTitle);
    }
}
