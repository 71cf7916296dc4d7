/*
 * Shows the user's four activity counters and a share button. The button opens the share options
 * when AuthService reports a login; otherwise it opens the login chooser with request code 54.
 * onCreateView binds the counter views and starts a UserStatsTask, which fills them once the
 * database counts arrive.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

public final class UserProfileStatsFragment extends BaseMtripFragment {


    /**
     * Package-private so that UserStatsTask, in the same package, can write them; nulled in
     * onDestroy.
     */
    TextView visitedCitiesView;
    TextView visitedPlacesView;
    TextView reviewsLeftView;
    TextView picturesSuggestedView;



    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_profile_stats_fragment, container, false);

        // The trip info block is made visible whatever the layout's default is.
        rootView.findViewById(R.id.tripInfoLL).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View view) {
                if (com.velbevik.storage.AuthService.isLoggedIn(getActivity().getApplicationContext())) {
                    com.velbevik.GuideNavigator.getInstance();
                    com.velbevik.view.fragment.dialog.ShareOptionsDialog.showShareOptions(getActivity().getSupportFragmentManager());
                } else {
                    com.velbevik.GuideNavigator.getInstance().openChooserLogin(54, (AbstractMtripActivity) getActivity(), 54);
                }
            }
        });

            visitedCitiesView = (TextView) rootView.findViewById(R.id.visitedCityBtn);
            visitedPlacesView = (TextView) rootView.findViewById(R.id.visitedPlacesBtn);
            reviewsLeftView = (TextView) rootView.findViewById(R.id.reviewsLeftBtn);
            picturesSuggestedView = (TextView) rootView.findViewById(R.id.picturesSuggestedBtn);


        (new UserStatsTask(this)).execute();

        return rootView;

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        visitedCitiesView = null;
        visitedPlacesView = null;
        reviewsLeftView = null;
        picturesSuggestedView = null;
    }


}
