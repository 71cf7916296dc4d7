/*
 * Drives the on-my-way guide list. Rows come from an OnMyWayRowAdapter over a LocationSorter query
 * built from the last reported location, so each location update either reloads the query or only
 * redraws the rows. The stored location field is also read by the row holders to compute
 * distances. Header and footer clicks go to the trip screen or the on-my-way map through
 * GuideNavigator. Back-press and saveState keep or clear search state in imageLoader under
 * per-screen keys.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.LocationSorter;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivityNew;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.poi.GuideHtmlPoiOnMyWayActivity;
import com.reor_global.barbados.guide.R;

public class GuideBrowserOnMyWayFragment extends GuideBrowserFragment implements CategoryListener, PageActionListener {

   @Override
   public String getClassName() {
      return GuideBrowserOnMyWayListActivityNew.class.getName();
   }

   @Override
   public final boolean isDateRangeEnabled() {
      return false;
   }

   @Override
   public final void onLocationResult(int tag, int category, Location location) {
      super.onLocationResult(tag, category, location);
      // Stored before the adapter check, so createQueryBuilder and the row holders use the newest
      // fix even when no adapter exists yet.
      this.location = location;
      if (adapter == null) return;

      // Distance order depends on location, so the query is rebuilt only when the sort key is
      // distance and no search is open. Otherwise the rows are only redrawn, so their distance
      // text follows the new fix; for example, key "name" takes the refreshItems branch.
      if ("distance".equalsIgnoreCase(selectedKey) && !searchOpen)
         reloadData();
      else
         adapter.refreshItems();
   }

   @Override
   public final boolean onBackPressed() {
      // Returns true in both branches. With search open, only the search is closed; otherwise the
      // guide and email entries are dropped before the trip screen opens.
      imageLoader.remove(getSelectionKey());
      paused = true;
      if (searchOpen) {
         closeSearch(true);
      } else {
         imageLoader.removeAll(new String[] { getGuideId(), getEmail() });
         GuideNavigator.getInstance().openTrip(getActivity(), true);
      }
      return true;
   }

   @Override
   public final void onResume() {
      super.onResume();
   }

   @Override
   final void bindHeader(View header) {
      header.setOnClickListener(new View.OnClickListener() {

         @Override
         public final void onClick(View v) {
            getActivity().setResult(Activity.RESULT_OK);
            GuideNavigator.getInstance().openTrip(getActivity(), true);
         }
      });
   }

   @Override
   void bindFooter(View footer) {
      footer.setVisibility(View.VISIBLE);
      footer.setOnClickListener(new View.OnClickListener() {

         @Override
         public final void onClick(View v) {
            GuideNavigator.getInstance().openOnMyWayMap(getActivity());
         }
      });
   }

   @Override
   final CursorAdapterBase createAdapter() {
      return new OnMyWayRowAdapter(this);
   }

   @Override
   public final CursorSource createQueryBuilder() {
      return new LocationSorter(location);
   }

   @Override
   protected final void saveState(boolean isFirst) {
      // True stores the search-open flag and the typed text; false removes those keys together
      // with the guide and email entries.
      if (isFirst) {
         imageLoader.putBoolean(getSearchOpenKey(), searchOpen);
         imageLoader.putString(getMessageKey(), searchText);
      } else
         imageLoader.removeAll(new String[] { getSearchOpenKey(), getMessageKey(), getGuideId(), getEmail() });
   }

   @Override
   public final void onAddToTrip(int index) {
      GuideNavigator navi = GuideNavigator.getInstance();
      navi.openHtmlPoi(getActivity(), GuideHtmlPoiOnMyWayActivity.class);
      if (searchOpen) {
         // Hides the soft keyboard using the search field's window token, and only when search is
         // open.
         InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         View editText = getView().findViewById(R.id.searchEditText);
         imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
   }

   @Override
   public final void onAddPoi() {
      // The host activity has to be an AbstractMtripActivity; any other activity fails the cast.
      GuideNavigator.showAbDialog((AbstractMtripActivity)getActivity(), subjectId, getChildFragmentManager());
   }
}
