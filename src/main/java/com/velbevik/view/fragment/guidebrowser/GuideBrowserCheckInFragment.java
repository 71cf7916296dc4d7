/*
 * Check-in variant of the guide browser list. It supplies CheckInListAdapter, wires the map button
 * to the check-in map, and handles the result of the note editor that the rows open. Map mode and
 * search state are kept under keys in imageLoader.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.map.GuideBrowserMapCheckInActivity;

public final class GuideBrowserCheckInFragment extends
		GuideBrowserListFragment {
	public final void initData() {
	}

	/** The check-in rows keep no static state: there is nothing to set up. */
	static void initStatics() {
	}

	/**
	 * Key under which map mode is stored; showList writes false to it before showing the list.
	 */
	public final String getMapModeKey() {
		return "KY_MAP_MODE_"
				+ GuideBrowserMapCheckInActivity.class.getName();
	}

	final CursorAdapterBase createAdapter() {
		return new CheckInListAdapter(this);
	}

	final void bindViews(View mapButton) {
		mapButton.setVisibility(View.VISIBLE);
		mapButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				GuideNavigator.getInstance().openCheckInMap(getActivity());
			}
		});
	}

	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any other result or request code goes to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			
			case 249:

				// A send_by_fbk result with a positive POI id flags that image for sharing. The
				// journal opens either way, and the superclass is not called for this request.
				if (data != null && "send_by_fbk".equalsIgnoreCase(data.getAction())){
					int imageIdLocal = data.getIntExtra("ID_POI_KEY", -1);
					if (imageIdLocal > 0){
						imageLoader.setShouldShareOnFb(imageIdLocal);
					}
				}
				GuideNavigator.getInstance().openJournal(getActivity(), true);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final void showList() {
		imageLoader.putBoolean(getMapModeKey(), false);
		super.showList();
	}

	/**
	 * Clears stored state and sets skipSave. Returns true only when an open search was closed.
	 */
	public final boolean onBackPressed() {
		clearPreferences();
		imageLoader.remove(searchOpenKey());
		skipSave = true;
		boolean wasSearchOpen = searchOpen;
		if (wasSearchOpen) {
			hideSearch(true);
		}

		return wasSearchOpen;
	}
}
