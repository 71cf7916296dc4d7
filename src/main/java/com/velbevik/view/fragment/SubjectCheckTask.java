/*
 * Asks the DAO whether a subject spans several categories. If it does, a category-picker dialog
 * opens; otherwise the fragment's accommodation flow opens for the subject. Message 95 is sent
 * before the query, and hideProgress runs after it.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog.CategoryListFragment;

final class SubjectCheckTask extends AsyncTask<Void, Void, Boolean> {
    
    final GuideActivityFragment fragment;
    final int subjectId;
    
    SubjectCheckTask(GuideActivityFragment fragment, int subjectId) {
        this.fragment = fragment;
        this.subjectId = subjectId;
    }
    
    private Boolean loadFlag() {
        // The result defaults to false, so a failed query falls through to openAccommodation.
        Boolean ris = false;
        try {
            ris = fragment.getDao().hasMultipleCategories2(subjectId);
        } catch(Exception e) {
            AppUtils.logException(e, false);
        }
        return ris;
    }
    
    @Override
    protected Boolean doInBackground(Void... voids) {
        return loadFlag();
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((AbstractMtripActivity) fragment.getActivity()).sendHandlerMessage(95);
    }
    
    @Override
    protected void onPostExecute(Boolean flag) {
        super.onPostExecute(flag);
        if (!fragment.isGone()) {
        	fragment.hideProgress();
        	// When the flag is true, CategoryListFragment is shown under the tag
        	// "fragment_edit_name2". When it is false, openAccommodation starts an
        	// AccommodationTask for the same id.
        	if (flag) {
        		DialogFragment categoryDialog = CategoryListFragment.newInstance(subjectId);
        		categoryDialog.show(fragment.getActivity().getSupportFragmentManager(), "fragment_edit_name2");
        	} else {
        		fragment.openAccommodation(subjectId);
        	}
        }
    }
}
