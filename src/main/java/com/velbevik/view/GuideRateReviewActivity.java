/*
 * Runs the screen where a user rates and reviews one point of interest, identified by the integer
 * intent extra ID_POI_KEY. Setup wires the views, starts PrefillReviewerNameTask to fill the name
 * field and starts PoiReviewLoader, whose result fills the POI name, stars and review text through
 * the loader callbacks. The save button hands off to SaveReviewClickListener. The view fields are
 * package-visible so those helper classes can use them, and they are nulled on destroy so late
 * callbacks skip UI work.
 */
package com.velbevik.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.model.PoiComment;
import com.velbevik.storage.AuthService;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.RatingBarWithView;
import com.reor_global.barbados.guide.R;

public class GuideRateReviewActivity extends AbstractFacebookActivity implements LoaderCallbacks {

    EditText nameEditText;
    private TextView poiNameView;
    EditText reviewEditText;
    RatingBarWithView ratingBar;

    @Override
    public final boolean shouldRegisterLocalReceiver() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a login flow returns, a logged-in user gets the name refilled and the login row
        // hidden; any other result goes to the parent class.
        if (AuthService.isLoggedIn(getApplicationContext())) {
            prefillName();
            findViewById(R.id.logInLL).setVisibility(View.GONE);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
    }

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);

        // Below, -10 is the default for a missing ID_POI_KEY extra; PoiReviewLoader reads the same
        // key with the same default, so both must change together.
        setContentView(R.layout.guide_rate_review_new_activity);

        // Get POI ID
        int poiId = getIntent().getIntExtra("ID_POI_KEY", -10);

        // Check if activity is called without an associated POI ID
        if (poiId == -10) onLocationCheckRequired();

        else {
            // Views
            if (AuthService.isLoggedIn(getApplicationContext())) {
                findViewById(R.id.logInLL).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.loginBtn).setOnClickListener(new ReviewLoginClickListener(this));
                }
                nameEditText = (EditText) findViewById(R.id.nameET);
                poiNameView = (TextView) findViewById(R.id.poiNameTextView);
                ratingBar = (RatingBarWithView) findViewById(R.id.ratingBarWV);
                reviewEditText = (EditText) findViewById(R.id.reviewET);

                // Set default name
                prefillName();

                // Save button
                View savePOIBtn = findViewById(R.id.saveBtn);
                savePOIBtn.setOnClickListener(new SaveReviewClickListener(this, poiId));

                // Load review
                getSupportLoaderManager().initLoader(0, null, this);
            }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the views lets the loader callbacks and PrefillReviewerNameTask, which check
        // these fields for null, skip UI updates that arrive after destroy.
        nameEditText = null;
        poiNameView = null;
        reviewEditText = null;
        ratingBar = null;
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public final void onLocationCheckRequired() {
        // Used when no POI id was passed, so the screen closes at once with RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location loc) {
        // This activity does not require location management
    }

    private void prefillName() {

        if (!this.isFinishing()) {

            // Load the saved user name, asking Facebook if there is none
            new PrefillReviewerNameTask(this).execute();
        }
    }

    @Override
    public Loader<PoiComment> onCreateLoader(final int id, final Bundle args) {
        return new PoiReviewLoader(this, this);
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        final PoiComment poi = (PoiComment) data;

        if (ratingBar != null && poiNameView != null && reviewEditText != null) {

            if (!isFinishing()) {

                // With no stored review the fields are cleared and the bar is left unselected.
                if (poi == null) {
                    poiNameView.setText("");
                    ratingBar.setSelectedRating(-1);
                    reviewEditText.setText("");
                }

                else {
                    poiNameView.setText(poi.poiName);
                    // Stored ratings are 1-based while the bar uses a 0-based index with -1 for
                    // none, so a stored 4 selects index 3, and a stored 0 or negative maps to -1,
                    // which SaveReviewClickListener rejects until a star is tapped.
                    ratingBar.setSelectedRating(Math.max(0, poi.rating) - 1);

                    // An empty stored text leaves whatever is already in the field.
                    if (!AppUtils.isEmpty(poi.text))
                        reviewEditText.setText(poi.text);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        
        if (ratingBar != null && poiNameView != null && reviewEditText != null) {

            if (!isFinishing()) {
                poiNameView.setText("");
                ratingBar.setSelectedRating(-1);
                reviewEditText.setText("");
            }
        }
    }
}
