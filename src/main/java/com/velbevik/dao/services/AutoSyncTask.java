/*
 * Base for units of work run by AutoSyncManadgerIntentService. Each task holds a FIFO queue of
 * child tasks that other code fills and drains. Each report overwrites the service's shared
 * broadcastIntent with a mode code, a payload and a title, then sends it. Broadcasts go out only
 * while the service's static syncRunning flag is set. As a ValueListener, the task forwards value
 * callbacks as "extracting data" progress.
 */
package com.velbevik.dao.services;

import android.os.Bundle;

import com.velbevik.util.DebugLog;
import com.velbevik.util.ValueListener;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class AutoSyncTask implements ValueListener, Runnable {

	final AutoSyncManadgerIntentService service;

	private LinkedList<AutoSyncTask> childTasks;

	final String title;

	public boolean enabled;
	public boolean active;

	public AutoSyncTask(AutoSyncManadgerIntentService service, String title) {
		this.service = service; 
		enabled = true; 
		this.childTasks = new LinkedList<AutoSyncTask>();
		this.title = title; 
	}

	/**
	 * Appends in order under the queue's lock, adding one to service.submittedCount for each task,
	 * then wakes one thread waiting on the queue. Does nothing once the service reports it is
	 * stopped.
	 */
	public final void addChildTasks(ArrayList<AutoSyncTask> childTas) { 
		new DebugLog("AutoSyncManadgerIntentService.addChildTask.ArrayList");
		if(!AutoSyncManadgerIntentService.isStopped()) { 
			if(childTasks == null) {
				this.childTasks = new LinkedList<AutoSyncTask>();
			}
			synchronized (childTasks) {
				for (AutoSyncTask st : childTas) {
					childTasks.addLast(st); 
					service.submittedCount +=1;
				} 
				childTasks.notify();
			}
		} 
	}

	/**
	 * Removes from the head, so children are taken in the order added; returns null when the queue
	 * is empty.
	 */
	public final AutoSyncTask takeChildTask() {
		synchronized (childTasks) {
			return hasChildTasks() ? childTasks.removeFirst() : null;
		}
	}

	public final boolean hasChildTasks() {
		return ((childTasks != null && !childTasks.isEmpty()));
	} 

	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean isCancellable() {
		return false;
	}
 

	/**
	 * Mode 124 carries the caller's progress array under the task's title.
	 */
	public final void broadcastProgress(int[] progress) {
		if(service.broadcastIntent != null && AutoSyncManadgerIntentService.syncRunning) {
			service.broadcastIntent.putExtra("mode", 124); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", progress);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);   
			service.sendBroadcast(service.broadcastIntent);
		}
	}
 
	/**
	 * Mode 121 marks completion with a null Bundle payload.
	 */
	public final void broadcastComplete() {
		if(service.broadcastIntent != null && AutoSyncManadgerIntentService.syncRunning) {
			service.broadcastIntent.putExtra("mode", 121);
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", (Bundle)null);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", this.title);
			service.sendBroadcast(service.broadcastIntent);
		}
	}


	@Override
	public final void onSelected(int val) {
		// Sent as {val, 1}.
		broadcastExtracting(new int[]{val,1}, service.getString(R.string.Extracting_data));
	}
	/**
	 * Mode 123; a null info falls back to the task's title.
	 */
	private void broadcastExtracting(int[] progress, String info) {
		if(service.broadcastIntent != null && AutoSyncManadgerIntentService.syncRunning) {
			service.broadcastIntent.putExtra("mode", 123);  
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", progress);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", info == null ? title : info);  
			service.sendBroadcast(service.broadcastIntent);
		}
	}

	@Override
	public final void onRangeSelected(int val, int total) {
		// Sent with total first: {total, val}.
		broadcastExtracting(new int[]{total,val}, service.getString(R.string.Extracting_data));
	} 

	@Override
	public final boolean isActive() {
		return AutoSyncManadgerIntentService.syncRunning;
	}

}
