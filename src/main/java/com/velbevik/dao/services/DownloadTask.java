/*
 * Base for download steps of DownloadManadgerIntentService, using the same
 * 200-units-per-queued-task scale but without sub-steps. Each broadcast is also passed to
 * service.expansionDownloader when one is set, as DownloadProgressInfo(total, position, 1, -1).
 */
package com.velbevik.dao.services;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.velbevik.util.ValueListener;
import com.reor_global.barbados.guide.R;

abstract class DownloadTask implements ValueListener, Runnable {

	final DownloadManadgerIntentService service;
	private String title;

	public boolean enabled;

	public DownloadTask(DownloadManadgerIntentService service, String title) {
		this.service = service;
		this.enabled = true;
		this.title = title;
	}
	public final String getTitle() {
		return title;
	}
    public int getOffset() {
		return -1; 
	}
 
	/**
	 * value must be {total, done} and is overwritten with the overall pair. The task's own
	 * progress fills the first 100/getWeight units of its share. Example: queuedCount 2,
	 * progressCount 1, weight 1, value {4,1}: pr = 25+200 = 225 out of 400.
	 */
	public final void publishProgress(int[] value,  String title) {
		if(service.broadcastIntent != null && DownloadManadgerIntentService.running) { 
			// scale the task's own progress into the overall progress of all queued tasks
			int divide = (100 / getWeight());
			int pDiv = (service.progressCount * 100) + (service.progressCount * 100) ; 
			int pr =  (int)(divide * ((double)value[1]/(double)value[0]) + pDiv); 
			int va0 = ((service.queuedCount * 100) + (service.queuedCount * 100)) ;

			value[0] = va0;
			value[1] = pr;
			service.broadcastIntent.putExtra("mode", 124); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", value); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", 
					(((title != null) ? title : this.title)));   

			// Hands the expansion downloader the same total and position as the broadcast.
			if(service.expansionDownloader != null)
				service.expansionDownloader.onDownloadProgress(new DownloadProgressInfo(va0, pr,1,-1));
			
			service.sendBroadcast(service.broadcastIntent);
		} 
	}
	public int getWeight() {
		return 1;
	}
	/**
	 * Adds 100 units, placing this progress after the download share. Example: val 2, weight 1,
	 * nothing finished: pr = 50+100 = 150.
	 */
	@Override
	public final void onSelected(int val) {
		int divide = (100 / getWeight());
		int pDiv = (service.progressCount * 100)    + (service.progressCount * 100) ;

		int pr =  (int)((1d/(double)val) * divide + 100d + pDiv);
		int va0 = ((service.queuedCount * 100) + (service.queuedCount * 100)) ;

		broadcastProgress(new int[]{va0,pr}, service.getString(R.string.Extracting_data));
	} 
	private void broadcastProgress(int[] value, String info) { 

		if(service.broadcastIntent != null && DownloadManadgerIntentService.running) { 
			service.broadcastIntent.putExtra("mode", 124); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", value); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", 
					(((info != null) ? info : this.title))); 

			
			if(service.expansionDownloader != null)
				service.expansionDownloader.onDownloadProgress(new DownloadProgressInfo(value[0], value[1],1,-1)); 
				
			service.sendBroadcast(service.broadcastIntent);
		}
	}
	/**
	 * Example: val 3, total 4, weight 1, progressCount 1: pr = 75+100+200 = 375.
	 */
	@Override
	public final void onRangeSelected(int val, int total) {
		int divide = (100 / getWeight());
		int pDiv = (service.progressCount * 100) + (service.progressCount * 100) ;
		int pr =  (int)((double)val/(double)total * divide + 100d + pDiv);  
		int va0 = ((service.queuedCount * 100) + (service.queuedCount * 100)) ;

		broadcastProgress(new int[]{va0,pr}, service.getString(R.string.Extracting_data));
	}
	/**
	 * Reports the service's static running flag, not this task's own state.
	 */
	@Override
	public final boolean isActive() {
		return DownloadManadgerIntentService.running;
	}
	 
}
