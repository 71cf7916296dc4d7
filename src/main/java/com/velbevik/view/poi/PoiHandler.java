package com.velbevik.view.poi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings the messages of a place page's background work (picture shown, hidden, failed, ready,
 * placeholder, bearing) to the page on the main thread.
 */
final class PoiHandler extends Handler {
	private final AbstractPoiFragment fragment;

	PoiHandler(AbstractPoiFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		fragment.handleMessage(msg);
	}
}
