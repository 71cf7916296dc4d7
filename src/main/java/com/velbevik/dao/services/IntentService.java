package com.velbevik.dao.services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

	/**
	 * IntentService is a base class for {@link Service}s that handle asynchronous
	 * requests (expressed as {@link Intent}s) on demand.  Clients send
	 * requests through {@link android.content.Context#startService(Intent)} calls; the
	 * service handles each Intent in turn using a worker thread.
	 *
	 * <p>This "work queue processor" pattern is commonly used to offload tasks
	 * from an application's main thread.  To use it, extend
	 * IntentService and implement {@link #handleIntent}.  IntentService will receive
	 * the Intents and launch a worker thread.
	 *
	 * <p>All requests are handled on a single worker thread -- they may take as
	 * long as necessary (and will not block the application's main loop), but
	 * only one request will be processed at a time.</p>
	 *
	 */
public abstract class IntentService extends Service {
	private volatile Looper serviceLooper;
    private volatile ServiceHandler serviceHandler;
    private String workerName;
    private boolean redeliver;
    
    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     * 
     * @param workerName used to name the worker thread, important only for debugging.
     */
    public IntentService(String workerName) {
        super();
        this.workerName = workerName;
    }

	/**
	 * clear pending intents
	 */
	public void clearPendingMessages() {
		// Removes every queued intent, because a null token matches all messages. An intent
		// already running is not interrupted. Call this only after onCreate has created the
		// handler.
		serviceHandler.removeCallbacksAndMessages(null);
	}
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One worker thread per service instance, so intents are handled one at a time in arrival
        // order.
        HandlerThread thread = new HandlerThread("IntentService[" + workerName + "]");
        thread.start();

        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(this, serviceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The start id travels in arg1 and the intent in obj.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }
    
    
    /**
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // Without redeliver, a killed service is not restarted to finish an interrupted intent.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any intents still queued and not yet handled.
        serviceLooper.quit();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * 
     * @param intent The value passed to {@link
     * android.content.Context#startService(Intent)}.
     */
    protected abstract void handleIntent(Intent intent);
}
