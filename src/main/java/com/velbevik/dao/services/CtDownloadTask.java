/*
 * Base for download steps run by DownloadManadgerCTIntentService. It maps each step's own progress
 * onto one scale for the whole service and sends it through the service's shared broadcastIntent
 * with title and label. Each queued task owns 200 units (queuedCount*200), and progressCount*200
 * counts tasks already finished. getWeight and stepIndex split a task's 100-unit share into
 * sub-steps.
 */
package com.velbevik.dao.services;

import com.velbevik.util.AppUtils;
import com.velbevik.util.ValueListener;
import com.reor_global.barbados.guide.R;

abstract class CtDownloadTask implements ValueListener, Runnable {

	final DownloadManadgerCTIntentService service;
	private final String title;
	private final String label;

	public boolean enabled;
	/** Set by run: the part is in place. */
	boolean success;
	/**
	 * Sub-steps already done; each one moves the position on by 100/getWeight units.
	 */
	int stepIndex; 
	public CtDownloadTask(DownloadManadgerCTIntentService service, String title, String label) {
		this.service = service;
		this.enabled = true;
		this.stepIndex = 0 ;
		this.title = title;
		this.label = label;
	}

	public int getOffset() {
		return -1; 
	}


	public final void publishProgress(int[] value) {
		publishPrimaryProgress(value, null);
	}

	/**
	 * value must be {total, done} and is overwritten in place with {overall total, overall
	 * position}. Example: queuedCount 3, progressCount 1, weight 2, stepIndex 1, value {10,5}:
	 * divide 50, pDiv 200, pr = 25+200+50 = 275 out of 600. A null title falls back to the task's
	 * title.
	 */
	public final void publishPrimaryProgress(int[] value,  String title) {
		if(service.broadcastIntent != null && DownloadManadgerCTIntentService.running) { 
			// scale the task's own progress into the overall progress of all queued tasks
			int divide = (100 / getWeight());
			int pDiv = (service.progressCount * 100)    + (service.progressCount * 100) ;
			
			int pr =  (int)((double)value[1]/(double)value[0] * divide + pDiv);
			pr +=  divide*stepIndex ;

			int va0 = ((service.queuedCount * 100) + (service.queuedCount * 100)) ;

			value[0] = va0;
			value[1] = pr;
			new StringBuilder("prog.publishPrimaryProgress ").append(this.title).append("  : ")
					.append(((double)value[1]/(double)value[0] )*100d).append(" % ");
			AppUtils.doNothingI();
			service.broadcastIntent.putExtra("mode", 124); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", value); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", 
					(((title != null) ? title : this.title)));   
			service.broadcastIntent.putExtra(
					"BCD_DL_HACK_FOR_CHINESE_CARACTER", label);   
			 
			service.sendBroadcast(service.broadcastIntent);
		} 
	}
	/**
	 * Must be between 1 and 100, since 100/getWeight is integer division; 0 would throw.
	 */
	public int getWeight() {
		return 1;
	}


	public final String getTitle() {
		return title;
	}


	/**
	 * Mode 121 with a text payload. Unlike the progress reports, it does not check the running
	 * flag.
	 */
	public final void publishMessage(String msg) {
		if(service.broadcastIntent != null ) { 
			service.broadcastIntent.putExtra("mode", 121); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", msg); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);   
			service.broadcastIntent.putExtra(
					"BCD_DL_HACK_FOR_CHINESE_CARACTER", label);  
			service.sendBroadcast(service.broadcastIntent);
		} 
	}

	/**
	 * Adds a fixed 100 units, so this progress falls in the second half of the task's 200.
	 * Example: val 4, weight 1, nothing finished, stepIndex 0: pr = 25+100 = 125.
	 */
	@Override
	public final void onSelected(int val) {
		int divide = (100 / getWeight());
		int pDiv = (service.progressCount * 100)    + (service.progressCount * 100) ;

		int pr =  (int)((1d/(double)val) * (100 / getWeight()) + 100d + pDiv);
		pr +=  divide*stepIndex ;

		int va0 = ((service.queuedCount * 100) + (service.queuedCount * 100)) ;

		new StringBuilder("prog.onInitialisation ").append(this.title).append("  : ")
				.append(((double)pr/(double)va0 )*100d).append(" % ");
		AppUtils.doNothingI(); 

		broadcastProgress(new int[]{va0,pr}, service.getString(R.string.Extracting_data));
	}

	public final void broadcastProgress(int[] value, String info) { 
		
		if(service.broadcastIntent != null && DownloadManadgerCTIntentService.running) {
			service.broadcastIntent.putExtra("mode", 124); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", value); 
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", 
					(((info != null) ? info : this.title))); 
			service.broadcastIntent.putExtra(
					"BCD_DL_HACK_FOR_CHINESE_CARACTER", label);  

			
			service.sendBroadcast(service.broadcastIntent);
		}
	}

	/**
	 * Example: val 1, total 2, weight 1, nothing finished: pr = 50+100 = 150 out of
	 * queuedCount*200.
	 */
	@Override
	public final void onRangeSelected(int val, int total) {
		int divide = (100 / getWeight());
		int pDiv = (service.progressCount * 100)
				  + (service.progressCount * 100) ;
		
		int pr =  (int)((double)val/(double)total * (100 / getWeight()) + 100d + pDiv);
		pr +=  divide*stepIndex ;
		
		int va0 = ((service.queuedCount * 100) + (service.queuedCount * 100)) ;

		new StringBuilder().append(this.title).append("  : ")
				.append(((double)pr/(double)va0 )*100d).append(" % ");
		AppUtils.doNothingJ();

		broadcastProgress(new int[]{va0,pr}, service.getString(R.string.Extracting_data));
	} 

	/**
	 * Reports the service's static running flag, not this task's own state.
	 */
	@Override
	public final boolean isActive() {
		return DownloadManadgerCTIntentService.running;
	}
	 
}
