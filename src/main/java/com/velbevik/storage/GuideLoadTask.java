/*
 * Asks the DAO off the UI thread whether a POI has pictures, then acts on the answer on the UI
 * thread. If pictures exist, it opens the photo view. Otherwise, when the activity's feature check
 * passes, it opens picture capture if a camera exists, or the gallery picker if not.
 */
package com.velbevik.storage;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;

final class GuideLoadTask extends AsyncTask {
   final AttractionDao dao;
   final int position;
   final AbstractGuideHtmlPoiActivity activity;
   final int requestCode;

   GuideLoadTask(AttractionDao dao, int poi, AbstractGuideHtmlPoiActivity activity, int requestCode) {
      this.dao = dao;
      this.position = poi;
      this.activity = activity;
      this.requestCode = requestCode;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.queryDao();
   }

   @Override
   protected final void onPostExecute(Object result) {
      // queryDao always returns a non-null Boolean, so unboxing here cannot fail.
      Boolean hasImage = (Boolean)result;
      super.onPostExecute(hasImage);

      // Nothing is opened and no progress message is sent once the activity is finishing.
      if (!activity.isFinishing()) {
         if (hasImage) {
            GuideNavigator.getInstance();
            GuideNavigator.openPoiPhoto(this.activity, this.position, this.activity.getIntent());
         } else if (this.activity.ensureFeatureEnabled()) {
            Context context = this.activity.getApplicationContext();
            boolean hasCamera = AppUtils.hasCamera(context);
            if (hasCamera) {
               GuideNavigator.getInstance();
               GuideNavigator.openChangePicturePoi(this.activity, this.requestCode);
            } else {
               GuideNavigator.getInstance();
               GuideNavigator.pickImageFromGallery((FragmentActivity)this.activity);
            }
         }
         this.activity.sendProgressMessage(95);
      }

   }

   /**
    * Any DAO exception counts as no pictures, which sends the user toward adding one.
    */
   private Boolean queryDao() {
      Boolean hasPictures = false;
      try {
         hasPictures = this.dao.hasPictures(this.position);
      } catch (Exception ex) {
         hasPictures = false;
      }
      return hasPictures;
   }

   @Override
   protected final void onPreExecute() {
      super.onPreExecute();
      // Paired with the sendProgressMessage(95) in onPostExecute.
      this.activity.sendHandlerMessage(95);
   }
}
