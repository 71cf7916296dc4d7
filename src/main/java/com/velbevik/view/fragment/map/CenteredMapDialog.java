/*
 * Opens a full-screen dialog that stacks three child fragments in one layout's containers: a
 * waiting-for-GPS view, an IntentMapFragment map and a download progress view. newInstance removes
 * any dialog still held under the same tag, packs the center coordinates and three boolean flags
 * into the arguments and shows the dialog. onViewCreated later hands that same argument Bundle to
 * the map child. Integer results that reach the dialog through onResult are passed on to the map
 * child found by its tag, while location results are ignored.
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

import com.velbevik.view.fragment.DownloadProgressViewFragment;
import com.velbevik.view.fragment.IntResultListener;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.dialog.LocationDialogFragment;
import com.reor_global.barbados.guide.R;

public class CenteredMapDialog extends LocationDialogFragment implements IntResultListener {

    public static CenteredMapDialog newInstance(FragmentManager manager, double lat, double lon) {

        //Check if already exist a Dialog on the fragment manager and remove it
        LoadingDialog.removeFragmentByTag(manager, CenteredMapDialog.class.toString());

        CenteredMapDialog frg = new CenteredMapDialog();
        frg.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        args.putDouble("center_latitude_key", lat);
        args.putDouble("center_longitude_key", lon);
        args.putBoolean("KY_IS_O_M", false);
        args.putBoolean("KY_IS_O_M_MM", true);
        args.putBoolean("KY_IS_O_M_MM_J", false);
        frg.setArguments(args);
        // The tag is the Class.toString() value, e.g. "class
        // com.velbevik.view.fragment.map.CenteredMapDialog", the same string removed above, so
        // calling newInstance twice leaves only the newer dialog.
        frg.show(manager, CenteredMapDialog.class.toString());
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container when container is non-null;
        // the layout must provide backBtn and the gps, map and dl fragment containers that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.locate_position_on_map_fragment, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CenteredMapDialog.this.dismiss();
            }
        });

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();

        // Each child is looked up by tag before being created, so when the child manager already
        // holds one, as after restoration, it is shown rather than added to its container a second
        // time.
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
            mapFragment = new IntentMapFragment();
            // Only a newly created map child gets the arguments; a reused one keeps what it
            // already had.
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

        // executePendingTransactions runs the commit synchronously, so all three children are
        // attached before onViewCreated returns and the by-tag lookup in onResult finds the map
        // child right away.
        transaction.commit();
        childFragmentManager.executePendingTransactions();
    }

    @Override
    public boolean isLocationEnabled() {
        return false;
    }

    @Override
    public void onResult(int result) {
        // Results are dropped when the map child is missing or is not an AbstractMapFragment.
        Fragment mapFrag = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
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
