/*
 * Loads the main trip in the background, hands it to the hosting activity or pager fragment, and
 * asks PoiDetailFragment.resolveAddToTrip for a result code. resolveAddToTrip may already write or
 * delete visits on this background thread, so some codes report a change that is already done. On
 * the UI thread the code picks the next step. 10 opens the add-to-trip dialog, 11 asks whether to
 * add a closed poi, 12 says a trip is needed, 14 reloads guide data and 144 asks for accommodation
 * dates. Any other code, such as -1, shows nothing. Progress id 95 is opened before the work and
 * closed after it.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velbevik.GuideNavigator;
import com.velbevik.model.DayPlan;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.dialog.AddToAccoDateDialog;
import com.velbevik.view.fragment.dialog.AddToTripDialogFragment;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.poi.PoiPagerFragment;
import com.reor_global.barbados.guide.R;

final class AddToTripTask extends AsyncTask<Void, Object, Integer> {
    final PoiDetailFragment owner;

    AddToTripTask(PoiDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    protected  Integer doInBackground(Void ... params) {
        DayPlan mainTrip = owner.getDao().getMainTrip();
        // At most one receiver gets the trip. An AbstractGuideHtmlPoiActivity host takes
        // precedence over a PoiPagerFragment parent, and with neither the trip is used only for
        // the result code.
        if (owner.getActivity() instanceof AbstractGuideHtmlPoiActivity) {
            ((AbstractGuideHtmlPoiActivity)(owner.getActivity())).setTripSettings(mainTrip);
        } else if(owner.getParentFragment() instanceof PoiPagerFragment) {
            ((PoiPagerFragment) owner.getParentFragment()).setModel(mainTrip);
        }
        // This runs off the UI thread, so any dao writes done inside resolveAddToTrip or
        // addPoiToTrip happen here, not on the UI thread.
        return owner.resolveAddToTrip(mainTrip);
    }

    @Override
    protected void onPreExecute() {
        // The same id, 95, must be passed to endProgress in onPostExecute to close this indicator.
        owner.startProgress(95);
    }

    @Override
    protected void onPostExecute(Integer addToTrip) {
        // When the activity is gone, endProgress is skipped along with the dialogs.
        if (!owner.isActivityGone()) {
            owner.endProgress(95);
            // resolveAddToTrip returns a primitive int, so unboxing here never meets null. A code
            // without a case, such as -1 from addPoiToTrip, ends with no UI, because that method
            // already posted its toggle update.
            switch (addToTrip) {
                case 10: {
                    GuideNavigator.getInstance();
                    int poiId = owner.poi.dbId;
                    Fragment fragment = owner;
                    AppPreferences prefs = AppPreferences.getInstance(fragment.getActivity().getApplicationContext());
                    String name = AddToTripDialogFragment.class.getName();
                    SessionUtils.init(fragment.getActivity().getApplicationContext());
                    // The poi id reaches AddToTripDialogFragment through preferences, under a key
                    // of "id_poi_key_of_br_", the dialog's class name, "_" and the current session
                    // id. Any reader must build the same key.
                    prefs.setInt("id_poi_key_of_br_" + name + "_" + SessionUtils.getSessionId(), poiId);
                    AddToTripDialogFragment.showDialog(fragment.getChildFragmentManager());
                    break;
                }
                case 11:
                    // Passes 42 as the dialog's code. PoiDetailFragment.onPageAction handles
                    // action 42 by adding the visit without the opening-hours check.
                    AlertDialogFragment.showDialogWithData(
                            owner.getChildFragmentManager(),
                            owner.getString(R.string.Cancel),
                            owner.getString(R.string.OK),
                            owner.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                            42, null);
                    break;
                case 12: {
                    GuideNavigator.getInstance();
                    FragmentManager childFragmentManager = owner.getChildFragmentManager();
                    // Code 12 comes from resolveAddToTrip when there is no main trip or its date
                    // range is not valid.
                    new TripRequiredDialogFragment().show(childFragmentManager, TripRequiredDialogFragment.class.toString());
                    break;
                }
                case 14:
                    // Code 14 follows an accommodation change made in addPoiToTrip. The guide data
                    // is reloaded with the fragment's dao.
                    GuideNavigator.getInstance().loadDataAsync(owner.getActivity(), owner.getDao());
                    break;
                case 144: {
                    GuideNavigator.getInstance();
                    int poiId = owner.poi.dbId;
                    // Unlike the other dialogs, this one goes on the activity's fragment manager
                    // rather than the fragment's child manager.
                    AddToAccoDateDialog.display(owner.getActivity().getSupportFragmentManager(), poiId);
                    break;
                }
            }
        }
    }


}
