/*
 * Lists the guides available in the current language and lets the user clear one guide's data.
 * Setup switches the resource locale to the saved preference and starts loader 0 with an
 * AvailableGuidesLoader. onLoadFinished fills the list, or toasts and closes when nothing came
 * back. Selecting page 955 with a guide id runs ClearGuideDataTask, which restarts loader 0.
 * Scroll callbacks record the visible window so onScrollStateChanged can decide when to redraw.
 */
package com.velbevik.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.velbevik.model.LocalizedTitle;
import com.velbevik.util.AppPreferences;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class GuideVoyageEditActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks<ArrayList<LocalizedTitle>>, OnScrollListener {
  ListView itemsListView;
  private int scrollState;
  private int firstVisibleItem;
  private int visibleItemCount;
  
  @Override
  public final boolean shouldRegisterLocalReceiver() {
	return false;
  }
  
  @Override
  public final void onLocationResult(int status, int source, Location location) {
  
  }
  
  @Override
  public final void onLocationCheckRequired() {
	finish();
  }

  @Override
  public final void onPageSelected(int pageId, String data) {
	super.onPageSelected(pageId, data);
	if (pageId == 955) {
	  loadGuide(data);
	}
  }
  
  /**
   * A null result (loader failure) and an empty list both end with the None toast and the activity
   * closing.
   */
  public void onLoadFinished(Loader<ArrayList<LocalizedTitle>> loader, ArrayList<LocalizedTitle> items) {
    if (isFinishing()) {
      return;
    }
    
    if (items != null && !items.isEmpty()) {
      itemsListView.setAdapter(null);
      itemsListView.setAdapter(new GuideVoyageEditAdapter(this, items, (byte) 0));
    }
    
    if(items == null || items.isEmpty()) {
      runOnUiThread(new NoGuidesToastRunnable(this));
      finish();
    }
  }

  public void onLoaderReset(Loader<ArrayList<LocalizedTitle>> loader) {
    if (isFinishing()) {
      return;
    }
    
    itemsListView.setAdapter(null);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    this.firstVisibleItem = firstVisibleItem;
    this.visibleItemCount = visibleItemCount;
  }
  
  void loadGuide(String guide) {
    // Null or empty ids are ignored, so no task runs and no progress message is sent.
    if (guide != null && guide.length() > 0) {
      new ClearGuideDataTask(this, guide).execute();
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    // Destroying loader 0 stops further onLoadFinished or onLoaderReset deliveries to this closed
    // activity.
    getSupportLoaderManager().destroyLoader(0);
    
    if (itemsListView != null) {
      itemsListView = null;
    }
  }

  @Override
  protected final void onSetup(Bundle savedInstanceState) {
    super.onSetup(savedInstanceState);
    setContentView(R.layout.guide_voyage_edit_activity);
    
    Resources res = getResources();
    Configuration conf = res.getConfiguration();
    // Applies the locale saved in AppPreferences to this app's Resources, so later string lookups
    // use that language.
    conf.locale = AppPreferences.getLocale(getApplicationContext());
    res.updateConfiguration(conf, res.getDisplayMetrics());
    
    itemsListView = (ListView) findViewById(R.id.itemsLV);
    final GuideVoyageEditActivity activity = this;
    itemsListView.setOnScrollListener(activity);
    
    getSupportLoaderManager().initLoader(0, null, this);
  }
  
  @Override
  public Loader<ArrayList<LocalizedTitle>> onCreateLoader(final int id, final Bundle args) {
    return new AvailableGuidesLoader(this, this);
  }
  
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    this.scrollState = scrollState;
    // redraw unless the list is still scrolling within its items
    if (!(this.scrollState != OnScrollListener.SCROLL_STATE_IDLE
        && (itemsListView == null || firstVisibleItem + visibleItemCount <= itemsListView.getCount()))
        && itemsListView != null) {
      // Reached when the list exists and either the state is idle or firstVisibleItem plus
      // visibleItemCount exceeds getCount(). For example, scrolling at item 10 with 5 rows visible
      // redraws only if the list holds fewer than 15 items.
      itemsListView.invalidate();
    }
  }
}
