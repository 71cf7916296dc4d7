package com.velbevik.view.fragment.trip;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.util.AppUtils;

/**
 * Loads one day's visits off the UI thread and hands the result to a TripSwitchCursorAdapter. It
 * holds the fragment until it finishes.
 */
final class CursorLoadTask extends AsyncTask {
   
   final VisitListFragment fragment;
   CursorLoadTask(VisitListFragment fragment) {
      this.fragment = fragment;
   }
   
   @Override
   protected Object doInBackground(Object[] params) {
      return loadCursor();
   }
   
   private Cursor loadCursor() {
      try {
         
         // Without a dayPlan there is nothing to load. A failure is logged and also returns null.
         if (fragment.dayPlan!=null)
            return fragment.loadVisits(fragment.pageNumber+1);
         
      } catch (Exception e) {
         AppUtils.logException(e, false);
         
      }
      return null;
   }
   
   @Override
   protected void onPostExecute(Object result) {
      Cursor cursor = (Cursor) result;
      super.onPostExecute(cursor);
      // A null cursor clears the adapter. When the host is gone or dayPlan is null, the adapter
      // is left as is and the cursor is closed.
      if (!fragment.isActivityGone() && fragment.dayPlan!=null) {
         if (cursor==null)
            fragment.setListAdapter(null);
         else
            fragment.setListAdapter(new TripSwitchCursorAdapter(fragment, cursor));
      } else if (cursor!=null)
         cursor.close();
         
   }
}
