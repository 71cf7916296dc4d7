package com.velbevik.view.fragment.dialog;

import android.view.MotionEvent;
import android.view.View;

final class VoyageDetailDialog$7 implements View.OnTouchListener {

    final VoyageDetailDialog dialog;

    VoyageDetailDialog$7(VoyageDetailDialog owner) {
        dialog = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch, so nothing beneath this view receives it.
        return true;
    }
}
