/*
 * Reads four suggestion counts from the fragment's database off the UI thread and writes them, in
 * order, to the cities, places, reviews and pictures views. A database error is logged and gives
 * null. A null array, or one without exactly four items, leaves the views unchanged.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

final class UserStatsTask extends AsyncTask<Void, Void, Integer[]> {
    UserStatsTask(UserProfileStatsFragment fragment) {
        this.fragment = fragment;
    }

    final UserProfileStatsFragment fragment;

    @Override
    protected final Integer[] doInBackground(final Void... params) {
        return loadCounts();
    }

    @Override
    protected final void onPostExecute(final Integer[] counts) {
        if (!fragment.isFinishing() && counts != null && counts.length == 4) {
            fragment.visitedCitiesView.setText(counts[0].toString());
            fragment.visitedPlacesView.setText(counts[1].toString());
            fragment.reviewsLeftView.setText(counts[2].toString());
            fragment.picturesSuggestedView.setText(counts[3].toString());
        }
    }

    private Integer[] loadCounts() {
        try{
            return fragment.getDatabase().getSuggestionCounts();
        }catch(Exception e){
            com.velbevik.util.AppUtils.logException(e, false);
            return null;
        }
    }
}
