package com.velbevik.view.map;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.model.Poi;
import com.velbevik.session.AppState;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.NearbyCursorSource;
import com.velbevik.view.browse.GuideBrowserCheckInListActivityNew;
import com.velbevik.view.fragment.guidebrowser.GuideBrowserListFragment;
import com.reor_global.barbados.guide.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The guide browser list shown on the map, under the list's keys. The other browser maps change
 * only their list, their query and the page a row opens.
 */
public class GuideBrowserMapActivity extends AbstractGuideBrowserMapActivity {

	/** The class whose name GuideBrowserListFragment's keys carry. */
	@Override
	public Class getSubjectClass() {
		return GuideBrowserCheckInListActivityNew.class;
	}

	@Override
	public CursorSource restartTripLoader() {
		return new NearbyCursorSource(currentLocation);
	}

	@Override
	final void onListButtonClick() {
		onLocationCheckRequired();
	}

	@Override
	public void onLocationCheckRequired() {
		GuideNavigator.getInstance().openBrowserList(this, true, AppState.getInstance().accommodationType, subjectId, -1);
	}

	/**
	 * The row's adapter has stored the map mode, POI id and row before this runs; the list's page
	 * opens at them, its rows in the map's order.
	 */
	@Override
	protected void bindHeader(View view) {
		GuideBrowserListFragment.openPage(this, subjectId, settings.getInt(getFileName()), settings.getInt(getGuideName()), settings.getString(getGuideId(), ""), "", sortMode);
	}

	/**
	 * A place open now is added at once. For a closed one the user is asked first, and
	 * onPageAction finishes the add on the answer.
	 */
	@Override
	public final void onItemSelected(GuideBrowserRowHolder holder) {
		selectedPoi = holder.poiId;
		addRemoveButton = holder.addButton;
		if (new Poi(selectedPoi).isOpenOn(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime(), getDatabase())) {
			onPageAction(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__, null);
		} else {
			GuideNavigator.showDialog(this, getString(R.string.Cancel), getString(R.string.Add_to_the_trip),
					getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
					R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
		}
	}

	@Override
	final void selectPosition(int i) {
		bannerGallery.setCurrentItem(i);
	}
}
