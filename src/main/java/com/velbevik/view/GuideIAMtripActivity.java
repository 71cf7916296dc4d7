/*
 * Shows the guide list in a sticky-header recycler, which loader 0 fills in the background from
 * GuideConfigLoader. The restore flag it uses is replaced through reloadGuides, and
 * pull-to-refresh, failed purchases, the retry dialog and several guide actions all route back
 * through that method. Opening a guide goes through loadGuide, which checks the guide's files off
 * the main thread and then either hands off to ImportGuideTask or reloads the list while assets
 * are copied. Download broadcasts received between onResume and onPause are debounced through the
 * handler and reach visible rows only while isBusy is false; loading and scrolling both set it.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.velbevik.GuideNavigator;
import com.velbevik.model.LocalizedTitle;
import com.velbevik.model.PoiFilter;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.adapter.header.HeaderWrapperAdapter;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.dialog.GuideActionListener;
import com.velbevik.view.fragment.dialog2.MoreItemsDialog;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class GuideIAMtripActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks, OnScrollListener,
Refreshable, GuideActionListener {

	/**
	 * Thumbnail name suffix, "_thb", or "_thb@2x" on high-density screens.
	 */
	public String imageSuffix;
	/**
	 * Header decoration bound to the current adapter, kept so it can be removed before the next
	 * load adds a new one.
	 */
	HeaderWrapperAdapter headerDecoration;

	private int scrollState;
	private int firstVisibleItem;

	private int visibleItemCount;

	StickyListHeadersRecyclerGridView gridView;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Matches local broadcasts with action "com.velbevik.dl"; registered only while the activity
	 * is resumed.
	 */
	IntentFilter mIntentFilter = new IntentFilter("com.velbevik.dl");

	/**
	 * Adapter position to scroll to after the next load, or -1 for none. It starts at 0, so the
	 * first non-empty load scrolls to the top and then clears it.
	 */
	private int restorePosition;

	boolean restorePending = false;

	/**
	 * True while the list is loading or scrolling; dispatchToVisibleItems delivers nothing while
	 * it is set. It starts true, so no event is delivered before the first load finishes.
	 */
	boolean isBusy = true;

	IAMtripHandler handler = new IAMtripHandler(this);

	// Debounces download broadcasts; the handler forwards the last one to the visible rows.
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context contxt, Intent intent) {

			Message msg = handler.obtainMessage();
			msg.obj = intent;

			// Clearing the queue before posting means a burst ends in one delivery: three
			// broadcasts 50 ms apart yield a single message, 200 ms after the third.
			handler.removeCallbacksAndMessages(null);
			handler.sendMessageDelayed(msg, 200);

		};
	};

	/**
	 * Id of the guide that actions 41 and 42 started loading; resetPendingKey clears it.
	 */
	String pendingKey = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_in_app_activity_mtrip);

		final boolean isHigDpi = settings.isHighDpi();

		AppPreferences.setResetGmap(getApplicationContext(), true);
		imageSuffix = "_thb" + (isHigDpi ? "@2x" : "");

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		// Replaces the resources' locale with the one stored in preferences, so later string
		// lookups use the app's chosen language rather than the device's.
		conf.locale = AppPreferences.getLocale(getApplicationContext());
		res.updateConfiguration(conf, res.getDisplayMetrics());

		settings.remove("is_edit_mode");

		findViewById(R.id.aboutBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the about article off the main thread; an exception is swallowed and
				// leaves the text null, so nothing opens.
				new AsyncTask() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();

					}

					@Override
					protected Object doInBackground(Object[] params) {
						String txt = null;

						try {
							txt = getLocalDatabase().getArticleHtml(6);

						}catch(Exception e){

						}
						return txt;
					}

					protected void onPostExecute(Object result) {
						super.onPostExecute(result);

						String txt =(String)result;
						if(!isFinishing() && txt != null){

							GuideNavigator.getInstance().openAboutWebView(GuideIAMtripActivity.this, txt
									, GuideIAMtripActivity.this.getString(R.string.About)
									, "file://"+StoragePaths.getInstance(getApplicationContext()).getCurrentUserPath(GuideIAMtripActivity.this.getApplicationContext())+"/files");
						}
					}
				}.execute();


			}
		});

		findViewById(R.id.settingTv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoreItemsDialog.showDialog(getSupportFragmentManager());
			}
		});


		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.light_light_gray);
		swipeRefreshLayout.setColorSchemeResources(R.color.mainColor);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadGuides(true); // trigger loading
			}
		});

		swipeRefreshLayout.setDistanceToTriggerSync(settings.refreshTriggerDistance);

		gridView = (StickyListHeadersRecyclerGridView) findViewById(android.R.id.list);

		gridView.setStickyHeaders(true);

		gridView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

		// Loader 0 first runs with the restore flag from the launching intent, false if absent;
		// initLoader reuses an existing loader, such as one kept across a configuration change.
		Bundle args = new Bundle();
		args.putBoolean("restore_previous_p", getIntent().getBooleanExtra("restore_previous_p", false));
		this.getSupportLoaderManager().initLoader(0, args, this);

	}

	/**
	 * restartLoader, unlike initLoader, discards the current loader, so the new restore flag in
	 * args takes effect.
	 */
	private void reloadGuides(boolean restore) {
		Bundle args = null;

		args = new Bundle();
		args.putBoolean("restore_previous_p", restore);

		this.getSupportLoaderManager().restartLoader(0, args, this);

	}




	@Override
	protected final ImageLoader createUiComponent() {

		return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));



	}






	@Override
	public final void onLocationCheckRequired() {
		// Only a pending restore reloads the list, with restore off; otherwise the screen closes.
		if(restorePending){
			restorePending = false;
			reloadGuides(false);

		}else{
			finish();
		}
	}

	@Override
	public final void onLocationResult(int code, int errorCode, Location loc) {

	}

	@Override
	public final void onPageSelected(int requestCode, String value) {
		// Code 1 is the dialog opened by showError. Its confirmation reloads the restored guides.
		if (requestCode == 1) {
			reloadGuides(true);

		} else {
			super.onPageSelected(requestCode, value);
		}
	}

	/**
	 * Code 470139 shows a page dialog that reports back to this activity; code 1 checks the
	 * connection with a restore-specific message; code 2110 clears the session and copies the
	 * current guide's assets, logging any failure; other codes go to the superclass.
	 */
	@Override
	public final void onPageAction(int requestCode, String error) {
		if(requestCode == 470139){
			DialogUtils.showPageDialog(this, error, this);
		}else if(requestCode == 1){
			if(ensureInternetConnected(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet) ){

			}
		}else if(requestCode == 2110){

			try {
				SessionUtils.clearSession(getApplicationContext());
				String guideId = SessionUtils.currentGuideId();
				MtripDataHandlerHelper.copyAssetIfMissing(this, guideId, SessionUtils.isConnected(this), SessionUtils.getSessionToken(getApplicationContext()));
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		else{

			super.onPageAction(requestCode, error);
		}
	}

	@Override
	protected void onDestroy() {

		// Loader 0 is destroyed and view references are dropped; onLoadFinished,
		// onScrollStateChanged and loadGuide test gridView for null, so they do nothing on the
		// grid after this point.
		super.onDestroy();

		getSupportLoaderManager().destroyLoader(0);

		imageSuffix = null;

		if (gridView != null) {
			gridView.setAdapter((RecyclerView.Adapter) null);
			gridView = null;
		}
		mIntentFilter = null;
		receiver = null;
		handler = null;

		headerDecoration = null;
		swipeRefreshLayout = null;

	}

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with the unregister in onPause, so download events reach the list only while it
		// is in the foreground.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, mIntentFilter);

	}
	@Override
	protected void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);

	}

	@Override
	public Loader<ArrayList<LocalizedTitle>> onCreateLoader(int id, final Bundle args) {

		// The final args bundle is captured per loader, so each restartLoader call carries its own
		// restore flag.
		return new AsyncTaskLoader<ArrayList<LocalizedTitle>>(GuideIAMtripActivity.this) {

			@Override
			public ArrayList<LocalizedTitle> loadInBackground() {

				return loadGuides();
			}

			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				// AsyncTaskLoader does not start work by itself; forceLoad runs loadInBackground
				// each time the loader is started.
				forceLoad();
			}

			private ArrayList<LocalizedTitle> loadGuides() {
				ArrayList<LocalizedTitle> list = null;
				Context ctx = getApplicationContext();

				try {
					// Set from the worker thread so download events are held back until
					// onLoadFinished clears it.
					isBusy = true;

					String locale = getLocalDatabase().getCurrentLanguageCode();

					boolean restore = args != null?args.getBoolean("restore_previous_p", false) : false;

					// Any exception leaves list null, which onLoadFinished turns into an empty
					// grid.
					list = GuideConfigLoader.getGuideList(restore, locale, ctx);

				} catch (Exception e) {
					AppUtils.logException(e, false);
				}

				return list;
			}
		};
	}

	@Override
	public void onLoadFinished(final Loader loader, final Object data) {
		// Skipped once the activity is finishing or onDestroy has nulled the views.
		if (!isFinishing() && gridView != null && swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);


			final ArrayList<LocalizedTitle> guides = (ArrayList<LocalizedTitle>) data;

			if (guides == null) {
				gridView.setAdapter((RecyclerView.Adapter) null);
			} else {

				final IAMtripAdapter adapter = new IAMtripAdapter(this, guides, (byte) 0);
				gridView.setAdapter(adapter);

				// The old decoration wraps the old adapter; removing it first keeps exactly one
				// header decoration on the grid.
				if(headerDecoration !=null ){

					gridView.removeItemDecoration(headerDecoration);
					headerDecoration =null;
				}
				headerDecoration = new HeaderWrapperAdapter(adapter, 0.0F);

				gridView.addItemDecoration(headerDecoration, 0);



				isBusy= false;

				// Example: restorePosition 12 with 20 guides scrolls to row 12 and resets it to
				// -1; with only 10 guides it stays pending for a later load.
				if (restorePosition != -1 && restorePosition < guides.size()) {
					gridView.scrollToPositionSafe(restorePosition);
					restorePosition = -1;
				}


			}
		}
	}

	@Override
	public void onLoaderReset(final Loader loader) {
		if (!isFinishing() && gridView != null) {
			gridView.setAdapter((RecyclerView.Adapter) null);
		}
	}

	/**
	 * Stores the last scroll window for the redraw test in onScrollStateChanged.
	 */
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;

	}

	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Any state other than idle marks the list busy and blocks download dispatch.
		isBusy = scrollState != OnScrollListener.SCROLL_STATE_IDLE;

		this.scrollState = scrollState;
		// Redraws when scrolling stops, or when the window runs past the attached children, e.g.
		// first 8 plus 6 visible is 14, more than 10 children.
		final boolean redrawNeeded = this.scrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| gridView != null && this.firstVisibleItem + visibleItemCount > gridView.getChildCount();
		if (redrawNeeded && gridView != null) {
			gridView.invalidate();
		}
	}

	@Override
	public final void refresh() {

		SessionUtils.setSessionFlag(false, getApplicationContext());
		SessionUtils.clearSession(getApplicationContext());
		String guideId = SessionUtils.currentGuideId();

		loadGuide(guideId);
	}

	/** The guide waited for has been reached; no guide is pending any more. */
	final void resetPendingKey() {
		pendingKey = null;
	}

	void loadGuide(final String id) {

		// A connection forces download in the file check, and only then is the first visible row
		// remembered for the reload after import.
		final boolean forceDownload = SessionUtils.isConnected(this.getApplicationContext());
		if(forceDownload && gridView != null){
			restorePosition = gridView.getFirstVisibleItemPosition();
		}else{
			restorePosition = -1;
		}


		new AsyncTask() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Object doInBackground(Object[] params) {
				PoiFilter pf = null;

				try {


					// Stays null on failure, which onPostExecute treats as nothing to do.
					pf = MtripDataHandlerHelper.getFileCheckingStatus(getApplicationContext(), id, forceDownload, -1);

				}catch(Exception e){
					AppUtils.logException(e, false);
				}

				return pf;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				PoiFilter pf = (PoiFilter)result;
				if(isFinishing() || pf == null){

				}else if(pf.matchesAll()  || ! pf.isIncomplete()){
					if(!pf.matchesAll()){
						MtripDataHandlerHelper.copyAssetIfMissing(GuideIAMtripActivity.this, pf.tagName, forceDownload, SessionUtils.getSessionToken(getApplicationContext()));
					}
					new ImportGuideTask(GuideIAMtripActivity.this, pf.tagName).execute();

				}else{
					GuideIAMtripActivity.this.reloadGuides(false);
					MtripDataHandlerHelper.copyAssetIfMissing(GuideIAMtripActivity.this, pf.tagName, forceDownload, SessionUtils.getSessionToken(getApplicationContext()));

				}
			}
		}.execute();

	}
	@Override
	public final void showError(String link) {

		GuideNavigator.getInstance().showDialog(this
				, this.getString(R.string.Cancel)
				, this.getString(R.string.try_again)
				, link
				, 1);

	}

	@Override
	public final void onPurchaseFailed(String reason) {
		super.onPurchaseFailed(reason);

		// After the base handling, the list is reloaded with restore on.
		reloadGuides(true);	
	}

	public final void dispatchToVisibleItems(Intent intent) {

		if(!isFinishing()){
			try {
				int  firstVisiblePosition = gridView.getFirstVisibleItemPosition();
				int lastVisiblePosition = gridView.getLastVisibleItemPosition();
				// When more children are attached than the visible range covers, one more position
				// is included: first 3 and last 6 give 4 rows, so with 5 children last becomes 7.
				if(lastVisiblePosition - firstVisiblePosition + 1 < gridView.getChildCount())
					++lastVisiblePosition;

				// The isBusy test is repeated on every row, so a scroll or load that starts
				// mid-pass stops delivery.
				for (int i = firstVisiblePosition; i <= lastVisiblePosition && ! isBusy; i++) {
					// Child indexes count from the first visible position, not from the adapter
					// start.
					View child = gridView.getChildAt(i - firstVisiblePosition);
					Object holder = child.getTag();

					if (holder != null && holder instanceof DownloadItemHolder) {
						((DownloadItemHolder) holder).onDownloadEvent(intent);
					}
				}

			}catch(Exception e){
				// Any exception is logged and ends the pass for this intent.
				AppUtils.logException(e, false);
			}
		}

	}

	@Override
	public final void onGuideAction(int action) {
		Context ctx = getApplicationContext();

		// Actions 41 and 42 differ only in the session flag they set before clearing the session
		// and loading the current guide. Action 43 reloads with the stored restore flag, 44
		// reloads with restore on, and 45 opens the splash finish flow. Other values do nothing.
		switch(action){
		// Sets the session flag and asks for an itinerary name.
		case 40:{

			SessionUtils.setSessionFlag(true, ctx);

			GuideNavigator.getInstance();
			ItineraryNameDialog.showDialog(getSupportFragmentManager());

		}
		break;
		case 41:{
			SessionUtils.setSessionFlag(true, ctx);

			SessionUtils.clearSession(ctx);
			String guideId = SessionUtils.currentGuideId();
			pendingKey =guideId;
			loadGuide(guideId);

		}
		break;

		case 42:{
			SessionUtils.setSessionFlag(false, ctx);

			SessionUtils.clearSession(ctx);
			String guideId = SessionUtils.currentGuideId();
			pendingKey = guideId;
			loadGuide(guideId);
		}
		break;

		case 43:{
			SessionUtils.clearSession(ctx);
			// The session is cleared before the restore flag is read.
			reloadGuides(SessionUtils.getRestoreFlag(ctx));
		}
		break;


		case 44:{
			this.reloadGuides(true);
		}
		break;							


		case 45:{
			GuideNavigator.getInstance().openSplashScreenFinish(this);

		}


		}
	}
}
