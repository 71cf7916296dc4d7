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
		// Only release events of keys other than back count.
		if (KeyEvent.KEYCODE_BACK == keyCode || event.getAction() != KeyEvent.ACTION_UP)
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
