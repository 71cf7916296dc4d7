/*
 * Closes the soft keyboard whenever the country spinner is touched. Returning false leaves the
 * touch unconsumed, so the spinner still handles it and opens its list.
 */
package com.velbevik.view.fragment.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.velbevik.util.AppUtils;

final class HideKeyboardListener implements View.OnTouchListener {
    final RegisterGuideDialog owner;

    HideKeyboardListener(RegisterGuideDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        AppUtils.hideSoftInput(this.owner.getActivity(), this.owner.countrySpinner.getWindowToken());
        return false;
    }
}
