/*
 * Runs the filtered guide browser screen for one subject, an AccommodationType taken from AppState
 * in onPreLoad, with GUIDE as the default. The subject decides what the header, footer, add and
 * page actions do. onPreLoad also sets the static isGuideMode, which GuideBrowserAdapter reads
 * when it inflates rows. Most preference keys are built from the subject, subjectId and current
 * city. saveState, onBackPressed and setBrowserOpenFlag write or remove those keys. onResume and
 * onBackPressed set and clear a single browser-open flag for GUIDE and FAVORITE_LIST.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.BrowserMode;
import com.velbevik.session.AppSession;
import com.velbevik.session.AppState;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.NearbyCursorSource;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemAccessChecker;
import com.velbevik.view.browse.GuideBrowserFilteredListActivity;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.DatesSelectedListener;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.poi.GuideHtmlPoiBrowserFilteredActivity;
import com.reor_global.barbados.guide.R;

import java.util.Locale;

public final class GuideBrowserFilteredFragment extends GuideBrowserFragment
		implements CategoryListener, DatesSelectedListener, PageActionListener {
	/**
	 * Static, so all instances share it, and the value from the most recent onPreLoad applies.
	 */
	static boolean isGuideMode;
	AccommodationType subject;
	/**
	 * Set in initData from the current city name.
	 */
	boolean isBudapestOrPrague;
	/** Booked tours show their price converted at the saved currency's rate. */
	boolean convertPrices = true;

	/**
	 * Returns true only when search was open: the search is closed and the back press is consumed.
	 * Saved search state and the selection key are dropped even in that case, because those
	 * removals run before the search check.
	 */
	@Override
	public final boolean onBackPressed() {
		saveState(false);

        prefs.removeKey(getSelectionKey());
		paused = true;
		if (searchOpen) {
			closeSearch(true);
			return true;
		}

		// These two keys are the per-subject category and municipality keys built by getGuideId
		// and getEmail.
		prefs.removeKeys(new String[]{
				getGuideId(), getEmail()});
		switch (subject) {
			case FAVORITE_LIST:
            case GUIDE:
                prefs.removeKey(getSelectionKey());
                saveState(false);
                setBrowserOpenFlag(false);

                // In both cases this removes the preference whose key is the subject's own name.
                switch (subject) {
                    case GUIDE:
                        prefs.removeKey(subject.toString());
                        break;
                    case FAVORITE_LIST:
                        prefs.removeKey(subject.toString());
                        break;
                    default:
                        break;
                }
		}
		
		return false;
	}
	
	/**
	 * With save true it stores the search-open flag and the search text. With false it removes
	 * those two keys plus the category and municipality keys.
	 */
	@Override
	protected final void saveState(boolean save) {
		if (save) {
			prefs.setBoolean(getSearchOpenKey(), searchOpen);
			prefs.setString(getMessageKey(), searchText);
		} else {
			prefs.removeKeys(new String[]{getSearchOpenKey(), getMessageKey(),
					getGuideId(), getEmail()});
		}
	}

	@Override
	public final void onPageAction(int actionId, String message) {
		// Page actions are ignored once the fragment's state is lost.
		if (!isStateLost()) {
			// 45 is the access filter action
			if (subject != null && actionId == 45) {
				// Action 45 opens trip genius for ACCOMODATION_GENIUS and reloads data for any
				// other subject.
				switch (subject) {
					case ACCOMODATION_GENIUS:
						GuideNavigator.getInstance().openTripGenius((AbstractMtripActivity)getActivity(), true, -1);
						break;
					default:
						GuideNavigator.getInstance().loadDataAsync((AbstractMtripActivity)getActivity(), getItemAccess());
				}
			} else {
				super.onPageAction(actionId, message);
			}
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// After destroy, the getters that check for a null subject return empty keys.
		subject = null;
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		if (subject != null) {
			switch (subject) {
				case GUIDE:
				case FAVORITE_LIST:
					// Marks the browser as open. onBackPressed clears the same flag for these two
					// subjects.
					setBrowserOpenFlag(true);
					break;
			}
		}
	}
	
	@Override
	public final void initData() {
		// The session is ensured before the city is read, and the flag is computed before
		// super.initData runs.
		SessionUtils.ensureSession(getAppContext());
		final String city = SessionUtils.getCurrentCity();
		// The comparison ignores letter case, and a null city gives false.
		isBudapestOrPrague = "budapest".equalsIgnoreCase(city) || "prague".equalsIgnoreCase(city);
		super.initData();
	}
	
	@Override
	public final void onPreLoad() {
		subject = AppState.getInstance().accommodationType;
		// A missing accommodation type in AppState falls back to GUIDE.
		if (subject == null) {
			subject = AccommodationType.GUIDE;
		}
		isGuideMode = subject == AccommodationType.GUIDE;
	}

	@Override
	protected final void setupView() {
		super.setupView();
		
		if (displayButton != null) {
			displayButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	final void bindHeader(final View headerView) {
		switch (subject) {
			case ADD_TO_MY_TRIP:
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
                // For the add-to-trip subjects, a TextView header shows "Done" upper-cased in the
                // default locale.
                if (headerView instanceof TextView) {
                    final TextView textView = (TextView) headerView;
                    textView.setText(getString(R.string.Done).toUpperCase(Locale.getDefault()));
                    textView.setTypeface(FontLoader.robotoCondensedBoldFont(getAppContext()));
                    textView.setVisibility(View.VISIBLE);
                }
                break;
			case GUIDE:
                headerView.setVisibility(View.VISIBLE);
                break;

			default:
				break;
		}

		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The subject is read when the header is clicked, not when the listener is
				// attached.
				switch (subject) {
					case ADD_TO_MY_TRIP:
					case ADD_TO_MY_TRIP_FROM_FAVORITE:
						getActivity().setResult(Activity.RESULT_OK);
						GuideNavigator.getInstance().openTrip((AbstractMtripActivity) getActivity(), true);
						break;
					case GUIDE:
                        // GUIDE stores the search state before showing the dialog, while the
                        // accommodation subjects show the same dialog without storing it.
                        saveState(true);
                        GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(), subjectId, getChildFragmentManager());
                        break;
					case ACCOMODATION_GENIUS:
					case ACCOMODATION:
						GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(), subjectId, getChildFragmentManager());
						break;
					default:
						// Any other subject, FAVORITE_LIST included, returns RESULT_OK and closes
						// the activity.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
				}
			}

		});
	}
	
	@Override
	final void bindFooter(final View footerView) {
		if (subject != null) {
			switch (subject) {
				case GUIDE:
                    // The footer is hidden only for GUIDE, but its map click listener is attached
                    // for every subject.
                    footerView.setVisibility(View.GONE);
					break;
			}
		}
		
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				GuideNavigator.getInstance().openBrowserMap((AbstractMtripActivity) getActivity());
			}
		});
	}

	@Override
	public final boolean isDateRangeEnabled() {
		// Always false, so this screen never offers a date range.
		return false;
	}

	@Override
	public final String getFormat() {
		// For example, subject GUIDE in city budapest gives
		// "KY_CURRENT_SUBJECT_GUIDE_com.velbevik.view.browse.GuideBrowserFilteredListActivity_budapest".
		final String subjectName = subject.toString();
		SessionUtils.ensureSession(getAppContext());
		return "KY_CURRENT_SUBJECT_" + subjectName + "_" + GuideBrowserFilteredListActivity.class.getName() + "_" + SessionUtils.getCurrentCity();
	}

    @Override
    protected final int getSpanCount() {
        // GUIDE takes its column count from DialogUtils, and other subjects use the base span
        // count. A null subject is not GUIDE, so it gets the base count.
        return subject == AccommodationType.GUIDE ? DialogUtils.getColumnCount(getAppContext()) : super.getSpanCount();
    }

    @Override
    final CursorAdapterBase createAdapter() {
        // Built with the span count for the current subject, so onPreLoad should have set the
        // subject first.
        return new GuideBrowserAdapter(this, getSpanCount());
    }

    /**
     * For subject GUIDE in city rome this gives "is_search_openGUIDE_rome", with no separator
     * after the prefix.
     */
    @Override
	public final String getSearchOpenKey() {
		if (subject == null) {
			return "";
		}
		SessionUtils.ensureSession(getAppContext());
		return "is_search_open" + subject.toString() + "_" + SessionUtils.getCurrentCity();
	}

	@Override
	public final String getMessageKey() {
		if (subject == null) {
			return "";
		}
		SessionUtils.ensureSession(getAppContext());
		return "mess" + subject.toString() + "_" + SessionUtils.getCurrentCity();
	}

	/**
	 * For subject GUIDE, subjectId 12 and city rome this gives
	 * "optComp_new_startdate_GUIDE_12_rome". A subjectId of -1 or a null subject gives "".
	 */
	@Override
	public final String getStartDateKey() {
		if (subjectId == -1 || subject == null) {
			return "";
		}
		SessionUtils.ensureSession(getAppContext());
		return "optComp_new_startdate_" + subject.toString() + "_" + subjectId + "_" + SessionUtils.getCurrentCity();
	}

	@Override
	public final String getEndDateKey() {
		if (subjectId == -1 || subject == null) {
			return "";
		}
		SessionUtils.ensureSession(getAppContext());
		return "optComp_new_enddate_" + subject.toString() + "_" + subjectId + "_" + SessionUtils.getCurrentCity();
	}

	/**
	 * Same per-subject, per-id pattern as the date keys, with the prefix "optComp_new_".
	 */
	@Override
	public final String getCountry() {
		if (subjectId == -1 || subject == null) {
			return "";
		}
		SessionUtils.ensureSession(getAppContext());
		return "optComp_new_" + subject.toString() + "_" + subjectId + "_" + SessionUtils.getCurrentCity();
	}

	/**
	 * Key of the stored current category. It is removed by onBackPressed and by saveState(false).
	 */
	@Override
	public final String getGuideId() {
		if (subjectId == -1 || subject == null) {
			return "";
		}
		SessionUtils.ensureSession(getAppContext());
		return "current_category_key_" + subject.toString() + "_" + subjectId + "_" + SessionUtils.getCurrentCity();
	}

	/**
	 * Key of the stored current municipality, built and cleared the same way as the category key.
	 */
	@Override
	public final String getEmail() {
		if (subjectId == -1 || subject == null) {
			return "";
		}
		SessionUtils.ensureSession(getAppContext());
		return "current_municipality_key_" + subject.toString() + "_" + subjectId + "_" + SessionUtils.getCurrentCity();
	}

	/**
	 * Key of the current selection. onBackPressed removes it, once at the start and again for
	 * GUIDE and FAVORITE_LIST.
	 */
	@Override
	public final String getSelectionKey() {
		if (subjectId == -1 || subject == null) {
			return "";
		}
		SessionUtils.ensureSession(getAppContext());
		return "current_selection_" + subject.toString() + "_" + subjectId + "_" + SessionUtils.getCurrentCity();
	}

	/**
	 * Keyed by subject, activity class and city only, not by subjectId.
	 */
	@Override
	public final String getFileName() {
		if (subject == null) {
			return "";
		}
		SessionUtils.ensureSession(getAppContext());
		return "id_poi_key_of_br_" + subject.toString() + "_" + GuideBrowserFilteredListActivity.class.getName() + "_" + SessionUtils.getCurrentCity();
	}

	@Override
	public final String getGuideName() {
		if (subject == null) {
			return "";
		}
		SessionUtils.ensureSession(getAppContext());
		return "CURRENT_POSITION_POI_" + subject.toString() + "_" + GuideBrowserFilteredListActivity.class.getName() + "_" + SessionUtils.getCurrentCity();
	}

	/**
	 * Has no subject part, so all subjects in one city share this key.
	 */
	@Override
	public final String getKeyTag() {
		SessionUtils.ensureSession(getAppContext());
		return "KY_KEY_TAG_" + GuideBrowserFilteredListActivity.class.getName() + "_" + SessionUtils.getCurrentCity();
	}

	@Override
	public final void onPrimaryAction() {
		GuideNavigator.getInstance().openLoadVoyage(getActivity(), true);
	}
	
	@Override
	public final String getClassName() {
		return GuideBrowserFilteredListActivity.class.getName();
	}

	/**
	 * Writes the given value as the stored browser-open flag for GUIDE and FAVORITE_LIST.
	 */
	private void setBrowserOpenFlag(final boolean open) {
		// The key has no subject or city part, so one flag covers both subjects in every city.
		if (subject != null) {
			switch (subject) {
				case GUIDE:
				case FAVORITE_LIST:
					prefs.setBoolean("is_browser_open", open);
			}
		}
	}

	@Override
	public final CursorSource createQueryBuilder() {
		// The cursor source is built from the fragment's current location.
		return new NearbyCursorSource(location);
	}

	/**
	 * Sets the session browser mode for the subject, then opens the HTML place screen.
	 * ACCOMODATION_GENIUS instead adds the accommodation with this id, opens trip genius and
	 * returns early; that is the only case that uses the id. A subject not listed leaves
	 * browserMode unchanged.
	 */
	@Override
	final void onAddToTrip(final int id) {
		switch (subject) {
			case ACCOMODATION:
				GuideNavigator.getInstance();
				AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER_ACCO;
				break;
			case ACCOMODATION_GENIUS:
				getItemAccess().addAccommodation(id, (ItemAccessChecker) (AbstractMtripActivity) getActivity());
				GuideNavigator.getInstance().openTripGenius((AbstractMtripActivity)getActivity(), true, -1);
				return;
			case ADD_TO_MY_TRIP:
				GuideNavigator.getInstance();
				AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER_ADD_TO_MY_TRIP;
				break;
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				GuideNavigator.getInstance();
				AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE;
				break;
			case FAVORITE_LIST:
				GuideNavigator.getInstance();
				AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER_FAVORITE;
				break;
			case GUIDE:
				GuideNavigator.getInstance();
				AppSession.getInstance().browserMode = BrowserMode.GUIDE_BROWSER;
				break;
		}
		
		GuideNavigator.getInstance().openHtmlPoi((AbstractMtripActivity) getActivity(), GuideHtmlPoiBrowserFilteredActivity.class);
		
		// Hides the soft keyboard from the search field's window when search is open.
		if (searchOpen) {
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getView().findViewById(R.id.searchEditText)
							.getWindowToken(), 0);
		}		
	}
	
	@Override
	public final void onAddPoi() {
		// The cases here match the header's click handling, except that ADD_TO_MY_TRIP shows the
		// dialog and ACCOMODATION_GENIUS falls to the default of finishing the activity.
		switch (subject) {
			case ACCOMODATION:
				GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(), subjectId, getChildFragmentManager());
				break;
			case ADD_TO_MY_TRIP:
				GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(), subjectId, getChildFragmentManager());
				break;
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				getActivity().setResult(Activity.RESULT_OK);
				GuideNavigator.getInstance().openTrip((AbstractMtripActivity) getActivity(), true);
				break;
            case GUIDE:
                saveState(true);
                GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(), subjectId, getChildFragmentManager());
                break;
			default:
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
		}
	}

	/**
	 * Returns whether guides are loaded. GuideBrowserAdapter uses this to choose the minimal row
	 * layouts in guide mode.
	 */
	public final boolean getDateFormat() {
		return AppPreferences.getInstance(getAppContext()).isGuidesLoaded();
	}

	@Override
	public final void onDatesSelected(int subjectId, int startDate, int endDate) {
		final AbstractMtripActivity activity = (AbstractMtripActivity)getActivity();
		getActivity();
		// Hands the chosen subject and date range to DialogUtils together with the hosting
		// activity.
		DialogUtils.applyDates(activity, subjectId, startDate, endDate);
	}
}
