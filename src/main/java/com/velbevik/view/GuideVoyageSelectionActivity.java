/*
 * Lets the user pick free guides not yet owned and save the choice. onCreate applies the saved
 * locale and wires the save button to SendGuideSelectionTask. It then starts
 * LoadDownloadedGuidesTask to fill downloadedGuides and the count label, and starts loader 0 with
 * a NotOwnedGuidesLoader for the list. The label shows how many of the 4 free guides remain,
 * counting downloaded plus selected ones. An empty or failed guide list toasts None and opens the
 * voyage screen instead.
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
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.model.LocalizedTitle;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class GuideVoyageSelectionActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks<ArrayList<LocalizedTitle>>, OnScrollListener {
  private ListView itemsListView;
  /**
   * Package-visible so LoadDownloadedGuidesTask can write the remaining-count text; onDestroy sets
   * it to null.
   */
  TextView guideCountText;
  
  private int scrollState;
  private int firstVisibleItem;
  private int visibleItemCount;
  
  /**
   * Sent as-is by SendGuideSelectionTask when save is tapped.
   */
  ArrayList<String> selectedGuides = new ArrayList<String>();
  /**
   * Guide ids added by LoadDownloadedGuidesTask on the main thread, counted together with
   * selectedGuides against the cap of 4.
   */
  ArrayList<String> downloadedGuides = new ArrayList<String>();
  /**
   * Attempt counter shared with SendGuideSelectionTask for network-failure retries; it reaches at
   * most 2 before being reset to 0.
   */
  int retryCount = 0;
  
  @Override
  public final boolean shouldRegisterLocalReceiver() {
	return false;
  }
  
  @Override
  public final void onLocationResult(int status, int source, Location location) {
  
  }
  
  @Override
  public final void onLocationCheckRequired() {
	GuideNavigator.getInstance().openVoyage(this);
  }
  
  public void onLoadFinished(Loader<ArrayList<LocalizedTitle>> loader, ArrayList<LocalizedTitle> items) {
    if (isFinishing()) {
      return;
    }
    
    if (items != null && !items.isEmpty()) {
      itemsListView.setAdapter(null);
      itemsListView.setAdapter(new GuideVoyageSelectionAdapter(this, items, (byte) 0));
    }
    
    if (items == null || items.isEmpty()) {
      MtripUtils.showStartToastResource(this, R.string.None);
      GuideNavigator.getInstance().openVoyage(this);
    }
  }

  /**
   * A guide was ticked or unticked: the count label follows, with the same cap of 4 as the first
   * load.
   */
  final void onSelectionChanged() {
    // Example: 1 downloaded plus 2 selected gives 3, so the label asks for 4 - 3 = 1 more. At 4 or
    // above it shows the fixed value 4, never a negative remainder.
    final int count = downloadedGuides.size() + selectedGuides.size();
    if (guideCountText != null) {
      guideCountText.setText(count >= 4 ? getString(R.string.You_have_selected_your_decimalValue__free_guides, 4)
          : getString(R.string.Select_your_decimalValue__free_guide_s_, 4 - count));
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
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    getSupportLoaderManager().destroyLoader(0);
    
    if (itemsListView != null) {
      itemsListView = null;
    }
    
    // The lists are emptied and set to null after the loader is destroyed.
    // LoadDownloadedGuidesTask checks downloadedGuides for null before adding to it.
    if (selectedGuides != null) {
      selectedGuides.clear();
      selectedGuides = null;
    }
    
    if (downloadedGuides != null) {
      downloadedGuides.clear();
      downloadedGuides = null;
    }
    
    guideCountText = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Resources res = getResources();
    Configuration conf = res.getConfiguration();
    // The locale is set on the Resources before the layout is inflated below.
    conf.locale = AppPreferences.getLocale(getApplicationContext());
    res.updateConfiguration(conf, res.getDisplayMetrics());
    
    setContentView(R.layout.guide_voyage_selection_activity);

    findViewById(R.id.saveBtn).setOnClickListener(new SaveGuideSelectionClickListener(this));
    
    guideCountText = (TextView) findViewById(R.id.guideNumberTV);
    
    itemsListView = (ListView) findViewById(R.id.itemsLV);
    final GuideVoyageSelectionActivity activity = this;
    itemsListView.setOnScrollListener(activity);
    
    // Runs alongside the loader. In this code, only this task's onPostExecute and
    // onSelectionChanged set the count label.
    new LoadDownloadedGuidesTask(this).execute();
    
    getSupportLoaderManager().initLoader(0, null, this);
  }
  
  @Override
  public Loader<ArrayList<LocalizedTitle>> onCreateLoader(final int id, final Bundle args) {
    return new NotOwnedGuidesLoader(this, this);
  }
  
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    this.scrollState = scrollState;
    // redraw unless the list is still scrolling within its items
    if (!(this.scrollState != OnScrollListener.SCROLL_STATE_IDLE
        && (itemsListView == null || firstVisibleItem + visibleItemCount <= itemsListView.getCount()))
        && itemsListView != null) {
      // Same rule as the edit screen: the list redraws when idle, or when firstVisibleItem +
      // visibleItemCount passes getCount().
      itemsListView.invalidate();
    }
  }
}
