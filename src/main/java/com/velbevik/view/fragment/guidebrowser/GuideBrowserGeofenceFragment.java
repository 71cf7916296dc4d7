/*
 * Configures the shared guide browser for a nearby-places list. initData reads the current city
 * and location, fixes the subject id at 900011 and builds a placeholder guide model;
 * createQueryBuilder turns the stored location into the nearby query. The key getters build
 * preference keys by joining a fixed prefix with either the subject id or the list activity's
 * class name, plus the current city, so saved state is kept per city. After each load,
 * handleCursor lets the base class handle the cursor and then checks on a background thread
 * whether the display options button should show. Header and footer are hidden, and a back press
 * saves state before closing any open search.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.Loader;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.EventOrTour;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.NearbyCursorSource;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivityNew;
import com.velbevik.view.component.adapter.CursorAdapterBase;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.SelectionChangeListener;
import com.velbevik.view.fragment.dialog.SubjectToggleFragment;
import com.velbevik.view.poi.GuideHtmlPoiBrowserGeofenceActivity;
import com.reor_global.barbados.guide.R;

public final class GuideBrowserGeofenceFragment extends GuideBrowserFragment implements CategoryListener, SelectionChangeListener {
    /**
     * Static, so it is shared by every instance; the adapter reads it when choosing row layouts
     * and the no-picture holder reads it for the separator. onPreLoad resets it to false.
     */
    static boolean useNewLayout;
    /** Gives photo rows one fixed height, a share of the screen height. */
    static boolean fixedThumbnailHeight;
    /** Booked rows show their price converted at the current city's rate. */
    boolean convertBookingPrice = true;
    boolean budapestOrPrague;

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // The loader result is cast to Cursor, so any other result type throws here.
        this.handleCursor(loader, (Cursor) data);
    }


    @Override
    public final void initData() {
        // SessionUtils is initialised with the host activity before each read of the current city,
        // here and in the key getters.
        SessionUtils.init(getHostActivity());
        String city = SessionUtils.getCurrentCity();
        this.budapestOrPrague = "budapest".equalsIgnoreCase(city) || "prague".equalsIgnoreCase(city);
        // The rows' distance text and createQueryBuilder both read this field.
        this.location = LocationProvider.getInstance().getLocation();
        new DebugLog("setFirstNotGlobalCity");
        this.isPremium = AppPreferences.getInstance(getHostActivity()).useKilometers;
        this.keepKeyboard = imageLoader.isKeepKeyboard();
        this.subjectId = 900011;
        // getKeyTag depends only on the class name and city, so it can be read before the guide
        // model exists.
        this.keyTagValue = imageLoader.getInt(this.getKeyTag());
        this.guideModel = new EventOrTour();
        // Copies subjectId, so it must follow the assignment above.
        this.guideModel.categoryId = this.subjectId;
        this.guideModel.code = "GEO";
        this.guideModel.enabled = true;
        this.guideModel.hidden = false;
        this.guideModel.isActive = true;
        this.guideModel.title = "";
        this.guideModel.selected = false;
        this.guideModel.description = "";
        this.guideModel.parentId = -1;
    }

    @Override
    public final void onPreLoad() {
        // Forces the older row layouts before each load; createItemHolder checks this flag for
        // every new holder.
        GuideBrowserGeofenceFragment.useNewLayout = false;
    }

    @Override
    protected final void setupView() {
        super.setupView();
    }

    @Override
    final void bindHeader(final View headerContainer) {
        if (headerContainer != null) {
            // The header is hidden whenever a container is passed in.
            headerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    final void bindFooter(final View footer) {
        // The footer is hidden, but it keeps a click handler that opens the browser map if it is
        // ever made visible.
        footer.setVisibility(View.GONE);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                GuideNavigator.getInstance().openBrowserMap(getActivity());
            }
        });
    }


    @Override
    public final boolean isDateRangeEnabled() {
        return false;
    }

    @Override
    public final String getClassName() {
        return GuideBrowserGeofenceListActivityNew.class.getName();
    }

    @Override
    public final String getFormat() {
        final String name = GuideBrowserGeofenceListActivityNew.class.getName();
        SessionUtils.init(this.getHostActivity());
        // Example: with current city "rome" the key is "KY_CURRENT_SUBJECT_", the class's full
        // name, "_rome".
        return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getCurrentCity();
    }

    @Override
    protected final int getSpanCount() {
        return DialogUtils.getColumnCount(this.getHostActivity());
    }

    @Override
    final CursorAdapterBase createAdapter() {
        return new ViewCacheAdapter(this,
                DialogUtils.getColumnCount(this.getHostActivity())
        );
    }

    @Override
    public final String getSearchOpenKey() {
        SessionUtils.init(this.getHostActivity());
        return "is_search_open_" + SessionUtils.getCurrentCity();
    }


    @Override
    public final String getMessageKey() {
        SessionUtils.init(this.getHostActivity());
        return "mess_" + SessionUtils.getCurrentCity();
    }

    @Override
    public final String getStartDateKey() {

        String key;
        // A subjectId of -1 gives an empty key. With 900011 from initData and city "rome" the
        // result is "optComp_new_startdate_900011_rome".
        if (this.subjectId == -1) {
            key = "";
        } else {
            final int subjectId = this.subjectId;
            SessionUtils.init(this.getHostActivity());
            key = "optComp_new_startdate_" + subjectId + "_" + SessionUtils.getCurrentCity();
        }
        return key;
    }

    @Override
    public final String getEndDateKey() {
        String key;
        // Same -1 rule and pattern as the start-date key, with the end-date prefix.
        if (this.subjectId == -1) {
            key = "";
        } else {
            final int subjectId = this.subjectId;
            SessionUtils.init(this.getHostActivity());
            key = "optComp_new_enddate_" + subjectId + "_" + SessionUtils.getCurrentCity();
        }
        return key;
    }

    @Override
    public final String getCountry() {
        String key;
        // Same pattern again, without a date part in the prefix.
        if (this.subjectId == -1) {
            key = "";
        } else {
            final int subjectId = this.subjectId;
            SessionUtils.init(this.getHostActivity());
            key = "optComp_new_" + subjectId + "_" + SessionUtils.getCurrentCity();
        }
        return key;
    }

    @Override
    public final String getGuideId() {
        String key;
        // Same -1 rule; the key joins the category prefix, subject id and city.
        if (this.subjectId == -1) {
            key = "";
        } else {
            final int subjectId = this.subjectId;
            SessionUtils.init(this.getHostActivity());
            key = "current_category_key_" + subjectId + "_" + SessionUtils.getCurrentCity();
        }
        return key;
    }

    @Override
    public final String getEmail() {
        String key;
        if (this.subjectId == -1) {
            key = "";
        } else {
            final int subjectId = this.subjectId;
            SessionUtils.init(this.getHostActivity());
            key = "current_municipality_key_" + subjectId + "_" + SessionUtils.getCurrentCity();
        }
        return key;
    }

    @Override
    public final String getSelectionKey() {
        String key;
        // Same -1 rule; onBackPressed removes the value stored under this key.
        if (this.subjectId == -1) {
            key = "";
        } else {
            final int subjectId = this.subjectId;
            SessionUtils.init(this.getHostActivity());
            key = "current_selection_" + subjectId + "_" + SessionUtils.getCurrentCity();
        }
        return key;
    }

    @Override
    public final String getFileName() {
        final String name = GuideBrowserGeofenceListActivityNew.class.getName();
        SessionUtils.init(this.getHostActivity());
        return "id_poi_key_of_br_" + name + "_" + SessionUtils.getCurrentCity();
    }

    @Override
    public final String getGuideName() {
        final String name = GuideBrowserGeofenceListActivityNew.class.getName();
        SessionUtils.init(this.getHostActivity());
        return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getCurrentCity();
    }

    @Override
    public final String getKeyTag() {
        final String name = GuideBrowserGeofenceListActivityNew.class.getName();
        SessionUtils.init(this.getHostActivity());
        return "KY_KEY_TAG_" + name + "_" + SessionUtils.getCurrentCity();
    }


    @Override
    public final void handleCursor(final Loader<Cursor> loader, final Cursor cursor) {
        // The base class handles the loaded cursor first; the check below runs its own query and
        // never touches this cursor.
        super.handleCursor(loader, cursor);

        // Shows the display button only when the query returns more than one row.
        new AsyncTask() {
            @Override
            protected final Object doInBackground(final Object[] params) {
                return hasMultipleItems();
            }

            @Override
            protected final void onPostExecute(final Object o) {
                final Boolean result = (Boolean) o;
                super.onPostExecute(result);
                // The fragment may have stopped or lack the button by the time the query ends, so
                // both are checked; a null result from a failed query leaves the button as it was.
                if (!GuideBrowserGeofenceFragment.this.isStopped() && result != null && GuideBrowserGeofenceFragment.this.displayButton != null) {
                    GuideBrowserGeofenceFragment.this.displayButton.setVisibility((boolean)result ? View.VISIBLE : View.GONE);
                }
            }

            private Boolean hasMultipleItems() {
                Boolean result = null ;
                Cursor cursor = null;
                try {
                    cursor = GuideBrowserGeofenceFragment.this.getDatabase().queryDisplayOptions();
                    // Example: 2 rows give true and show the button, while 1 or 0 rows, or a null
                    // cursor, give false and hide it.
                    result = (cursor != null && cursor.getCount() > 1);
                } catch(Exception e) {
                    // the result stays null and the button is left as it is
                } finally {
                    if(cursor != null) {
                        // Closed in finally, so the cursor is released even when the count or the
                        // query throws.
                        cursor.close();
                    }
                }
                return result;
            }

        }.execute();
    }

    @Override
    public final CursorSource createQueryBuilder() {
        // The nearby query is built around the location captured in initData.
        return new NearbyCursorSource(this.location);
    }

    @Override
    final void onAddToTrip(final int poiId) {
// navigate to detail page
        GuideNavigator.getInstance().openHtmlPoi(getActivity(),GuideHtmlPoiBrowserGeofenceActivity.class);
        // The keyboard is hidden only while the search field is open.
        if (this.searchOpen) {
            AppUtils.hideKeyboardFromFocus(GuideBrowserGeofenceFragment.this.getActivity());
        }
    }

    @Override
    public final void onAddPoi() {

    }


    @Override
    public final void onClick(final View view) {
        try {
            if (view != null) {
                switch (view.getId()) {
                    case R.id.displayBtnLL: {
                        // Opens the subject toggle dialog in the child fragment manager, tagged
                        // with its class string; other ids fall to the base class, and any
                        // exception is logged rather than thrown.
                        SubjectToggleFragment.newInstance().show(GuideBrowserGeofenceFragment.this.getChildFragmentManager(), SubjectToggleFragment.class.toString());
                        break;
                    }
                    default:
                        super.onClick(view);
                        break;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    public final boolean getDateFormat() {
        // The adapter and the no-picture holder read this flag to pick the minimal row layout and
        // hide category and city area text.
        return AppPreferences.getInstance(GuideBrowserGeofenceFragment.this.getHostActivity()).isGuidesLoaded();
    }


    @Override
    public final void onSelectionChanged() {
        // Any selection change triggers a full data reload.
        reloadData();
    }

    public final boolean isTripSelectable() {
        return false;
    }

    @Override
    public final boolean onBackPressed() {
        // An open search takes the back press; otherwise the activity goes back.
        saveState(false);
        // Runs after saveState, so whatever is stored under the selection key is gone when this
        // method returns.
        imageLoader.remove(getSelectionKey());
        // Set before the search check, so the fragment is marked paused whether or not the back
        // press is consumed.
        paused = true;
        if (searchOpen) {
            closeSearch(true);
            return true;
        }
        return false;
    }
}
