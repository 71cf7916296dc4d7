/*
 * Shows a full-screen dialog that lists fixed information sections of a point of interest. Each
 * entry has an icon glyph, a localized label and that label's string resource id. getItems
 * supplies the entries, and createAdapter supplies the adapter that draws them with a
 * navigation-style row layout. newInstance replaces the dialog already shown under the same tag
 * and shows a new one.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

import com.velbevik.view.adapter.ItemArrayAdapter;
import com.velbevik.view.document.IconListItem;
import com.velbevik.view.fragment.dialog.LoaderListDialogFragment;
import com.reor_global.barbados.guide.R;

import java.util.Arrays;
import java.util.List;

/**
 * Full-screen dialog listing the information sections of a POI.
 */
public class PoiInfoSelectorFragment extends LoaderListDialogFragment {

	@Override
	protected ArrayAdapter createAdapter(List items) {
		// The anonymous subclass changes only the row layout used for each entry.
		return new ItemArrayAdapter(items, false, getActivity().getApplicationContext()) {
			@Override
			public int getItemLayout() {
				return R.layout.list_view_v3_item_navigation;
			}

		};
	}

	public static PoiInfoSelectorFragment newInstance(FragmentManager fm) {
		// The class name serves as the tag, so the earlier instance under that tag is removed
		// before the new one is shown.
		removeExisting(fm, PoiInfoSelectorFragment.class.toString());
		PoiInfoSelectorFragment f = new PoiInfoSelectorFragment();
		f.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

		Bundle data = new Bundle();
		// An empty argument bundle is attached; the dialog takes no parameters.
		f.setArguments(data);

		f.show(fm, PoiInfoSelectorFragment.class.toString());
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Phones get the custom row selector, while tablets keep the default one.
		if (!com.velbevik.util.AppUtils.isTablet(getResources()) && listView != null) {
			listView.setSelector(R.drawable._list_view_item_bkg_selector);
		}
	}

	@Override
	protected List<IconListItem> getItems() {
		// Entries appear in this order, and the third argument of each repeats the label's string
		// resource id.
		return Arrays.asList(new IconListItem[] {
		        new IconListItem("\"", getString(R.string.Description), R.string.Description),
		        new IconListItem("M", getString(R.string.Location_on_Map), R.string.Location_on_Map),
		        new IconListItem("Ò", getString(R.string.Address___Contact), R.string.Address___Contact),
		        new IconListItem("&", getString(R.string.Opening_Hours), R.string.Opening_Hours),
		        new IconListItem("j", getString(R.string.Prices), R.string.Prices),
		        new IconListItem("4", getString(R.string.Transport), R.string.Transport),
		        new IconListItem("t", getString(R.string.Others), R.string.Others),
		        new IconListItem("T", getString(R.string.Closed), R.string.Closed)
		});
	}

	@Override
	protected int getListId() {
		return 0x54;
	}

}
