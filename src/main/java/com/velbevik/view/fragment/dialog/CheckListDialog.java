/*
 * Shows a checklist of subject items for one subject key and loads them off the main thread.
 * newListInstance stores the key in the arguments and shows the dialog, and the loader later reads
 * that key back to query the DAO. Each cursor row becomes a SubjectItem. Its checked state comes
 * from the host's selected ids, or is forced on when showAll is set.
 */
package com.velbevik.view.fragment.dialog;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.velbevik.util.AppUtils;

import java.util.ArrayList;

/**
 * Dialog for picking subjects
 */
public class CheckListDialog extends CheckInModeDialog {

    public static CheckListDialog newListInstance(final FragmentManager fm, final int key) {
        // Drops any dialog already shown under this class-name tag before a new one is shown.
        LoadingDialog.removeFragmentByTag(fm, CheckListDialog.class.toString());

        final CheckListDialog frag = new CheckListDialog();

        final Bundle data = new Bundle();
        data.putInt("KY_CURRENT_SUBJECT", key);
        frag.setArguments(data);

        frag.show(fm, CheckListDialog.class.toString());
        return frag;
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        return new AsyncTaskLoader<ArrayList<SubjectItem>>(getActivity()) {
            @Override
            public ArrayList<SubjectItem> loadInBackground() {
                return loadItems();
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // Without forceLoad the base loader would never call loadInBackground, so every
                // start runs a fresh query.
                forceLoad();
            }

            private ArrayList<SubjectItem> loadItems() {
                final ArrayList<SubjectItem> items = new ArrayList<SubjectItem>();
                Cursor cursor = null;
                try {
                    cursor = getDao().getSubjectItems(getArguments().getInt("KY_CURRENT_SUBJECT"));
                    final ArrayList<Integer> list = findHost().getSelectedIds();

                    // Column 0 holds the label and column 1 the id. With showAll, each id missing
                    // from the host's selected list is added to it, so every row shows as checked.
                    while (cursor != null && cursor.moveToNext()) {
                        final int id = cursor.getInt(1);
                        if (showAll && !list.contains(id)) {
                            list.add(id);
                        }
                        final SubjectItem obj = new SubjectItem(cursor.getString(0), id, showAll
                                || list.contains(id));
                        // Skips a row whose SubjectItem is equal, by SubjectItem's equals, to one
                        // already added.
                        if (!items.contains(obj)) {
                            items.add(obj);
                        }
                    }
                } catch (Exception e) {
                    // The error is logged and the items gathered before it are still returned.
                    AppUtils.logException(e, false);
                } finally {
                    if(cursor != null){
                        cursor.close();
                    }
                }
                return items;
            }
        };
    }

}
