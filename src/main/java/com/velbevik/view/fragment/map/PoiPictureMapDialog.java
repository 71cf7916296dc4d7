/*
 * Opens a full-screen dialog that stacks a waiting-for-GPS view, a TripJournalMapFragment map and
 * a download progress view in one layout's three containers. newInstance removes any dialog still
 * under this class's tag and stores the POI id, picture id, route type value, is_picture flag and
 * picture index as arguments before showing the dialog. The map child later receives that same
 * Bundle. onResult forwards integer results to the map child found by tag, and location results
 * are ignored.
 */
package com.velbevik.view.fragment.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.enums.RouteType;
import com.velbevik.view.fragment.DownloadProgressViewFragment;
import com.velbevik.view.fragment.IntResultListener;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.dialog.LocationDialogFragment;
import com.reor_global.barbados.guide.R;

public class PoiPictureMapDialog extends LocationDialogFragment implements IntResultListener {

    public static PoiPictureMapDialog newInstance(FragmentManager manager, int poi, int picture,
                                                  RouteType routeType, boolean isPicture, int indexOfPicture) {

        //Check if already exist a Dialog on the fragment manager and remove it
        LoadingDialog.removeFragmentByTag(manager, PoiPictureMapDialog.class.toString());

        PoiPictureMapDialog frg = new PoiPictureMapDialog();
        frg.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        args.putInt("ID_POI_KEY", poi);
        args.putInt("ID_PICTURE", picture);
        // routeType must be non-null, since its value field is read without a check.
        args.putInt("com.velbevik.map.mode", routeType.value);
        args.putBoolean("is_picture", isPicture);
        args.putInt("c_s_picture", indexOfPicture);
        frg.setArguments(args);
        // The tag is the Class.toString() value, e.g. "class
        // com.velbevik.view.fragment.map.PoiPictureMapDialog", the same string removed above, so
        // repeated calls keep a single dialog.
        frg.show(manager, PoiPictureMapDialog.class.toString());
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Attaches the layout to container when container is non-null; the layout must provide
        // backBtn and the gps, map and dl fragment containers used in onViewCreated.
        return inflater.inflate(R.layout.locate_position_on_map_fragment, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PoiPictureMapDialog.this.dismiss();
            }
        });

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();

        // Each child is looked up by tag before being created, so when the child manager already
        // holds one, as after restoration, it is shown rather than added twice.
        Fragment gpsView = childFragmentManager.findFragmentByTag(WaitingGPSFragment.class.toString());

        if (gpsView == null)
            gpsView = new WaitingGPSFragment();

        if (gpsView.isAdded()) {
            transaction.show(gpsView);
        } else {
            transaction.add(R.id.gps_fragment_container, gpsView, WaitingGPSFragment.class.toString());
        }

        Fragment mapFragment = childFragmentManager.findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (null == mapFragment) {
            mapFragment = new TripJournalMapFragment();
            // A reused map child keeps its own arguments; only a new one receives this dialog's
            // Bundle.
            mapFragment.setArguments(getArguments());
        }

        if (mapFragment.isAdded()) {
            transaction.show(mapFragment);
        } else {
            transaction.add(R.id.map_fragment_container, mapFragment, "CURRENT_FRAGMENT_MAP");
        }

        Fragment progressBar = childFragmentManager.findFragmentByTag(DownloadProgressViewFragment.class.toString());

        if (progressBar == null)
            progressBar = new DownloadProgressViewFragment();

        if (progressBar.isAdded()) {
            transaction.show(progressBar);
        } else {
            transaction.add(R.id.dl_fragment_container, progressBar, DownloadProgressViewFragment.class.toString());
        }

        transaction.commit();
        // Runs the transaction now so the children exist on return and the by-tag lookup in
        // onResult can find them.
        childFragmentManager.executePendingTransactions();
    }

    @Override
    public boolean isLocationEnabled() {
        return false;
    }

    @Override
    public void onResult(int result) {
        Fragment mapFrag = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        // Results are dropped when no map child exists or it is not an AbstractMapFragment.
        if (mapFrag != null && mapFrag instanceof AbstractMapFragment)
            ((AbstractMapFragment) mapFrag).onResult(result);
    }

    /**
     * Location callbacks are ignored; isLocationEnabled above also reports false.
     */
    @Override
    public void onLocationResult(int requestcode, int resultCode,
                                 Location location) {
    }
}
