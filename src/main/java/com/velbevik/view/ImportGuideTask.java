/*
 * Finishes opening a guide after GuideIAMtripActivity.loadGuide finds its files ready. On a worker
 * thread it imports the guide's AttractionDao into AppPreferences and clears the stored scroll
 * state. Back on the main thread it opens either ads or the guide, depending on the result.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppPreferences;

final class ImportGuideTask extends AsyncTask {
	final String guideId;
	final GuideIAMtripActivity activity  ;

	ImportGuideTask(final GuideIAMtripActivity owner, String id) {
		super();
		this.activity=owner;
		guideId = id;
	}

	protected Object doInBackground(Object[] params) {
		Boolean importData;
		importData = importGuide();
		return importData;
	}
	
	protected void onPostExecute(Object result) {
		super.onPostExecute((Boolean)result);
		
		Boolean importData = (Boolean)result;
		if(importData){
			GuideNavigator.getInstance().openAds(this.activity);
		}else{
			GuideNavigator.getInstance().openGuide(this.activity);
		}
		
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	
	/**
	 * importData is never set to true, so this returns false on success and failure alike and
	 * onPostExecute opens the guide.
	 */
	private Boolean importGuide(){
		Boolean importData = false;
		try{
			AttractionDao db = new AttractionDao(this.activity.getApplicationContext(), guideId);
			AppPreferences prefs = AppPreferences.getInstance(this.activity.getApplicationContext());
			prefs.importDatabase(db);
			// Removes the saved scroll state once the import has run.
			this.activity.settings.remove("KY_KEY_SCROLL_STATE");
		}catch(Exception e){
			AppUtils.logException(e, false);
		}
		
		return importData;

	}
}
