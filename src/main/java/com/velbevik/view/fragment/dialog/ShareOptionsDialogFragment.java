/*
 * Share menu dialog listing location sharing and, when the default guide has a footer, itinerary
 * sharing. loadData builds the option list, and buildAdapter wraps it in a ShareOptionsAdapter.
 * The row holders call back into shareLocation or start an ItineraryShareTask with this fragment.
 * Location sharing sends a known fix at once, or requests one and finishes in onLocationResult.
 */
package com.velbevik.view.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;

import com.velbevik.model.MenuConfig;
import com.velbevik.util.AppUtils;
import com.velbevik.util.HtmlUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Locale;

public class ShareOptionsDialogFragment extends
        RecyclerLoaderDialogFragment {

    @Override
    protected final RecyclerView.Adapter buildAdapter(Object data) {
        // The data must be the ArrayList produced by buildShareOptions; the cast is unchecked.
        @SuppressWarnings("unchecked")
        ArrayList<ShareOption> shareOptions = (ArrayList<ShareOption>) data;
        return new ShareOptionsAdapter(this, shareOptions);
    }


    @Override
    protected final Object loadData() {
        return buildShareOptions();
    }

  
    
	@Override
	public final boolean isLocationEnabled() {
		// Reports location as used, since shareLocation may call startLocationService.
		return true;
	}

	public static void showShareOptions (FragmentManager fragmentManager
            ) {

        // Drops any dialog already under the class-name tag before showing a new one with empty
        // arguments.
        LoadingDialog.removeFragmentByTag(fragmentManager,
                ShareOptionsDialogFragment.class.toString());

        ShareOptionsDialogFragment frag = new ShareOptionsDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        frag.show(fragmentManager,
                ShareOptionsDialogFragment.class.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private ArrayList<ShareOption> buildShareOptions() {
        ArrayList<ShareOption> items = new ArrayList<ShareOption>();
        // The location row is always added first; if reading the guide config throws, the
        // exception is logged and the list holds only that row. Example: a default guide with
        // footer "x" gives two rows, and a blank or missing footer gives one.
        try {
            items.add(new ShareOption(
                    "LOC_TYPE",
                    getString(R.string.Share_your_location)));
            MenuConfig menuConfig = getDaoV().getDefaultGuideName();
            if (menuConfig != null
                    && !AppUtils.isBlankString(menuConfig.footer)) {
                items.add(new ShareOption(
                        "SHARE_TYPE",
                        getString(R.string.Share_your_itinerary_page)));
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return items;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the adapter on loader reset, unless the view or the activity is already gone.
        if (recyclerView != null && !isActivityGone()) {
            recyclerView.setAdapter((RecyclerView.Adapter) null);
        }
    }

    @Override
    public final void onLocationResult(int requestCode,
            int resultCode, Location location) {
        super.onLocationResult(requestCode, resultCode, location);
        // 4930 is the code shareLocation passes to startLocationService; LocationReceiver hands it
        // over as the second argument. A match that carries a location re-enters shareLocation,
        // which then shares.
        if (resultCode == 4930
                && location != null) {
            shareLocation(location);
        }
    }

    @SuppressLint("DefaultLocale")
    void shareLocation(Location location) {
        try {
            // %f with Locale.US prints six decimals with a dot whatever the device locale, so a
            // latitude of 48.5 becomes 48.500000. The text is HTML and passes through fromHtml
            // before sending.
            if (location != null) {

                String stringToShare = getActivity()
                        .getApplicationContext()
                        .getString(
                                R.string.My_current_location_tow_points_)
                        + "<br>"
                        + HtmlUtils.anchor(String
                                .format(Locale.US, "https://maps.google.com/maps?q=loc:%f+%f",
                                        location.getLatitude(),
                                        location.getLongitude()));
                Intent shareIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/html");
                shareIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        AppUtils.fromHtml(stringToShare));
                getActivity().startActivity(shareIntent);
                // Dismissal follows a successful startActivity; if anything throws, it is logged
                // and the dialog stays open.
                dismiss();
            } else {
                // With no fix yet, request one rather than share.
                startLocationService(4930,
                        true);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }
}
