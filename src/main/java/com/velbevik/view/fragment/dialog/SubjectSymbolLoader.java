/*
 * Loader that reads the subjects from the owner's DAO and turns each into a TripItem holding its
 * symbol, translated name, id and two parsed colours. It loads afresh each time it starts, and
 * returns a list that may be empty but is never null.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.model.TripItem;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;

import java.util.ArrayList;

final class SubjectSymbolLoader extends AsyncTaskLoader {
    final SubjectDialog owner;


    SubjectSymbolLoader(SubjectDialog owner,Context context) {
        super(context);
        this.owner=owner;
    }

    @Override
    public final Object loadInBackground() {
        return loadSubjects();
    }


    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        // The base class starts nothing on its own, so without forceLoad no list would arrive.
        forceLoad();
    }



    private ArrayList<TripItem> loadSubjects() {
        ArrayList<TripItem> subjects = new ArrayList<>();
        Cursor cursor=null;
        try {
            final String[] projection = new String[]{"ZIDMTRIP", "ZA_ICONCOLOR", "ZA_MAINCOLOR", "ZSYMBOL", "ZSUBJECT_TRANSLATION" };
            cursor=owner.getDao().querySubjects(3);
            while (cursor!=null && cursor.moveToNext()) {
                try {
                    int idPoi = cursor.getInt(cursor.getColumnIndex(projection[0]));
                    // Ids of 900000 and above are left out of the list.
                    if (idPoi < 900000) {
                        String mainColor = cursor.getString(cursor.getColumnIndex(projection[2]));
                        String sndColor = cursor.getString(cursor.getColumnIndex(projection[1]));
                        String iconName = cursor.getString(cursor.getColumnIndex(projection[3]));
                        TripItem item=new TripItem();
                        if (AppUtils.isBlankString(iconName)) {
                            iconName = Constants.defaultSymbol;
                        }
                        item.name=iconName;
                        item.description=cursor.getString(cursor.getColumnIndex(projection[4]));
                        item.poiId=idPoi;
                        // The colours go into TripItem fields: sortOrder gets ZA_MAINCOLOR and day
                        // gets ZA_ICONCOLOR. For example, "#FF0000" parses to 0xFFFF0000, and an
                        // unparsable colour throws.
                        item.sortOrder=Color.parseColor(mainColor);
                        item.day=Color.parseColor(sndColor);
                        subjects.add(item);
                    }
                }catch(Exception ex) {
                    // A bad row is logged and skipped, and the rest still load.
                    AppUtils.logException(ex,false);
                }
            }
        }catch(Exception ex) {
            // A failure of the query itself is logged, and whatever was collected so far is
            // returned.
            AppUtils.logException(ex,false);
        }finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
        return subjects;
    }

}
