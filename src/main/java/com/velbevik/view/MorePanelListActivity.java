/*
 * Shows the more panel with a user profile fragment and a profile stats fragment, and highlights
 * the more tab in the toolbar. Results from started activities decide what happens next: one
 * result code leads to the splash screen finish, and others rebuild the activity. A required
 * location check opens a trip journal entry through GuideNavigator.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.velbevik.GuideNavigator;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.UserProfileFragment;
import com.velbevik.view.fragment.UserProfileStatsFragment;
import com.reor_global.barbados.guide.R;

public class MorePanelListActivity extends AbstractFacebookActivity {

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 35 with result 334111 leaves for the splash screen. Request 35 recreates the
        // activity only on RESULT_OK. Request 54 recreates it for any result code, and other
        // results of 35 are ignored.
        if ((requestCode == 35) && (resultCode == 334111)) {
            final GuideNavigator currentInstance = GuideNavigator.getInstance();
            currentInstance.openSplashScreenFinish(this);
        } else if (((requestCode == 35) && (resultCode == Activity.RESULT_OK))
                || (requestCode == 54)) {
            recreateActivity();
        }
    }

    @Override
    public final void onLocationResult(final int requestCode, final int resultCode, final Location location) {

    }

    @Override
    public final void onLocationCheckRequired() {
        final GuideNavigator currentInstance = GuideNavigator.getInstance();
        currentInstance.openTripJournalEntry(this);
    }

    @Override
    protected final void onSetup(final Bundle savedConfiguration) {
        super.onSetup(savedConfiguration);
        setContentView(R.layout.more_panel_list_activity);

        // Two separate transactions, each committed on its own, add the fragments into container
        // views from the layout set just above, so that layout must be in place first.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, new UserProfileFragment());
        transaction.commit();

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container_stats, new UserProfileStatsFragment());
        transaction.commit();

        // The cast and highlightTab call assume the layout declares a ToolBarFragment with this
        // id; if it is not found, the call throws NullPointerException.
        final ToolBarFragment toolbarFragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
        toolbarFragment.highlightTab(R.id.moreRL);
    }
}
