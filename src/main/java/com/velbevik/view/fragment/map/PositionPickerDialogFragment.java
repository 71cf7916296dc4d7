/*
 * Shows a full-screen dialog that lets the user pick a position on a map. newInstance removes any
 * earlier picker and shows a new one. onViewCreated adds a GPS waiting view, an OsmMapFragment2
 * map and a download progress view as children in one transaction. The set button hands the map's
 * centre to whichever parent fragment or activity implements OnPositionSelectedListener. Children
 * are found by tag, so ones restored by the fragment manager are shown instead of added again, and
 * onResult forwards request codes to the map child.
 */
package com.velbevik.view.fragment.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.fragment.DownloadProgressViewFragment;
import com.velbevik.view.fragment.IntResultListener;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.dialog.LoadingDialog;
import com.velbevik.view.fragment.dialog.LocationDialogFragment;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

public class PositionPickerDialogFragment extends LocationDialogFragment
        implements IntResultListener {

    public static PositionPickerDialogFragment newInstance(
            final FragmentManager fm) {
        // Any picker already shown under the same tag is removed first, so only one is on screen.
        // The tag is the class's toString(), e.g. "class
        // com.velbevik.view.fragment.map.PositionPickerDialogFragment".
        LoadingDialog.removeFragmentByTag(fm,
                PositionPickerDialogFragment.class.toString());
        PositionPickerDialogFragment mapDialogFragment = new PositionPickerDialogFragment();
        mapDialogFragment.setStyle(DialogFragment.STYLE_NORMAL,
                R.style.Theme_Mtrip_Dialog_FullScreen);
        // empty arguments, later handed on to the map fragment
        Bundle bundle = new Bundle();
        mapDialogFragment.setArguments(bundle);
        mapDialogFragment.show(fm,
                PositionPickerDialogFragment.class.toString());
        return mapDialogFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.get_position_from_map_fragment,
                container, false);
        return v;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button closes the dialog without reporting a position.
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A single transaction collects all three adds or shows and is committed at the end of the
        // method.
        android.support.v4.app.FragmentTransaction fragManager = getChildFragmentManager()
                .beginTransaction();
        android.support.v4.app.Fragment fragment = getChildFragmentManager()
                .findFragmentByTag(WaitingGPSFragment.class.toString());
        // A restored child keeps its instance; a new one is made only when the tag lookup fails.
        if (fragment == null) {
            fragment = new WaitingGPSFragment();
        }
        if (!fragment.isAdded()) {
            fragManager.add(R.id.gps_fragment_container, fragment,
                    WaitingGPSFragment.class.toString());
        } else {
            fragManager.show(fragment);
        }
        fragment = (AbstractMapFragment) getChildFragmentManager().findFragmentByTag(
                "CURRENT_FRAGMENT_MAP");
        if (fragment == null) {
            // Only a newly made map receives the dialog's arguments; a restored one keeps its own.
            fragment = new OsmMapFragment2();
            fragment.setArguments(getArguments());
        }
        if (!fragment.isAdded()) {
            fragManager.add(R.id.map_fragment_container, fragment,
                    "CURRENT_FRAGMENT_MAP");
        } else {
            fragManager.show(fragment);
        }
        view.findViewById(R.id.setBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is looked up again at tap time, since onViewCreated keeps no reference
                // to it.
                AbstractMapFragment f = (AbstractMapFragment) getChildFragmentManager()
                        .findFragmentByTag("CURRENT_FRAGMENT_MAP");
                a_2 p = f != null ? f.getCenter() : null;
                // When the map child is missing or returns no centre, nothing happens and the
                // dialog stays open.
                if (p != null) {
                    // The parent fragment is tried before the activity; if neither implements the
                    // listener, the dialog still closes without reporting.
                    if (getParentFragment() instanceof OnPositionSelectedListener) {
                        ((OnPositionSelectedListener) getParentFragment())
                                .onLatLngPicked(p.getLatitude(), p.getLongitude());
                    } else if (getActivity() instanceof OnPositionSelectedListener) {
                        ((OnPositionSelectedListener) getActivity())
                                .onLatLngPicked(p.getLatitude(), p.getLongitude());
                    }
                    dismiss();
                }
            }
        });

        fragment = getChildFragmentManager().findFragmentByTag(
                DownloadProgressViewFragment.class.toString());
        if (fragment == null) {
            fragment = new DownloadProgressViewFragment();
        }
        if (!fragment.isAdded()) {
            fragManager.add(R.id.dl_fragment_container,
                    fragment, DownloadProgressViewFragment.class.toString());
        } else {
            fragManager.show(fragment);
        }
        // commit() schedules the transaction instead of running it at once, so the children are
        // not yet attached when this method returns.
        fragManager.commit();
    }

    /**
     * Location results are ignored, and isLocationEnabled reports false for this dialog.
     */
    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {

    }

    @Override
    public final boolean isLocationEnabled() {
        return false;
    }

    @Override
    public final void onResult(int requestCode) {
        android.support.v4.app.Fragment fragment = getChildFragmentManager()
                .findFragmentByTag("CURRENT_FRAGMENT_MAP");
        // Only a map child that is an AbstractMapFragment receives the forwarded request code.
        if (fragment != null && fragment instanceof AbstractMapFragment) {
            ((AbstractMapFragment) fragment).onResult(requestCode);
        }
    }
}
