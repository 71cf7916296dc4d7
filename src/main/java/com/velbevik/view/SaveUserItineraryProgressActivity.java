/*
 * Saves the main trip as the user's itinerary, with a progress screen. If the trip already has a
 * title, saving starts at once. Otherwise a name dialog opens, and its answer comes back through
 * onPageAction under request code 570139, which stores the name and then saves. onPageSelected
 * with the same code calls cancel2 instead. One background task checks the save status, and when
 * every task is done the access is recorded and a saved toast appears.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.BackgroundTask;
import com.velbevik.model.DayPlan;
import com.velbevik.storage.AuthService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.fragment.dialog.ItineraryNameDialog;
import com.reor_global.barbados.guide.R;

public class SaveUserItineraryProgressActivity extends AbstractMtripProgressActivity {
	AuthService authService;
	
    @Override
    public final void onLocationResult(int requestCode, int resultCode,
            Location location) {

    }

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        // The service must exist before saveItinerary runs, because both the start call and the
        // polling task use it.
        authService = new AuthService(getApplicationContext(), getDatabase(), getTripDataManager(), getLocationDataCache());
        if (!AppUtils.isBlankString(getDatabase().getMainTrip().title)) {
            saveItinerary();
        } else {
            ItineraryNameDialog.newInstance(getString(R.string.Name_your_itinerary_before_saving)).show(getSupportFragmentManager(), ItineraryNameDialog.class
                    .toString());
        }

    }
    
    private void saveItinerary() {
        // startSaving runs first. The queued task then sets its enabled flag to true only when
        // checkSaveStatus returns 1.
        authService.startSaving(this);
        addTask(new BackgroundTask("") {
            @Override
            public final void run() {
            	enabled = authService.checkSaveStatus(getApplicationContext()) == 1;
            }
        });
        startTasks();
    }
    
    @Override
    public final void onPageSelected (int requestCode, String tag) {
        if (requestCode == 570139) {
            cancel2();
        } else {
            super.onPageSelected(requestCode, tag);
        }
    }
    
    @Override
    public final void onPageAction(int requestCode, String name) {
        if (requestCode == 570139) {
            AttractionDao database = getDatabase();
            DayPlan dayPlan = database.getMainTrip();
            // The name is written only when it differs other than in letter case. The timestamp is
            // updated only if the database update reports success, and saving goes ahead in every
            // case.
            if (!name.equalsIgnoreCase(dayPlan.title)) {
                dayPlan.title = name;
                boolean savedStatus = database.updateTripName(name, dayPlan.dayNumber, dayPlan.endIndex);
                if (savedStatus) {
                    database.updateMainTripTimestamp();
                }
            }
            saveItinerary();
        } else {
            super.onPageAction(requestCode, name);
        }
    }    

    @Override
    public final CharSequence getMainTitle() {
        return getString(R.string.Please_wait______);
    }

    @Override
    protected final void onAllTasksFinished() {
		checkAccess ("Itinerary", "Save", "", true);
        // The toast is shown before the superclass's own end-of-tasks handling runs.
        MtripUtils.showStartToastResource(this, R.string.Your_Itinerary_has_been_saved);
        super.onAllTasksFinished();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (authService != null) {
            authService = null;
        }
    }
}
