/*
 * On click, opens the pass tour list for the outer fragment's subject, reading subjectId at click
 * time rather than when the listener was built.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

import com.velbevik.GuideNavigator;

final class TourClickListener implements View.OnClickListener {
    final LoadDataTask owner;

    TourClickListener(LoadDataTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        GuideNavigator.getInstance().openPassTourList(owner.outer.subjectId, owner.outer.getActivity());
    }
}
