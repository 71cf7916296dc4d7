/*
 * Reads every subject from the host activity's database in the background. Each row becomes a
 * PoiItem carrying its symbol, translated name, id, two parsed colors and its show-on-map flag.
 * Loading is forced each time the loader starts. Failures are logged rather than thrown, so the
 * fragment always receives a list, possibly empty.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.model.TripItem;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.document.PoiItem;

import java.util.ArrayList;

final class SubjectsLoader extends AsyncTaskLoader
{
  final RoutingOptionsFragment fragment;

  SubjectsLoader(RoutingOptionsFragment routingOptionsFragment, Context context)
  {
    super(context);
    this.fragment = routingOptionsFragment;
  }

  public final Object loadInBackground()
  {
    return loadSubjects();
  }

  protected final void onStartLoading()
  {
    super.onStartLoading();
    // AsyncTaskLoader does not load on its own when started; forceLoad makes every start run a
    // fresh load.
    forceLoad();
  }

  private ArrayList<PoiItem> loadSubjects()
  {
    ArrayList items = new ArrayList();

    Cursor cursor = null;
    try
    {
      // If the activity is gone, this throws; the outer catch logs it and the list built so far is
      // returned.
      cursor = ((AbstractMtripActivity)this.fragment.getActivity()).getDatabase().getSubjectsCursor();

      while ((cursor != null) && (cursor.moveToNext()))
      {
        // Each row has its own try, so a bad row is skipped and the rest still load.
        try
        {
          String primaryColor = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
          String SecondaryColor = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
          String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));

          TripItem tripItem = new TripItem();

          if (AppUtils.isBlankString(symbol))
            tripItem.name = Constants.defaultSymbol;
          else {
            tripItem.name = symbol;
          }
          tripItem.description = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
          tripItem.poiId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
          try
          {
            // Color.parseColor accepts forms such as #RRGGBB, so #FF0000 gives 0xFFFF0000. An
            // unparseable value is logged, and the field keeps its previous value.
            tripItem.sortOrder = Color.parseColor(primaryColor);
          }
          catch (Exception e) {
            AppUtils.logException(e, false);
          }
          try
          {
            tripItem.day = Color.parseColor(SecondaryColor);
          }
          catch (Exception e) {
            AppUtils.logException(e, false);
          }

          // The flag is true only when ZSHOW_ON_MAP equals 1.
          items.add(new PoiItem(cursor.getInt(cursor.getColumnIndex("ZSHOW_ON_MAP")) == 1, tripItem, (byte)0));
        }
        catch (Exception e) {
          AppUtils.logException(e, false);
        }
      }
    }
    catch (Exception e) {
      AppUtils.logException(e, false);
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return items;
  }
}
