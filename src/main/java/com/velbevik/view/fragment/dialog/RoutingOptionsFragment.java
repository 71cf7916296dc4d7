/*
 * Dialog for choosing which subjects appear on the map and whether favorites are shown. After the
 * view is built, onActivityCreated starts loader 0, whose SubjectsLoader returns PoiItem rows that
 * onLoadFinished wraps in a new SubjectToggleAdapter. Tapping a row flips its enabled flag, saves
 * it through getDao and asks the host to refresh. FavoriteCheckListener and
 * FavoriteRefreshRunnable handle the favorites switch and share this fragment's switch, handler
 * and runnable fields.
 */
package com.velbevik.view.fragment.dialog;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.document.PoiItem;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class RoutingOptionsFragment extends LocationDialogFragment
  implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener
{

  private SubjectToggleAdapter adapter;
  SwitchButton favoriteSwitch;
  private ListView listView;

  /**
   * The handler and runnable are package-visible so FavoriteCheckListener can post the delayed
   * refresh. new Handler() binds to the looper of the thread that builds the fragment.
   */
  Runnable refreshRunnable = new FavoriteRefreshRunnable(this);
  Handler handler = new Handler();

  public final boolean isLocationEnabled()
  {
    return false;
  }

  public void onLoadFinished(Loader loader, Object data) {
    ArrayList items = (ArrayList)data;
    if ((this.listView != null) && (!isActivityGone())) {
      // A fresh adapter is built for each load result instead of swapping new data into the old
      // one.
      this.adapter = new SubjectToggleAdapter(this, items, getActivity().getApplicationContext());
      this.listView.setAdapter(this.adapter);
    }
  }

  public static RoutingOptionsFragment showDialog(FragmentManager manager)
  {
    LoadingDialog.removeFragmentByTag(manager, RoutingOptionsFragment.class.getName());

    RoutingOptionsFragment dialog = new RoutingOptionsFragment();

    dialog.show(manager, RoutingOptionsFragment.class.getName());

    return dialog;
  }

  public final void onLocationResult(int mode, int action, Location location)
  {
  }

  public void onLoaderReset(Loader loader) {
    if ((this.listView != null) && (!isActivityGone())) {
      this.listView.setAdapter(null);
      this.adapter = null;
    }
  }

  public void onDestroyView()
  {
    super.onDestroyView();

    // Nulling the switch makes a still-pending FavoriteRefreshRunnable do nothing. Nulling the
    // handler stops FavoriteCheckListener from posting.
    this.favoriteSwitch = null;
    this.adapter = null;
    this.handler = null;
    this.refreshRunnable = null;
    this.listView = null;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.map_view_activity_routing_options, container);
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    this.listView = ((ListView)view.findViewById(R.id.listView));
    this.listView.setOnItemClickListener(this);
    this.favoriteSwitch = ((SwitchButton)view.findViewById(R.id.favoriteSB));
    // The switch starts from the stored SHOW_FAVORITE value, default false. The listener is
    // attached only afterwards, so this initial value never reaches FavoriteCheckListener.
    this.favoriteSwitch.setChecked(AppPreferences.getInstance(getActivity().getApplicationContext()).getBoolean("SHOW_FAVORITE", false));
    this.favoriteSwitch.setOnCheckedChangeListener(new FavoriteCheckListener(this));
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    getLoaderManager().initLoader(0, null, this);
  }

  public final void refreshAdapter()
  {
    if (this.adapter != null)
      this.adapter.notifyDataSetChanged();
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Only enabled rows reach here, and the adapter enables rows only while favorites are off. id
    // comes from the adapter's getItemId, which is the item's order.
    boolean enabled = !((PoiItem)this.adapter.getItem(position)).enabled;

    ((PoiItem)this.adapter.getItem(position)).enabled = enabled;

    refreshAdapter();

    getDao().setSubjectEnabled((int)id, enabled);

    getHostFragment().refresh();
  }

  public Loader<ArrayList<PoiItem>> onCreateLoader(int id, Bundle args)
  {
    return new SubjectsLoader(this, getActivity());
  }
}
