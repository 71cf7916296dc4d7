/*
 * Shows the more panel's help list, rebuilds itself when request 35 comes back with RESULT_OK, and
 * sends the user to the more panel through GuideNavigator when a location check is required.
 * Location results are ignored.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

public class MorePanelHelpListActivity extends AbstractMtripActivity {

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 35) && (resultCode == Activity.RESULT_OK)) {
            recreateActivity();
        }
    }

    @Override
    public final void onLocationResult(final int requestCode, final int resultCode, final Location location) {

    }

    @Override
    public final void onLocationCheckRequired() {
        GuideNavigator.getInstance().openMorePanel(this);
    }

    @Override
    protected final void onSetup(final Bundle savedConfiguration) {
        super.onSetup(savedConfiguration);
        // The layout is set after super.onSetup, so the base setup runs before this layout's views
        // exist.
        setContentView(R.layout.more_panel_help_list_activity);
    }
}
