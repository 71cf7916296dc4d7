/*
 * Shows voyage menu items in a centred recycler dialog. show14 removes any earlier copy found
 * under the class-name tag, stores the items and a selected tab index in the arguments, and shows
 * the dialog. loadItems reads them back and trims the list, and createAdapter wraps the result. A
 * matching location result can also trigger an arrival check.
 */
package com.velbevik.view.fragment.voyage;

import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.velbevik.model.VoyageMenuItem;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.RecyclerDialogFragment;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class VoyageMenuDialog extends RecyclerDialogFragment<VoyageMenuItem> {

	public static VoyageMenuDialog show14(final FragmentManager manager, final int selectedIndex, final ArrayList<VoyageMenuItem> data) {
		// Removing any fragment that already uses this tag keeps a second dialog from being shown
		// on top of the first.
		LoadingDialog.removeFragmentByTag(manager,VoyageMenuDialog.class.toString());
		VoyageMenuDialog instance = new VoyageMenuDialog();
		Bundle args = new Bundle();
		args.putParcelableArrayList("KY_DATA", data);
		args.putInt("SELECTED_TAB_INDEX", selectedIndex);
		instance.setArguments(args);
		instance.show(manager, VoyageMenuDialog.class.toString());
		return instance;
	}

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
    }

	@Override
	protected final int getLayoutId() {
		return R.layout.recycler_view_dialog_center;
	}

	@Override
	public final ArrayList<VoyageMenuItem> loadItems() {
		final Bundle args = getArguments();
		// getInt yields 0 when the index was never stored, so the full list is used.
		final int selectedIndex = args.getInt("SELECTED_TAB_INDEX");
		final ArrayList<VoyageMenuItem> data = args.getParcelableArrayList("KY_DATA");
		ArrayList<VoyageMenuItem> outData;
		// With no items, the list is empty; an index of 0 or less returns the argument list
		// itself.
		if (data == null) {
			outData = new ArrayList<>();
		} else if (selectedIndex <= 0) {
			outData = data;
		} else {
			// For a positive index, the list is cloned so that the list held in the arguments is
			// not shortened.
			outData = (ArrayList<VoyageMenuItem>) data.clone();
			if (outData == null) {
				outData = new ArrayList<>();
			} else {
				// Drop the items before the selected tab
				int size = data.size();
				int i = 0;
				// Removes the first selectedIndex items, but only when the list holds more items
				// than that: 5 items with index 2 keep the last 3, while 2 items with index 2 are
				// all kept.
				while(size > selectedIndex && i < selectedIndex)
				{
					outData.remove(0);
					i++;
				} 				
			}
		}
		return outData;
	}

	@Override
	protected final RecyclerView.Adapter createAdapter(final ArrayList<VoyageMenuItem> data) {
		return new VoyageMenuAdapter(this, data);
	}

	public final boolean hasFixedSize() {
		return true;
	}

	@Override
	public final void onLocationResult(final int requestCode, final int resultCode, final Location location) {
		// The arrival check runs only when resultCode equals this layout id, the activity still
		// exists, and its checkLocation call returns false.
		if (resultCode == R.layout.voyage_menu_item_layout && !isActivityGone() && !((AbstractMtripActivity) getActivity()).checkLocation(location)) {
			VoyageMenuItem.checkArrival((AbstractMtripActivity) getActivity(),  getLocalDatabase(), location.getLatitude(), location.getLongitude());
		}
	}

}
