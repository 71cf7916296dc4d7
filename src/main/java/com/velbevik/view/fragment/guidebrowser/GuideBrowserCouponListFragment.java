/*
 * Coupon variant of the guide browser. It builds the storage keys for subject, category,
 * municipality, options, dates, selection and POI state, supplies the coupon adapter and cursor
 * source, and stores the list's scroll position. Most keys combine the coupon activity's class
 * name or the subject id with SessionUtils.getSuffix, and SessionUtils.init is called before each
 * suffix read. onBackPressed sets paused so that the onPause which follows does not store a
 * position that was just removed.
 */
package com.velbevik.view.fragment.guidebrowser;


import com.velbevik.GuideNavigator;
import com.velbevik.data.CouponCursorSource;
import com.velbevik.storage.CursorSource;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.GuideBrowserCouponListActivityNew;
import com.velbevik.view.component.adapter.CursorAdapterBase;

public final class GuideBrowserCouponListFragment extends
		GuideBrowserBaseFragment {
	public final String getSubjectKey() {
		String subject = GuideBrowserCouponListActivityNew.class
				.getName();
		SessionUtils.init(getAppContext());
		return "KY_CURRENT_SUBJECT_" + subject + "_"
				+ SessionUtils.getSuffix();
	}

	public final String getCategoryKey() {
		// With subjectId -1 this key and the other category keys are empty.
		String str = "";
		if (subjectId != -1) {
			String subject = GuideBrowserCouponListActivityNew.class
					.getName();
			int i = subjectId;
			SessionUtils.init(getAppContext());
			str = "current_category_key_" + subject + "_" + i + "_"
					+ SessionUtils.getSuffix();
		}
		return str;
	}

	public final String getMunicipalityKey() {
		String str = "";
		if (subjectId != -1) {
			String subject = GuideBrowserCouponListActivityNew.class
					.getName();
			int i = subjectId;
			SessionUtils.init(getAppContext());
			str = "current_municipality_key_" + subject + "_"
					+ i + "_" + SessionUtils.getSuffix();
		}
		return str;
	}

	public final String getOptionsKey() {
		String str = "";
		if (subjectId != -1) {
			int i = subjectId;
			SessionUtils.init(getAppContext());
			str = "optComp_new_" + i + "_" + SessionUtils.getSuffix();
		}
		return str;
	}

	/**
	 * Unlike the other subject keys, the date keys carry no session suffix.
	 */
	public final String getStartDateKey() {
		String str = "";
		if (subjectId != -1) {
			str = "optComp_new_startdate_" + subjectId;
		}
		return str;
	}

	public final String getEndDateKey() {
		String str = "";
		if (subjectId != -1) {
			str = "optComp_new_enddate_" + subjectId;
		}
		return str;
	}

	public final String getSelectionKey() {
		String str = "";
		if (subjectId != -1) {
			int i = subjectId;
			SessionUtils.init(getAppContext());
			str = "current_selection_" + i + "_" + SessionUtils.getSuffix();
		}
		return str;
	}

	public final String getPoiIdKey() {
		String subject = GuideBrowserCouponListActivityNew.class
				.getName();
		SessionUtils.init(getAppContext());
		return "id_poi_key_of_br_" + subject + "_"
				+ SessionUtils.getSuffix();
	}

	public final String getPositionKey() {
		String subject = GuideBrowserCouponListActivityNew.class
				.getName();
		SessionUtils.init(getAppContext());
		return "CURRENT_POSITION_POI_" + subject + "_" + SessionUtils.getSuffix();
	}

	public final String getSearchOpenKey() {
		return "is_search_open";
	}

	public final String getMessageKey() {
		return "mess";
	}

	final CursorAdapterBase createListAdapter() {
		return new CouponListAdapter(this);
	}

	final void openBrowser() {
		GuideNavigator.getInstance().openCouponBrowser(getActivity());
	}

	public final void onPause() {
		// Without an adapter, no position is stored.
		if (adapter == null) {
			super.onPause();
		} else {
			// paused prevents a save after back was pressed. A position of 0 is written too,
			// so it replaces any earlier stored value.
			if ((!paused) && listView.getFirstVisibleItemPosition() >= 0) {
				imageLoader.putInt(getSelectionKey(),
						listView.getFirstVisibleItemPosition());
			}
			super.onPause();
		}
	}

	public final CursorSource createCursorSource() {
		return new CouponCursorSource();
	}

	/**
	 * Coupons have no map mode.
	 */
	public final boolean hasMapMode() {
		return false;
	}

	public final String getActivityClassName() {
		return GuideBrowserCouponListActivityNew.class
				.getName();
	}

	/**
	 * Always consumes back: it closes search, drops the stored selection and opens the guide.
	 */
	public final boolean onBackPressed() {
		closeSearch(false);
		paused = true;
		imageLoader.remove(getSelectionKey());
		closeSearch(false);
		GuideNavigator.getInstance().openGuide(getActivity());
		return true;
	}
}
