package com.velbevik.view.fragment.guidebrowser;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velbevik.model.EventOrTour;
import com.velbevik.storage.CursorSource;
import com.velbevik.view.component.adapter.CursorAdapterBase;

/**
 * A guide list screen whose subclass names its keys and parts in the list screens' other words:
 * each is handed on to the GuideBrowserFragment member that does that job. A tap on a row stores
 * its id and position and opens the browser of the subclass; the map button shows only when the
 * subclass has a map mode.
 */
public abstract class GuideBrowserBaseFragment extends GuideBrowserFragment {
	/** The subject's settings, as loaded by initData; the rows read whether pictures show. */
	EventOrTour guideSettings;

	public abstract String getSubjectKey();

	public abstract String getCategoryKey();

	public abstract String getMunicipalityKey();

	public abstract String getOptionsKey();

	public abstract String getPoiIdKey();

	public abstract String getPositionKey();

	abstract CursorAdapterBase createListAdapter();

	abstract void openBrowser();

	public abstract CursorSource createCursorSource();

	public abstract boolean hasMapMode();

	public abstract String getActivityClassName();

	@Override
	public String getClassName() {
		return getActivityClassName();
	}

	@Override
	public String getFormat() {
		return getSubjectKey();
	}

	@Override
	public String getGuideId() {
		return getCategoryKey();
	}

	@Override
	public String getEmail() {
		return getMunicipalityKey();
	}

	@Override
	public String getCountry() {
		return getOptionsKey();
	}

	@Override
	public String getFileName() {
		return getPoiIdKey();
	}

	@Override
	public String getGuideName() {
		return getPositionKey();
	}

	@Override
	public void initData() {
		super.initData();
		guideSettings = guideModel;
	}

	@Override
	final CursorAdapterBase createAdapter() {
		return createListAdapter();
	}

	@Override
	public final CursorSource createQueryBuilder() {
		return createCursorSource();
	}

	@Override
	final void onAddToTrip(int poiId) {
		openBrowser();
	}

	@Override
	final void bindHeader(View header) {
	}

	@Override
	final void bindFooter(View mapButton) {
		mapButton.setVisibility(hasMapMode() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAddPoi() {
	}

	public final LayoutInflater getListInflater() {
		return getInflater();
	}

	/** Stores the row's id and position, then opens the browser at it. */
	public final void openPoi(int poiId, int position) {
		onItemSelected(poiId, position);
	}

	public final void loadPicture(ImageView view, String entryId, int imageId) {
		loadImage(view, entryId, imageId);
	}
}
