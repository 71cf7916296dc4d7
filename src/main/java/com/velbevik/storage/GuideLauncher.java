/*
 * Opens guide screens. launchPoiLoad starts a GuideLoadTask for one POI, while launchGuideAction
 * picks a target from the browser mode and the POI id.
 */
package com.velbevik.storage;

import android.os.AsyncTask;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.BrowserMode;
import com.velbevik.dao.AttractionDao;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;

public final class GuideLauncher {
   public static void launchPoiLoad(AbstractGuideHtmlPoiActivity poiActivity, int poiId, int requestCode, AttractionDao attractionDao) {
      AsyncTask task = new GuideLoadTask(attractionDao, poiId, poiActivity, requestCode);
      task.execute(new Void[0]);
   }

   public static void launchGuideAction(AbstractMtripActivity activity, BrowserMode browserMode, AttractionDao attractionDao, int poiId) {
      // A null mode falls back to loading guide data, as does any mode not matched below.
      if (browserMode == null) {
         GuideNavigator.getInstance().loadDataAsync(activity, attractionDao);
      } else {
    	  // A positive poiId takes precedence over the mode and opens the guide list for that POI.
    	  if (poiId > 0) {
    		  GuideNavigator.getInstance().openBrowserList(activity,true,AccommodationType.GUIDE, -1, poiId);
    	  } else {
	         // Each browser mode maps to an AccommodationType for the guide browser, except the
	         // favorite mode, which opens favorites instead.
	         switch(browserMode) {
	         case GUIDE_BROWSER:
	            PdfLauncher.openGuideBrowser(-1, activity, true, AccommodationType.GUIDE);
	            break;
	         case GUIDE_BROWSER_ACCO:
	        	PdfLauncher.openGuideBrowser(-1, activity, true, AccommodationType.ACCOMODATION);
	         	break;
	         case GUIDE_BROWSER_FAVORITE:
	            PdfLauncher.openFavorites(activity);
	            break;
	         case GUIDE_BROWSER_ADD_TO_MY_TRIP:
	        	PdfLauncher.openGuideBrowser(-1, activity, true, AccommodationType.ADD_TO_MY_TRIP);
	         	break;
	         case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
	        	PdfLauncher.openGuideBrowser(-1, activity, true, AccommodationType.ADD_TO_MY_TRIP_FROM_FAVORITE);
	         	break;
	         default:
	            GuideNavigator.getInstance().loadDataAsync(activity, attractionDao);
	         }
    	  }
      }

   }
}
