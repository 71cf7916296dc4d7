/*
 * Header row that splits the list into groups: a single title view coloured from app resources,
 * laid out to span every column of a StaggeredGridLayoutManager.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

// separator row between groups of the list
public final class GroupSeparatorViewHolder
        extends RecyclerView.ViewHolder {
    TextView titleView;

    public GroupSeparatorViewHolder(View v) {
        super(v);
        // The title is a TextView found under the separatorLL id; its background and text colours
        // come from resources so they follow the theme.
        this.titleView = (TextView) v.findViewById(R.id.separatorLL);
        this.titleView.setBackgroundColor(AppUtils.getColor(v.getContext(), R.color.TGTopBarBkgColor));
        this.titleView.setTextColor(AppUtils.getColor(v.getContext(), R.color.bottomBarTextIconColor));
        // The row gets StaggeredGridLayoutManager
        // params in place of whatever the inflated view had.
        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full span makes the separator take every column instead of a single cell of the grid.
        lp.setFullSpan(true);
        v.setLayoutParams(lp);
    }
}
