/*
 * Binds the category cursor from CategoryCursorLoader to list rows, using a bold layout for the
 * "All" row and the normal layout for the others. The index of the name column is cached and
 * looked up again whenever a cursor is set through swapCursor or changeCursor. newView stores each
 * row's view holder in its tag, and bindView reuses it.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.reor_global.barbados.guide.R;

final class CategoryCursorAdapter extends ResourceCursorAdapter
{
  final CategoryListFragment fragment;
  private int nameColumn;

  CategoryCursorAdapter(CategoryListFragment categoryListFragment)
  {
    // No cursor exists yet, so nameColumn keeps its default 0 until the loader delivers one.
    super(categoryListFragment.getActivity().getApplicationContext(), R.layout.list_view_v3_item_navigation_no_icon, null, 0);
    this.fragment = categoryListFragment;
    updateNameColumn(null);
  }

  private void updateNameColumn(Cursor cursor)
  {
    if (cursor != null)
      this.nameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
  }

  public final View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    View view = null;
    // getItemViewType only yields 0 or 1, so one of the two cases always inflates the view.
    switch (getItemViewType(cursor.getPosition()))
    {
      case 0:
        view = inflater.inflate(R.layout.list_view_v3_item_navigation_no_icon_bold, parent, false);
        break;
      case 1:
        view = inflater.inflate(R.layout.list_view_v3_item_navigation_no_icon, parent, false);
        break;
    }
    view.setTag(new CategoryViewHolder(view));
    return view;
  }

  /** The "All" row is drawn in bold (type 0), the categories normally (type 1). */
  public final int getItemViewType(int position)
  {
    // A row is type 0 when its name equals the localized "All" string, ignoring case. That is the
    // row the loader adds with category id -1.
    return this.fragment.getString(R.string.All).equalsIgnoreCase(((Cursor)getItem(position)).getString(this.nameColumn)) ? 0 : 1;
  }

  public final int getViewTypeCount()
  {
    return 2;
  }

  public final void bindView(View view, Context context, Cursor cursor)
  {
    CategoryViewHolder holder = (CategoryViewHolder)view.getTag();
    holder.titleView.setText(cursor.getString(this.nameColumn));
  }

  public final Cursor swapCursor(Cursor cursor)
  {
    // The column index is refreshed before delegating, so rows bound right after the swap read the
    // name from the new cursor.
    updateNameColumn(cursor);
    return super.swapCursor(cursor);
  }

  public final void changeCursor(Cursor cursor)
  {
    updateNameColumn(cursor);
    super.changeCursor(cursor);
  }
}
