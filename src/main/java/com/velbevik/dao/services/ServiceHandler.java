package com.velbevik.dao.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The worker-thread handler of IntentService: hands each queued intent to handleIntent, then
 * stops the service for that start id, so the service ends after its last request.
 */
final class ServiceHandler extends Handler {

	private final IntentService service;

	ServiceHandler(IntentService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.handleIntent((Intent) msg.obj);
		service.stopSelf(msg.arg1);
	}
}
