/*
 * Wipes one guide's downloaded data in the background: its POI database file, its user data
 * folders, its data v3 directory and its route file, then rewrites its per-guide settings keys.
 * Message 95 is sent to the activity before the work and again after it. When the task completes,
 * the activity's loader 0 is restarted so its guide list reloads.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import java.io.File;

final class ClearGuideDataTask extends AsyncTask
{
  final GuideVoyageEditActivity activity;
  
  final String guideId;
  
  ClearGuideDataTask(GuideVoyageEditActivity activity, String guideId) {
    this.activity = activity;
    this.guideId = guideId;
  }
  
  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
    this.activity.sendHandlerMessage(95);
  }
  
  @Override
  protected final Object doInBackground(Object[] params) {
    return this.clearGuideData();
  }
  
  @Override
  protected final void onPostExecute(Object result) {
    super.onPostExecute((Boolean)result);
    if (!this.activity.isFinishing()) {
      this.activity.sendProgressMessage(95);
      MtripUtils.showStartToastResource(this.activity, R.string.Done);
      // Restarting loader 0 makes onCreateLoader build a new AvailableGuidesLoader, and that
      // loader refreshes the list.
      this.activity.getSupportLoaderManager().restartLoader(0, null, this.activity);
    }
  }

  private Boolean clearGuideData() {
    try {
      Context ctx = this.activity.getApplicationContext();
      // hashCode may be negative, which puts a minus sign just before the trailing --1 in the key.
      this.activity.settings.markFlag("HAS_DEFAULT_FAVORITE_" + guideId.hashCode() + "--1");

      //delete db
      String dbPath = StoragePaths.getInstance(ctx).getDatabaseDir();
      // Creates the database directory if it is absent. The delete below just returns false when
      // the database file does not exist.
      new File(dbPath + "/").mkdirs();
      dbPath += "/" + StoragePaths.getPoiDbName(this.guideId, ctx);
      new File(dbPath).delete();

      String userDataPath = StoragePaths.getInstance(ctx).getUserDataPath(this.guideId);

      AppUtils2.deleteRecursive(new File(userDataPath + "/wiki"));
      AppUtils2.deleteRecursive(new File(userDataPath + "/graphics"));
      AppUtils2.deleteRecursive(new File(userDataPath + "/pictures"));
      AppUtils2.deleteRecursive(new File(userDataPath + "/pictures_pre"));

      String dataV3Data = StoragePaths.getInstance(ctx).getDataV3Dir(this.guideId);
      // deleteRecursive removes the directory together with everything inside it, like the other
      // paths.
      AppUtils2.deleteRecursive(new File(dataV3Data));

      AppUtils2.deleteRecursive(new File(StoragePaths.getInstance(ctx).getRouteFile(this.guideId)));

      this.activity.settings.setSecureBoolean("KY_DO_NOT_CHECK_WIKI_n" + this.guideId, false);
      this.activity.settings.setSecureBoolean("KY_FORCE_SYNC_PIC" + this.guideId, true);
      this.activity.settings.resetBoolean("KY_LAST_UPDATE_DATE_" + this.guideId);
      this.activity.settings.setLong("KY_LAST_POP_UP_DISPLAY_" + this.guideId, -1L);
    } catch (Exception e) {
      AppUtils.logException(e, false);
    }

    return true;
  }
}
