/*
 * WaitingGPSFragment variant whose only change is returning the
 * gps_waiting_navigation_text_medium_green layout from getLayoutResId.
 */
package com.velbevik.view.fragment;

import com.reor_global.barbados.guide.R;

public final class MediumGreenGpsWaitingFragment extends WaitingGPSFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.gps_waiting_navigation_text_medium_green;
    }
}
