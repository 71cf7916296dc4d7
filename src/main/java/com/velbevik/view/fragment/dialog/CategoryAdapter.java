/*
 * Binds a category cursor to list rows that show its "ZCATEGORY_ZNAME" text in one view. The
 * adapter starts with no cursor. Every changeCursor or swapCursor call refreshes the cached column
 * index before the base class takes the cursor, so bindView reads the right column of whatever
 * cursor it is given.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.reor_global.barbados.guide.R;

final class CategoryAdapter extends ResourceCursorAdapter {

	final CategoryDialog dialog;
	public CategoryAdapter(CategoryDialog dialog) {
		super(dialog.getActivity().getApplicationContext(), R.layout.list_view_v3_item_navigation_no_icon, null, 0); 
		this.dialog = dialog;
		updateColumnIndex(null);
	}
    /**
     * Stays 0 until a non-null cursor arrives; a null cursor keeps the last index.
     */
    private int nameColumn;

    private void updateColumnIndex(Cursor cursor) {
        if (cursor != null) {
        	nameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
        }
    }

    @Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View retView = inflater.inflate(R.layout.list_view_v3_item_navigation_no_icon, parent, false);
		retView.setTag(new TextViewHolder(retView));
        return retView;
    }
	@Override
    public final void bindView(View view, Context context, Cursor cursor) {
		final TextViewHolder viewHolder = (TextViewHolder)view.getTag();
		viewHolder.text.setText(cursor.getString(nameColumn));
	}

    @Override
    public final void changeCursor(Cursor cursor) {
    	// The index is updated first, so rows bound after the base class switches cursors use the
    	// new column position.
    	updateColumnIndex(cursor);
    	super.changeCursor(cursor);
    }

    @Override
    public final Cursor swapCursor(Cursor newCursor) {
    	updateColumnIndex(newCursor);
		return super.swapCursor(newCursor);
	}
}
