/*
 * Loads the categories of the fragment's current subject in the background and copies them into an
 * in-memory cursor with three columns. A synthetic "All" row goes first when there are at least
 * two categories. The source cursor is closed before returning, so the adapter only holds the
 * copy.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.velbevik.util.AppUtils;
import com.velbevik.view.async.AsyncCursorLoader;
import com.reor_global.barbados.guide.R;

final class CategoryCursorLoader extends AsyncCursorLoader
{
  final CategoryListFragment fragment;

  CategoryCursorLoader(CategoryListFragment categoryListFragment, Context context)
  {
    super(context);
    this.fragment = categoryListFragment;
  }

  public final Object loadInBackground()
  {
    return loadCursor();
  }

  public final Cursor loadCursor()
  {
    MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "ZCATEGORY_ZIDMTRIP", "ZCATEGORY_ZNAME"});
    Cursor cursor = null;

    try
    {
      // subjectId is read from the fragment on the loader thread. It is set in onCreate, before
      // onCreateView starts the loader.
      cursor = this.fragment.getDao().getCategories(this.fragment.subjectId, false);
      // An "All" row is offered only when there is more than one category
      if ((cursor != null) && (cursor.getCount() > 1))
        matrixCursor.addRow(new Object[]{Integer.valueOf(0), Integer.valueOf(-1), this.fragment.getString(R.string.All)});

      // Columns are read by name, so their order in the source cursor does not matter. A null
      // source yields an empty copy.
      while ((cursor != null) && (cursor.moveToNext()))
      {
        matrixCursor.addRow(new Object[]{Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))), Integer.valueOf(cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP"))), cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"))});
      }

      if (cursor != null)
        return matrixCursor;
    }
    catch (Exception e)
    {
      // On any failure null is delivered instead of a partial cursor.
      AppUtils.logException(e, false);
      return null;
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return matrixCursor;
  }
}
