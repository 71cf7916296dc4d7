/*
 * Shows the guide's tour entries as a name-ordered list through PassTourRowAdapter over a
 * NameSorter query, with the header hidden and the footer removed. initData loads trip, currency
 * and city data after the base setup, and onDestroy drops those references after the base
 * teardown. Clicks on the display and sort buttons open checklist and picker dialogs; other clicks
 * and page actions fall through to GuideBrowserFragment. Back-press clears saved search and guide
 * state and reports whether it closed a search.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.session.AppSession;
import com.velbevik.enums.BrowserMode;
import com.velbevik.model.PlaceLabel;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.NameSorter;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.GuideBrowserListPassTourActivityNew;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.CheckListDialog;
import com.velbevik.view.fragment.dialog.TextItemPickerDialog;
import com.velbevik.view.poi.GuideHtmlPoiBrowserListPassTourActivity;
import com.reor_global.barbados.guide.R;

import java.text.NumberFormat;

public final class GuideBrowserPassTourFragment extends GuideBrowserFragment implements CategoryListener {
   NumberFormat numberFormat;
   PlaceLabel currentTrip;
   PlaceLabel savedTrip;
   boolean isSpecialCity;

   @Override
   public final void onPageAction(int action, String pageName) {
      // Action code 45 starts an asynchronous data load on the guide database; every other code
      // goes to the base handler.
      if (action == 45)
         GuideNavigator.getInstance().loadDataAsync(getActivity(), getDatabase());
      else
         super.onPageAction(action, pageName);
   }

   @Override
   public final void onClick(View view) {
      if (view == null) return;
      // Any exception from opening a dialog or from the base click handler is logged through
      // logException and not rethrown.
      try {
         if (view.getId() == R.id.displayBtnLL)
            CheckListDialog.newListInstance(getChildFragmentManager(), subjectId);
         else if (view.getId() == R.id.sortBtn)
            TextItemPickerDialog.newInstanceForKey(getChildFragmentManager(), "tour");
         else
            super.onClick(view);
      } catch (Exception e) {
         AppUtils.logException(e, false);
      }
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      currentTrip = null;
      savedTrip = null;
      numberFormat = null;
   }

   @Override
   protected final boolean isGuideAvailable() {
      // The guide counts as available only when its database holds entries of type "tour".
      return getDatabase().hasPoisOfType("tour");
   }

   @Override
   protected final boolean hasNoItems() {
      return getDatabase().isSubjectEmpty(subjectId);
   }

   @Override
   public final String getClassName() {
      return GuideBrowserListPassTourActivityNew.class.getName();
   }

   @Override
   public final void initData() {
      super.initData();
      currentTrip = AppPreferences.getCachedTrip(getDatabase());
      // numberFormat is assigned only when a cached trip exists; otherwise it keeps its previous
      // value, which is null on the first call.
      if (currentTrip != null)
         numberFormat = MtripUtils.getNumberFormat(currentTrip.label, getAppContext());
      savedTrip = getDatabase().getMainCurrency(false);
      // Runs before getCityName, so the city is read from an initialized session.
      SessionUtils.init(getAppContext());
      String city = SessionUtils.getCityName();
      // The match ignores case, so "Prague" and "BUDAPEST" both set the flag. A null city gives
      // false, because equalsIgnoreCase returns false for null.
      isSpecialCity = "budapest".equalsIgnoreCase(city) || "prague".equalsIgnoreCase(city);
   }

   @Override
   final void bindHeader(View header) {
      // INVISIBLE keeps the header's space in the layout, while the footer is removed entirely
      // with GONE.
      header.setVisibility(View.INVISIBLE);
   }

   @Override
   final void bindFooter(View footer) {
      footer.setVisibility(View.GONE);
   }

   @Override
   public final boolean isDateRangeEnabled() {
      return false;
   }

   @Override
   final CursorAdapterBase createAdapter() {
      return new PassTourRowAdapter(this);
   }

   @Override
   public final CursorSource createQueryBuilder() {
      return new NameSorter();
   }

   @Override
   final void onAddToTrip(int index) {
      // The browser mode is set before the POI screen is opened, so GUIDE_BROWSER is already in
      // the session when that screen launches.
      AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER;
      GuideNavigator.getInstance().openHtmlPoi(getActivity(), GuideHtmlPoiBrowserListPassTourActivity.class);
      if (searchOpen) AppUtils.hideKeyboardFromFocus(getActivity());
   }

   @Override
   public final void onAddPoi() {
   }

   @Override
   public final boolean onBackPressed() {
      // saveState(false) first removes the search keys and the guide and email keys; the guide and
      // email keys are removed again when no search is open. Returns true after closing an open
      // search and false otherwise.
      saveState(false);
      imageLoader.remove(getSelectionKey());
      paused = true;
      if (searchOpen)
         closeSearch(true);
      else {
         imageLoader.removeAll(new String[] { getGuideId(), getEmail() });
         return false;
      }
      return true;
   }
}
