package com.velbevik.view.fragment.guidebrowser;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.db;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

// separator row between groups of the list
public final class SeparatorViewHolder2
        extends db {
    TextView separatorLabel;

    public SeparatorViewHolder2(View v) {
        super(v);
        this.separatorLabel = (TextView) v.findViewById(R.id.separatorLL);
        // The label colors come from the top-bar color resources.
        this.separatorLabel.setBackgroundColor(AppUtils.getColor(v.getContext(), R.color.TGTopBarBkgColor));
        this.separatorLabel.setTextColor(AppUtils.getColor(v.getContext(), R.color.bottomBarTextIconColor));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The row gets StaggeredGridLayoutManager
        // params in place of whatever the inflated view had.
        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(-1, -2);
        lp.a();
        v.setLayoutParams(lp);
    }
}
