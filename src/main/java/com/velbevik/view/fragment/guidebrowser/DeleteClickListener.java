/*
 * Click handler for a row's delete button: it clears the favorite flag of the selected point of
 * interest, then notifies the fragment.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
    final PoiListAdapter adapter;

    final PoiViewHolder viewHolder;

    DeleteClickListener(PoiViewHolder pViewHolder, PoiListAdapter pAdapter) {
        viewHolder = pViewHolder;
        adapter = pAdapter;
    }

    @Override
    public void onClick(View view) {
        // This acts on the fragment's selectedPoiId, not on this holder's poiId. The selection is
        // reset to -1 only when the DAO reports success, while onItemDeleted runs either way.
        if (viewHolder.adapter.fragment.getDao()
                .setFavorite(false,
                        viewHolder.adapter.fragment.selectedPoiId)) {


            viewHolder.adapter.fragment.selectedPoiId = -1;
        }
        viewHolder.adapter.fragment.onItemDeleted();
    }
}
