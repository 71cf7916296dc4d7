/*
 * Binds rows of an article search cursor to clickable list items for ArticleSearchFragment,
 * reading the id and title at the host's column indexes.
 */
package com.velbevik.view.fragment.search;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.reor_global.barbados.guide.R;

final class ArticleAdapter extends CursorRecyclerAdapter {
    final ArticleSearchFragment host;

    ArticleAdapter(ArticleSearchFragment hostFragment, Cursor cursor) {
        super(cursor);
        host = hostFragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the host activity's layout inflater service, so the host must still be
        // attached when rows are created.
        return new ArticleViewHolder(this, ((LayoutInflater) host.getActivity().getSystemService("layout_inflater")).inflate(R.layout.more_panel_list_item, parent, false));
    }

    @Override
    public final void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        final ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
        // The id and title are kept on the holder so that a click can open the article without
        // reading the cursor again.
        viewHolder.articleTitle = cursor.getString(viewHolder.adapter.host.titleColumn);
        viewHolder.articleId = cursor.getInt(viewHolder.adapter.host.idColumn);
        viewHolder.titleView.setText(viewHolder.articleTitle);
    }
}
