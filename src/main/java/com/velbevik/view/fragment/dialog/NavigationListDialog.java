/*
 * Shows a navigation list whose entries depend on the showTrips and showNews flags of the default
 * guide's menu configuration. The loadData override builds the item list, and buildAdapter wraps
 * such a list in a NavigationAdapter. pendingId and pendingName are read by that adapter's email
 * holder and are cleared when the fragment is destroyed.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;

import com.velbevik.model.MenuConfig;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public class NavigationListDialog extends RecyclerLoaderDialogFragment {
	String pendingId;
	String pendingName;

	@Override
	protected final RecyclerView.Adapter buildAdapter(Object data) {
		@SuppressWarnings("unchecked")
		ArrayList<NavigationSubjectItem> items = (ArrayList<NavigationSubjectItem>) data;
		return new NavigationAdapter(this, items);
	}

	@Override
	protected final Object loadData() {
		return buildNavigationItems();
	}

	public static void showNavigationItems(FragmentManager fm) {
		LoadingDialog.removeFragmentByTag(fm, NavigationListDialog.class.toString());
		NavigationListDialog dialog = new NavigationListDialog();
		Bundle args = new Bundle();
		dialog.setArguments(args);
		dialog.show(fm, NavigationListDialog.class.toString());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pendingId = null;
		pendingName = null;
	}

	private ArrayList<NavigationSubjectItem> buildNavigationItems() {
		ArrayList<NavigationSubjectItem> items = new ArrayList<NavigationSubjectItem>();
		try {
			MenuConfig config = ((AbstractMtripActivity) getActivity()).getLocalDatabase().getDefaultGuideName();
			// The third argument starts at 1 and becomes 2 once the accommodation entry is added,
			// so the flight entry gets 1 when it is alone and 2 when it follows accommodation.
			int mapTitle = 1;
			if (config != null && config.showTrips) {
				mapTitle = 2;
				items.add(new NavigationSubjectItem("accommodation", getString(R.string.Accommodation), 1));
			}
			if (config != null && config.showNews) {
				items.add(new NavigationSubjectItem("Plane", getString(R.string.Flight), mapTitle));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return items;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (recyclerView != null) {
			if (!isFragmentDetached()) {
				// Clearing the adapter releases the old list when the loader's data is reset, but
				// only while the fragment is attached.
				recyclerView.setAdapter((RecyclerView.Adapter) null);
			}
		}
	}
}
