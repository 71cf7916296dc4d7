/*
 * Handles a close tap for the POI pager. When the pager sits inside a dialog fragment, that dialog
 * is dismissed; otherwise the hosting activity, which must be an AbstractMtripActivity, is asked
 * to run its location check.
 */
package com.velbevik.view.fragment.poi;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.velbevik.view.AbstractMtripActivity;

final class DismissClickListener implements View.OnClickListener {

    final PoiPagerFragment fragment;

    DismissClickListener(final PoiPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        if (fragment.getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) fragment.getParentFragment()).dismiss();
        } else {
            ((AbstractMtripActivity) fragment.getActivity()).onLocationCheckRequired();
        }
    }

}
