/*
 * Watches the search field of GuideBrowserFragment. While search is open, each change is stored
 * and reloads the list; while it is closed, typing opens search.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velbevik.util.AppUtils;

final class GuideBrowserSearchTextWatcher implements TextWatcher {
    final GuideBrowserFragment fragment;
    final View view;

    GuideBrowserSearchTextWatcher(GuideBrowserFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (fragment.searchOpen) {
                fragment.searchText = s.toString();
                // The view shows only from three characters: "ab" hides it and "abc" shows it, and
                // null or shorter text hides it.
                if (fragment.searchText != null && fragment.searchText.length() > 2) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
                // Reloads on every change, whatever the length.
                fragment.reloadData();
            } else if (s != null && s.length() > 0) {
                fragment.openSearch();
            }
        } catch (Exception e) {
            // Errors are logged, so typing goes on.
            AppUtils.logException(e, false);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
