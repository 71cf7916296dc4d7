package com.velbevik.view.fragment.guidebrowser;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements android.view.View.OnKeyListener {

	final GuideBrowserListFragment owner;

	SearchKeyListener(GuideBrowserListFragment fragment) {
		super();
		owner = fragment;
	}

	// Opens the search when a printable key other than back is released.
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// Key 4 is KEYCODE_BACK and action 1 is ACTION_UP; only release events of other keys
		// count.
		if (4 == keyCode || event.getAction() != 1)
			return false;
		if (owner.searchOpen)
			return false;
		// 0 means the key produces no printable character.
		if (event.getUnicodeChar() == 0)
			return false;
		CharSequence typed = Character.valueOf((char) event.getUnicodeChar())
				.toString();
		if (TextUtils.isEmpty(typed))
			return false;
		else
			owner.showSearch();
		// Consuming the key keeps it from reaching other handlers once the search opens.
		return true;
	}
}
