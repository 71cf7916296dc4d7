/*
 * Background cursor loader for a GuideBrowserFragment's point list, taking every query input from
 * the fragment's shared fields: subject ids, subject id, selected key, dates, search text, tag
 * value and municipality. Type 0 returns the list cursor from the fragment's query builder. Any
 * other type runs a header query whose rows become a section map that is handed to the adapter.
 * onStartLoading disables the sort, display and municipality buttons before loading begins.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.velbevik.util.AppUtils;
import com.velbevik.view.async.AsyncCursorLoader;
import com.velbevik.view.component.adapter.SectionInfo;

final class PoiCursorLoader extends AsyncCursorLoader {
    final GuideBrowserFragment fragment;
    /**
     * 0 selects the list query; any other value selects the section-header query.
     */
    final int loaderType;

    PoiCursorLoader(GuideBrowserFragment fragment, Context context, int loaderType) {
        super(context);
        this.fragment = fragment;
        this.loaderType = loaderType;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        // No query runs when the selection is not marked empty, has no subject ids and search is
        // closed; for example, isEmptySelection false, subjectIds empty and searchOpen false
        // return null.
        if (!fragment.isEmptySelection && (fragment.subjectIds == null || fragment.subjectIds.isEmpty()) && !fragment.searchOpen) {
            return null;
        }
        if (loaderType == 0) {
            cursor = AppUtils.ensureCursorLoaded(
                    fragment.createQueryBuilder().queryCursor(
                            fragment.subjectIds,
                            fragment.subjectId,
                            fragment.selectedKey,
                            fragment.startDate,
                            fragment.endDate,
                            fragment.getDao(),
                            0,
                            fragment.searchText,
                            1,
                            fragment.getExtraHeader(),
                            fragment.keyTagValue,
                            fragment.municipality
                    ));
        } else {
            // The header query only builds the section map for the adapter; its cursor is closed here
            SparseArray<SectionInfo> sectionMap = new SparseArray<>();
            int sum = 0;
            Cursor cityCsr = null;
            try {
                // Grouping by city area name uses its own header key; any other selected key uses
                // the municipality header.
                cityCsr = fragment.createQueryBuilder().queryCursor(
                        fragment.subjectIds,
                        fragment.subjectId,
                        "cityArea.name".equalsIgnoreCase(fragment.selectedKey)
                                ? "cityArea.name_header" : "municipality_header",
                        fragment.startDate,
                        fragment.endDate,
                        fragment.getDao(),
                        0,
                        fragment.searchText,
                        1,
                        fragment.getExtraHeader(),
                        fragment.keyTagValue,
                        fragment.municipality);
                // Each row is one section whose size is the item count plus the empty-item count
                // and whose start is the row position plus the sizes of all earlier sections; for
                // example, sizes 3 and 2 give starts 0 and 4.
                while (cityCsr != null && cityCsr.moveToNext()) {
                    int cur = cityCsr.getInt(cityCsr.getColumnIndex("ITEM_NUMBER_OF_SECTION"));
                    cur += cityCsr.getInt(cityCsr.getColumnIndex("ITEM_NUMBER_OF_SECTION_EMPTY"));
                    SectionInfo info = new SectionInfo(cur, cityCsr.getPosition() + sum);
                    sectionMap.put(cityCsr.getPosition(), info);
                    sum = sum + cur;
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            } finally {
                // The adapter gets the map in finally, so it receives whatever sections were built
                // even if the query fails part way.
                if (fragment.adapter != null) {
                    fragment.adapter.setSectionMap(sectionMap);
                }
                if (cityCsr != null) {
                    cityCsr.close();
                    cityCsr = null;
                }
            }

            cursor = AppUtils.ensureCursorLoaded(cityCsr);
        }
        return cursor;
    }

    @Override
    protected final void onStartLoading() {
        // The sort, display and municipality buttons are disabled before loading starts, so all
        // three fields must be non-null by then.
        fragment.sortButton.setEnabled(false);
        fragment.displayButton.setEnabled(false);
        fragment.municipalityButton.setEnabled(false);
        super.onStartLoading();
    }
}
