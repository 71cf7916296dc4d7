/*
 * Opens the fragment's search when a view in the search area is clicked, and does nothing while
 * the fragment's searchOpen flag shows search is already open.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

final class SearchOpenClickListener implements View.OnClickListener {
    final GuideBrowserFragment fragment;

    SearchOpenClickListener(GuideBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (!fragment.searchOpen) {
            fragment.openSearch();
        }
    }
}
