/*
 * Feeds the share options into a RecyclerView, creating one ShareOptionViewHolder per row and
 * binding each option's code and label onto it. The row text color is resolved once from the
 * owning fragment's activity and read by every holder.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.List;

public final class ShareOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final ShareOptionsDialogFragment fragment;
    private final List<ShareOption> items;
    final int textColor;

    ShareOptionsAdapter(
            ShareOptionsDialogFragment context,
            List<ShareOption> itineraryItems) {
        this.fragment = context;
        this.items = itineraryItems;

        // The fragment must already be attached here, since getActivity() is dereferenced to reach
        // the application context.
        this.textColor = AppUtils.getColor(
                context.getActivity().getApplicationContext(),R.color.darkGreyColor);
                
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int i) {
        LayoutInflater li = (LayoutInflater) this.fragment
                .getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        return new ShareOptionViewHolder(this,li.inflate(
                R.layout.list_view_v3_item, viewGroup, false));
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row uses the same type, so onBindViewHolder always takes the cast branch.
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {

        int viewType = getItemViewType(position);
        if (viewType == 1) {
            ShareOptionViewHolder viewHolder = (ShareOptionViewHolder) holder;
            // A null list or an out-of-range position leaves the holder unbound, so a recycled
            // holder keeps the type and label it last had.
            ShareOption item = (this.items != null && position < this.items
                    .size()) ? this.items.get(position) : null;
            if (item != null) {
                viewHolder.type = item.type;
                viewHolder.label.setText(item.label);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return (this.items != null) ? this.items.size() : 0;
    }

}
