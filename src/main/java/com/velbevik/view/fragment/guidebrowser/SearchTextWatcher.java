/*
 * Watches the search field and, while the owner's search is open, copies each change into the
 * owner's searchText and reloads its loader.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velbevik.util.AppUtils;

final class SearchTextWatcher implements android.text.TextWatcher {

	final View view;
	final GuideBrowserListFragment owner;

	SearchTextWatcher(GuideBrowserListFragment fragment, View view) {
		super();
		owner = fragment;
		this.view = view;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int i, int j, int k) {
	}

	@Override
	public final void onTextChanged(CharSequence text, int i, int j, int k) {
		try {
			if (owner.searchOpen) {
				owner.searchText = text.toString();
				// The clear view is shown once the text is longer than two characters and hidden
				// otherwise; for example, "ab" hides it and "abc" shows it.
				if (owner.searchText != null && owner.searchText.length() > 2) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
				owner.reloadLoader();
			}
		} catch (Exception exception) {
			AppUtils.logException(exception, false);
		}
	}
}
