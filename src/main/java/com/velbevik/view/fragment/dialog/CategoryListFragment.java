/*
 * Dialog fragment that lists the categories of one subject and hands the chosen one to the host
 * activity. newInstance stores the subject id in the arguments, and onCreate reads it back.
 * onCreateView builds the list, attaches a CategoryCursorAdapter and starts loader 0, whose
 * CategoryCursorLoader reads subjectId and getDao from this fragment. Load results reach the
 * adapter only while the activity exists and the view is alive.
 */
package com.velbevik.view.fragment.dialog;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.reor_global.barbados.guide.R;

/**
 * This fragment displays the list of categories of a subject,
 * <br>and passes the chosen category to its activity.
 */
public final class CategoryListFragment extends LocationDialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener
{
  int subjectId;
  private CategoryCursorAdapter adapter;
  private ListView listView;

  public final boolean isLocationEnabled()
  {
    return false;
  }

  public static CategoryListFragment newInstance(int subjectId)
  {
    CategoryListFragment categoryListFragment = new CategoryListFragment();

    Bundle bundle = new Bundle();
    bundle.putInt("KY_CURRENT_SUBJECT", subjectId);
    categoryListFragment.setArguments(bundle);

    return categoryListFragment;
  }

  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Arguments must be set, as newInstance does; a fragment created any other way fails here.
    this.subjectId = getArguments().getInt("KY_CURRENT_SUBJECT");
  }

  public final void onDestroyView()
  {
    super.onDestroyView();

    // Clearing the adapter turns any later onLoadFinished or onLoaderReset into a no-op, since
    // both check it for null.
    this.adapter = null;
    this.listView = null;

    getLoaderManager().destroyLoader(0);
  }

  public final void onLocationResult(int mode, int action, Location location)
  {
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.list_view_v3, container);
    this.listView = ((ListView)view.findViewById(R.id.listView));
    this.adapter = new CategoryCursorAdapter(this);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(this);
    getLoaderManager().initLoader(0, null, this);
    return view;
  }

  public final Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    return new CategoryCursorLoader(this, getActivity());
  }

  public final void onLoadFinished(Loader loader, Object data)
  {
    Cursor cursor = (Cursor)data;
    if ((!isActivityGone()) && (this.adapter != null))
      this.adapter.swapCursor(cursor);
  }

  public final void onLoaderReset(Loader loader)
  {
    if ((!isActivityGone()) && (this.adapter != null))
      this.adapter.swapCursor(null);
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // For the "All" row the category id passed on is -1. The host activity must implement
    // CategorySelectListener, or the cast throws. The dialog is dismissed whether or not a row was
    // found.
    Cursor cursor = (Cursor)this.adapter.getItem(position);

    if (cursor != null)
    {
      ((CategorySelectListener)getActivity()).onItemsChosen(cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP")), this.subjectId);
    }
    dismiss();
  }


}
