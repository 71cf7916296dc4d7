/*
 * Dismisses the owning dialog on click after reading its arguments; an exception during that read
 * is logged first.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.view.View;

import com.velbevik.util.AppUtils;

final class VoyageBackClickListener implements View.OnClickListener {

    final VoyageDetailDialog dialog;

    VoyageBackClickListener(VoyageDetailDialog owner) {
        dialog = owner;
    }

    @Override
    public final void onClick(View view) {
        try {
            Bundle bundle = dialog.getArguments();
            if (bundle != null) {
                bundle.getBoolean("from_edit");
            }
        } catch (Exception exception) {
            AppUtils.logException(exception, false);
            return;
        } finally {
            // The finally block makes the dismissal run on every path, including the early return
            // from the catch.
            dialog.dismiss();
        }
    }
}
