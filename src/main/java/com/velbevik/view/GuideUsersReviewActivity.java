/*
 * Shows the user reviews of one POI. onSetup builds a medium date format in the settings locale
 * and gives the RecyclerView a vertical layout. It then binds the list to a
 * UsersReviewCursorAdapter over the database query for the "ID_POI_KEY" id. Leaving the screen
 * goes back to its parent.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.velbevik.GuideNavigator;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;

/**
 * The users' reviews of the POI given as "ID_POI_KEY".
 */
public class GuideUsersReviewActivity extends AbstractMtripActivity {

	DateFormat dateFormat;

	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
	}

	@Override
	public final void onLocationCheckRequired() {
		GuideNavigator.getInstance().openParent(this);
	}

	@Override
	protected final void onSetup(Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);
		setContentView(R.layout.guide_users_review_activity);
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, settings.locale);
		RecyclerView reviewList = (RecyclerView) findViewById(R.id.reviewListRV);
		reviewList.setLayoutManager(new LinearLayoutManager(this));
		// A missing extra gives the id -1, and that value is queried as it stands.
		reviewList.setAdapter(new UsersReviewCursorAdapter(this,
				getDatabase().queryUserReviews(getIntent().getIntExtra("ID_POI_KEY", -1)), (byte) 0));
	}
}
