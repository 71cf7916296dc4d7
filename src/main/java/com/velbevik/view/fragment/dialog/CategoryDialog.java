/*
 * Lists the categories of one subject and reports the picked one. show2 stores the subject id in
 * the arguments, onCreate reads it back, and createCursor loads that subject's categories through
 * the DAO. A click sends the row's "ZCATEGORY_ZIDMTRIP" value and the subject id to the parent
 * fragment when it implements CategoryListener, or else to the activity when it does.
 */
package com.velbevik.view.fragment.dialog;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.velbevik.util.AppUtils;

public class CategoryDialog extends CursorPickerDialog  {
	private int subjectId;

	@Override
	protected final BaseAdapter createAdapter() {
		return new CategoryAdapter(this);
	}

	public static void show2(FragmentManager supportFragmentManager, int subjectId) {
		// Any dialog already shown under this class's tag is removed first, so a second call
		// replaces it rather than stacking a copy.
		LoadingDialog.removeFragmentByTag(supportFragmentManager, CategoryDialog.class.toString());
		final CategoryDialog existingFrgmnt = new CategoryDialog();
		final Bundle args = new Bundle();
		args.putInt("KY_CURRENT_SUBJECT", subjectId);
		args.putString("KY_DATA", "");
		existingFrgmnt.setArguments(args);
		existingFrgmnt.show(supportFragmentManager, CategoryDialog.class.toString());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		subjectId = arguments.getInt("KY_CURRENT_SUBJECT");
	}

	@Override
	protected final int getSelectionType() {
		return 1043;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Cursor cursor = (Cursor)((ResourceCursorAdapter)adapter).getItem(position);
		if(cursor != null){
			if(getParentFragment() instanceof CategoryListener){
				((CategoryListener)getParentFragment()).onCategorySelected(cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP")), subjectId);
			}else if(getActivity() instanceof CategoryListener){
				((CategoryListener)getActivity()).onCategorySelected(cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP")), subjectId);
			}
		}
		// Dismisses even when no row cursor was found or no listener took the result.
		dismiss();
	}

	@Override
	protected final Cursor createCursor() {
		return AppUtils.ensureCursorLoaded(getDao().getCategories(subjectId));
	}
}
