/*
 * Saves one user correction for the poi through the dao in the background. A toast thanks the user
 * only when saveCorrection returns true. A false result, or the null returned after an exception,
 * shows nothing.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;

import com.velbevik.types.InfoType;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

final class ReportSubmitTask extends AsyncTask<Void, Object, Boolean> {
    final PoiDetailFragment owner;

    final String report;
    /**
     * Either an InfoType value or, for Description and Others, a string resource id. getInfoType
     * maps it before saving.
     */
    final int infoType;

    ReportSubmitTask(PoiDetailFragment owner, String report, int infoType) {
        this.owner = owner;
        this.report = report;
        this.infoType = infoType;
    }

    @Override
    protected  Boolean doInBackground(Void ... params) {
        return sendReport();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(result != null && !owner.isActivityGone()) {
            if(result.booleanValue()) {
                MtripUtils.showStartToastResource(owner.getActivity(),R.string.Thank_You);
            }
        }
    }

    private Boolean sendReport() {
        try {
            // The correction is keyed by poi.poiId, the same id that decides whether the report
            // button is shown.
            return owner.getDao().saveCorrection(owner.poi.poiId,
                    report, getInfoType(infoType));
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return null;
        }
    }

    private int getInfoType(int infoType) {
        // R.string.Others and R.string.Description are the resource ids that onItemSelected hands
        // to showBnDialog. Both are saved as TRANSPORT_INFOS, and every other value passes through
        // unchanged.
        if ((infoType == R.string.Others) || infoType == R.string.Description) {
            infoType = InfoType.TRANSPORT_INFOS.value;
        }
        return infoType;
    }
}
