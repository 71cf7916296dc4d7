/*
 * Loads guide data for a GuideBrowserFragment on a background thread and applies it to the
 * fragment's views in numbered steps. onPreExecute prepares the view. The background load then
 * fills shared fields on the fragment, such as tripInfo and selectedKey, and publishes progress
 * updates whose first value is an action code. onProgressUpdate branches on that code on the UI
 * thread to restore search state, bind the list, set filters and show or hide buttons and
 * promotional panels. Finally onPostExecute chooses between a location check and a location
 * request, based on whether the load succeeded.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.session.AppState;
import com.velbevik.dao.services.LocationService;
import com.velbevik.enums.AccommodationType;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.browse.GuideBrowserListPassTourActivityNew;
import com.reor_global.barbados.guide.R;

import java.util.Date;

final class LoadDataTask extends AsyncTask<Void, Object, Boolean> {
    /**
     * Fragment whose fields the background load writes and the UI steps read; most steps check
     * isActivityGone before touching it.
     */
    final GuideBrowserFragment outer;

    LoadDataTask(GuideBrowserFragment fragment) {
        super();
        outer = fragment;
    }

    @Override
    protected final Boolean doInBackground(Void[] params) {
        return loadData();
    }

    @Override
    protected final void onPostExecute(Boolean ok) {
        // The result is dropped when the activity is gone or the sort button is null, since both
        // branches cast getActivity().
        if (!outer.isActivityGone() && outer.sortButton != null) {
            // A false result (no guide model, no subject for a regular guide, a closed activity,
            // or an exception) asks the activity for a location check; true requests a location
            // through LocationService with its second argument false.
            if (!ok) {
                ((AbstractMtripActivity) outer.getActivity()).onLocationCheckRequired();
            } else {
                LocationService.requestLocation((AbstractMtripActivity) outer.getActivity(), false,
                        3992);
            }
        }
    }

    /**
     * Returns false at every early exit and on any exception, which is logged; true means all
     * publish steps for this guide ran.
     */
    private Boolean loadData() {
        if (outer.isActivityGone()) {
            return false;
        }
        try {
            outer.initData();
            // guideModel and subjectId are checked only after initData has run.
            if (outer.guideModel == null) {
                return false;
            }
            // A subject id of zero or less is accepted only for special-event guides; for example,
            // subjectId 0 with a regular guide ends the load with false.
            if (outer.subjectId <= 0 && !outer.guideModel.isSpecialEvent()) {
                return false;
            }
            // Update 2 asks the UI thread to restore the saved search state and bind the list
            // adapter before any trip data is read.
            publishProgress(2);
            // tripInfo is read again by update 3, which builds the date range for date-based
            // filters.
            outer.tripInfo = outer.getDao().getDayPlan();
            outer.tripCount = outer.tripInfo.selectedDay;
            outer.tripDays = outer.tripInfo.durationDays;
            outer.tripCategory = outer.tripInfo.dayNumber;
            outer.guideModel.isTour();
            // selectedKey is derived from the subject, the event flag, the day plan and the
            // country; update 3 compares it with the date keys, and PoiCursorLoader passes it to
            // its queries.
            outer.selectedKey = DialogUtils.buildGuideHeader(
                    outer.subjectId, outer.guideModel.isEvent(),
                    outer.tripInfo, outer.getCountry(), outer.getDao());

            // Update 6 carries two flags evaluated here on the background thread: whether the
            // guide is available, which drives the sort button, and whether there are no items,
            // which drives the display button.
            publishProgress(6,
                    outer.isGuideAvailable(),
                    outer.hasNoItems());
            outer.getDao().refreshCache();
            // After refreshCache, and again after the title lookup, the load stops with false if
            // the activity has gone away meanwhile.
            if (outer.isActivityGone()) {
                return false;
            }
            // Update 3 sends the subject title for selectedKey, which becomes the filter text.
            publishProgress(3, outer.getDao().getSubjectTitle(outer.selectedKey));
            if (outer.isActivityGone()) {
                return false;
            }
            // The tour panel (update 5) and promotion panel (update 4) are sent only outside
            // GuideBrowserListPassTourActivityNew and when the app state's accommodation type is
            // GUIDE.
            if (!(outer.getActivity() instanceof GuideBrowserListPassTourActivityNew)
                    && AppState.getInstance().accommodationType == AccommodationType.GUIDE) {
                // getPoiCount's result is read by case 5 as an array of flag, photo id and a
                // number passed to loadImage.
                publishProgress(5, outer.getDao().getPoiCount(outer.subjectId));
                publishProgress(4, outer.guideModel.isPromoted);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
        return true;
    }

    @Override
    protected final void onPreExecute() {
        // onPreLoad runs before setupView, both on the UI thread before the background load
        // starts.
        outer.onPreLoad();
        outer.setupView();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // Updates with no action code are dropped, as is every update once the activity is gone.
        if (outer.isActivityGone() || values == null || values.length <= 0 || values[0] == null) {
            return;
        }
        try {
            // The code is parsed from its string form, so Integer codes work; a non-numeric code
            // throws and is logged by the outer catch.
            int action = Integer.valueOf(values[0].toString());
            switch (action) {
                // Case 0 sets the screen title from the second value.
                case 0:
                    ((TextView) outer.getView().findViewById(R.id.titleGuideBrowserActivity)).setText(values[1].toString());
                    break;
                case 4:
                    // showTour is reset first, so every path that hides the overview leaves it
                    // false.
                    outer.showTour = false;
                    try {
                        if (outer.overviewLayout != null && !outer.isActivityGone()) {
                            Object isPromoted = values[1];
                            // Only a Boolean true shows the overview and makes it clickable;
                            // false, null or any other type hides it.
                            if (isPromoted != null && isPromoted instanceof Boolean) {
                                if ((Boolean) isPromoted) {
                                    outer.showTour = true;
                                    outer.overviewLayout.setVisibility(View.VISIBLE);
                                    outer.overviewLayout.setOnClickListener(new FilesClickListener(this));
                                } else {
                                    outer.overviewLayout.setVisibility(View.GONE);
                                }
                            } else {
                                outer.overviewLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, such as a missing second value, hides the overview.
                        outer.overviewLayout.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    try {
                        outer.showPhoto = false;
                        if (outer.tourContainer != null && !outer.isActivityGone()) {
                            // The second value is an array: index 0 is the show flag, index 1 an
                            // optional photo id, and index 2 a number passed to loadImage; for
                            // example {true, null} shows the container with its photo hidden, and
                            // index 2 is not read.
                            Object[] isPromoted = (Object[]) values[1];
                            if (isPromoted != null && isPromoted[0] instanceof Boolean) {
                                if ((Boolean) isPromoted[0]) {
                                    outer.showPhoto = true;
                                    View image = outer.tourContainer.findViewById(R.id.photoIV);
                                    // The photo starts hidden and is shown only when a non-blank
                                    // photo id is present.
                                    image.setVisibility(View.GONE);
                                    if (isPromoted[1] != null) {
                                        String photoId = isPromoted[1].toString();
                                        if (!AppUtils.isBlankString(photoId)) {
                                            image.setVisibility(View.VISIBLE);
                                            outer.loadImage((ImageView) image, photoId, Integer.valueOf(isPromoted[2].toString()));
                                        }
                                    }
                                    outer.tourContainer.setVisibility(View.VISIBLE);
                                    outer.tourContainer.setOnClickListener(new TourClickListener(this));
                                } else {
                                    outer.tourContainer.setVisibility(View.GONE);
                                }
                            } else {
                                outer.tourContainer.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // A value of the wrong shape, such as one that is not an Object array,
                        // hides the tour container.
                        outer.tourContainer.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    try {
                        if (outer.sortButton == null || outer.isActivityGone()) {
                            // This break leaves the whole switch, so when the sort button is null
                            // the display button is not updated either.
                            break;
                        }
                        Object isAvailable = values[1];
                        if (isAvailable != null && isAvailable instanceof Boolean) {
                            if ((Boolean) isAvailable) {
                                outer.sortButton.setVisibility(View.VISIBLE);
                            } else {
                                outer.sortButton.setVisibility(View.GONE);
                            }
                        } else {
                            outer.sortButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        outer.sortButton.setVisibility(View.GONE);
                    }
                    // Each button has its own try, so a failure on the sort button still lets the
                    // display button be set.
                    try {
                        if (outer.displayButton != null && !outer.isActivityGone()) {
                            Object hasNoItems = values[2];
                            if (hasNoItems != null && hasNoItems instanceof Boolean) {
                                if ((Boolean) hasNoItems) {
                                    outer.displayButton.setVisibility(View.VISIBLE);
                                } else {
                                    outer.displayButton.setVisibility(View.GONE);
                                }
                            } else {
                                outer.displayButton.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        outer.displayButton.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // Only the first update 2 restores the saved search state from prefs and wires
                    // the search field; later ones go straight to the title and adapter setup.
                    if (!outer.initialized) {
                        outer.initialized = true;
                        outer.searchText = outer.prefs.getString(outer.getMessageKey(), "");
                        outer.searchOpen = outer.prefs.getBoolean(outer.getSearchOpenKey(), false);
                        outer.subjectIds.clear();
                        AppUtils2.parseIntList(outer.prefs.getString(outer.getGuideId(), ""), outer.subjectIds);
                        outer.municipality = outer.prefs.getString(outer.getEmail(), "");
                        // An empty saved id list marks the selection as empty, which
                        // PoiCursorLoader checks before it runs any query.
                        outer.isEmptySelection = outer.subjectIds.isEmpty();
                        // The saved message text is cleared right after it is read, so it is
                        // restored once.
                        outer.prefs.putString(outer.getMessageKey(), "");
                        outer.searchEditText.append(outer.searchText);
                        View clearableButton = outer.getView().findViewById(R.id.cleanITV);
                        clearableButton.setOnClickListener(outer);
                        // The watcher is added after the saved text has been appended, so
                        // restoring that text does not trigger it.
                        outer.searchEditText.addTextChangedListener(new GuideBrowserSearchTextWatcher(outer, clearableButton));
                    }
                    // Subject id 900001 together with the FAVORITE_LIST type shows the
                    // load-favourite button and the progress indicator and makes the display
                    // button invisible.
                    if (outer.subjectId == 900001
                            && AppState.getInstance().accommodationType == AccommodationType.FAVORITE_LIST) {
                        outer.setActionBarTitle("Favorites");
                        View loadButton = outer.getView().findViewById(R.id.loadFavoriteBtn);
                        loadButton.setOnClickListener(outer);
                        loadButton.setVisibility(View.VISIBLE);
                        DialogUtils.setProgressVisibility(outer.getActivity(), View.VISIBLE);
                        if (outer.displayButton != null) {
                            outer.displayButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The two add-to-trip modes hide the progress indicator instead.
                    if (AppState.getInstance().accommodationType == AccommodationType.ADD_TO_MY_TRIP
                            || AppState.getInstance().accommodationType == AccommodationType.ADD_TO_MY_TRIP_FROM_FAVORITE) {
                        DialogUtils.setProgressVisibility(outer.getActivity(), View.GONE);
                    }
                    // Header mode is on unless the subject id is 900001 or search is unavailable.
                    outer.adapter.setHeaderMode(outer.subjectId == 900001 || !outer.isSearchAvailable() ? false : true);
                    outer.listView.setAdapter(outer.adapter);
                    // Event guides change the subject icon text and set the sort label to the
                    // Dates string.
                    if (outer.guideModel != null && outer.guideModel.isEvent()) {
                        outer.subjectIcon.setText("'");
                        outer.sortText.setText(R.string.Dates);
                    }
                    // Header and footer are bound after the adapter has been set on the list.
                    outer.bindHeader(outer.addPoiButton);
                    outer.bindFooter(outer.mapButton);
                    break;
                case 3:
                    // The date keys trip_dates and ac_date get a start and end date; every other
                    // key gets a null range.
                    if ("trip_dates".equalsIgnoreCase(outer.selectedKey)
                            || "ac_date".equalsIgnoreCase(outer.selectedKey)) {
                        Date start;
                        Date end;
                        // The day plan's own range is used when valid; otherwise the saved start
                        // and end dates from prefs, defaulting to -1, go through
                        // MtripUtils.getDateRange together with the day plan.
                        if (outer.tripInfo.hasValidRange()) {
                            start = new Date(outer.tripInfo.getStartMillis());
                            end = new Date(outer.tripInfo.getEndMillis());
                        } else {
                            Date[] period = MtripUtils.getDateRange(
                                    outer.prefs.getLong(outer.getStartDateKey(),
                                            -1L), outer.prefs.getLong(outer.getEndDateKey(),
                                            -1L), outer.tripInfo);
                            start = period[0];
                            end = period[1];
                        }
                        // A null title becomes an empty filter text.
                        outer.setFilter(outer.selectedKey, start, end, values[1] != null ? values[1].toString() : "");
                    } else {
                        outer.setFilter(outer.selectedKey, null, null, values[1] != null ? values[1].toString() : "");
                    }
                    break;
            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }
}
