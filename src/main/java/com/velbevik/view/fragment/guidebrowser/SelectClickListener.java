/*
 * In edit mode, toggles the fragment's selected point of interest between this row and none (-1),
 * then notifies the fragment; outside edit mode the click does nothing.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

final class SelectClickListener implements View.OnClickListener {
    final PoiListAdapter adapter;
    final PoiViewHolder viewHolder;

    SelectClickListener(PoiViewHolder viewHolder, PoiListAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (viewHolder.adapter.fragment.editMode) {
            if (viewHolder.adapter.fragment.selectedPoiId == viewHolder.poiId) {
                viewHolder.adapter.fragment.selectedPoiId =-1;
            } else {
                viewHolder.adapter.fragment.selectedPoiId = viewHolder.poiId;
            }

            viewHolder.adapter.fragment.onSelectionChanged();
            // When the click came from the container rather than the remove button, the button's
            // current remove state is applied again.
            if (viewHolder.removeButton.getId()!=view.getId()) {
                viewHolder.removeButton.setRemoveState(viewHolder.removeButton.isRemoveState());
            }
        }
    }
}
