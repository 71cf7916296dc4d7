/*
 * Screen where the user sets up an automatic itinerary: dates, accommodation, favorites options,
 * visit intensity and category preferences. onSetup wires the views from stored preferences and
 * starts TripSummaryTask to fill dates, accommodation and favorites state; loader 0 fills the
 * category list. The launch button shows a wait dialog and runs GenerateItineraryRunnable on a new
 * thread, which posts onCalculatedRunnable back to the UI thread. Closing the wait dialog sets
 * ItineraryBuilder.cancelled so that result is ignored. Package-private fields are read and
 * written by the helper classes, some of them from background threads.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.itinerary.ItineraryBuilder;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.CheckedListener;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.fragment.dialog.CategoryDialog;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.velbevik.view.fragment.dialog.StartingPointDialogFragment;
import com.velbevik.view.fragment.dialog.StartingPointListener;
import com.velbevik.view.fragment.map.OnPositionSelectedListener;
import com.velbevik.view.fragment.map.PositionPickerDialogFragment;
import com.reor_global.barbados.guide.R;

/**
 * Serves as its own loader callback, click handler, switch listener and dialog listener,
 * dispatching by view id, dialog id or request code.
 */
public class TripGeniusActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, CheckedListener, CategoryListener, StartingPointListener, ListItemSelectionListener, OnPositionSelectedListener {
    // Splits the bar's range into thirds: low, middle, high.
    static void updateIntensityLabel(TextView label, int progress, int max) {
        // Integer division: with max 100, third is 33, so 0..33 is low, 34..66 middle and 67..100
        // high.
        int third = max / 3;
        if(progress <= third) {
            label.setText(R.string.low);
        } else if(progress >= third && progress <= third * 2) {
            label.setText(R.string.middle);
        } else {
            label.setText(R.string.high);
        }
    }

    /**
     * Null after onDestroy; the loader callbacks check it before setting an adapter.
     */
    private LinearListView categoriesList;
    /**
     * Created once in onSetup and started on a fresh Thread for each launch.
     */
    private Runnable generateRunnable;
    /**
     * Read by the generator thread for start and end millis, and by TripSummaryTask to preset the
     * dates.
     */
    TowDateFragment dateFragment;
    /**
     * Written by TripSummaryTask on its background thread; it enables or disables the
     * only-favorites switch.
     */
    boolean hasFavorites;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        // Results that arrive after finish or destroy are dropped; a null cursor clears the list.
        if(!this.isFinishing()) {
            if(this.categoriesList != null) {
                if(cursor == null) {
                    this.categoriesList.setAdapter(null);
                } else {
                    this.categoriesList.setAdapter(new TripGeniusAdapter(this, cursor));
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the launch button is wired in onSetup; the starting-point button is hidden there.
        switch(view.getId()) {
            case R.id.selectedStartingPointBtn:
                StartingPointDialogFragment.show4(this.getSupportFragmentManager());
                break;
            case R.id.launchBtn:
                if(!this.showUpgradeDialog()) {
                    GuideNavigator.getInstance();
                    // The last argument is the dialog id that onPageClosed and onPageAction match
                    // to cancel the run.
                    GuideNavigator.showTextDialog(this.getSupportFragmentManager(), this.getString(R.string.Cancel), this.getString(R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary), R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary);
                    (new Thread(this.generateRunnable)).start();
                }
            default:
        }
    }

    @Override
    public final void onPageClosed(int id) {
        super.onPageClosed(id);
        // Sets the shared static flag that ItineraryCalculatedRunnable checks before acting on the
        // result.
        if(id == R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary) {
            ItineraryBuilder.cancelled = true;
        }

    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {
    }

    @Override
    public final void onLocationCheckRequired() {
        // Without a location check the screen closes with RESULT_CANCELED.
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    @Override
    public final void onPageAction(int id, String value) {
        super.onPageAction(id, value);
        // Same cancel as onPageClosed, for an action taken on the wait dialog.
        if(id == R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary) {
            ItineraryBuilder.cancelled = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loader 0 is destroyed and view and runnable references are dropped; the async callbacks
        // check isFinishing or null before touching them.
        this.getSupportLoaderManager().destroyLoader(0);
        this.dateFragment = null;
        this.generateRunnable = null;
        this.categoriesList = null;
        this.separatorView = null;
        this.onCalculatedRunnable = null;
        this.favoriteSeparatorView = null;
        this.favoriteTypeView = null;
        this.accommodationText = null;
        this.onlyFavoritesSwitch = null;
        this.onlyFavoritesHelper = null;
        this.startPointText = null;
        this.startLocation = null;
    }

    @Override
    protected final void onSetup(Bundle bundle) {
        // Used only as the fallback state of the overwrite switch.
        boolean defaultChecked = true;
        super.onSetup(bundle);
        this.setContentView(R.layout.trip_genius_activity);
        this.getDatabase();
        // Created before the launch button gets its listener, so onClick always has a runnable to
        // start.
        this.generateRunnable = new GenerateItineraryRunnable(this);
        this.separatorView = this.findViewById(R.id.separatorLL);
        this.favoriteSeparatorView = this.findViewById(R.id.separatorLLFav);
        this.favoriteTypeView = this.findViewById(R.id.favoriteTypeLL);
        View view = this.findViewById(R.id.launchBtn);
        view.setOnClickListener(this);
        this.categoriesList = (LinearListView)this.findViewById(R.id.categoriesPrefLV);
        this.accommodationText = (TextView)this.findViewById(R.id.selectedAccommodationTV);
        this.dateFragment = (TowDateFragment)this.getSupportFragmentManager().findFragmentById(R.id.dateFragment);
        AppPreferences preferences = AppPreferences.getInstance(this.getApplicationContext());
        boolean state;
        // Accommodation views stay only when either accommodation option is enabled in the app
        // preferences.
        if(preferences.accommodationEnabled || preferences.privateAccommodationEnabled) {
            state = true;
        } else {
            state = false;
        }

        this.hasAccommodation = state;
        if(!this.hasAccommodation) {
            this.hideAccommodationViews();
        } else {
            view = this.findViewById(R.id.selectedAccommodationBtn);
            view.setOnClickListener(new AccommodationClickListener(this));
        }

        // onlyFavorites still holds its field default here.
        // The summary task started below loads the stored value.
        this.categoriesList.setVisibility(this.onlyFavorites?View.GONE:View.VISIBLE);
        this.favoriteSeparatorView.setVisibility(this.onlyFavorites?View.GONE:View.VISIBLE);
        this.favoriteTypeView.setVisibility(this.onlyFavorites?View.GONE:View.VISIBLE);
        SwitchButton favoriteSwitch = (SwitchButton)this.findViewById(R.id.favoriteSB);
        Context context = this.getApplicationContext();
        // The switch is on only when the stored value is exactly 1, which is also the default.
        if(AppPreferences.getInt(context, "U_DO_INCLUDE_FAVORITES", 1) != 1) {
            state = false;
        } else {
            state = true;
        }

        favoriteSwitch.setChecked(state);
        favoriteSwitch.setOnCheckedChangeListener(this);
        SwitchButton overwriteSwitch = (SwitchButton)this.findViewById(R.id.overwriteVisitSB);
        context = this.getApplicationContext();
        // Same rule for the regenerate preference, which onCheckedChanged stores as 1 or 0.
        if(AppPreferences.getInt(context, "U_DO_REGENERATE", 1) != 1) {
            state = false;
        } else {
            state = defaultChecked;
        }

        overwriteSwitch.setChecked(state);
        overwriteSwitch.setOnCheckedChangeListener(this);
        // Its checked and enabled state is set later by TripSummaryTask, once favorites are known.
        this.onlyFavoritesSwitch = (SwitchButton)this.findViewById(R.id.onlyUsedFavorite);
        this.onlyFavoritesSwitch.setOnCheckedChangeListener(this);
        this.onlyFavoritesHelper = this.findViewById(R.id.helperOnlyUseFav);
        // The starting-point button and its separator are always hidden here.
        view = this.findViewById(R.id.selectedStartingPointBtn);
        view.setVisibility(View.GONE);
        view = this.findViewById(R.id.separatorLLStartingPoinTrue);
        view.setVisibility(View.GONE);
        TextView intensityLabel = (TextView)this.findViewById(R.id.visitIntensityValueTV);
        // Fallback minimum when the resource string is not a parseable number.
        double minIntensity = 0.85D;

        try {
            minIntensity = Double.valueOf(this.getString(R.string.mtrip_min_do_intensity)).doubleValue();
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        context = this.getApplicationContext();
        // Stored intensity, 1.0 when never set.
        float intensity = AppPreferences.getFloat(context, "U_DO_INTENSITY", 1F);
        // Example: stored 1.0 with minimum 0.85 gives (int)(0.15 × 120) = 18; an intensity under
        // the minimum gives a negative value, which ProgressBar clamps to 0.
        SeekBar intensityBar = (SeekBar)this.findViewById(R.id.visitIntensitySB);
        // The bar holds the intensity above the minimum, 120 steps per unit.
        intensityBar.setProgress((int)(((double)intensity - minIntensity) * 120.0D));
        int max = intensityBar.getMax();
        // The label is set once here because the listener is attached after setProgress and reacts
        // only to later changes.
        updateIntensityLabel(intensityLabel, intensityBar.getProgress(), max);
        intensityBar.setOnSeekBarChangeListener(new GeniusIntensitySeekListener(this, intensityLabel, max, minIntensity));
        (new TripSummaryTask(this)).execute(new Void[0]);
        // Started after the summary task; the category list fills independently through loader 0.
        this.getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Initialised at construction, before onSetup, so it exists when the generator thread posts
     * it.
     */
    Runnable onCalculatedRunnable = new ItineraryCalculatedRunnable(this);
    private View separatorView;
    private View favoriteSeparatorView;
    private View favoriteTypeView;
    /**
     * True when either accommodation option is enabled; TripSummaryTask reads it to decide whether
     * to fill the accommodation text.
     */
    boolean hasAccommodation;
    /**
     * False until TripSummaryTask sets it from KY_IS_ONLY_FAV and the presence of favorites; the
     * switch handler updates it afterwards. The generator reads it to choose value 2.
     */
    boolean onlyFavorites;
    TextView accommodationText;
    private TextView startPointText;
    SwitchButton onlyFavoritesSwitch;
    /**
     * Cleared when the accommodation is chosen as the start or when a map pick begins; set by a
     * current-location or map pick. The generator uses it only when it is non-null.
     */
    Location startLocation;
    View onlyFavoritesHelper;

    /**
     * Hides the accommodation button and its separator; TripSummaryTask also calls it once an
     * accommodation name is shown.
     */
    final void hideAccommodationViews() {
        this.findViewById(R.id.separatorLLAccoTrue).setVisibility(View.GONE);
        this.findViewById(R.id.selectedAccommodationBtn).setVisibility(View.GONE);
    }

    @Override
    public final void onCategorySelected(int type, int requestCode) {
        GuideNavigator.getInstance();
        // Shows the selection dialog for the chosen category type and passes the request code
        // through.
        GuideNavigator.showSelectionDialog(-1, type, requestCode, R.string.Private_Place, this.getSupportFragmentManager());
    }

    @Override
    public final void onItemSelected(int dialogId, int itemId) {
        // Dialog 1040 offers the accommodation choices. Items 900000 and 12111111 check the
        // database first, 12111112 opens the category dialog with request 900000, and 12111113
        // launches the flow with 900001.
        if(dialogId == 1040) {
            switch(itemId) {
                case 900000:
                case 12111111:
                    (new AccommodationCheckTask(this)).execute(new Void[0]);
                    return;
                case 12111112:
                    CategoryDialog.show2(this.getSupportFragmentManager(), 900000);
                    return;
                case 12111113:
                    PdfLauncher.launch(900001, this, false, AccommodationType.ACCOMODATION_GENIUS);
                default:
            }
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every loader id gets the category loader; only id 0 is initialised.
        return new CategoryPreferenceLoader(this, this);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter so the list no longer refers to the released cursor.
        if(this.categoriesList != null) {
            this.categoriesList.setAdapter(null);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if(button != null) {
            switch(button.getId()) {
                // Stored as 1 when on and 0 when off; the generator reads it unless only-favorites
                // mode is on.
                case R.id.favoriteSB:
                    Context favoriteContext = this.getApplicationContext();
                    int includeFavorites;
                    if(isChecked) {
                        includeFavorites = 1;
                    } else {
                        includeFavorites = 0;
                    }

                    AppPreferences.setInt(favoriteContext, "U_DO_INCLUDE_FAVORITES", includeFavorites);
                    return;
                case R.id.overwriteVisitSB:
                    Context regenerateContext = this.getApplicationContext();
                    int regenerate;
                    if(isChecked) {
                        regenerate = 1;
                    } else {
                        regenerate = 0;
                    }

                    AppPreferences.setInt(regenerateContext, "U_DO_REGENERATE", regenerate);
                    return;
                case R.id.onlyUsedFavorite:
                    // Only-favorites hides the separators, the favorite type row and the category
                    // list. It stores the choice under KY_IS_ONLY_FAV for TripSummaryTask and sets
                    // the field the generator reads.
                    this.separatorView.setVisibility(isChecked?View.GONE:View.VISIBLE);
                    this.favoriteSeparatorView.setVisibility(isChecked?View.GONE:View.VISIBLE);
                    this.favoriteTypeView.setVisibility(isChecked?View.GONE:View.VISIBLE);
                    this.settings.setBoolean("KY_IS_ONLY_FAV", isChecked);
                    this.onlyFavorites = isChecked;
                    this.categoriesList.setVisibility(isChecked?View.GONE:View.VISIBLE);
                default:
            }
        }
    }

    @Override
    public final void onYourAccommodationSelected() {
        if(!this.isFinishing()) {
            // With startLocation cleared, the generator skips building a start point.
            this.startLocation = null;
            if(this.startPointText != null) {
                this.startPointText.setText(R.string.Start_from_accommodation);
            }

        }
    }

    @Override
    public final void onLocationSelected(Location location) {
        if(!this.isFinishing()) {
            this.startLocation = location;
            // Text updates are skipped while startPointText is null.
            if(this.startPointText != null) {
                this.startPointText.setText(R.string.Start_from_current_location);
            }

        }
    }

    @Override
    public final void onLocateOnMapRequested() {
        if(!this.isFinishing()) {
            // The previous start is cleared before the map picker opens; onLatLngPicked sets the
            // new one.
            this.startLocation = null;
            if(this.startPointText != null) {
                this.startPointText.setText("");
            }

            PositionPickerDialogFragment.newInstance(this.getSupportFragmentManager());
        }
    }

    @Override
    public final void onLatLngPicked(double latitude, double longitude) {
        // The provider name only labels the Location; only latitude and longitude are filled.
        this.startLocation = new Location("gps");
        this.startLocation.setLatitude(latitude);
        this.startLocation.setLongitude(longitude);
        if(this.startPointText != null) {
            this.startPointText.setText(R.string.Start_from_custom_location);
        }

    }
}
