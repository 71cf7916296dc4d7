/*
 * Restarts the sync service of a SynchronisationTaskUpdateActivity when a message arrives, first
 * resetting its sync state for message 444.
 */
package com.velbevik.view;

import android.os.Handler;
import android.os.Message;

import com.velbevik.util.AppUtils;

import java.lang.ref.WeakReference;

final class SyncUpdateHandler extends Handler {

	/**
	 * Held weakly so queued messages do not keep the activity alive; once it is collected or
	 * finishing, messages are ignored.
	 */
	private final WeakReference<SynchronisationTaskUpdateActivity> activityRef;

	public SyncUpdateHandler(SynchronisationTaskUpdateActivity activity) {
		this.activityRef = new WeakReference<SynchronisationTaskUpdateActivity>(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			SynchronisationTaskUpdateActivity activity = activityRef.get();
			
			if (activity != null && !activity.isFinishing()) {
				
				if(msg.what == 444) {
					activity.resetSyncState();
					activity.startSyncService();
				} else {
					activity.startSyncService();
				}
			} 
		} catch (Exception e) {
           AppUtils.logException(e, false);
		}
	}
}
