/*
 * Handles taps on a help list row. The tapped position is resolved to a Record through
 * HelpItemsAdapter, and the record's ItemDetails are looked up by its type. The article then opens
 * in a web view rooted at the active graphics directory. The adapter supplies both the list data
 * and the hosting fragment, whose database and activity every step of the click uses.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.ItemDetails;
import com.velbevik.model.Record;
import com.velbevik.storage.StoragePaths;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

final class HelpItemViewHolder extends RecyclerView.ViewHolder implements
        android.view.View.OnClickListener {

    final HelpItemsAdapter adapter;

    public final TextView button;

    public HelpItemViewHolder(HelpItemsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);

        itemView.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);
        button = (TextView) itemView.findViewById(R.id.itemBtn1);
    }

    @Override
    public final void onClick(View view) {
        // getItem returns null for a stale or out-of-range position, such as -1 once the row is
        // gone, so the click is then ignored.
        int position = getLayoutPosition();
        Record record = adapter.getItem(position);
        if (record == null) {
            return;
        }

        ItemDetails details = adapter.fragment.getDatabase().getItemDetailsById(record.type);
        String prefix = details != null ? details.prefix : null;
        // Overwriting record.title changes the adapter's own Record, so the row also shows this
        // path as its title the next time it is bound.
        if (details != null && details.path != null) {
            record.title = details.path;
        }

        // Detail sync is started before the web view opens; the cast requires the host activity to
        // be an AbstractMtripActivity.
        adapter.fragment.getDatabase().syncPoiDetails(
                record.id,
                (AbstractMtripActivity) adapter.fragment.getActivity()
                );
        GuideNavigator.getInstance().openWebView(
                adapter.fragment.getActivity(), prefix, record.title,
                "file://" + StoragePaths.getInstance(adapter.fragment.getAppContext()).getActiveGraphicsDir(
                        adapter.fragment.getAppContext()),
                false,
                true
                );
    }

}
