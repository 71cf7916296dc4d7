/*
 * Lists the guides available on the device and deletes one after the user confirms. Loader 0 reads
 * the list from GuideConfigLoader using the current language and the app name. Tapping a row opens
 * a dialog tagged 955, whose confirmation passes the guide's simpleName to deleteGuide.
 * deleteGuide removes that guide's database, files and preferences on a worker thread behind
 * progress indicator 95. It then restarts loader 0 so the list reflects the deletion.
 */
package com.velbevik.view;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.LocalizedTitle;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.ImageLoader;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.util.ArrayList;

public class GuideIAMtripEditActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks, OnScrollListener {

	/**
	 * Thumbnail suffix, "_thb", or "_thb@2x" on high-density screens.
	 */
	public String imageSuffix;
	ListView listView;
	private int scrollState;
	private int firstVisibleItem;
	private int visibleItemCount;



	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_in_app_edit_activity_mtrip);

		final boolean isHigDpi = settings.isHighDpi();
		AppPreferences.setResetGmap(getApplicationContext(), true);

		imageSuffix = "_thb" + (isHigDpi ? "@2x" : "");

		listView = (ListView) findViewById(R.id.itemsLV);
		listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view
                    , int position, long id) {

                // The tapped row's model; a null item opens no dialog.
                LocalizedTitle model = (LocalizedTitle) adapterView.getAdapter().getItem(position);

                if (model != null) {

                    String msg = getString(R.string.alert_are_you_sure_you_want_to_delete_, String.format("%s", model.localizedTitle));

                    // The guide id given here returns as the value in onPageSelected, and
                    // deleteGuide receives it.
                    GuideNavigator.showDialogWithTag(getSupportFragmentManager()
                            , getString(R.string.Delete), getString(R.string.Cancel)
                            , msg, 955, model.simpleName);

                }
            }
        });
		// No arguments, since this list has no restore flag.
		getSupportLoaderManager().initLoader(0, null, this);

	}

	@Override
	protected final ImageLoader createUiComponent() {

		return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
	}




	@Override
	public final void onLocationCheckRequired() {

		GuideNavigator.getInstance();
	}

	@Override
	public final void onLocationResult(int code, int errorCode, Location loc) {

	}


	@Override
	public final void onPageSelected(int code, String value) {
		// Every code goes to the superclass first; only 955 then deletes.
		super.onPageSelected(code, value);
		if(code == 955){
			deleteGuide(value);
		}
	}

	void deleteGuide(final String guideId) {

		// A null or empty id is ignored: no progress is shown and nothing is deleted.
		if(guideId != null && guideId.length() > 0){

			new AsyncTask() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					showProgress(95);
				}

				@Override
				protected Object doInBackground(Object[] params) {

					try{

						Context ctx =getApplicationContext();
						// The key embeds the id's hashCode, e.g. a hash of 12345 gives
						// HAS_DEFAULT_FAVORITE_12345--1.
						settings.delete("HAS_DEFAULT_FAVORITE_"+guideId.hashCode()+"--1");

						StoragePaths sp = StoragePaths.getInstance(ctx);

						String dir = sp.getDatabaseDir();

						// The database directory is created if missing before the guide's file in
						// it is deleted; File.delete on an absent file just returns false.
						File dirf = new File(dir+"/");
						dirf.mkdirs();
						File dbFile = new File(dir+"/"+StoragePaths.getPoiDbName(guideId, ctx));
						dbFile.delete();

						// Only these four subfolders of the guide's user data path are removed;
						// anything else there stays.
						String userDataPath = sp.getUserDataPath(guideId);
						
						AppUtils2.deleteRecursive(new File(userDataPath+"/wiki"));
						AppUtils2.deleteRecursive(new File(userDataPath+"/graphics"));
						
						AppUtils2.deleteRecursive(new File(userDataPath+"/pictures"));
						AppUtils2.deleteRecursive(new File(userDataPath+"/pictures_pre"));
						
						// The guide's data v3 directory and route file are removed recursively as
						// well.
						File fpack = new File(StoragePaths.getInstance(ctx).getDataV3Dir(guideId));
						AppUtils2.deleteRecursive(fpack);
						
						File froute = new File(StoragePaths.getInstance(ctx).getRouteFile(guideId));
						AppUtils2.deleteRecursive(froute);
						
						// Resets this guide's wiki-check, picture-sync, last-update and
						// last-pop-up preferences.
						settings.putBoolean("KY_DO_NOT_CHECK_WIKI_n"+guideId, false);
						settings.putBoolean("KY_FORCE_SYNC_PIC"+guideId, true);

						settings.remove("KY_LAST_UPDATE_DATE_"+guideId);

						settings.putLong("KY_LAST_POP_UP_DISPLAY_"+guideId,-1L);

					}catch(Exception e){
						// An exception skips the remaining steps and is only logged; the task
						// still returns true, so Done is shown either way.
						AppUtils.logException(e, false);
					}

					return true;
				}

				protected void onPostExecute(Object result) {
					super.onPostExecute((Boolean) result);

					// If the activity is still alive, the progress is hidden, Done is shown and
					// loader 0 restarts so the list is read again.
					if(!isFinishing()){

						hideProgress(95);

						MtripUtils.showStartToastResource(GuideIAMtripEditActivity.this, R.string.Done);

						getSupportLoaderManager().restartLoader(0, null, GuideIAMtripEditActivity.this);
					}
				}
			}.execute();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops loader 0 so no result arrives after the list is released.
		getSupportLoaderManager().destroyLoader(0);

		imageSuffix = null;

		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
		}

	}

	@Override
	public Loader<ArrayList<LocalizedTitle>> onCreateLoader(int id, Bundle args) {

		return new AsyncTaskLoader<ArrayList<LocalizedTitle>>(GuideIAMtripEditActivity.this) {
			@Override
			public ArrayList<LocalizedTitle> loadInBackground() {

				return loadGuides();
			}

			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				forceLoad();
			}

			private ArrayList<LocalizedTitle> loadGuides() {
				ArrayList<LocalizedTitle> list = null;

				try {

					Context ctx = getApplicationContext();

					String locale = getLocalDatabase().getCurrentLanguageCode();

					list = GuideConfigLoader.getAvailableGuides(ctx, locale, getString(R.string.app_name));

				} catch (Exception e) {
					AppUtils.logException(e, false);
				}

				return list;
			}
		};
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		if (!isFinishing()) {

			final ArrayList<LocalizedTitle> guides = (ArrayList<LocalizedTitle>) data;

			// Only a non-empty list replaces the adapter; a null result from a failed load, or an
			// empty one, shows the None toast and keeps whatever adapter was set.
			if (guides !=null && !guides.isEmpty()) {
				EditAdapter adapter = new EditAdapter(this,guides, (byte) 0);
				listView.setAdapter(null);
				listView.setAdapter(adapter);

			}

			if(guides == null || guides.isEmpty()){
				MtripUtils.showStartToastResource(this, R.string.None);
				GuideNavigator.getInstance();
			}

		}

	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (!isFinishing() ) {
			listView.setAdapter(null);
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		this.scrollState = scrollState;
		// Redraws when scrolling stops, or when the visible window runs past the adapter's item
		// count.
		final boolean redrawNeeded = this.scrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| listView != null && this.firstVisibleItem + visibleItemCount > listView.getCount();
		if (redrawNeeded && listView != null) {
			listView.invalidate();
		}
	}

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return false;
	}

}
