/*
 * Main journal screen: it hosts the journal list fragment and offers ways to add entries. A choice
 * in the option dialog opens a subject or note dialog, or starts the camera or gallery. An image
 * that comes back goes to CreateJournalTask, which saves it and calls back into openJournal or
 * openDefaultView. Entry changes reported through onEntryChanged also go to openJournal, which
 * records the active journal id before navigating. "PREF_IS_NEW_JOURNAL" is set true on each add
 * path and cleared only when an existing journal is opened.
 */
package com.velbevik.view.journal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.browse.GuideBrowserCheckInListActivityNew;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.GuideTripJournalMainFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.VisibilityListener;
import com.velbevik.view.fragment.dialog.OptionSelectListener;
import com.velbevik.view.fragment.dialog.SubjectDialog;
import com.velbevik.view.fragment.dialog.SubjectSelectListener;
import com.velbevik.view.fragment.journal.JournalEntryListener;
import com.velbevik.view.fragment.journal.JournalNoteDialog;
import com.reor_global.barbados.guide.R;

import java.io.File;

public class GuideTripJournalMainActivity
extends AbstractMtripActivity
implements SubjectSelectListener,
OptionSelectListener,
JournalEntryListener,
VisibilityListener {
    /**
     * List fragment found in onSetup and read by CreateJournalTask and AddJournalClickListener. It
     * is null after onDestroy, which is why the task checks it.
     */
    GuideTripJournalMainFragment journalFragment;
    private View addJournalButton;
    private View topBanner;

    @Override
    public final boolean shouldRegisterLocalReceiver() {
        return false;
    }

    @Override
    protected final ImageLoader createUiComponent() {
        // The loader is created once and then reused, with its empty view hidden.
        if (this.uiComponent == null) {
            this.uiComponent = new ImageLoader();
            this.uiComponent.setEmptyVisibility(View.GONE);
        }
        return this.uiComponent;
    }

    @Override
    public final void onLocationCheckRequired() {
        GuideNavigator.getInstance().openExploration(this);
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping these references means a task that finishes after destruction sees a null
        // fragment, not one from a destroyed screen.
        this.journalFragment = null;
        this.topBanner = null;
        this.addJournalButton = null;
    }

    @Override
    protected final void onSetup(Bundle bundle) {
        super.onSetup(bundle);
        this.setContentView(R.layout.guide_trip_journal_main_activity_alternative);
        this.topBanner = findViewById(R.id.topBanner);
        this.addJournalButton = this.findViewById(R.id.addNewJournalBtn);
        this.addJournalButton.setOnClickListener(new AddJournalClickListener(this));
        ((ToolBarFragment)this.getSupportFragmentManager().findFragmentById(R.id.toolbarFragment)).highlightTab(R.id.shareRL);
        // The fragment is declared in the layout, so it can be found only after setContentView has
        // run.
        this.journalFragment = (GuideTripJournalMainFragment)this.getSupportFragmentManager().findFragmentById(R.id.guideTripJournalMainFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result does nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 81: {
                    // Image picked from the gallery
                    if (data != null) {
                        // The flag is set only when the gallery returned data; an empty result
                        // leaves preferences as they were.
                        AppPreferences.getInstance(this.getApplicationContext()).setBoolean("PREF_IS_NEW_JOURNAL", true);
                        this.importImage(data.getData());
                    }
                    break;
                }
                case 84: {
                    // Image taken with the camera
                    AppPreferences.getInstance(this.getApplicationContext()).setBoolean("PREF_IS_NEW_JOURNAL", true);
                    // The photo path comes from settings under "C_IMAGE_FILE_NAME_", not from the
                    // result intent, which this branch never reads.
                    String imagePath = this.settings.getPref("C_IMAGE_FILE_NAME_");
                    this.importImage(Uri.fromFile(new File(imagePath)));
                    break;
                }
                default: {
                    // Any other successful result just refreshes the list, if the fragment still
                    // exists.
                    if (this.journalFragment != null) {
                        this.journalFragment.reloadLoader();
                    }
                    break;
                }
            }
        }
    }

    private void importImage(Uri uri) {
        // The save runs off the main thread; this returns at once and the task reports back in
        // onPostExecute.
        new CreateJournalTask(this, uri).execute(new Void[0]);
    }

    void openJournal(int journalId) {
        // A groupId of 0 or less has no journal to activate, so the default view opens and
        // preferences stay as they are.
        if (journalId <= 0) {
            this.openDefaultView();
        } else {
            // The active id is stored before navigating, so it is in place when the journal screen
            // opens.
            AppPreferences.getInstance(this.getApplicationContext()).setBoolean("PREF_IS_NEW_JOURNAL", false);
            this.getTripDataManager().setActiveJournalId(journalId);
            GuideNavigator.getInstance().openJournal(this, true);
        }
    }

    /**
     * With no entry to open, the journal screen opens on its own current state.
     */
    final void openDefaultView() {
        GuideNavigator.getInstance().openJournal(this, true);
    }

    @Override
    public final void setEditable(boolean visibility) {
        if (this.topBanner != null) {
            this.topBanner.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onItemSelected(int requestId, int selectedId) {
        // Only requestId 1044 is handled. The new-journal flag is set for every selectedId under
        // it, even one that matches no case.
        if (requestId == 1044) {
            AppPreferences.getInstance(this.getApplicationContext()).setBoolean("PREF_IS_NEW_JOURNAL", true);
            switch (selectedId) {
                case 12111111: {
                    SubjectDialog.showDialog(this.getSupportFragmentManager());
                    break;
                }
                case 12111114: {
                    GuideNavigator.getInstance();
                    GuideNavigator.takePicture(this);
                    break;
                }
                case 12111113: {
                    GuideNavigator.getInstance();
                    GuideNavigator.pickImageFromGallery(this);
                    break;
                }
                case 12111112: {
                    JournalNoteDialog.showDialog(this.getSupportFragmentManager());
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is checked for null and length because Android can deliver an empty array
        // when the request is interrupted. Only a granted request 12 starts the camera; everything
        // else goes to super.
        if (requestCode == 12 && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GuideNavigator.getInstance();
            GuideNavigator.takePicture(this);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onItemSelected(int subjectId) {
        if (!this.isFinishing()) {
            AppPreferences appPreferences = this.settings;
            // The subject is stored under a key of the form KY_CURRENT_SUBJECT_ + class name + _ +
            // session id, scoped to the check-in list class and the current session. initSession
            // is called before getSessionId.
            String name = GuideBrowserCheckInListActivityNew.class.getName();
            SessionUtils.initSession(this.getApplicationContext());
            appPreferences.setInt("KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionId(), subjectId);
            GuideNavigator.getInstance().openCheckInList(this);
        }
    }

    @Override
    public final void onEntryChanged(int groupId, long entryId) {
        // The entryId is not used; only the group is opened.
        this.openJournal(groupId);
    }
}
