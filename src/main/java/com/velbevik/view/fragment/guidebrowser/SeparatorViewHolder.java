/*
 * Holds a section header row of the list, coloured with the top bar background and the bottom bar
 * text colour.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

public final class SeparatorViewHolder extends RecyclerView.ViewHolder {
	TextView separatorText;
	public SeparatorViewHolder(View itemView) {
		super(itemView);
    	separatorText = (TextView) itemView.findViewById(R.id.separatorLL);
    	separatorText.setBackgroundColor(AppUtils.getColor(itemView.getContext(), R.color.TGTopBarBkgColor));
    	separatorText.setTextColor(AppUtils.getColor(itemView.getContext(), R.color.bottomBarTextIconColor));
    	// Full-span layout params make the header cross every column of the staggered grid; the
    	// holder sets them itself, so each header row gets them.
    	final StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	layoutParams.setFullSpan(true);
    	itemView.setLayoutParams(layoutParams);
	}
}
